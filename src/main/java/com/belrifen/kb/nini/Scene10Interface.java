/*
 * Builds one animated scene as a support Fragment, plays its narration and looping music, and
 * reports navigation requests to a host through Handler messages. The host creates it with
 * newInstance, must hand over its gesture and curtain handlers, and drives it later through the
 * public handlers for voice, music, autoplay, cleanup and first swipe. onCreateView sets up the
 * layout, sounds, players and text drawer. The first onStart places all images, and 800 ms later
 * aniStartHandler wires the animations and click reactions and starts two background frame loops.
 * Those loops share counters and volatile run flags with main-thread handlers that swap the
 * bitmaps, and onStop and onStart pause and resume them.
 */
package com.belrifen.kb.nini;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Only holds the nested Scene10 fragment class; the interface itself declares no methods.
 */
public interface Scene10Interface {
	

	/**********************************************************************
	 *  SZENE 10
	 ***********************************************************************/

	public static class Scene10 extends Fragment {
		/**
		 * Used with Resources.getIdentifier to find frame drawables by a built name such as
		 * bildnameNini1 plus a number.
		 */
		static final String PACKAGE = "com.belrifen.kb.nini";
		
		/**
		 * Pixel size of the background bitmap, taken in onCreateView and passed to every
		 * PictureTools.placeImage call as the reference size for positions.
		 */
		float hgW, hgH;
		/**
		 * Set in onCreateView to realWidth as a share of 100 per background pixel width; it is
		 * passed to every placement call, so the whole scene shares one scale.
		 */
		float zoomFaktor;
		/**
		 * w and h are the target size from the arguments; offsetH and offsetB are half the
		 * overflow of the scaled background past that size, in pixels.
		 */
		int w, h, offsetH, offsetB;
		Random rand = new Random();

		
		//Som Sache
		boolean drueck=true;
		/**
		 * These three switches come from the arguments and are later changed by autoPlayHandler,
		 * tonHandler and sprecherHandler, so completion listeners read them when they fire, not
		 * when they were made.
		 */
		boolean autoPlay = false;
		boolean soundOn = true;
		boolean sprecherOn=true;
		/**
		 * Stays true until the gesture detector consumes a touch on the background; while it is
		 * true the music is ducked under the voice and raised again when the voice ends.
		 */
		boolean inscene=true;


		/**
		 * Set first thing in platziereBilder, so onStart only places the views on its first run
		 * and only resumes animations afterwards.
		 */
		boolean placed = false;
		boolean schneckecount = false;
		boolean nini1count = false;
		boolean direction = false;
		/**
		 * Volatile because the frame loops read these flags on pool threads while onStop, onStart
		 * and the flight sequence write them on the main thread; clearing one ends its loop after
		 * the current step.
		 */
		volatile boolean nini1_run = true;
		volatile boolean schnecke_run = true;
		boolean nini2count = false;
		boolean nini2_run = true;

		int blasencount = 0;
		int gone = 2;

		// IMAGE MANAGER & HG-PICS
		View scene;
		ImageView bg,textalarm;
		ImageManager myImages;
		MediaPlayer hintergrund;
		MediaPlayer stimme;
		SoundManager mSoundManager;
		SlidingDrawer textDrawer;
		Button left, right, textbutton;

		// SZENEN-BILDER
		ImageView szene1_nini2, szene2_baum, szene2_nini1, szene2_nini3, szene2_schnecke, szene2_schnecke2,
				szene2_turm, szene2_wurm, szene2_wurmfuhler1, szene2_wurmfuhler2;
		RelativeLayout layernini2, layerschnecke, layerschnecke2, layerwurm;
		/**
		 * Each scrolling container holds a RelativeLayout layer that holds the image: tween
		 * animations move the container, while the frame handlers swap only the inner image's
		 * bitmap.
		 */
		ContainerView nini2ConScroll, schnecke2ConScroll, schneckeConScroll, wurmConScroll;

		// ANIMATORS
		DrawableAnimatorSchnecke SchneckeAni;
		DrawableAnimatorNini1 Nini1Ani;
		String bildnameNini1;
		/**
		 * Frame counters shared by the background loops, which step them, and the main-thread
		 * handlers, which read them; the handlers show whatever value is current when the message
		 * runs.
		 */
		int currentPicNini1 = 1;
		String bildnameSchnecke;
		int currentPicSchnecke = 1;

		// NAVIGATION
		GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
		Handler gHandler, VorhangAufHandler;

		/**
		 * The only way the fragment gets its size and the three switches; onCreate reads them back
		 * from the arguments and would fail without them, since getArguments would be null.
		 */
		public static final Scene10 newInstance(int w, int h,boolean autoPlay,boolean soundOn,boolean sprecherOn) {
			Scene10 f = new Scene10();
			Bundle bdl = new Bundle(1);
			bdl.putInt("width", w);
			bdl.putInt("height", h);
			bdl.putBoolean("autoPlay", autoPlay);
			bdl.putBoolean("soundOn", soundOn);
			bdl.putBoolean("sprecherOn", sprecherOn);
			f.setArguments(bdl);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Restores the values on every creation, including a re-creation by the system,
			// because the arguments Bundle survives while the fields do not.
			w = getArguments().getInt("width");
			h = getArguments().getInt("height");
			autoPlay = getArguments().getBoolean("autoPlay");
			soundOn = getArguments().getBoolean("soundOn");
			sprecherOn = getArguments().getBoolean("sprecherOn");
		}

		/**
		 * Must be called before onCreateView: the gesture detector is built with gHandler there,
		 * and both buttons and every autoplay flow send their direction messages to it.
		 */
		public void setGestureHandler(Handler gestureHandler) {
			this.gHandler = gestureHandler;
		}

		/**
		 * Must be set before the first onStart, because platziereBilder sends an empty message to
		 * this handler as soon as the images are placed.
		 */
		public void setVorhangHandler(Handler vorhangHandler) {
			this.VorhangAufHandler = vorhangHandler;
		}

		/**
		 * Lets the host trigger cleanup; the handler stops frame updates, recycles the bitmaps and
		 * stops the sound pool.
		 */
		public Handler getAniStopHandler() {
			return aniStopHandler;
		}

		/**
		 * Lets the host restart the narration and the text alarm when it sends the first swipe
		 * message.
		 */
		public Handler getFirstSwipeHandler() {
			return firstSwipeHandler;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// ////////////////////////////////////
			// ////////EXTERNE RESSOURCEN//////////
			// ////////////////////////////////////

			// ImageManager
			myImages = new ImageManager(getActivity());

			// Hintergrund
			Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);
			// Sizes the background to fill the target area. Its width is matched first; if the
			// height then falls short, the height is matched and the width grows. Example: a
			// 2000×1000 bitmap on 1280×800 gives realHeight 640, below 800, so realHeight becomes
			// 800 and realWidth 1600.
			hgW = hg.getWidth();
			hgH = hg.getHeight();
			float realWidth = w;
			float realHeight = (hg.getHeight() / (float) hg.getWidth())
					* realWidth;
			if (realHeight < h) {
				realHeight = h;
				realWidth = (hg.getWidth() / (float) hg.getHeight())
						* realHeight;
			}

			

			// ONTOUCH LISTENER
			gestureDetector = new GestureDetector(new MyGestureDetector(gHandler));
			// Returns true only when MyGestureDetector recognised a gesture; that marks the user
			// as having navigated (inscene false), so later voice endings no longer raise the
			// music volume.
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector.onTouchEvent(event)) {
						inscene = false;

						android.util.Log.i(toString(), "true");
						return true;
					} else {
						return false;
					}
				}
			};
			

			// Faktor
			zoomFaktor = (100 / (float) hg.getWidth()) * realWidth;
			android.util.Log.d(toString(), "ZOOMFAKTOR: " + zoomFaktor);
			// Centres the scaled background. Continuing the example: offsetH = (800 − 800) / 2 = 0
			// and offsetB = (1600 − 1280) / 2 = 160. zoomFaktor = 100 / 2000 × 1600 = 80. The int
			// cast applies before the division, so an odd overflow loses half a pixel.
			offsetH = (int) (realHeight - h) / 2;
			offsetB = (int) (realWidth - w) / 2;

			// Inflate scene (Rahmenlayout inkl. Navigation)
			scene = inflater.inflate(R.layout.scene, container, false);

			// / NAVIGATION ///
			left = (Button) scene.findViewById(R.id.pageLeft);
			// Each button sends a message whose Bundle carries only a "direction" string; the host
			// decides what to do with it.
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = gHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("direction", "LEFT2RIGHT");
					msg.setData(b);
					gHandler.sendMessage(msg);
				}
			});

			right = (Button) scene.findViewById(R.id.pageRight);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = gHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("direction", "RIGHT2LEFT");
					msg.setData(b);
					gHandler.sendMessage(msg);
				}
			});

			// #### SOUND-MANAGEMENT ###

			mSoundManager = new SoundManager();
			// The sound pool must be initialised before loadSounds registers the IDs that the
			// drawer listeners and the tower click play.
			mSoundManager.initSounds(getActivity().getBaseContext());
			loadSounds();
			
			// Regie
			if (stimme == null) {
				// MediaPlayer.create returns null when the resource cannot be prepared, so the
				// listener is only attached to a real player and the narration is simply absent
				// otherwise.
				stimme = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.szene10a);
				if (stimme != null) {
					stimme.setLooping(false);
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {						    

								// With autoplay the end of the narration moves the scene on by
								// itself; without it the only effect is to bring the music back to
								// full volume.
								if (autoPlay) {

									
								

						
							
									    // drueck is still true while the sitting Nini has not
									    // flown yet; then the whole flight runs before navigation,
									    // otherwise navigation is requested at once.
									    if (drueck) {
										
										final Timer drueckTimer = new Timer();
	
										Animation ninirauf = AnimationUtils
												.loadAnimation(getActivity()
														.getBaseContext(),
														R.anim.szene10ninirunter);
										ninirauf.setFillAfter(true);
										
										Animation niniraufrunter = AnimationUtils
												.loadAnimation(getActivity()
														.getBaseContext(),
														R.anim.nini_szene2raufrunter);
										niniraufrunter.setFillAfter(true);
	
										Animation baumbounce = AnimationUtils
												.loadAnimation(getActivity()
														.getBaseContext(),
														R.anim.nini_szene1bounce);
										baumbounce.setFillAfter(true);
	
										RelativeLayout gesamtBild = (RelativeLayout) scene
												.findViewById(R.id.bg);
										Animation camera1Ani = AnimationUtils
												.loadAnimation(getActivity()
														.getBaseContext(),
														R.anim.szene10camera);
										camera1Ani.setFillAfter(true);
										// Pans the whole background layout, and its fill-after
										// keeps the final camera position once the flight is over.
										gesamtBild.startAnimation(camera1Ani);
										
											// Clearing drueck makes the flight happen only once,
											// whether started by this listener or a tower click;
											// clearing nini1_run ends the sitting Nini's frame
											// loop, whose image is hidden next.
											drueck = false;
											nini1_run = false;
	
											szene2_nini1
													.setVisibility(ImageView.INVISIBLE);
											szene1_nini2
													.setVisibility(ImageView.VISIBLE);
	
											nini2ConScroll
													.startAnimation(ninirauf);
	
											szene1_nini2
													.startAnimation(niniraufrunter);
											szene2_baum
											.startAnimation(baumbounce);
	
										// Registered right after startAnimation, which is still in
										// time because the end callback comes later on the UI
										// thread.
										ninirauf.setAnimationListener(new Animation.AnimationListener() {
	
											@Override
											public void onAnimationStart(Animation a) {
											}
	
											@Override
											public void onAnimationRepeat(Animation a) {
											}
	
											@Override
											public void onAnimationEnd(Animation a) {
												
												szene2_nini3
														.setVisibility(ImageView.VISIBLE);
												szene1_nini2.clearAnimation();
												szene1_nini2
														.setVisibility(ImageView.INVISIBLE);
												// After Nini lands at the tower the scene waits 3000
												// ms on the timer thread, then asks the host for
												// RIGHT2LEFT navigation; Handler.sendMessage can be
												// called from that thread.
												drueckTimer
														.schedule(
																new TimerTask() {
	
																	@Override
																	public void run() {
																		Message msg = gHandler
																				.obtainMessage();
																		Bundle b = new Bundle();
																		b.putString(
																				"direction",
																				"RIGHT2LEFT");
																		msg.setData(b);
																		gHandler.sendMessage(msg);
	
																	}
																}, 3000);
											}
										});
									} else {
										// Nini has already flown, so there is nothing left to
										// animate and navigation is requested right away.
										Message msg = gHandler
												.obtainMessage();
										Bundle b = new Bundle();
										b.putString(
												"direction",
												"RIGHT2LEFT");
										msg.setData(b);
										gHandler.sendMessage(msg);
	
									}
								} else {						
								    // Undoes the ducking to 0.1 that is applied while the voice
								    // plays, but only while no gesture has been consumed.
								    if (inscene) {
								        if (hintergrund != null) {
								            hintergrund.setVolume(1.0f, 1.0f);
								        }
								    }
								}						
						}
					});
				}
			}

			// Sound
			if (hintergrund == null) {
				// Only created and set to loop here; playback starts in onResume, which re-creates
				// this player and starts it when soundOn is set.
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.island);
				if (hintergrund != null) {
					hintergrund.setLooping(true);
				}
			}

			// ////////////////////////////////////
			// ///////// S L I D E R //////////////
			// ////////////////////////////////////

			textDrawer = (SlidingDrawer) scene.findViewById(R.id.textDrawer);
			// Final so the drawer listeners can change the handle's label between the open and
			// close texts.
			final Button drawerHandler = (Button) scene
					.findViewById(R.id.handleBtn);

			textDrawer
					.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

						@Override
						public void onDrawerOpened() {
							// Sound 2 is the drawer-open effect from loadSounds. Opening the text
							// also stops and hides the blinking alarm, since the reader has found
							// the text.
							if (soundOn) {mSoundManager.playSound(2); }
							drawerHandler.setText(getResources().getString(
									R.string.slider_close));
							// Looks up the alarm in the activity's view tree rather than in scene;
							// the stop call needs its background to be an AnimationDrawable, which
							// onCreateView and firstSwipeHandler set.
							textalarm = (ImageView) getActivity().findViewById(R.id.textalarm);
							// Get the background, which has been compiled to an AnimationDrawable object.		
							AnimationDrawable alarmani = (AnimationDrawable) textalarm.getBackground();
							alarmani.stop();
							textalarm.setVisibility(ImageView.INVISIBLE);
						}
					});

			textDrawer
					.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

						@Override
						public void onDrawerClosed() {
							// Sound 3 is the drawer-close effect; the label goes back to the text
							// that invites opening.
							if (soundOn) {mSoundManager.playSound(3); }
							drawerHandler.setText(getResources().getString(
									R.string.slider_text));
						}
					});		

			// Fonts load from the app's asset folder: a serif for the story text and a bold slab
			// for the drawer handle.
			Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/droidserif.ttf");
			TextView textszene10 = (TextView) scene.findViewById(R.id.text);
			textszene10.setTypeface(tf_bc);

			Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/robotoslabbold.ttf");
			textbutton = (Button) scene.findViewById(R.id.handleBtn);
			textbutton.setTypeface(tf_dr);
			textbutton.setTextSize(20);

			// The text resource holds HTML markup, so it is turned into a styled Spanned before it
			// is shown.
			Spanned marked_upText = Html.fromHtml(getResources().getString(
					R.string.textSzene10a));
			textszene10.setText(marked_upText);
			
			// Gives the alarm an animation-list background and makes it visible so it draws
			// attention to the closed text drawer.
			textalarm = (ImageView) scene.findViewById(R.id.textalarm);
            textalarm.setBackgroundResource(R.anim.buttonbg);
            // Get the background, which has been compiled to an AnimationDrawable object.        
            AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
            // The drawable goes to AnimStarter through post, so that work runs on the UI thread
            // after the view is attached instead of during inflation.
            textalarm.post(new AnimStarter(buttonBg));
            textalarm.setVisibility(ImageView.VISIBLE);
			return scene;
		}

		@Override
		public void onStart() {
			super.onStart();
			android.util.Log.i(toString(), "onSTART");
			android.util.Log.i(toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());

			// onStart runs again after every onStop. placed keeps the views from being created and
			// added a second time; then the images change again and the frame loops that onStop
			// ended go on, Nini's while she still sits (drueck).
			if (!placed) {
				platziereBilder();
			} else {
				myImages.setActive(true);
				if (SchneckeAni != null) {
					schnecke_run = true;
					// A task still running just sees its flag set again and keeps looping; one
					// that already ended is FINISHED, and an AsyncTask can run only once, so a new
					// instance replaces it.
					if (SchneckeAni.getStatus() == AsyncTask.Status.FINISHED) {
						SchneckeAni = new DrawableAnimatorSchnecke();
						SchneckeAni.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
					nini1_run = drueck;
					if (drueck && Nini1Ani.getStatus() == AsyncTask.Status.FINISHED) {
						Nini1Ani = new DrawableAnimatorNini1();
						Nini1Ani.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				}
			}
			android.util.Log.i(toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());
			 
		}

		@Override
		public void onStop() {
			super.onStop();
			android.util.Log.i(toString(), "onSTOP");


			// Deactivating the image manager makes both frame handlers skip updates, and clearing
			// the two flags ends both loops after their current wait.
			myImages.setActive(false);
			nini1_run = false;
			schnecke_run = false;

		}

		/**
		 * IDs used elsewhere: 1 page turn, 2 and 3 drawer open and close, 4 flight and 5 a
		 * narration effect, both played on a tower click.
		 */
		private void loadSounds () {
		    mSoundManager.addSound(1, R.raw.turnpage);
	        mSoundManager.addSound(2, R.raw.draweropen);
	        mSoundManager.addSound(3, R.raw.drawerclose);
	        mSoundManager.addSound(4, R.raw.flug);
	        mSoundManager.addSound(5, R.raw.textszene101);

		}

		@Override
		public void onResume() {
			super.onResume();
			// onPause released both players, so new ones are created here; a released MediaPlayer
			// cannot be started again. The music is re-created only if one existed before, and
			// starts only while sound is on.
			if (hintergrund != null) {
				hintergrund.release();
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.island);
				if (hintergrund != null) {
					hintergrund.setLooping(true);
				}
				if (hintergrund != null && soundOn) {
					hintergrund.start();
				}
			}
			if (stimme != null) {
                stimme.release();
                stimme = MediaPlayer.create(getActivity().getBaseContext(),
                        R.raw.szene10a);
                if (stimme != null) {
                    stimme.setLooping(false);
                }
                if (stimme != null && sprecherOn) {
                    stimme.start();
                }
                // Ducks the music to 10 percent while the voice plays, only before any gesture and
                // only with narration on.
                if (inscene) {
                    if (hintergrund != null && sprecherOn) {
                        hintergrund.setVolume(0.1f, 0.1f);
                    }
                }
				

			if (stimme != null) {
				stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						
						if (inscene) {
	                          if (hintergrund != null) {
	                        	  hintergrund.setVolume(1.0f, 1.0f);
	                          }
						}
					}
				});
			}
			
			// The recreated player comes without listeners, so the completion handling is
			// installed again: fly and navigate with autoplay, otherwise bring the music back.
			if (stimme != null) {
				stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
					    android.util.Log.i(this.toString(), "Erster Text aus");
					    android.util.Log.i(this.toString(), "AutoPlay " + autoPlay);
						
						// The same flight as in onCreateView, with one difference: the bounce runs
						// on the tower rather than the tree.
						if (autoPlay) { {

						
							    if (drueck) {
								
								final Timer drueckTimer = new Timer();
									
								Animation ninirauf = AnimationUtils
										.loadAnimation(getActivity().getBaseContext(), R.anim.szene10ninirunter);
								ninirauf.setFillAfter(true);
								
								Animation niniraufrunter = AnimationUtils
										.loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene2raufrunter);
								niniraufrunter.setFillAfter(true);
								
								Animation baumbounce = AnimationUtils
										.loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene1bounce);
								baumbounce.setFillAfter(true);
								
								RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
								Animation camera1Ani = AnimationUtils
                                        .loadAnimation(getActivity().getBaseContext(), R.anim.szene10camera);
                                camera1Ani.setFillAfter(true);
                                gesamtBild.startAnimation(camera1Ani);
                                
									drueck = false;								
									nini1_run = false;
									
									szene2_nini1.setVisibility(ImageView.INVISIBLE);
									szene1_nini2.setVisibility(ImageView.VISIBLE);									
									
									nini2ConScroll.startAnimation(ninirauf);

									 szene1_nini2.startAnimation(niniraufrunter);
									 
								szene2_turm.startAnimation(baumbounce);
									
								ninirauf.setAnimationListener(new Animation.AnimationListener() {
								    
                                    @Override
                                    public void onAnimationStart(Animation a) {						        
                                    }                                 
                                    @Override
                                    public void onAnimationRepeat(Animation a) {
                                    }
                                    @Override
                                    public void onAnimationEnd(Animation a) {
                                        
                                        szene2_nini3.setVisibility(ImageView.VISIBLE);
                                        szene1_nini2.clearAnimation();
                                        szene1_nini2.setVisibility(ImageView.INVISIBLE);
                                        drueckTimer.schedule(new TimerTask() {
                                            
                                            @Override
                                            public void run() {
                                                Message msg = gHandler.obtainMessage();
                                                Bundle b = new Bundle();
                                                b.putString("direction", "RIGHT2LEFT");
                                                msg.setData(b);
                                                gHandler.sendMessage(msg);
                                        
                                            }
                                        }, 3000);
                                    }
								});
							} else {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction","RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
								
							}
						} 
						} else if (inscene && hintergrund != null) {
							hintergrund.setVolume(1.0f, 1.0f);
						}
					
					}
				});
												     	
            }
		}
		}

		@Override
		public void onPause() {
			super.onPause();
			         
			// Both players are released so they hold no audio resources while paused; onResume
			// creates new ones for any that existed.
			if (hintergrund != null) {
				hintergrund.release();
			}
			if (stimme != null) {
				stimme.release();
			}
			android.util.Log.d(toString(), "CLEAN UP SOUND");
			// Also stops effects from the sound pool, such as a flight sound still playing.
			mSoundManager.stopAllSounds();
			                  
		}

		/**
		 * Runs once per fragment. Each placed image is passed the background size hgW × hgH, the
		 * offsets and zoomFaktor so it matches the scaled background. Moving parts use a
		 * container, layer and image nest, so an animation and a frame swap act on different
		 * views.
		 */
		private void platziereBilder() {
			placed = true;

			// Landschaft
			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			// Only the background forwards touches to the gesture detector, so swipes are
			// recognised on empty landscape.
			bg.setOnTouchListener(gestureListener);
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene2));

			// SCHNECKE VONNE

			schneckeConScroll = new ContainerView(getActivity());
			// The front snail's container sits on the bg layout; its layer is placed at 0,0 inside
			// it with the background size, and the image inside that with its own bitmap size.
			PictureTools.placeImage(
					schneckeConScroll,
					myImages.getBitmap(R.drawable.szene2_schnecke1),
					0.675f,
					0.136f,
					offsetB,
					offsetH,
					hgW,
					hgH,
					false,
					(RelativeLayout) scene
							.findViewById(R.id.bg),
					zoomFaktor);

			layerschnecke = new RelativeLayout(getActivity());
			PictureTools.placeImage(
					layerschnecke,
					myImages.getBitmap(R.drawable.szene2_schnecke1), 0.0f,
					0.0f, 0, 0, hgW, hgH, false,
					schneckeConScroll, zoomFaktor);

			// The bitmap is fetched once more to read its pixel size for the image's own
			// placement.
			Bitmap schnecke = myImages
					.getBitmap(R.drawable.szene2_schnecke1);
			szene2_schnecke = new ImageView(getActivity());
			PictureTools.placeImage(szene2_schnecke,
					myImages.getBitmap(R.drawable.szene2_schnecke1), 0.0f,
					0.0f, 0, 0, schnecke.getWidth(), schnecke.getHeight(),
					true, layerschnecke, zoomFaktor);

			// SCHNECKE HINTEN
			schnecke2ConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(
					schnecke2ConScroll,
					myImages.getBitmap(R.drawable.szene2_schnecke1),
					0.4789f,
					0.136f,
					offsetB,
					offsetH,
					hgW,
					hgH,
					false,
					(RelativeLayout) scene
							.findViewById(R.id.bg),
					zoomFaktor);

			layerschnecke2 = new RelativeLayout(getActivity());
			PictureTools.placeImage(
					layerschnecke2,
					myImages.getBitmap(R.drawable.szene2_schnecke1), 0.0f,
					0.0f, 0, 0, hgW, hgH, false,
					schnecke2ConScroll,
					zoomFaktor);

			Bitmap schnecke2 = myImages
					.getBitmap(R.drawable.szene2_schnecke1);
			szene2_schnecke2 = new ImageView(getActivity());
			PictureTools.placeImage(szene2_schnecke2,
					myImages.getBitmap(R.drawable.szene2_schnecke1), 0.0f,
					0.0f, 0, 0, schnecke2.getWidth(), schnecke2.getHeight(),
					true, layerschnecke2, zoomFaktor);

			// The back snail stays hidden until the front snail's walk ends; afterwards the two
			// take turns.
			szene2_schnecke2.setVisibility(ImageView.INVISIBLE);

			// GLUEWURM
			wurmConScroll = new ContainerView(getActivity());
			// The glow-worm gets the same nest; both feelers and the body are placed into one
			// layer, so moving wurmConScroll carries all three.
			PictureTools.placeImage(wurmConScroll,
					myImages.getBitmap(R.drawable.karte_gluewurm), 0.272f,
					0.5363f, offsetB, offsetH, hgW, hgH, false,
					(RelativeLayout) scene
							.findViewById(R.id.bg),
					zoomFaktor);

			layerwurm = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerwurm,
					myImages.getBitmap(R.drawable.karte_gluewurm), 0.0f, 0.0f,
					0, 0, hgW, hgH, false, wurmConScroll,
					zoomFaktor);

			Bitmap wurm = myImages.getBitmap(R.drawable.karte_gluewurm);

			szene2_wurmfuhler1 = new ImageView(getActivity());

			PictureTools.placeImage(szene2_wurmfuhler1,
					myImages.getBitmap(R.drawable.karte_gluewurm_rechts),
					0.45200002f, 0.19f, 0, 0, wurm.getWidth(), wurm.getHeight(),
					true, layerwurm, zoomFaktor);

			szene2_wurmfuhler2 = new ImageView(getActivity());

			PictureTools.placeImage(szene2_wurmfuhler2,
					myImages.getBitmap(R.drawable.karte_gluewurm_links),
					0.15f, 0.41799998f, 0, 0, wurm.getWidth(), wurm.getHeight(),
					true, layerwurm, zoomFaktor);

			szene2_wurm = new ImageView(getActivity());
			PictureTools
					.placeImage(szene2_wurm,
							myImages.getBitmap(R.drawable.karte_gluewurm),
							0.0f, 0.0f, 0, 0, wurm.getWidth(), wurm.getHeight(),
							true, layerwurm, zoomFaktor);

			// BAUM
			szene2_baum = new ImageView(getActivity());
			// Tree and tower are placed straight on the bg layout without a container, so they can
			// bounce on their own and take clicks.
			PictureTools.placeImage(szene2_baum,
					myImages.getBitmap(R.drawable.szene2_baum), 0.5875f,
					0.0935f, offsetB, offsetH, hgW, hgH, true,
					(RelativeLayout) scene.findViewById(R.id.bg),
					zoomFaktor);

			// TURM
			szene2_turm = new ImageView(getActivity());
			PictureTools.placeImage(szene2_turm,
					myImages.getBitmap(R.drawable.szene2_turm), 0.7469f,
					0.42700002f, offsetB, offsetH, hgW, hgH, true,
					(RelativeLayout) scene.findViewById(R.id.bg),
					zoomFaktor);

			// NINI
			nini2ConScroll = new ContainerView(getActivity());
			// The flying Nini starts where the sitting Nini sits (0.628, 0.2545), so switching
			// visibility between them looks like one figure taking off.
			PictureTools.placeImage(
					nini2ConScroll,
					myImages.getBitmap(R.drawable.szene2_fliegendenini),
					0.628f,
					0.2545f,
					offsetB,
					offsetH,
					hgW,
					hgH,
					false,
					(RelativeLayout) scene
							.findViewById(R.id.bg),
					zoomFaktor);

			layernini2 = new RelativeLayout(getActivity());
			PictureTools.placeImage(
					layernini2,
					myImages.getBitmap(R.drawable.szene2_fliegendenini), 0.0f,
					0.0f, 0, 0, hgW, hgH, false,
					nini2ConScroll, zoomFaktor);

			Bitmap nini2 = myImages
					.getBitmap(R.drawable.szene2_fliegendenini);
			szene1_nini2 = new ImageView(getActivity());
			PictureTools.placeImage(szene1_nini2,
					myImages.getBitmap(R.drawable.szene2_fliegendenini), 0.0f,
					0.0f, 0, 0, nini2.getWidth(), nini2.getHeight(), true,
					layernini2, zoomFaktor);

			// Hidden until the flight begins; the sitting figure shows the frame animation until
			// then.
			szene1_nini2.setVisibility(ImageView.INVISIBLE);

			// NINI1
			szene2_nini1 = new ImageView(getActivity());
			PictureTools.placeImage(szene2_nini1,
					myImages.getBitmap(R.drawable.szene2_nini1), 0.628f,
					0.2545f, offsetB, offsetH, hgW, hgH, true,
					(RelativeLayout) scene.findViewById(R.id.bg),
					zoomFaktor);

			// NINI MIT TURM
			szene2_nini3 = new ImageView(getActivity());
			// Nini's place after landing at the tower; shown only when the flight animation ends.
			PictureTools.placeImage(szene2_nini3,
					myImages.getBitmap(R.drawable.szene2_nini1), 0.7468f,
					0.6026f, offsetB, offsetH, hgW, hgH, true,
					(RelativeLayout) scene.findViewById(R.id.bg),
					zoomFaktor);

			szene2_nini3.setVisibility(ImageView.INVISIBLE);

			// VORHANG AUF
			VorhangAufHandler.sendEmptyMessage(0);

			// Navigation da nur noch als SwipeUp verfügbar
			right.setOnClickListener(null);
			// After this the right arrow has no click listener and no background, so forward
			// navigation needs a gesture or autoplay.
			right.setBackgroundDrawable(null);
			

			// Starts the animations 800 ms after placement, giving the curtain time to open; the
			// task sends a message because the views may only be changed on the main thread.
			Timer aniTimer = new Timer();
			aniTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Cancelling the timer inside its own task ends its thread after this single
					// run.
					aniStartHandler.sendEmptyMessage(0);
					aniTimer.cancel();
				}
			}, 800);
			
		}

		

		      

		////////////
        //AnStart//
        ///////////
		
final Handler aniStartHandler = new Handler()
{
    // Runs on the main thread 800 ms after the first placement. It starts the looping idle
    // animations, binds the click reactions and launches both frame loops, so it must run after
    // platziereBilder has created every view it touches.
    public void handleMessage(Message msg)
        {
        

    // One timer per handler run, used only for the 3000 ms wait after a tower-triggered flight.
    final Timer drueckTimer = new Timer();
    
    final Animation ninirauf = AnimationUtils
            .loadAnimation(getActivity().getBaseContext(), R.anim.szene10ninirunter);
    ninirauf.setFillAfter(true);
    
    final Animation niniraufrunter = AnimationUtils
            .loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene2raufrunter);
    niniraufrunter.setFillAfter(true);
    
                    //WÜRMCHEN
                    Animation wurmfuhler1 = AnimationUtils
                          .loadAnimation(getActivity().getBaseContext(),R.anim.szene2wurmfuhler1);
                      wurmfuhler1.setFillAfter(true);
                      // The worm's feelers and bobbing start at once and keep their end state
                      // through fill-after; wurmbounce is loaded but never started.
                      szene2_wurmfuhler1.startAnimation(wurmfuhler1);
                      
                     Animation wurmfuhler2 = AnimationUtils
                          .loadAnimation(getActivity().getBaseContext(),R.anim.szene2wurmfuhler2);
                      wurmfuhler2.setFillAfter(true);
                      szene2_wurmfuhler2.startAnimation(wurmfuhler2);
                      
                    Animation wurmraufrunter = AnimationUtils
                          .loadAnimation(getActivity().getBaseContext(),R.anim.szene2wurmraufrunter);
                      wurmraufrunter.setFillAfter(true);
                      wurmConScroll.startAnimation(wurmraufrunter);
                      
                    Animation wurmbounce = AnimationUtils
                          .loadAnimation(getActivity().getBaseContext(),R.anim.nini_szene1bounce);
                      wurmbounce.setFillAfter(true);
                      
                    // One bounce animation shared by the tree and the tower, so a new click
                    // restarts it on whichever view was clicked last.
                    final Animation baumbounce = AnimationUtils
                          .loadAnimation(getActivity().getBaseContext(),R.anim.nini_szene1bounce);
                      baumbounce.setFillAfter(true);
                      Animation turmbounce = AnimationUtils
                              .loadAnimation(getActivity().getBaseContext(),R.anim.nini_szene1bounce);
                      turmbounce.setFillAfter(true);
                      
                      //SCHNECKCHEN
                      
                      final Animation schneckelinks = AnimationUtils
                                .loadAnimation(getActivity().getBaseContext(),R.anim.szene2schneckelinks);
                            schneckelinks.setFillAfter(true);
                            // The front snail starts walking now; schneckerechts only runs once
                            // the first walk has ended.
                            schneckeConScroll.startAnimation(schneckelinks);                 
                      
                         final Animation schneckerechts = AnimationUtils
                                 .loadAnimation(getActivity().getBaseContext(),R.anim.szene2schneckerechts);
                             schneckerechts.setFillAfter(true);
                            
                            // A tree tap bounces it and vibrates for 500 ms, but only while
                            // soundOn is set.
                            szene2_baum.setOnClickListener(new View.OnClickListener() {
                               
                                @Override
                                public void onClick(View view) {
                                    szene2_baum.startAnimation(baumbounce);
                                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                   if(soundOn) v.vibrate(500);
                                }
                            });
                            
                            //NINI SWITCH
                            
                      szene2_turm.setOnClickListener(new View.OnClickListener() {
                           
                            @Override
                            public void onClick(View view) {

                                // Tapping the tower starts the flight only while Nini still sits;
                                // later taps do nothing because drueck is false.
                                if (drueck) {
                                    drueck = false;
                                   
                                    nini1_run = false;

                                    szene2_nini1.setVisibility(ImageView.INVISIBLE);
                                    szene1_nini2.setVisibility(ImageView.VISIBLE);
                                    
                                    {nini2ConScroll.startAnimation(ninirauf);
                                     szene1_nini2.startAnimation(niniraufrunter);
                                    }
                                    
                                    szene2_turm.startAnimation(baumbounce);
                                    
                                    // Flight sound 4 and narration effect 5 play together, both
                                    // only with soundOn.
                                    if (soundOn) mSoundManager.playSound(4);
                                    
                                    if (soundOn) mSoundManager.playSound(5);
									
                                RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
                                Animation camera1Ani = AnimationUtils
                                		.loadAnimation(getActivity().getBaseContext(), R.anim.szene10camera);
                                camera1Ani.setFillAfter(true);
                                gesamtBild.startAnimation(camera1Ani);
                                    
                                    // When the flight ends, Nini at the tower appears, the flying
                                    // figure is hidden, and after 3000 ms RIGHT2LEFT navigation
                                    // goes to the host, the same end as in the autoplay flow.
                                    ninirauf.setAnimationListener
                                    (new Animation.AnimationListener() {
                                        
                                        
                                        
                                        @Override
                                        public void onAnimationStart(Animation a) {
                                            
                                        }
                                        
                                        

                                        
                                        @Override
                                        public void onAnimationRepeat(Animation a) {
                                            
                                        }
                                        
                                        

                                        
                                        @Override
                                        public void onAnimationEnd(Animation a) {
                                            
                                            szene2_nini3.setVisibility(ImageView.VISIBLE);
                                            szene1_nini2.clearAnimation();
                                            szene1_nini2.setVisibility(ImageView.INVISIBLE);
                                            drueckTimer.schedule(new TimerTask() {
                                                
                                                @Override
                                                public void run() {
                                                    Message msg = gHandler.obtainMessage();
                                                    Bundle b = new Bundle();
                                                    b.putString("direction", "RIGHT2LEFT");
                                                    msg.setData(b);
                                                    gHandler.sendMessage(msg);
                                                    
                                                }
                                            }, 3000);
                                        }
                                    });
                                    
                               
                                }
                            }
                        });
                      
                      
                           
                        
                        szene2_wurm.setOnClickListener(new View.OnClickListener() {
                           
                            @Override
                            public void onClick(View view) {
                                szene2_baum.startAnimation(baumbounce);
                                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                if(soundOn) {v.vibrate(500);
                                }
                            }
                        });
                            
                      
                      // The two snails take turns: when the front one's walk ends, the back one is
                      // shown and walks, and its end starts the front walk again, in an endless
                      // cycle.
                      schneckelinks.setAnimationListener(new Animation.AnimationListener() {
                        
                        @Override
                        public void onAnimationStart(Animation a) {
                            
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation a) {
                            
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation a) {
                         szene2_schnecke2.setVisibility(ImageView.VISIBLE);
                         szene2_schnecke.clearAnimation();
                         szene2_schnecke.setVisibility(ImageView.INVISIBLE);
                         schnecke2ConScroll.startAnimation(schneckerechts);
                            }
                        });
                      
                     
                    
                      
                        schneckerechts.setAnimationListener(new Animation.AnimationListener() {
                            
                            @Override
                            public void onAnimationStart(Animation a) {
                                
                            }
                            
                            @Override
                            public void onAnimationRepeat(Animation a) {
                                
                            }
                            
                            @Override
                            public void onAnimationEnd(Animation a) {
                             szene2_schnecke.setVisibility(ImageView.VISIBLE);
                             szene2_schnecke2.clearAnimation();
                             szene2_schnecke2.setVisibility(ImageView.INVISIBLE);
                             schneckeConScroll.startAnimation(schneckelinks);
                                }
                            });
                      
                      // Prefixes for frame drawables; a frame's name is prefix plus number, for
                      // example szene2_nini3.
                      bildnameNini1 = "szene2_nini";
                  		Nini1Ani = new DrawableAnimatorNini1();
                  		// Both loops run until their flag clears, so they go to the thread pool;
                  		// on the default serial executor the second task would wait for the first
                  		// to end.
                  		Nini1Ani.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                  		
                   			bildnameSchnecke = "szene2_schnecke";
                  		SchneckeAni = new DrawableAnimatorSchnecke();
                  		SchneckeAni.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            
                              
                    szene2_baum.setOnClickListener(new View.OnClickListener() {
                        
                       
                        @Override
                        public void onClick(View view) {
                            szene2_baum.startAnimation(baumbounce);
                            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                            if(soundOn) v.vibrate(500);
				
				
                        }
                     });
            }
        };
		//////////////////////////
		  //A  N I M A T O R  //
		 /////////////////////////

		class DrawableAnimatorNini1 extends
				AsyncTask<String, Void, Void> {

			/**
			 * Steps frames 1→2→3→4→3→2→1 every 150 ms, then pauses 5000 ms. Trace: at 4 nini1count
			 * turns on and the counter steps down; when it reaches 1 the flag clears, the pause
			 * runs, and 1 is posted once more before counting up again.
			 */
			@Override
			protected Void doInBackground(String... btns) {


				long start = System.currentTimeMillis();
				long period = 0;
				currentPicNini1 = 1;
				android.util.Log.d(toString(), "DrawableAnimator Nini1 startet mi current pic" + currentPicNini1);
				while (nini1_run) {
					start = System.currentTimeMillis();
					// Spins on the clock until 150 ms have passed; the next check of nini1_run
					// comes only after the wait, so stopping takes effect after at most one wait.
					while (period < 150) {
						period = System.currentTimeMillis() - start;
					}
					period = 0;
					pictureChangeHandlerNini1.sendEmptyMessage(0);
                    if (currentPicNini1 == 4) nini1count = true;
					if (!nini1count) currentPicNini1++;
					if (currentPicNini1 == 1) {
						nini1count = false;
							start = System.currentTimeMillis();
							// The 5000 ms rest before the next cycle also delays a stop, since the
							// loop flag is checked only after it.
							while (period < 5000) {
								period = System.currentTimeMillis() - start;
							}
							period = 0;
						
						
					}
					
					if (nini1count)
						currentPicNini1--;

				}
				return null;
			}
		}
		
		class DrawableAnimatorSchnecke extends
				AsyncTask<String, Void, Void> {

			/**
			 * Steps the snail frames 1→2→3→2→1 every 300 ms with no pause: at 3 schneckecount
			 * turns on and the counter steps down, at 1 it clears and counting up resumes, so
			 * frame 1 is posted twice in a row.
			 */
			@Override
			protected Void doInBackground(String... btns) {

				long start = System.currentTimeMillis();
				long period = 0;
				currentPicSchnecke = 1;
				android.util.Log.d(toString(), "DrawableAnimator Schnecke startet mi current pic" + currentPicSchnecke);
				while (schnecke_run) {
					start = System.currentTimeMillis();
					while (period < 300) {
						period = System.currentTimeMillis() - start;
					}
					period = 0;
					pictureChangeHandlerSchnecke.sendEmptyMessage(0);
                    if (currentPicSchnecke == 3)
                        schneckecount = true;
					if (!schneckecount)
						currentPicSchnecke++;
					if (currentPicSchnecke == 1) {
						schneckecount = false;
					}
					if (schneckecount)
						currentPicSchnecke--;
				}
				
				return null;
			}
		}

		/**
		 * Looks up the drawable for the current frame by name and sets it on the sitting Nini. The
		 * range check keeps out any counter value outside 1 to 4, and isActive stops updates once
		 * the images are inactive or recycled.
		 */
		public final Handler pictureChangeHandlerNini1 = new Handler() {
			public void handleMessage(Message msg) {
				if (myImages.isActive() && currentPicNini1 <= 4 && currentPicNini1 >= 1) {
					szene2_nini1.setImageBitmap(myImages
							.getBitmap(getResources().getIdentifier(bildnameNini1+ currentPicNini1,
									"drawable", PACKAGE)));
				
				}
			}
		};

		public final Handler pictureChangeHandlerSchnecke = new Handler() {
			public void handleMessage(Message msg) {
			
				if (myImages.isActive() && currentPicSchnecke <= 3 && currentPicSchnecke >= 1) {
					// Both snail images get the same frame, so whichever one is visible keeps
					// crawling in step.
					szene2_schnecke.setImageBitmap(myImages.getBitmap(getResources()
							.getIdentifier(bildnameSchnecke + currentPicSchnecke,
									"drawable", PACKAGE)));
					
					szene2_schnecke2.setImageBitmap(myImages.getBitmap(getResources()
                            .getIdentifier(bildnameSchnecke + currentPicSchnecke,
                                    "drawable", PACKAGE)));
					
					android.util.Log.d(toString(),"Picture Changer wird ausgeführt und dieses Schneckenbild wird angezeigt " + bildnameSchnecke
									+ currentPicSchnecke);
				}
			}
		};

		int teil = 0;
		// ########################################
		// ############ MEDIAPLAYER ###############
		// ########################################

		// S P R E C H E R

		public final Handler sprecherHandler = new Handler() {

			// Expects a "switch" string; "ON" enables narration and any other value disables it.
			// ON uses stimme before any null check, so a voice player must exist when the message
			// arrives.
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				android.util.Log.i(toString(),
						"MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					sprecherOn = true;
					stimme.start();
					if (inscene) {
						if (hintergrund != null && sprecherOn) {
							hintergrund.setVolume(0.1f, 0.1f);
						}
					}
					// Without autoplay only the ducking is undone when the voice ends; with
					// autoplay the existing listener with the flight sequence is left in place.
					if (stimme != null && !autoPlay) {
						stimme
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										if (inscene) {
											if (hintergrund != null) {
												hintergrund.setVolume(1.0f,
														1.0f);
											}
										}
									}
								});
					}

				} else {
					// Pausing keeps the position, so a later ON resumes the narration where it
					// stopped.
					sprecherOn = false;
					if (stimme.isPlaying()) {
						stimme.pause();
					}
				}
			}
		};

		// M U S I K
		public final Handler tonHandler = new Handler() {

			// ON resumes the music and re-enables effects; any other value disables effects, stops
			// sounds in the pool and pauses the music when it plays.
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				android.util.Log.i(toString(),
						"MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
                    if (hintergrund != null) {
                        hintergrund.start();
                    }
                    soundOn = true;
                } else {
                    soundOn = false;
					mSoundManager.stopAllSounds();
					if (hintergrund != null) {
						if (hintergrund.isPlaying()) {
							hintergrund.pause();
						}
					}
				}
			}
		};

		// A U T O P L A Y
		public final Handler autoPlayHandler = new Handler() {

			// ON forces narration on, installs the autoplay completion flow and starts the voice
			// if it is not playing, so autoplay always ends in the flight or in navigation.
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				android.util.Log.i(toString(),
						"MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					autoPlay = true;
					sprecherOn = true;
					// The same sequence as in onCreateView, using the tower bounce; it reads
					// autoPlay and drueck when the voice ends, not now.
					stimme
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	
						@Override
						public void onCompletion(MediaPlayer mp) {
							android.util.Log.i(this.toString(), "Erster Text aus");
							android.util.Log.i(this.toString(), "AutoPlay " + autoPlay);
							if (autoPlay) {

						
								    if (drueck) {
									
									final Timer drueckTimer = new Timer();
										
									Animation ninirauf = AnimationUtils
											.loadAnimation(getActivity().getBaseContext(), R.anim.szene10ninirunter);
									ninirauf.setFillAfter(true);
									
									Animation niniraufrunter = AnimationUtils
											.loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene2raufrunter);
									niniraufrunter.setFillAfter(true);
									
									Animation baumbounce = AnimationUtils
											.loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene1bounce);
									baumbounce.setFillAfter(true);
									
									RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
									Animation camera1Ani = AnimationUtils
	                                        .loadAnimation(getActivity().getBaseContext(), R.anim.szene10camera);
	                                camera1Ani.setFillAfter(true);
	                                gesamtBild.startAnimation(camera1Ani);
	                                
										drueck = false;								
										nini1_run = false;
										
										szene2_nini1.setVisibility(ImageView.INVISIBLE);
										szene1_nini2.setVisibility(ImageView.VISIBLE);									
										
										nini2ConScroll.startAnimation(ninirauf);

										 szene1_nini2.startAnimation(niniraufrunter);
										 
										szene2_turm.startAnimation(baumbounce);
										
									ninirauf.setAnimationListener(new Animation.AnimationListener() {
									    
	                                    @Override
	                                    public void onAnimationStart(Animation a) {						        
	                                    }                                 
	                                    @Override
	                                    public void onAnimationRepeat(Animation a) {
	                                    }
	                                    @Override
	                                    public void onAnimationEnd(Animation a) {
	                                        
	                                        szene2_nini3.setVisibility(ImageView.VISIBLE);
	                                        szene1_nini2.clearAnimation();
	                                        szene1_nini2.setVisibility(ImageView.INVISIBLE);
	                                        drueckTimer.schedule(new TimerTask() {
	                                            
	                                            @Override
	                                            public void run() {
	                                                Message msg = gHandler.obtainMessage();
	                                                Bundle b = new Bundle();
	                                                b.putString("direction", "RIGHT2LEFT");
	                                                msg.setData(b);
	                                                gHandler.sendMessage(msg);
	                                        
	                                            }
	                                        }, 3000);
	                                    }
									});
								} else {
									Message msg = gHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putString("direction","RIGHT2LEFT");
									msg.setData(b);
									gHandler.sendMessage(msg);
									
								}
							} else {						
							    if (inscene) {
							        if (hintergrund != null) {
							            hintergrund.setVolume(1.0f, 1.0f);
							        }
							    }
							}						
							
								}	
					});
									// A voice already playing is left alone, so switching autoplay
									// on mid-narration does not restart it.
									if (!stimme.isPlaying()) {
						stimme.start();				
					
					}
					if (inscene) {
						if (hintergrund != null && sprecherOn) {
							hintergrund.setVolume(0.1f, 0.1f);
						}
					} 
				} else {
					// Only the flag changes: the installed listener checks autoPlay at completion,
					// and with it false it only brings the music back.
					autoPlay = false;
				}
			}
		};

		// ##################################
		// #### CLEAN UP NINIBUCH #####   
		// ##################################

		final Handler aniStopHandler = new Handler() {

			// The image manager is made inactive before the bitmaps are recycled, so frame
			// messages still queued see isActive false and do not set a recycled bitmap.
			public void handleMessage(Message msg) {
				
				myImages.setActive(false);
				bg.clearAnimation();
				textalarm.clearAnimation();
				textalarm.clearAnimation();
				textbutton.clearAnimation();

				// After recycling, the scene's bitmaps cannot be drawn again, so this message is
				// meant for when the scene is being left.
				myImages.recycleBitmaps();

				
				mSoundManager.stopAllSounds();

			}
		};
		
		// ##################################
        // #### FIRST SWIPE HANDLER ###   
        // ##################################

        final Handler firstSwipeHandler = new Handler() {

            // Resets the scene for a first entry: the text alarm blinks again, the drawer closes,
            // narration restarts from the beginning and the story text is set again.
            public void handleMessage(Message msg) {
                android.util.Log.i(toString(), "FIRST SWIPE");
                
                // START alarm
                textalarm = (ImageView) scene.findViewById(R.id.textalarm);
                textalarm.setBackgroundResource(R.anim.buttonbg);
                // Get the background, which has been compiled to an AnimationDrawable object.        
                AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
                textalarm.post(new AnimStarter(buttonBg));
                textalarm.setVisibility(ImageView.VISIBLE);
                
                // set text
                if (textDrawer.isOpened()) {
                    // The drawer is closed so the reader sees the blinking alarm instead of the
                    // open text.
                    textDrawer.close();
                }
                 // A stopped MediaPlayer cannot be started without preparing it again, so the
                 // player is released and replaced with a fresh one at the start of the narration.
                 if (stimme != null) {
                    if (stimme.isPlaying()) {
                        stimme.stop();
                    }
                    stimme.release();
                    // The new player gets the same completion flow as in autoPlayHandler, except
                    // that the bounce runs on the tree.
                    stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene10a);
                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            android.util.Log.i(this.toString(), "Erster Text aus JETZT");
                            android.util.Log.i(this.toString(), "AutoPlay " + autoPlay);
                            if (autoPlay) {

                            
                              if (drueck) {
                                      
                                  final Timer drueckTimer = new Timer();
                                      
                                  Animation ninirauf = AnimationUtils
                                          .loadAnimation(getActivity().getBaseContext(), R.anim.szene10ninirunter);
                                  ninirauf.setFillAfter(true);
                                  
                                  Animation niniraufrunter = AnimationUtils
                                          .loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene2raufrunter);
                                  niniraufrunter.setFillAfter(true);
                                  
                                  Animation baumbounce = AnimationUtils
                                          .loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene1bounce);
                                  baumbounce.setFillAfter(true);
                                  
                                  RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
                                  Animation camera1Ani = AnimationUtils
                                          .loadAnimation(getActivity().getBaseContext(), R.anim.szene10camera);
                                  camera1Ani.setFillAfter(true);
                                  gesamtBild.startAnimation(camera1Ani);
                                  
                                      drueck = false;                               
                                      nini1_run = false;
                                      
                                      szene2_nini1.setVisibility(ImageView.INVISIBLE);
                                      szene1_nini2.setVisibility(ImageView.VISIBLE);                                  
                                      
                                      nini2ConScroll.startAnimation(ninirauf);

                                       szene1_nini2.startAnimation(niniraufrunter);
                                       
                                      szene2_baum.startAnimation(baumbounce);
                                      
                                  ninirauf.setAnimationListener(new Animation.AnimationListener() {
                                      
                                      @Override
                                      public void onAnimationStart(Animation a) {                             
                                      }                                 
                                      @Override
                                      public void onAnimationRepeat(Animation a) {
                                      }
                                      @Override
                                      public void onAnimationEnd(Animation a) {
                                          
                                          szene2_nini3.setVisibility(ImageView.VISIBLE);
                                          szene1_nini2.clearAnimation();
                                          szene1_nini2.setVisibility(ImageView.INVISIBLE);
                                          drueckTimer.schedule(new TimerTask() {
                                              
                                              @Override
                                              public void run() {
                                                  Message msg = gHandler.obtainMessage();
                                                  Bundle b = new Bundle();
                                                  b.putString("direction", "RIGHT2LEFT");
                                                  msg.setData(b);
                                                  gHandler.sendMessage(msg);
                                          
                                              }
                                          }, 3000);
                                      }
                                  });
                              } else {
                                  Message msg = gHandler.obtainMessage();
                                  Bundle b = new Bundle();
                                  b.putString("direction","RIGHT2LEFT");
                                  msg.setData(b);
                                  gHandler.sendMessage(msg);
                                  
                              }
                          } else {                        
                              if (inscene) {
                                  if (hintergrund != null) {
                                      hintergrund.setVolume(1.0f, 1.0f);
                                  }
                              }
                          }                       
                          
                              }                              
                              
                  });
                                                          
                     
                    // The voice starts only with narration on; the music is ducked just as
                    // onResume does, before any gesture.
                    if (sprecherOn) stimme.start();         
                    
                    if (inscene) {
                        if (hintergrund != null && sprecherOn) {
                            hintergrund.setVolume(0.1f, 0.1f);
                        } 
                    } 
                } 
                
                
                // Looks the text view up in the activity, which only works while the fragment is
                // attached to it.
                TextView textszene10 = (TextView) getActivity().findViewById(R.id.text);
                
                Spanned marked_upText = Html.fromHtml(getResources().getString(
                        R.string.textSzene10a));
                textszene10.setText(marked_upText);
            }
        };
	

	}
}
