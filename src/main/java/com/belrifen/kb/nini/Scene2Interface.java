/*
 * Runs one picture-book page as a Fragment. It builds scaled image layers over a background,
 * drives looping view animations and two background frame-cycling tasks, plays a looping
 * background track and a narration voice, and reacts to on/off switch messages sent from outside.
 * newInstance packs the screen size and switches into the arguments. onCreate reads them, and
 * onCreateView works out the scale, inflates the layout and sets up buttons, sounds and players.
 * The first onStart places the images, signals VorhangAufHandler, and 800 ms later aniStartHandler
 * starts the animations. Every page turn is a gHandler message carrying a "direction" string, sent
 * by a button, a swipe, or the end of the narration under autoplay.
 */
package com.belrifen.kb.nini;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds only the nested Scene2 class and declares no methods of its own.
 */
public interface Scene2Interface {


	/**
	 * The host must call setGestureHandler and setVorhangHandler before onCreateView and the first
	 * onStart, because both read those handlers directly.
	 */
	public class Scene2 extends Fragment {
		/**
		 * Passed with getIdentifier so that drawables can be looked up by a built name such as a
		 * prefix plus a frame number.
		 */
		final static String PACKAGE = "com.belrifen.kb.nini";

		/**
		 * Supplies every bitmap of the page; its active flag gates the frame handlers, and
		 * aniStopHandler recycles its bitmaps.
		 */
		ImageManager myImages;


		/**
		 * hgW and hgH are the pixel size of the bgszene1 bitmap and serve as the reference size
		 * for each top-level placeImage call.
		 */
		float hgW, hgH;
		int w, h;
		/**
		 * zoomFaktor is the displayed width per 100 bitmap pixels; offsetH and offsetB are half
		 * the overflow beyond the screen height and width, so the cropped background stays
		 * centred.
		 */
		float zoomFaktor;
		int offsetH, offsetB;

		ImageView bg;

		/**
		 * Each moving figure is a three-level stack: a ContainerView placed on the bg layout, a
		 * RelativeLayout layer inside it, and the ImageView inside that; view animations run on
		 * the container or the layer.
		 */
		DrawableAnimatorSchnecke SchneckeAni;
		ImageView szene2_schnecke;
		ImageView szene2_schnecke2;
		ContainerView schneckeConScroll;
		ContainerView schnecke2ConScroll;
		RelativeLayout layerschnecke;
		RelativeLayout layerschnecke2;
		ImageView szene2_wurm;
		ImageView szene2_wurmfuhler1;
		ImageView szene2_wurmfuhler2;
		ContainerView wurmConScroll;
		RelativeLayout layerwurm;
		ImageView szene2_baum;
		ImageView szene2_turm;

		ImageView szene1_nini2;
		RelativeLayout layernini2;
		ContainerView nini2ConScroll;

		DrawableAnimatorNini1 Nini1Ani;
		ImageView szene2_nini1;
		ImageView szene2_nini3;

		View scene;

		Button left;
		Button right;

		GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
		Handler gHandler;
		/**
		 * Receives one empty message from platziereBilder once all images are placed.
		 */
		Handler VorhangAufHandler;

		Random rand = new Random();
		/**
		 * True while Nini still sits. The first worm tap, or the end of the narration under
		 * autoplay, sets it false, so the fly-out runs only once. onStart also reads it to decide
		 * whether Nini's frame loop resumes.
		 */
		boolean drueck = true;

		SoundManager mSoundManager;

		MediaPlayer hintergrund;
		MediaPlayer stimme;
		/**
		 * These three switches start from the fragment arguments and are changed later by the
		 * switch handlers.
		 */
		boolean autoPlay = false;
		boolean soundOn = true;
		boolean sprecherOn = true;
		/**
		 * Set false by the touch listener once the gesture detector consumes a touch on the
		 * background; while false, the narration no longer ducks or restores the background
		 * volume.
		 */
		boolean inscene = true;
		SlidingDrawer textDrawer;
		ImageView textalarm;
		Button textbutton;

		/**
		 * Set by platziereBilder so that onStart builds the view tree only once per instance.
		 */
		boolean placed = false;

		/**
		 * Direction flags for the two ping-pong frame loops: while true the index counts down,
		 * while false it counts up.
		 */
		boolean schneckecount = false;
		boolean nini1count = false;
		boolean direction = false;
		/**
		 * volatile because the background loops read these flags while onStop, onStart and the
		 * fly-out write them on the UI thread.
		 */
		volatile boolean nini1_run = true;
		volatile boolean schnecke_run = true;
		boolean nini2count = false;
		boolean nini2_run = true;
		int blasencount = 0;
		int gone = 2;

		/**
		 * Written by DrawableAnimatorNini1 on a pool thread and read by the handler below when it
		 * runs, so the frame drawn is whatever the index holds at that moment.
		 */
		int currentPicNini1 = 1;
		String bildnameNini1;
		/**
		 * Draws Nini's current frame by building a resource name, for example "szene2_nini" + 3
		 * gives "szene2_nini3". It draws only while the image manager is active and the index lies
		 * in 1..4, so no bitmap is fetched after onStop or aniStopHandler.
		 */
		public final Handler pictureChangeHandlerNini1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (myImages.isActive() && (currentPicNini1 <= 4 && currentPicNini1 >= 1)) {
					szene2_nini1.setImageBitmap(myImages.getBitmap(getResources().getIdentifier(bildnameNini1
							+ currentPicNini1, "drawable", PACKAGE)));
					}
			} };
		
		/**
		 * Index in 1..3 for the snail frames, written by DrawableAnimatorSchnecke.
		 */
		int currentPicSchnecke = 1;
		String bildnameSchnecke;
		/**
		 * Sets the same frame on both snail views, so whichever snail is visible at that moment
		 * shows the current step.
		 */
		public final Handler pictureChangeHandlerSchnecke = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (myImages.isActive() && (currentPicSchnecke <= 3 && currentPicSchnecke >= 1)) {
					szene2_schnecke.setImageBitmap(myImages.getBitmap(getResources().getIdentifier(bildnameSchnecke
							+ currentPicSchnecke, "drawable", PACKAGE)));
					szene2_schnecke2.setImageBitmap(myImages.getBitmap(getResources().getIdentifier(bildnameSchnecke
							+ currentPicSchnecke, "drawable", PACKAGE)));
					Log.d(toString(), "Picture Changer wird ausgef\u00fchrt und dieses Schneckenbild wird angezeigt " + 
							bildnameSchnecke + currentPicSchnecke);
					}
			} };
		
		int teil = 0;
		/**
		 * Voice switch. The message bundle must carry a "switch" entry; the value "ON" turns the
		 * voice on, and any other value turns it off.
		 */
		public final Handler sprecherHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(toString(), "MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					sprecherOn = true;
					// On ON the voice starts, and while the page is still in the scene the
					// background drops to 0.1 volume so the voice can be heard over it.
					stimme.start();
					if (inscene == true) {
						if (hintergrund != null) {
							if (sprecherOn == true) {
								hintergrund.setVolume(0.1f, 0.1f);
							}
						}
					}
					if (stimme != null && !autoPlay) {
						// Without autoplay the end of the voice only restores the volume; under
						// autoplay the autoplay listener stays, so the voice still turns the page.
						stimme.setOnCompletionListener(new OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								if (inscene == true) {
									if (hintergrund != null) {
										hintergrund.setVolume(1.0f, 1.0f);
									}
								}
							}
						});
					}
				} else {
					// Off only pauses the voice, so a later ON goes on from the same position.
					sprecherOn = false;
					if (stimme.isPlaying() == true) {
						stimme.pause();
					}

				}

			}
		};

		/**
		 * Sound switch with the same "switch" bundle. ON resumes the background loop. Off stops
		 * all short effects and pauses the loop, and the click and drawer listeners then skip
		 * their effects and vibration.
		 */
		public final Handler tonHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(toString(), "MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					if (hintergrund != null) {
						hintergrund.start();
					}
					soundOn = true;
				} else {
					soundOn = false;
					mSoundManager.stopAllSounds();
					if (hintergrund != null) {
						if (hintergrund.isPlaying() == true) {
							hintergrund.pause();
						}
					}

				}

			}
		};

		/**
		 * Autoplay switch. ON also forces the voice on and installs the completion listener that
		 * advances the page; off only clears autoPlay, and the listener, which checks autoPlay,
		 * then just restores the volume.
		 */
		public final Handler autoPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(toString(), "MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					autoPlay = true;
					sprecherOn = true;
					stimme.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							Log.i(toString(), "Erster Text aus");

							Log.i(toString(), "AutoPlay " + autoPlay);
							if (autoPlay == true) {
								if (drueck == true) {
									// Each fly-out makes its own Timer for the single delayed page
									// turn; the TimerTask runs on the timer thread and hands the
									// turn to gHandler as a message.
									final Timer drueckTimer = new Timer();
									final Animation niniraus = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene2runter);
									niniraus.setFillAfter(true);

									final Animation niniraufrunter = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene2raufrunter);
									niniraufrunter.setFillAfter(true);

									final Animation wurmbounce = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene1bounce);
									wurmbounce.setFillAfter(true);

									// R.id.bg holds every placed container, so the camera
									// animation moves the whole scene as one piece.
									final RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
									final Animation camera1Ani = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.szene2camera);
									camera1Ani.setFillAfter(true);
									gesamtBild.startAnimation(camera1Ani);

									// drueck is cleared before anything else so that no later
									// completion or tap starts a second fly-out; nini1_run false
									// ends the sitting-Nini loop after its current step.
									drueck = false;
									nini1_run = false;
									szene2_nini1.setVisibility(View.INVISIBLE);
									// The sitting Nini is swapped for the flying image; both
									// containers sit at the same spot, 0.2922f and 0.232f, so the
									// flight starts where she sat.
									szene1_nini2.setVisibility(View.VISIBLE);
									nini2ConScroll.startAnimation(niniraus);
									szene1_nini2.startAnimation(niniraufrunter);
									layerwurm.startAnimation(wurmbounce);
									// Attaching the listener after startAnimation still works,
									// because the animation only ends on a later frame.
									niniraus.setAnimationListener(new AnimationListener() {
										public void onAnimationEnd(Animation animation) {
											// At the end Nini appears at her landing spot.
											// clearAnimation is needed because fillAfter would
											// otherwise keep the flying image at its end
											// transform.
											szene2_nini3.setVisibility(View.VISIBLE);
											szene1_nini2.clearAnimation();
											szene1_nini2.setVisibility(View.INVISIBLE);
											// The 3000 ms wait leaves the landed Nini on screen
											// before the page turns right-to-left.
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

										@Override
										public void onAnimationRepeat(Animation animation) {

										}

										@Override
										public void onAnimationStart(Animation animation) {

										}
									});
								} else {
									// Nini has already flown after an earlier worm tap, so the end
									// of the voice turns the page at once.
									Message msg = gHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putString("direction", "RIGHT2LEFT");
									msg.setData(b);
									gHandler.sendMessage(msg);
								}
							} else {
								if (inscene == true) {
									if (hintergrund != null) {
										hintergrund.setVolume(1.0f, 1.0f);
									}
								}
							}
						}
					});
					if (stimme.isPlaying() == false) {
						stimme.start();
					}
					if (inscene == true) {
						if (hintergrund != null) {
							if (sprecherOn == true) {
								hintergrund.setVolume(0.1f, 0.1f);
							}
						}
					}

				} else {
					autoPlay = false;
				}
			}
		};

		/**
		 * Started by the 800 ms timer in platziereBilder. It starts the feeler, worm and snail
		 * animations and both frame tasks, and wires the tap listeners. The animations loaded here
		 * are shared by those listeners for the life of the page.
		 */
		final Handler aniStartHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final Timer drueckTimer = new Timer();
				final Animation niniraus = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.nini_szene2runter);
				niniraus.setFillAfter(true);

				final Animation niniraufrunter = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.nini_szene2raufrunter);
				niniraufrunter.setFillAfter(true);

				final Animation wurmfuhler1 = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene2wurmfuhler1);
				wurmfuhler1.setFillAfter(true);
				szene2_wurmfuhler1.startAnimation(wurmfuhler1);

				final Animation wurmfuhler2 = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene2wurmfuhler2);
				wurmfuhler2.setFillAfter(true);
				szene2_wurmfuhler2.startAnimation(wurmfuhler2);

				final Animation wurmraufrunter = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene2wurmraufrunter);
				wurmraufrunter.setFillAfter(true);
				wurmConScroll.startAnimation(wurmraufrunter);

				final Animation wurmbounce = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.nini_szene1bounce);
				wurmbounce.setFillAfter(true);

				final Animation baumbounce = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.nini_szene1bounce);
				baumbounce.setFillAfter(true);

				final Animation turmbounce = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.nini_szene1bounce);
				turmbounce.setFillAfter(true);

				final Animation schneckelinks = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene2schneckelinks);
				schneckelinks.setFillAfter(true);
				schneckeConScroll.startAnimation(schneckelinks);

				final Animation schneckerechts = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene2schneckerechts);
				schneckerechts.setFillAfter(true);

				// The two snail legs chain into an endless loop. The end of the left leg shows the
				// second snail and starts the right leg, and the end of the right leg switches
				// back.
				schneckelinks.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						szene2_schnecke2.setVisibility(View.VISIBLE);
						szene2_schnecke.clearAnimation();
						szene2_schnecke.setVisibility(View.INVISIBLE);
						schnecke2ConScroll.startAnimation(schneckerechts);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}

				});

				schneckerechts.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						szene2_schnecke.setVisibility(View.VISIBLE);
						szene2_schnecke2.clearAnimation();
						szene2_schnecke2.setVisibility(View.INVISIBLE);
						schneckeConScroll.startAnimation(schneckelinks);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationStart(Animation arg0) {
					}
				});

				// The name prefixes must be set before the tasks start, because the frame handlers
				// read them.
				bildnameNini1 = "szene2_nini";
				Nini1Ani = new DrawableAnimatorNini1();
				// THREAD_POOL_EXECUTOR lets both endless loops run at once; on the default serial
				// executor the second task would wait for the first to finish.
				Nini1Ani.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

				bildnameSchnecke = "szene2_schnecke";
				SchneckeAni = new DrawableAnimatorSchnecke();
				SchneckeAni.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");


				// A tap on the tree or the tower replays its bounce; the 500 ms vibration happens
				// only while sound is on.
				szene2_baum.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						szene2_baum.startAnimation(baumbounce);
						Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
						if (soundOn == true) {
							v.vibrate(500);
						}
					}
				});

				szene2_turm.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						szene2_turm.startAnimation(turmbounce);
						Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
						if (soundOn == true) {
							v.vibrate(500);
						}
					}
				});

				// Only the first tap acts, while drueck is still true. It plays effects 4 and 5,
				// then runs the same fly-out and delayed page turn as autoplay.
				szene2_wurm.setOnClickListener(new OnClickListener() {
					public void onClick(View view) {
						if (drueck == true) {
							if (soundOn == true) {
								mSoundManager.playSound(4);
							}
							drueck = false;
							nini1_run = false;
							szene2_nini1.setVisibility(View.INVISIBLE);
							szene1_nini2.setVisibility(View.VISIBLE);
							nini2ConScroll.startAnimation(niniraus);
							szene1_nini2.startAnimation(niniraufrunter);

							if (soundOn == true) {
								mSoundManager.playSound(5);
							}

							final RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
							final Animation camera1Ani = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
									R.anim.szene2camera);
							camera1Ani.setFillAfter(true);
							gesamtBild.startAnimation(camera1Ani);

							niniraus.setAnimationListener(new AnimationListener() {
								public void onAnimationEnd(Animation animation) {
									szene2_nini3.setVisibility(View.VISIBLE);
									szene1_nini2.clearAnimation();
									szene1_nini2.setVisibility(View.INVISIBLE);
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

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationStart(Animation animation) {

								}
							});
						}
					}
				});

			}
		};


		/**
		 * Tears the page down. The image manager is deactivated first so that queued frame
		 * messages find it inactive and skip drawing, and only then are the bitmaps recycled and
		 * all effects stopped.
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
		 * Resets the page on the first swipe. It restarts the blinking text alarm, closes the
		 * drawer and replaces the voice with a fresh szene2a player that has the autoplay
		 * listener. The voice starts only while it is switched on, and the text is restored.
		 */
		final Handler firstSwipeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i(toString(), "FIRST SWIPE");
				textalarm = (ImageView) scene.findViewById(R.id.textalarm);
				textalarm.setBackgroundResource(R.anim.buttonbg);
				AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
				textalarm.post(new AnimStarter(buttonBg));
				textalarm.setVisibility(View.VISIBLE);
				if (textDrawer.isOpened()) {
					textDrawer.close();
				}
				// The old player is stopped if it is playing and then released before the field is
				// overwritten, so its native resources are freed.
				if (stimme != null) {
					if (stimme.isPlaying() == true) {
						stimme.stop();
					}
					stimme.release();

					stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene2a);
					stimme.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							Log.i(toString(), "Erster Text aus JETZT");
							Log.i(toString(), "AutoPlay " + autoPlay);
							if (autoPlay == true) {
								if (drueck == true) {
									final Timer drueckTimer = new Timer();
									final Animation niniraus = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene2runter);
									niniraus.setFillAfter(true);

									final Animation niniraufrunter = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene2raufrunter);
									niniraufrunter.setFillAfter(true);

									final Animation wurmbounce = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene1bounce);
									wurmbounce.setFillAfter(true);

									final RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
									final Animation camera1Ani = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.szene2camera);
									camera1Ani.setFillAfter(true);
									gesamtBild.startAnimation(camera1Ani);

									drueck = false;
									nini1_run = false;
									szene2_nini1.setVisibility(View.INVISIBLE);
									szene1_nini2.setVisibility(View.VISIBLE);
									nini2ConScroll.startAnimation(niniraus);
									szene1_nini2.startAnimation(niniraufrunter);
									layerwurm.startAnimation(wurmbounce);

									niniraus.setAnimationListener(new AnimationListener() {
										public void onAnimationEnd(Animation animation) {
											szene2_nini3.setVisibility(View.VISIBLE);
											szene1_nini2.clearAnimation();
											szene1_nini2.setVisibility(View.INVISIBLE);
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

										@Override
										public void onAnimationRepeat(Animation animation) {

										}

										@Override
										public void onAnimationStart(Animation animation) {

										}

									});
								} else {
									Message msg = gHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putString("direction", "RIGHT2LEFT");
									msg.setData(b);
									gHandler.sendMessage(msg);
								}
							} else {
								if (inscene == true) {
									if (hintergrund != null) {
										hintergrund.setVolume(1.0f, 1.0f);
									}
								}
							}
						}
					});
					if (sprecherOn == true) {
						stimme.start();
					}
					if (inscene == true) {
						if (hintergrund != null) {
							if (sprecherOn == true) {
								hintergrund.setVolume(0.1f, 0.1f);
							}
						}

					}
				}
				// The text view is looked up through the activity, not through the scene view.
				TextView textszene2 = (TextView) getActivity().findViewById(R.id.text);
				Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene2a));
				textszene2.setText(marked_upText);

			}
		};


		/**
		 * Bundle(1) only sets the starting capacity; the bundle grows to hold all five entries.
		 * The keys must match those read in onCreate.
		 */
		public final static Scene2 newInstance(int w, int h, boolean autoPlay, boolean soundOn, boolean sprecherOn) {
			Scene2 fragment = new Scene2();
			Bundle args = new Bundle(1);
			args.putInt("width", w);
			args.putInt("height", h);
			args.putBoolean("autoPlay", autoPlay);
			args.putBoolean("soundOn", soundOn);
			args.putBoolean("sprecherOn", sprecherOn);
			fragment.setArguments(args);
			return (fragment);
		}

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
		 * gHandler is copied into the gesture detector when onCreateView runs, so a handler set
		 * later does not reach swipe handling.
		 */
		public void setGestureHandler(Handler gestureHandler) {
			gHandler = gestureHandler;
		}

		public void setVorhangHandler(Handler vorhangHandler) {
			VorhangAufHandler = vorhangHandler;
		}

		public Handler getAniStopHandler() {
			return aniStopHandler;
		}

		public Handler getFirstSwipeHandler() {
			return firstSwipeHandler;
		}

		
		/**
		 * Works out the cover scale of the background, inflates the layout and sets up buttons,
		 * sound, players, the text drawer and fonts. Images are placed later in onStart.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			myImages = new ImageManager(getActivity());

			Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);
			hgW = hg.getWidth();
			hgH = hg.getHeight();
			float realWidth = w;
			// The bitmap is first fitted to the screen width. If it is then too short, it is
			// fitted to the height. Example: bitmap 2000x1000 on a 1280x800 screen gives height
			// 640, which is below 800, so height becomes 800 and width 1600.
			float realHeight = (hg.getHeight() / (float) hg.getWidth()) * realWidth;

			if (realHeight < h) {
				realHeight = h;
				realWidth = (hg.getWidth() / (float) hg.getHeight()) * realHeight;
			}

			// The detector gets the gesture handler value at this moment.
			gestureDetector = new GestureDetector(new MyGestureDetector(gHandler));

			// Attached to the background in platziereBilder. A touch the detector consumes marks
			// the page as left, so narration no longer changes the background volume.
			gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector.onTouchEvent(event)) {
						inscene = false;
						Log.i(toString(), "true");
						return true;
					}
					return false;
				}
			};

			// Continuing the example, 100 / 2000 * 1600 gives a zoom of 80. offsetH is (800 - 800)
			// / 2 = 0 and offsetB is (int)(1600 - 1280) / 2 = 160.
			zoomFaktor = (100f / hg.getWidth()) * realWidth;
			Log.d(toString(), "ZOOMFAKTOR: " + zoomFaktor);
			offsetH = (int) (realHeight - h) / 2;
			offsetB = (int) (realWidth - w) / 2;

			// The layout is not attached here (false); the fragment manager adds the returned view
			// to the container.
			scene = inflater.inflate(R.layout.scene, container, false);

			left = (Button) scene.findViewById(R.id.pageLeft);
			// The left button turns the page left-to-right and the right button right-to-left;
			// platziereBilder later removes the right button's listener and background.
			left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Message msg = gHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("direction", "LEFT2RIGHT");
					msg.setData(b);
					gHandler.sendMessage(msg);
				}
			});

			right = (Button) scene.findViewById(R.id.pageRight);
			right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Message msg = gHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("direction", "RIGHT2LEFT");
					msg.setData(b);
					gHandler.sendMessage(msg);
				}
			});

			// Effect ids 1 to 5 come from loadSounds and are the numbers passed to playSound
			// throughout.
			mSoundManager = new SoundManager();
			mSoundManager.initSounds(getActivity().getBaseContext());
			loadSounds();

			// MediaPlayer.create returns null when it fails, so every later use of the player is
			// guarded.
			if (stimme == null) {
				stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene2a);
				if (stimme != null) {
					stimme.setLooping(false);
					// Same completion behaviour as in autoPlayHandler: under autoplay the voice
					// either starts the fly-out and turns the page 3 s after landing, or turns the
					// page at once if Nini has already flown; otherwise the background returns to
					// full volume.
					stimme.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							if (autoPlay == true) {
								if (drueck == true) {
									final Timer drueckTimer = new Timer();
									final Animation niniraus = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene2runter);
									niniraus.setFillAfter(true);

									final Animation niniraufrunter = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene2raufrunter);
									niniraufrunter.setFillAfter(true);

									final Animation wurmbounce = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene1bounce);
									wurmbounce.setFillAfter(true);

									final RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
									final Animation camera1Ani = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.szene2camera);
									camera1Ani.setFillAfter(true);
									gesamtBild.startAnimation(camera1Ani);

									drueck = false;
									nini1_run = false;
									szene2_nini1.setVisibility(View.INVISIBLE);
									szene1_nini2.setVisibility(View.VISIBLE);
									nini2ConScroll.startAnimation(niniraus);
									szene1_nini2.startAnimation(niniraufrunter);
									layerwurm.startAnimation(wurmbounce);

									niniraus.setAnimationListener(new AnimationListener() {
										public void onAnimationEnd(Animation animation) {
											szene2_nini3.setVisibility(View.VISIBLE);
											szene1_nini2.clearAnimation();
											szene1_nini2.setVisibility(View.INVISIBLE);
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

										@Override
										public void onAnimationRepeat(Animation animation) {

										}

										@Override
										public void onAnimationStart(Animation animation) {

										}
									});
								} else {
									Message msg = gHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putString("direction", "RIGHT2LEFT");
									msg.setData(b);
									gHandler.sendMessage(msg);
								}
							} else {
								if (inscene == true) {
									if (hintergrund != null) {
										hintergrund.setVolume(1.0f, 1.0f);
									}
								}
							}
						}
					});
				}
			}

			// The background track loops until the page is paused or switched off.
			if (hintergrund == null) {
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.island);
				if (hintergrund != null) {
					hintergrund.setLooping(true);
				}
			}


			textDrawer = (SlidingDrawer) scene.findViewById(R.id.textDrawer);
			final Button drawerHandler = (Button) scene.findViewById(R.id.handleBtn);

			// Opening the drawer plays effect 2, switches the handle text to "close", and stops
			// and hides the blinking text alarm.
			textDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				public void onDrawerOpened() {
					if (soundOn == true) {
						mSoundManager.playSound(2);
					}
					drawerHandler.setText(getResources().getString(R.string.slider_close));

					textalarm = (ImageView) getActivity().findViewById(R.id.textalarm);
					AnimationDrawable alarmani = (AnimationDrawable) textalarm.getBackground();
					alarmani.stop();
					textalarm.setVisibility(View.INVISIBLE);
				}
			});

			// Closing the drawer plays effect 3 and restores the handle text.
			textDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				public void onDrawerClosed() {
					if (soundOn == true) {
						mSoundManager.playSound(3);
					}
					drawerHandler.setText(getResources().getString(R.string.slider_text));

				}
			});

			// Both fonts are loaded from the app's assets for the page text and the drawer handle.
			Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droidserif.ttf");
			TextView textszene2 = (TextView) scene.findViewById(R.id.text);
			textszene2.setTypeface(tf_bc);
			Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotoslabbold.ttf");
			textbutton = (Button) scene.findViewById(R.id.handleBtn);
			textbutton.setTypeface(tf_dr);
			textbutton.setTextSize(20);
			Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene2a));
			textszene2.setText(marked_upText);

			// The alarm background is an AnimationDrawable; post runs AnimStarter on a later turn
			// of the UI loop, after the view is set up.
			textalarm = (ImageView) scene.findViewById(R.id.textalarm);
			textalarm.setBackgroundResource(R.anim.buttonbg);
			AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
			textalarm.post(new AnimStarter(buttonBg));
			textalarm.setVisibility(View.VISIBLE);

			return (scene);
		}

		@Override
		public void onStart() {
			super.onStart();
			Log.i(toString(), "onSTART");
			// Logs native heap use before and after placement to show the memory cost of the
			// bitmaps.
			Log.i(toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());

			// placed keeps the image tree from being built twice when onStart runs again for the
			// same instance; then the images change again and the frame loops that onStop ended
			// go on, Nini's while she still sits (drueck).
			if (placed == false)
				platziereBilder();
			else {
				myImages.setActive(true);
				// SchneckeAni is still null if aniStartHandler has not yet run, and then nothing
				// needs restarting.
				if (SchneckeAni != null) {
					schnecke_run = true;
					// A finished AsyncTask cannot be executed again, so a new instance is created.
					if (SchneckeAni.getStatus() == AsyncTask.Status.FINISHED) {
						SchneckeAni = new DrawableAnimatorSchnecke();
						SchneckeAni.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
					// After the fly-out drueck is false, so the sitting-Nini loop stays off and
					// that view stays hidden.
					nini1_run = drueck;
					if (drueck == true && Nini1Ani.getStatus() == AsyncTask.Status.FINISHED) {
						Nini1Ani = new DrawableAnimatorNini1();
						Nini1Ani.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
					}
				}
			}

			Log.i(toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());
		}

		/**
		 * Stops frame drawing and ends both loops after their current step; the views, players and
		 * view animations are left as they are.
		 */
		@Override
		public void onStop() {
			super.onStop();
			Log.i(toString(), "onSTOP");
			myImages.setActive(false);
			nini1_run = false;
			schnecke_run = false;


		}

		/**
		 * Registers the short effects under the ids that playSound uses: 1 page turn, 2 drawer
		 * open, 3 drawer close, 4 and 5 for the worm tap.
		 */
		private void loadSounds() {
			mSoundManager.addSound(1, R.raw.turnpage);
			mSoundManager.addSound(2, R.raw.draweropen);
			mSoundManager.addSound(3, R.raw.drawerclose);
			mSoundManager.addSound(4, R.raw.flug);
			mSoundManager.addSound(5, R.raw.textszene21);
		}

		@Override
		public void onResume() {
			super.onResume();

			// A new player is only made when one existed before, and only started while its
			// switch is on.
			if (hintergrund != null) {
				// onPause releases both players but keeps the fields, so here the non-null field
				// means a player existed and must be rebuilt, because a released MediaPlayer
				// cannot play again.
				hintergrund.release();
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.island);
				if (hintergrund != null) {
					hintergrund.setLooping(true);
				}
				if (hintergrund != null && soundOn == true)
					hintergrund.start();
			}
			if (stimme != null) {
				stimme.release();
				stimme = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.szene2a);
				// The voice restarts from its beginning, since a new player is built.
				if (stimme != null)
					stimme.setLooping(false);
				if (stimme != null && sprecherOn == true)
					stimme.start();
				if (inscene == true) {
					if (hintergrund != null) {
						if (sprecherOn == true) {
							hintergrund.setVolume(0.1f, 0.1f);
						}
					}
				}
				if (stimme != null) {
					stimme.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							if (inscene == true) {
								if (hintergrund != null) {
									hintergrund.setVolume(1.0f, 1.0f);
								}
							}
						}
					});
				}
				// A player keeps a single completion listener, so this one is the listener in
				// force: it turns the page under autoplay, and otherwise returns the background to
				// full volume while still in the scene.
				if (stimme != null) {
					stimme.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							Log.i(toString(), "Erster Text aus");

							Log.i(toString(), "AutoPlay " + autoPlay);
							if (autoPlay == true) {
								if (drueck == true) {
									final Timer drueckTimer = new Timer();
									final Animation niniraus = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene2runter);
									niniraus.setFillAfter(true);

									final Animation niniraufrunter = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene2raufrunter);
									niniraufrunter.setFillAfter(true);

									final Animation wurmbounce = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.nini_szene1bounce);
									wurmbounce.setFillAfter(true);

									final RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
									final Animation camera1Ani = AnimationUtils.loadAnimation(getActivity()
											.getBaseContext(), R.anim.szene2camera);
									camera1Ani.setFillAfter(true);
									gesamtBild.startAnimation(camera1Ani);

									drueck = false;
									nini1_run = false;
									szene2_nini1.setVisibility(View.INVISIBLE);
									szene1_nini2.setVisibility(View.VISIBLE);
									nini2ConScroll.startAnimation(niniraus);
									szene1_nini2.startAnimation(niniraufrunter);
									layerwurm.startAnimation(wurmbounce);

									niniraus.setAnimationListener(new AnimationListener() {
										public void onAnimationEnd(Animation animation) {
											szene2_nini3.setVisibility(View.VISIBLE);
											szene1_nini2.clearAnimation();
											szene1_nini2.setVisibility(View.INVISIBLE);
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

										@Override
										public void onAnimationRepeat(Animation animation) {

										}

										@Override
										public void onAnimationStart(Animation animation) {

										}

									});
								} else {
									Message msg = gHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putString("direction", "RIGHT2LEFT");
									msg.setData(b);
									gHandler.sendMessage(msg);
								}
							} else if (inscene == true && hintergrund != null) {
								hintergrund.setVolume(1.0f, 1.0f);
							}
						}
					});
				}
			}
		}

		/**
		 * Releases both players and stops the effects; the fields keep their references, which
		 * onResume relies on.
		 */
		@Override
		public void onPause() {
			super.onPause();
			if (hintergrund != null)
				hintergrund.release();
			if (stimme != null)
				stimme.release();
			Log.d(toString(), "CLEAN UP SOUND");
			mSoundManager.stopAllSounds();
		}

		/**
		 * Builds the page's image tree once. Each figure's container goes onto the bg layout,
		 * placed with a coordinate pair such as 0.675f, 0.136f together with the offsets,
		 * background size and zoom. Its layer and ImageView are placed at 0,0 inside it. The
		 * method then signals the host, disables the right button and starts the animations after
		 * 800 ms.
		 */
		private void platziereBilder() {
			// Set first so that a repeated onStart skips placement.
			placed = true;

			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			bg.setOnTouchListener(gestureListener);
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene2));

			schneckeConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(schneckeConScroll, myImages.getBitmap(R.drawable.szene2_schnecke1), 0.675f, 0.136f,
					offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layerschnecke = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerschnecke, myImages.getBitmap(R.drawable.szene2_schnecke1), 0, 0, 0, 0, hgW,
					hgH, false, schneckeConScroll, zoomFaktor);

			Bitmap schnecke = myImages.getBitmap(R.drawable.szene2_schnecke1);
			szene2_schnecke = new ImageView(getActivity());
			PictureTools.placeImage(szene2_schnecke, myImages.getBitmap(R.drawable.szene2_schnecke1), 0, 0, 0, 0,
					schnecke.getWidth(), schnecke.getHeight(), true, layerschnecke, zoomFaktor);

			// The second snail is placed at a different spot with the same bitmap; the snail
			// animations alternate between the two containers.
			schnecke2ConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(schnecke2ConScroll, myImages.getBitmap(R.drawable.szene2_schnecke1), 0.4789f, 0.136f,
					offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layerschnecke2 = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerschnecke2, myImages.getBitmap(R.drawable.szene2_schnecke1), 0, 0, 0, 0, hgW,
					hgH, false, schnecke2ConScroll, zoomFaktor);

			Bitmap schnecke2 = myImages.getBitmap(R.drawable.szene2_schnecke1);
			szene2_schnecke2 = new ImageView(getActivity());
			PictureTools.placeImage(szene2_schnecke2, myImages.getBitmap(R.drawable.szene2_schnecke1), 0, 0, 0, 0,
					schnecke2.getWidth(), schnecke2.getHeight(), true, layerschnecke2, zoomFaktor);
			// Hidden until the first snail finishes its left leg.
			szene2_schnecke2.setVisibility(View.INVISIBLE);

			wurmConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(wurmConScroll, myImages.getBitmap(R.drawable.karte_gluewurm), 0.272f, 0.5363f,
					offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layerwurm = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerwurm, myImages.getBitmap(R.drawable.karte_gluewurm), 0, 0, 0, 0, hgW, hgH,
					false, wurmConScroll, zoomFaktor);

			Bitmap wurm = myImages.getBitmap(R.drawable.karte_gluewurm);
			// The feelers go inside the worm layer, placed relative to the worm bitmap's own size,
			// so they move with the worm's up-down animation.
			szene2_wurmfuhler1 = new ImageView(getActivity());
			PictureTools.placeImage(szene2_wurmfuhler1, myImages.getBitmap(R.drawable.karte_gluewurm_rechts), 0.452f,
					0.19f, 0, 0, wurm.getWidth(), wurm.getHeight(), true, layerwurm, zoomFaktor);

			szene2_wurmfuhler2 = new ImageView(getActivity());
			PictureTools.placeImage(szene2_wurmfuhler2, myImages.getBitmap(R.drawable.karte_gluewurm_links), 0.15f,
					0.418f, 0, 0, wurm.getWidth(), wurm.getHeight(), true, layerwurm, zoomFaktor);

			szene2_wurm = new ImageView(getActivity());
			PictureTools.placeImage(szene2_wurm, myImages.getBitmap(R.drawable.karte_gluewurm), 0, 0, 0, 0,
					wurm.getWidth(), wurm.getHeight(), true, layerwurm, zoomFaktor);

			nini2ConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(nini2ConScroll, myImages.getBitmap(R.drawable.szene2_fliegendenini), 0.2922f,
					0.232f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layernini2 = new RelativeLayout(getActivity());
			PictureTools.placeImage(layernini2, myImages.getBitmap(R.drawable.szene2_fliegendenini), 0, 0, 0, 0, hgW,
					hgH, false, nini2ConScroll, zoomFaktor);

			Bitmap nini2 = myImages.getBitmap(R.drawable.szene2_fliegendenini);
			szene1_nini2 = new ImageView(getActivity());
			PictureTools.placeImage(szene1_nini2, myImages.getBitmap(R.drawable.szene2_fliegendenini), 0, 0, 0, 0,
					nini2.getWidth(), nini2.getHeight(), true, layernini2, zoomFaktor);
			// Hidden until the fly-out starts.
			szene1_nini2.setVisibility(View.INVISIBLE);

			szene2_nini1 = new ImageView(getActivity());
			PictureTools.placeImage(szene2_nini1, myImages.getBitmap(R.drawable.szene2_nini1), 0.2922f, 0.232f,
					offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
			szene2_nini3 = new ImageView(getActivity());
			PictureTools.placeImage(szene2_nini3, myImages.getBitmap(R.drawable.szene2_nini1), 0.358f, 0.6026f, offsetB,
					offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
			// Hidden until the fly-out ends; it marks where Nini lands.
			szene2_nini3.setVisibility(View.INVISIBLE);

			szene2_baum = new ImageView(getActivity());
			PictureTools.placeImage(szene2_baum, myImages.getBitmap(R.drawable.szene2_baum), 0.5875f, 0.0935f, offsetB,
					offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);


			szene2_turm = new ImageView(getActivity());
			PictureTools.placeImage(szene2_turm, myImages.getBitmap(R.drawable.szene2_turm), 0.7469f, 0.427f, offsetB,
					offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			// Tells the host that the page is ready to be revealed.
			VorhangAufHandler.sendEmptyMessage(0);

			right.setOnClickListener(null);
			right.setBackgroundDrawable(null);

			// The task cancels its own Timer after the single run, so the timer thread ends.
			final Timer aniTimer = new Timer();
			aniTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					aniStartHandler.sendEmptyMessage(0);
					aniTimer.cancel();
				}
			}, 800);

		}



		/**
		 * Cycles Nini's frames every 150 ms up and back down. Tracing from 1, the frames shown are
		 * 1,2,3,4,3,2,1; the next step finds index 1, clears the down flag and waits 5000 ms, then
		 * the cycle repeats. Waits poll the clock, and nini1_run is checked only between steps, so
		 * a stop can take up to the 5 s pause.
		 */
		class DrawableAnimatorNini1 extends AsyncTask<String, Void, Void> {

			@Override
			protected Void doInBackground(String... params) {
				long time = System.currentTimeMillis();

				long period = 0;
				long time2;
				currentPicNini1 = 1;

				Log.d(toString(), "DrawableAnimator Nini1 startet mi current pic" + currentPicNini1);

				while (nini1_run) {
					time = System.currentTimeMillis();
					while (period < 150) {
						period = System.currentTimeMillis() - time;
					}
					period = 0;

					pictureChangeHandlerNini1.sendEmptyMessage(0);

					// Reaching 4 flips the direction to down before the increment, so the index
					// never goes past 4.
					if (currentPicNini1 == 4) {
						nini1count = true;
					}
					if (nini1count == false) {
						currentPicNini1++;
					}
					if (currentPicNini1 == 1) {
						nini1count = false;
						time2 = System.currentTimeMillis();
						while (period < 5000) {
							period = System.currentTimeMillis() - time2;
						}
						period = 0;
					}

					if (nini1count == true) {
						currentPicNini1--;
					}

				}

				return null;
			}
		}
		

		/**
		 * Cycles the snail frames every 300 ms without a pause. Tracing from 1, the frames are
		 * 1,2,3,2,1,1,2,3,..., so frame 1 stays for two steps because the flag flips back at 1
		 * without moving the index.
		 */
		class DrawableAnimatorSchnecke extends AsyncTask<String, Void, Void> {

			@Override
			protected Void doInBackground(String... params) {
				long time = System.currentTimeMillis();
				long period = 0;
				currentPicSchnecke = 1;

				Log.d(toString(), "DrawableAnimator Schnecke startet mi current pic" + currentPicSchnecke);

				while (schnecke_run) {
					time = System.currentTimeMillis();
					while (period < 300) {
						period = System.currentTimeMillis() - time;
					}
					period = 0;

					pictureChangeHandlerSchnecke.sendEmptyMessage(0);

					if (currentPicSchnecke == 3) {
						schneckecount = true;
					}
					if (schneckecount == false) {
						currentPicSchnecke++;
					}

					if (currentPicSchnecke == 1) {
						schneckecount = false;
					}

					if (schneckecount == true) {
						currentPicSchnecke--;
					}

				}

				return null;
			}

		}

	}
	
}
