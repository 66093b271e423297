/*
 * Shows one storybook page as a support Fragment: it scales a night background to cover the
 * screen, builds three animated figures (jakob, karla and nini) from nested containers, and plays
 * looping background music under a narration track. newInstance stores the screen size and the
 * three switches as arguments, onCreate reads them back, onCreateView computes zoom and offsets
 * and sets up players, sounds and the text drawer, and the first onStart places the figures.
 * Placement signals the curtain handler and, 800 ms later, aniStartHandler starts idle animations
 * and tap handling. The host drives the page through the public handlers, and the page asks the
 * host to turn by sending a "direction" bundle to gHandler, so setGestureHandler and
 * setVorhangHandler must be called before the view is created and started.
 */
package com.belrifen.kb.nini;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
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
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the Scene5 fragment as a nested static class; the interface adds no members of its own.
 */
public interface Scene5Interface {

	/**
	 * State is shared between lifecycle callbacks, the message handlers and the click and
	 * completion listeners; the handlers are created with the fragment, so their messages are
	 * handled on that thread's looper.
	 */
	public static class Scene5 extends Fragment {
		static final String PACKAGE = "com.belrifen.kb.nini";
		/**
		 * Target width and height from the arguments; onCreateView fits the background to them.
		 */
		int w, h;
		/**
		 * Only the first tap on karla, nini or the background plays sound 6; after that the flag
		 * stays false for the life of this instance.
		 */
		boolean klickcount = true;
		/**
		 * Guards platziereBilder so that only the first onStart builds the figures.
		 */
		boolean placed = false;
		Handler gHandler;
		ImageManager myImages;
		/**
		 * Percentage scale of the background, 100 / bitmap width * fitted width; a 1024-wide
		 * bitmap fitted to 800 gives 78.125.
		 */
		float zoomFaktor;
		Handler VorhangAufHandler;
		/**
		 * Half of the amount by which the fitted background overflows the screen, vertically and
		 * horizontally, used to centre the outer figure containers.
		 */
		int offsetH, offsetB;
		ImageView bg;
		ContainerView jakobConScroll;		
		ContainerView karlaConScroll;
		ContainerView niniConScroll;
		ContainerView jakobUnterConScroll;
		ImageView szene5_jakob,szene5_jakob_links,szene5_jakob_rechts,szene5_jakob_schein,
		szene5_karla,szene5_karla_links,szene5_karla_rechts,szene5_nini,szene5_nini_links,szene5_nini_rechts;
		RelativeLayout layerjakob,layerkarla,layernini;
		/**
		 * Background bitmap size, passed to placeImage as the reference size for the three outer
		 * containers.
		 */
		float hgW, hgH;
		View scene;
		boolean drueck=true;
		boolean autoPlay = false;
		MediaPlayer hintergrund, stimme;
		/**
		 * soundOn covers music and effects, sprecherOn the narration; inscene is cleared once the
		 * gesture detector consumes a touch, after which no handler or listener changes the music
		 * volume; ninikarla picks which of karla or nini jumps next.
		 */
		boolean soundOn = true, sprecherOn = true, inscene = true,elwe=false,clicked=true,ninikarla=true;
		
		/**
		 * 0 for the first narration part, 2 once firstSwipeHandler has run; onResume uses it to
		 * reload the matching narration file.
		 */
		int teil = 0;
		SoundManager mSoundManager;
		SlidingDrawer textDrawer;
		Button textbutton;
		ImageView textalarm;

		GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
		

		/**
		 * Narration switch from the host; the bundle key "switch" holds "ON", and any other value
		 * counts as off.
		 */
		public final Handler sprecherHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(this.toString(), "MESSAGE: "+ b.getString("switch"));
				// On, the narration starts or resumes and the music is ducked to 10 % so the voice
				// stays audible.
				if (b.getSerializable("switch").equals("ON")) {
					sprecherOn = true;
					if (stimme != null)
						stimme.start();
					if (inscene && hintergrund != null && sprecherOn) {
						hintergrund.setVolume(0.1f, 0.1f);
					}
					if (stimme != null && !autoPlay) {
						// Restores full background volume when the voice ends. Under autoPlay the
						// earlier, page-turning completion listener stays.
						stimme.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer arg0) {
										if (inscene && hintergrund != null) {
											hintergrund.setVolume(1.0f, 1.0f);
										}
									}

								});
					}
				} else {
					// Pause rather than stop keeps the playback position, so a later ON resumes
					// with start.
					sprecherOn = false;
					if (stimme.isPlaying()) {
						stimme.pause();
					}
				}
			}
		};
		/**
		 * Music and effects switch: ON resumes the looping music, any other value stops every
		 * effect sound and pauses the music.
		 */
		public final Handler tonHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(this.toString(), "MESSAGE: "+ b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					if (hintergrund != null)
						hintergrund.start();
					soundOn = true;
				} else {
					soundOn = false;
					mSoundManager.stopAllSounds();
					if (hintergrund != null && hintergrund.isPlaying())
						hintergrund.pause();
				}
			}
		};
		/**
		 * AutoPlay switch: ON also forces the narration on and installs a completion listener that
		 * asks the host for the next page (RIGHT2LEFT). OFF only clears the flag; the listener
		 * then sees autoPlay false and restores full music volume instead.
		 */
		public final Handler autoPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(this.toString(), "MESSAGE: "+ b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					autoPlay = true;
					sprecherOn = true;
					stimme.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {
									Log.i(this.toString(), "Erster Text aus");
									Log.i(this.toString(), "AutoPlay "+ autoPlay);
									if (autoPlay) {
										Message msg = gHandler.obtainMessage();
										Bundle b = new Bundle();
										b.putString("direction", "RIGHT2LEFT");
										msg.setData(b);
										gHandler.sendMessage(msg);
									} else if (inscene && hintergrund != null) {
										hintergrund.setVolume(1.0f, 1.0f);
									}
								}
							});
					// Skips start while the voice already plays, so switching autoPlay on
					// mid-sentence does not disturb it.
					if (!stimme.isPlaying()) {
						stimme.start();
					}
					if (inscene && hintergrund != null && sprecherOn) {
						hintergrund.setVolume(0.1f, 0.1f);
					}
				} else {
					autoPlay = false;
				}
			}
		};
		/**
		 * Posted from the Timer thread in platziereBilder, so all view work here runs on this
		 * handler's thread. Starts the limb and glow idle animations with fillAfter, so each view
		 * keeps its last frame, then attaches the tap listeners that make karla and nini jump.
		 */
		final Handler aniStartHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Timer aniTimer = new Timer();		
				final Animation ninilinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4ninilinks);
				ninilinksAni.setFillAfter(true);
				szene5_nini_links.startAnimation(ninilinksAni);
				final Animation ninirechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4ninirechts);
				ninirechtsAni.setFillAfter(true);
				szene5_nini_rechts.startAnimation(ninirechtsAni);
				final Animation karlalinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4karlalinks);
				karlalinksAni.setFillAfter(true);
				szene5_karla_links.startAnimation(karlalinksAni);
				final Animation karlarechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4karlarechts);
				karlarechtsAni.setFillAfter(true);
				szene5_karla_rechts.startAnimation(karlarechtsAni);
				final Animation scheinAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4schein);
				scheinAni.setFillAfter(true);
				szene5_jakob_schein.startAnimation(scheinAni);
				final Animation jakoblinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5jakoblinks);
				jakoblinksAni.setFillAfter(true);
				szene5_jakob_links.startAnimation(jakoblinksAni);
				final Animation jakobrechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5jakobrechts);
				jakobrechtsAni.setFillAfter(true);
				szene5_jakob_rechts.startAnimation(jakobrechtsAni);
				final Animation jakobkleinerAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5jakobkleiner);
				jakobkleinerAni.setFillAfter(true);
				final Animation jakobflugAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5jakobflug);
				jakobflugAni.setFillAfter(true);
				final Animation jakobrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5jakobrotate);
				jakobrotateAni.setFillAfter(true);
				final Animation niniAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4nini);
				niniAni.setFillAfter(true);
				final Animation karlaAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5karla);
				karlaAni.setFillAfter(true);

				// Tapping karla makes her jump only when ninikarla is true and then hands the turn
				// to nini; a tap out of turn only flips the flag back, so karla's next tap jumps
				// again.
				szene5_karla.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View arg0) {						
						if(klickcount) {
							klickcount = false;
							if (soundOn)
								mSoundManager.playSound(6);
						} 
						
						if(ninikarla){
							ninikarla=false;
							karlaConScroll.startAnimation(niniAni);
							if (soundOn){
								mSoundManager.playSound(5);
							}										
							
						} else if(!ninikarla){
							ninikarla = true;
						}						
					}
				});				
				// Mirror of karla's listener: nini jumps, with sound 4, only when ninikarla is
				// false, and a tap out of turn just flips the flag to false.
				szene5_nini.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {						
						if(klickcount) {
							klickcount = false;
							if (soundOn)
								mSoundManager.playSound(6);
						} 
						
						if(ninikarla){
							ninikarla=false;
						} else if(!ninikarla){
							ninikarla = true;
							niniConScroll.startAnimation(karlaAni);
							if (soundOn){
								mSoundManager.playSound(4);
							}					
						}						
					}
				});
				// Background taps alternate the two jumps: starting from true, the first tap moves
				// karla and sets false, the second moves nini and sets true, and so on.
				bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {						
						if(klickcount) {
							klickcount = false;
							if (soundOn)
								mSoundManager.playSound(6);
						} 
						
						if(ninikarla){
							ninikarla=false;
							karlaConScroll.startAnimation(niniAni);
							if (soundOn){
								mSoundManager.playSound(5);
							}						
						} else if(!ninikarla){
							ninikarla = true;
							niniConScroll.startAnimation(karlaAni);
							if (soundOn){
								mSoundManager.playSound(4);
							}							
						}						
					}
				});
			}
		};

		/**
		 * Handed to the host through getAniStopHandler. Marks the image manager inactive before
		 * its bitmaps are recycled, clears the running view animations and stops all effect
		 * sounds.
		 */
		final Handler aniStopHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				myImages.setActive(false);
				bg.clearAnimation();
				textalarm.clearAnimation();
				textalarm.clearAnimation();
				textbutton.clearAnimation();
				myImages.recycleBitmaps();
				mSoundManager.stopAllSounds();

			}
		};
		/**
		 * Switches the page to its second part: sets teil to 2, restarts the blinking text alert,
		 * closes the drawer, swaps narration and text to part b and sends jakob flying off with
		 * sound 7.
		 */
		final Handler firstSwipeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i(this.toString(),"FIRST SWIPE");
				teil = 2;
				// Looks the alert up again and gives it a fresh animated background, so the blink
				// starts from its first frame.
				textalarm = (ImageView) scene.findViewById(R.id.textalarm);
				textalarm.setBackgroundResource(R.anim.buttonbg);
				AnimationDrawable buttonBg = (AnimationDrawable) textalarm
						.getBackground();
				textalarm.post(new AnimStarter(buttonBg));
				textalarm.setVisibility(0);
				if (textDrawer.isOpened())
					textDrawer.close();
				// The old player is stopped and released before a new one is created; if no
				// narration player exists, part b gets no voice but text and animation still
				// change.
				if (stimme != null) {
					if (stimme.isPlaying()) {
						stimme.stop();
					}
					stimme.release();
					stimme = MediaPlayer.create(getActivity().getBaseContext(),
							R.raw.szene5b);
					// Under autoPlay, the end of part b asks the host for the next page; otherwise
					// full music volume returns.
					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							Log.i(this.toString(), "Erster Text aus JETZT");
							Log.i(this.toString(), "AutoPlay "+ autoPlay);
							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else if (inscene && hintergrund != null) {
								hintergrund.setVolume(1.0f, 1.0f);
							}
						}
					});
					if (sprecherOn) {
						stimme.start();
					}
					if (inscene && hintergrund != null && sprecherOn) {
						hintergrund.setVolume(0.1f, 0.1f);
					}
				}
				// The text view is found through the activity rather than the inflated scene.
				TextView textszene5 = (TextView) getActivity().findViewById(
						R.id.text);
				Spanned marked_upText = Html.fromHtml(getResources().getString(
						R.string.textSzene5b));
				textszene5.setText(marked_upText);
				
				final Animation jakobkleinerAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5jakobkleiner);
				jakobkleinerAni.setFillAfter(true);
				final Animation jakobflugAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5jakobflug);
				jakobflugAni.setFillAfter(true);
				final Animation jakobrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene5jakobrotate);
				jakobrotateAni.setFillAfter(true);
				clicked = false;
			    // Three animations run on the three nested jakob containers at once: the flight on
			    // the outer one, the rotation on the layer, the shrink on the inner one.
			    jakobConScroll.startAnimation(jakobflugAni);
			    layerjakob.startAnimation(jakobrotateAni);
			    jakobUnterConScroll.startAnimation(jakobkleinerAni);	 
			    if (soundOn)
			    	mSoundManager.playSound(7);
			    // The listener is attached after startAnimation, which still works because the
			    // animation only begins on the next frame.
			    jakobflugAni.setAnimationListener(new Animation.AnimationListener(){						        
			        @Override
				public void onAnimationStart(Animation anim) {}
			        @Override
				public void onAnimationRepeat(Animation anim) {}
			        @Override
				public void onAnimationEnd(Animation anim) {				
						// Clearing the animations drops the fillAfter transforms, which would snap
						// jakob back to his start; hiding the containers and parts at the same
						// moment keeps him gone.
						jakobConScroll.clearAnimation();
						jakobUnterConScroll.clearAnimation();
						layerjakob.clearAnimation();
						szene5_jakob_schein.clearAnimation();
						szene5_jakob_links.clearAnimation();
						szene5_jakob_rechts.clearAnimation();					
						szene5_jakob_schein.setVisibility(View.INVISIBLE);
						szene5_jakob_rechts.setVisibility(View.INVISIBLE);					
						szene5_jakob_links.setVisibility(View.INVISIBLE);
						jakobConScroll.setVisibility(View.INVISIBLE);
						layerjakob.setVisibility(View.INVISIBLE);
						szene5_jakob.setVisibility(View.INVISIBLE);
					
				}			        
			    });
			}
		};
		/**
		 * Factory that puts the screen size and the three switches into the arguments bundle, so
		 * onCreate can read them back.
		 */
		public static final Scene5 newInstance(int w, int h, boolean autoPlay,
				boolean soundOn, boolean sprecherOn) {

			Scene5 scene = new Scene5();
			Bundle args = new Bundle(1);
			args.putInt("width", w);
			args.putInt("height", h);
			args.putBoolean("autoPlay", autoPlay);
			args.putBoolean("soundOn", soundOn);
			args.putBoolean("sprecherOn", sprecherOn);
			scene.setArguments(args);

			return scene;
		}

		/**
		 * Copies the arguments into fields before onCreateView uses w and h.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			w = getArguments().getInt("width");
			h = getArguments().getInt("height");
			autoPlay = getArguments().getBoolean("autoPlay");
			soundOn = getArguments().getBoolean("soundOn");
			sprecherOn = getArguments().getBoolean("sprecherOn");
		}
		/**
		 * Must be called before onCreateView, which hands gHandler to the gesture detector; the
		 * button and completion listeners read the field when they fire.
		 */
		public void setGestureHandler(Handler gestureHandler) {
			this.gHandler = gestureHandler;
		}

		/**
		 * Must be called before the first onStart, because platziereBilder sends to this handler
		 * without checking.
		 */
		public void setVorhangHandler(Handler vorhangHandler) {
			this.VorhangAufHandler = vorhangHandler;
		}

		public Handler getAniStopHandler() {
			return aniStopHandler;
		}

		public Handler getFirstSwipeHandler() {
			return firstSwipeHandler;
		}

		/**
		 * Fits the background by width first and by height if that leaves it short. For an 800 x
		 * 1280 screen and a 1024 x 768 bitmap, width first gives 800 x 600, which is short, so it
		 * becomes 1706.67 x 1280; zoomFaktor is then 166.67, offsetB is (int) 906.67 / 2 = 453 and
		 * offsetH is 0.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			myImages = new ImageManager(getActivity());
			Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);
			hgW = hg.getWidth();
			hgH = hg.getHeight();
			float realWidth = w;
			float realHeight = realWidth * ((float) hg.getHeight() / (float) hg.getWidth());
			if (realHeight < h) {
				realHeight = h;
				realWidth = realHeight * ((float) hg.getWidth() / (float) hg.getHeight());
			}
			// A touch the detector accepts counts as leaving the scene and is consumed; other
			// touches return false so the background's click listener still gets them.
			gestureDetector = new GestureDetector(new MyGestureDetector(gHandler));
            gestureListener = new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                if (gestureDetector.onTouchEvent(event)) {
                                        inscene = false;
                                        Log.i(this.toString(),"true");
                                        return true;
                                }
                                return false;
                        }
                };

			zoomFaktor = 100.0f / (float) hg.getWidth() * realWidth;
   			Log.d(this.toString(), "ZOOMFAKTOR: " + zoomFaktor);
			offsetH = (int) (realHeight - h) /2;
			offsetB = (int) (realWidth - w) /2;
			
            
            
            // Inflated with attachToRoot false; the fragment manager attaches the returned view.
            scene = inflater.inflate(R.layout.scene, container, false);
			// The page buttons send the same direction bundles that swipes and autoPlay use,
			// LEFT2RIGHT for back and RIGHT2LEFT for forward.
			Button left = (Button) scene.findViewById(R.id.pageLeft);
			left.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Message msg = gHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("direction", "LEFT2RIGHT");
							msg.setData(b);
							gHandler.sendMessage(msg);
						}
					});
			Button right = (Button) scene.findViewById(R.id.pageRight);
			right.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Message msg = gHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("direction", "RIGHT2LEFT");
							msg.setData(b);
							gHandler.sendMessage(msg);
						}
					});

			// The effect sounds are registered under ids 1 to 7 in loadSounds; the listeners play
			// them by these ids.
			mSoundManager = new SoundManager();
			mSoundManager.initSounds(getActivity().getBaseContext());
			loadSounds();

			// MediaPlayer.create returns null when the file cannot be prepared, so every later use
			// of either player checks for null.
			if (stimme == null) {
				stimme = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.szene5a);
				if (stimme != null) {
					stimme.setLooping(false);
					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else if (inscene && hintergrund != null) {
								hintergrund.setVolume(1.0f, 1.0f);
							}
						}
					});
				}
			}
			// The music loops until paused or released; the narration plays once.
			if (hintergrund == null) {
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.nacht);
				if (hintergrund != null) {
					hintergrund.setLooping(true);
				}
			}
			textDrawer = (SlidingDrawer) scene.findViewById(R.id.textDrawer);
			final Button drawerHandler = (Button) scene
					.findViewById(R.id.handleBtn);
			// Opening the drawer stops the blinking alert and hides it (4 is View.INVISIBLE);
			// firstSwipeHandler shows it again for part b.
			textDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					if (soundOn)
						mSoundManager.playSound(2);
					drawerHandler.setText(getResources().getString(R.string.slider_close));
					textalarm = (ImageView) getActivity().findViewById(R.id.textalarm);
					AnimationDrawable alarmani = (AnimationDrawable) textalarm
							.getBackground();
					alarmani.stop();
					textalarm.setVisibility(4);
				}
			});
			textDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					if (soundOn)
						mSoundManager.playSound(3);
					drawerHandler.setText(getResources().getString(R.string.slider_text));
				}
			});

			// Both fonts are loaded from the app's assets: a serif for the page text and a bold
			// slab for the drawer handle.
			Typeface tf_bc = Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/droidserif.ttf");
			TextView textszene5 = (TextView) scene.findViewById(R.id.text);
			textszene5.setTypeface(tf_bc);
			Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/robotoslabbold.ttf");
			textbutton = (Button) scene.findViewById(R.id.handleBtn);
			textbutton.setTypeface(tf_dr);
			textbutton.setTextSize(20f);
			Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene5a));
			textszene5.setText(marked_upText);

			// Starting the alert's frame animation is queued with post, so it runs after
			// onCreateView has returned; 0 is View.VISIBLE.
			textalarm = (ImageView) scene.findViewById(R.id.textalarm);
			textalarm.setBackgroundResource(R.anim.buttonbg);
			AnimationDrawable buttonBg = (AnimationDrawable) textalarm
					.getBackground();
			textalarm.post(new AnimStarter(buttonBg));
			textalarm.setVisibility(0);
			return scene;
		}

		/**
		 * Logs the native heap before and after placement, since the figure bitmaps are the bulk
		 * of this page's memory.
		 */
		@Override
		public void onStart() {
			super.onStart();
			Log.i(this.toString(), "onSTART");
			Log.i(this.toString(), "NATIVE HEAP: "+ android.os.Debug.getNativeHeapAllocatedSize() + "/"
					+ android.os.Debug.getNativeHeapSize());

			if (!this.placed) {
				platziereBilder();
			}
			Log.i(this.toString(), "NATIVE HEAP: "+ android.os.Debug.getNativeHeapAllocatedSize() + "/"
					+ android.os.Debug.getNativeHeapSize());
		}

		/**
		 * Only the image manager is deactivated here; the players are released in onPause.
		 */
		@Override
		public void onStop() {
			super.onStop();
			Log.i(this.toString(), "onSTOP");
			myImages.setActive(false);
		}

		/**
		 * Ids 1 to 3 are page and drawer sounds, 4 and 5 the nini and karla jumps, 6 the first-tap
		 * sound and 7 jakob's flight.
		 */
		private void loadSounds() {
			mSoundManager.addSound(1, R.raw.turnpage);
			mSoundManager.addSound(2, R.raw.draweropen);
			mSoundManager.addSound(3, R.raw.drawerclose);
			mSoundManager.addSound(4, R.raw.jump);
			mSoundManager.addSound(5, R.raw.jump2);
			mSoundManager.addSound(6, R.raw.textszene5a1);
			mSoundManager.addSound(7, R.raw.textszene5b1);

		}

		@Override
		public void onResume() {
			super.onResume();
			// onPause releases both players, so new ones are created here, if one existed before.
			// Each starts only while its switch is on.
			if (hintergrund != null) {
				hintergrund.release();
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.nacht);
				if (hintergrund != null)
					hintergrund.setLooping(true);
				if (hintergrund != null && soundOn)
					hintergrund.start();
			}
			if (stimme != null) {
				stimme.release();
				// teil selects the narration file, so a page resumed after the first swipe replays
				// part b rather than part a.
				stimme = MediaPlayer.create(getActivity().getBaseContext(),
						teil == 2 ? R.raw.szene5b : R.raw.szene5a);
				if (stimme != null)
					stimme.setLooping(false);
				if (stimme != null && sprecherOn)
					stimme.start();
				if (inscene && hintergrund != null && sprecherOn) {
					hintergrund.setVolume(0.1f, 0.1f);
				}
				if (stimme != null) {
					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							if (inscene && hintergrund != null) {
								hintergrund.setVolume(1.0f, 1.0f);
							}
						}

					});
				}
				// Under autoPlay the end of the resumed narration turns the page; otherwise full
				// music volume returns.
				if (stimme != null) {
					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							Log.i(this.toString(), "Erster Text aus");
							Log.i(this.toString(), "AutoPlay "+ autoPlay);
							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else if (inscene && hintergrund != null) {
								hintergrund.setVolume(1.0f, 1.0f);
							}
						}
					});
				}
			}

		}

		/**
		 * The players are released but the fields keep their references; onResume relies on them
		 * being non-null to know it must create new ones.
		 */
		@Override
		public void onPause() {
			super.onPause();
			if (hintergrund != null) {
				hintergrund.release();
			}
			if (stimme != null)
				stimme.release();
			Log.d(this.toString(), "CLEAN UP SOUND");
			mSoundManager.stopAllSounds();
		}

		/**
		 * Builds each figure as nested views: an outer ContainerView placed on the scene's bg
		 * layout at a fraction of the background with the centring offsets, an inner container and
		 * a RelativeLayout layer at 0,0, and the body and limbs inside the layer, positioned by
		 * fractions of the figure's own bitmap size.
		 */
		private void platziereBilder() {
			placed = true;
			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			// Reuses the touch listener made in onCreateView, so swipes on the background reach
			// the gesture detector.
			bg.setOnTouchListener(gestureListener);
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene4));			
			jakobConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(jakobConScroll, myImages.getBitmap(R.drawable.szene5_jakob), 0.4125f, 0.41689998f,offsetB,offsetH,hgW, hgH,false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);						
			jakobUnterConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(jakobUnterConScroll, myImages.getBitmap(R.drawable.szene5_jakob), 0f, 0f,0,0,hgW, hgH,false, jakobConScroll, zoomFaktor);
			
			layerjakob = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerjakob, myImages.getBitmap(R.drawable.szene5_jakob), 0f, 0f,0,0,hgW, hgH,false, jakobUnterConScroll, zoomFaktor);			
			Bitmap jakob = myImages.getBitmap(R.drawable.szene5_jakob);
				
			szene5_jakob = new ImageView(getActivity());
			PictureTools.placeImage(szene5_jakob,myImages.getBitmap(R.drawable.szene5_jakob), 0, 0.0f,
				0, 0,jakob.getWidth(), jakob.getHeight(),true, layerjakob, zoomFaktor);				
				
			szene5_jakob_links = new ImageView(getActivity());
			PictureTools.placeImage(szene5_jakob_links,myImages.getBitmap(R.drawable.szene5_jakob_links), 0.3431f, 0.125f,
				0, 0,jakob.getWidth(), jakob.getHeight(),true, layerjakob, zoomFaktor);
			szene5_jakob_rechts = new ImageView(getActivity());			
			 PictureTools.placeImage(szene5_jakob_rechts,myImages.getBitmap(R.drawable.szene5_jakob_rechts),
			 0.48529997f, 0.12f, 0, 0,jakob.getWidth(), jakob.getHeight(),true, layerjakob, zoomFaktor);
			szene5_jakob_schein = new ImageView(getActivity());			
			 PictureTools.placeImage(szene5_jakob_schein,myImages.getBitmap(R.drawable.szene5_jakob_schein),
			 0.0710f, 0f, 0, 0,jakob.getWidth(), jakob.getHeight(),true, layerjakob, zoomFaktor);
			
			
			karlaConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(karlaConScroll, myImages.getBitmap(R.drawable.szene5_karla), 0.49060002f, 0.4143f,offsetB,offsetH,hgW, hgH,false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);			
			layerkarla = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerkarla, myImages.getBitmap(R.drawable.szene5_karla), 0f, 0f,0,0,hgW, hgH,false, karlaConScroll, zoomFaktor);			
				Bitmap karla = myImages.getBitmap(R.drawable.szene5_karla);
				
				szene5_karla = new ImageView(getActivity());
				PictureTools.placeImage(szene5_karla,myImages.getBitmap(R.drawable.szene5_karla), 0, 0.0f,
					0, 0,karla.getWidth(), karla.getHeight(),true, layerkarla, zoomFaktor);				
				
				 szene5_karla_links = new ImageView(getActivity());
				 PictureTools.placeImage(szene5_karla_links,myImages.getBitmap(R.drawable.szene5_karla_links), 0.14285f, 0.1398f,
						 0, 0,karla.getWidth(), karla.getHeight(),true, layerkarla, zoomFaktor);
				 szene5_karla_rechts = new ImageView(getActivity());
				 PictureTools.placeImage(szene5_karla_rechts,myImages.getBitmap(R.drawable.szene5_karla_rechts),
						 0.45450002f, 0.097399995f, 0, 0,karla.getWidth(), karla.getHeight(),true, layerkarla, zoomFaktor);										

			niniConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(niniConScroll, myImages.getBitmap(R.drawable.szene5_nini), 0.3984f, 0.4f,offsetB,offsetH,hgW, hgH,false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);			
			layernini = new RelativeLayout(getActivity());
			PictureTools.placeImage(layernini, myImages.getBitmap(R.drawable.szene5_nini), 0f, 0f,0,0,hgW, hgH,false, niniConScroll, zoomFaktor);		
				Bitmap nini = myImages.getBitmap(R.drawable.szene5_nini);
				
				szene5_nini = new ImageView(getActivity());
				PictureTools.placeImage(szene5_nini,myImages.getBitmap(R.drawable.szene5_nini), 0, 0.0f,
					0, 0,nini.getWidth(), nini.getHeight(),true, layernini, zoomFaktor);				
				
				 szene5_nini_links = new ImageView(getActivity());
				 PictureTools.placeImage(szene5_nini_links,myImages.getBitmap(R.drawable.szene5_nini_links), 0.090909995f, 0.18076f,
						 0, 0,nini.getWidth(), nini.getHeight(),true, layernini, zoomFaktor);
				 szene5_nini_rechts = new ImageView(getActivity());
				 PictureTools.placeImage(szene5_nini_rechts,myImages.getBitmap(R.drawable.szene5_nini_rechts),
						 0.44805f, 0.08076999f, 0, 0,nini.getWidth(), nini.getHeight(),true, layernini, zoomFaktor);							
			
			this.VorhangAufHandler.sendEmptyMessage(0);
			// start the idle animations shortly after the curtain opens
			final Timer aniTimer = new Timer();	
			// Timer runs its task on a separate thread, so the task only sends a message and
			// leaves the view work to aniStartHandler; cancel ends the timer thread after its
			// single run.
			aniTimer.schedule(new TimerTask() {

		        @Override
		        public void run() {
		            aniStartHandler.sendEmptyMessage( 0 );
		            aniTimer.cancel();
		        }
		    }, 800);
		}

	}	
}
