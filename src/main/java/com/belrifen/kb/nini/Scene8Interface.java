/*
 * Shows one scene of an illustrated story as a support-library Fragment. It scales a background
 * bitmap to cover the screen, builds layered figure images, plays a narration track over looping
 * music, and answers taps with sound effects and camera animations. A host talks to it through
 * Handlers. The sprecherHandler, tonHandler and autoPlayHandler each take a Bundle whose "switch"
 * value is "ON" or anything else. The fragment sends "direction" messages to the handler given by
 * setGestureHandler and an empty message to the one given by setVorhangHandler, so both must be
 * set before onCreateView and onStart use them. The firstSwipeHandler moves the scene to its
 * second part; teil and the soundOn, sprecherOn, autoPlay and inscene flags are shared by all
 * callbacks.
 */
package com.belrifen.kb.nini;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Debug;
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

public interface Scene8Interface {

	class Scene8 extends Fragment {

		final static String PACKAGE = "com.belrifen.kb.nini";

		/**
		 * Screen height in pixels, read from the "height" argument in onCreate; w below is the
		 * width from "width".
		 */
		int h;
		int w;
		/**
		 * Half of the scaled background's overflow beyond the screen, vertically (offsetH) and
		 * horizontally (offsetB), computed in onCreateView and passed when placing the figure
		 * containers.
		 */
		int offsetH;
		int offsetB;
		/**
		 * Pixel size of the bitmap measured in onCreateView, kept for placing the images in
		 * platziereBilder.
		 */
		float hgH;
		float hgW;
		/**
		 * Scaled background width in hundredths of its pixel width, e.g. 1000 px drawn 800 px wide
		 * gives 80.
		 */
		float zoomFaktor;

		// In diese View werden alle Bilder gezeichnet (siehe onCreateView())
		View scene;
		Button left;
		Button right;
		SlidingDrawer textDrawer;
		ImageView textalarm;
		Button textbutton;
		ImageView bg;

		ImageView szene8_nini;
		ImageView szene8_karla;
		ImageView szene8_nini_hand;
		ImageView szene8_schneck;
		ImageView szene8_nini_links;
		ImageView szene8_nini_rechts;
		ImageView szene8_karla_links;
		ImageView szene8_karla_rechts;
		ImageView szene8_schneck_links;
		ImageView szene8_schneck_rechts;

		/**
		 * Throttles taps on the background in the first part: false for 3 s after a tap, so sound
		 * 5 plays at most once per 3 s.
		 */
		boolean timer = true;
		/**
		 * Alternates the camera-tap sound: true plays sound 6 next, false plays sound 7.
		 */
		boolean klickcount = true;

		ImageManager myImages;

		// Sprachausgabe der Szene
		MediaPlayer stimme;
		// Dies is das Soundfile für den Hintergrund (Sound ein / aus)
		MediaPlayer hintergrund;

		SoundManager mSoundManager;

		Random rand = new Random();

		Handler gHandler;

		Handler VorhangAufHandler;

		GestureDetector gestureDetector;

		View.OnTouchListener gestureListener;

		/**
		 * Set on the first call to platziereBilder so onStart builds the image layers only once
		 * per fragment instance.
		 */
		boolean placed = false;

		boolean drueck = true;

		/**
		 * When true, the end of the narration sends "RIGHT2LEFT" to gHandler instead of restoring
		 * the music volume.
		 */
		boolean autoPlay = false;

		boolean soundOn = true;

		boolean sprecherOn = true;

		/**
		 * Becomes false once the gesture detector consumes a touch; after that the music volume is
		 * no longer lowered or restored.
		 */
		boolean inscene = true;

		ContainerView niniConScroll;
		ContainerView schneckConScroll;
		ContainerView karlaConScroll;
		RelativeLayout layernini;
		RelativeLayout layerschneck;
		RelativeLayout layerkarla;

		boolean reincount = true;
		/**
		 * Blocks new camera taps while a camera animation runs; camcount picks the next of the
		 * three camera moves, cycling 1, 2, 3, 1.
		 */
		boolean cam = true;

		int camcount = 1;
		/**
		 * 2 after firstSwipeHandler ran; onResume then reloads the second narration (szene8b)
		 * instead of the first.
		 */
		int teil = 0;

		/**
		 * Turns narration on or off. ON starts the current track and lowers the music to 0.3; OFF
		 * only pauses a playing track, so ON later resumes it.
		 */
		public final Handler sprecherHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();

				Log.i(this.toString(), "MESSAGE: " + b.getString("switch"));

				if (b.getSerializable("switch").equals("ON")) {
					sprecherOn = true;
					stimme.start();

					if (inscene && hintergrund != null && sprecherOn)
						hintergrund.setVolume(0.3f, 0.3f);

					// In autoPlay mode the listener set by autoPlayHandler is kept, so the track
					// end still pages on instead of only raising the volume.
					if (stimme != null && !autoPlay) {
						stimme.setOnCompletionListener(new OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(0.7f, 0.7f);
								}
							}
						});
					}
				} else {
					sprecherOn = false;
					if (stimme.isPlaying())
						stimme.pause();
				}
			}
		};

		/**
		 * Turns background music and sound effects on or off. OFF stops every effect in the
		 * SoundManager and pauses the music; ON restarts the music only if a player exists.
		 */
		public final Handler tonHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();

				Log.i(this.toString(), "MESSAGE: " + b.getString("switch"));

				if (b.getSerializable("switch").equals("ON")) {
					if (hintergrund != null)
						hintergrund.start();
					soundOn = true;
				} else {
					soundOn = false;
					mSoundManager.stopAllSounds();

					if (hintergrund != null && hintergrund.isPlaying()) {
						hintergrund.pause();
					}
				}
			}
		};

		/**
		 * ON forces narration on, starts it if idle and installs a listener that pages
		 * right-to-left when the track ends. OFF only clears autoPlay; the listener stays but then
		 * falls into its else branch and restores the music volume.
		 */
		public final Handler autoPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(this.toString(), "MESSAGE: " + b.getString("switch"));

				if (b.getSerializable("switch").equals("ON")) {
					autoPlay = true;
					sprecherOn = true;

					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(this.toString(), "Erster Text aus");
							Log.i(this.toString(), "AutoPlay " + autoPlay);

							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(0.7f, 0.7f);
								}
							}
						}
					});

					if (!stimme.isPlaying()) {
						stimme.start();
					}

					if (inscene && hintergrund != null && sprecherOn)
						hintergrund.setVolume(0.3f, 0.3f);
				} else {
					autoPlay = false;
				}
			}
		};

		/**
		 * Runs on the UI thread 800 ms after platziereBilder, sent from the timer thread because
		 * views may only be animated on the UI thread. setFillAfter keeps each figure part in its
		 * end pose after its animation.
		 */
		final Handler aniStartHandler = new Handler() {
			public void handleMessage(Message msg) {
				Animation ninilinksAni = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene7ninilinks);
				ninilinksAni.setFillAfter(true);
				szene8_nini_links.startAnimation(ninilinksAni);

				Animation ninirechtsAni = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene7ninirechts);
				ninirechtsAni.setFillAfter(true);
				szene8_nini_rechts.startAnimation(ninirechtsAni);

				Animation ninihandsAni = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene8ninihand);
				ninihandsAni.setFillAfter(true);
				szene8_nini_hand.startAnimation(ninihandsAni);

				Animation karlalinksAni = AnimationUtils
						.loadAnimation(getActivity().getBaseContext(),
								R.anim.szene7karlalinks);
				karlalinksAni.setFillAfter(true);
				szene8_karla_links.startAnimation(karlalinksAni);

				Animation karlabrechtsAni = AnimationUtils
						.loadAnimation(getActivity().getBaseContext(),
								R.anim.szene8karlarechts);
				karlabrechtsAni.setFillAfter(true);
				szene8_karla_rechts.startAnimation(karlabrechtsAni);

				// The Timer thread runs the reset of timer; the click itself sets timer false, so
				// a second tap within 3000 ms plays nothing.
				final Timer drueckTimer = new Timer();
				bg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (timer) {
							timer = false;

							if (soundOn) {
								mSoundManager.playSound(5);
							}

							// sound drücken
							drueckTimer.schedule(new TimerTask() {
								@Override
								public void run() {
									timer = true;
								}
							}, 3000);
						}
					}
				});

				Animation schneckreinAni = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene8schneckrein);
				schneckreinAni.setFillAfter(true);
			};
		};

		/**
		 * Ends the scene's activity: image manager inactive, running view animations cleared,
		 * bitmaps recycled and all effect sounds stopped.
		 */
		final Handler aniStopHandler = new Handler() {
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
		 * Moves to the second part: sets teil, restarts the text alert, closes the text drawer,
		 * swaps narration and text to the "b" versions, plays the second camera move and replaces
		 * the background tap action with the three-step camera cycle.
		 */
		final Handler firstSwipeHandler = new Handler() {
			public void handleMessage(Message msg) {
				teil = 2;

				textalarm = (ImageView) scene.findViewById(R.id.textalarm);
				textalarm.setBackgroundResource(R.anim.buttonbg);

				AnimationDrawable buttonBg = (AnimationDrawable) textalarm
						.getBackground();
				// post queues the AnimStarter on the view's UI message queue instead of starting
				// the drawable inside this callback.
				textalarm.post(new AnimStarter(buttonBg));

				textalarm.setVisibility(View.VISIBLE);

				if (textDrawer.isOpened())
					textDrawer.close();

				// The audio swap only happens if a narration player exists; the new track starts
				// only while sprecherOn is set.
				if (stimme != null) {
					if (stimme.isPlaying())
						stimme.stop();

					stimme.release();
					stimme = MediaPlayer.create(getActivity().getBaseContext(),
							R.raw.szene8b);

					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(this.toString(), "Erster Text aus JETZT");
							Log.i(this.toString(), "AutoPlay " + autoPlay);

							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(0.7f, 0.7f);
								}
							}
						}
					});

					if (sprecherOn)
						stimme.start();

					if (inscene && hintergrund != null && sprecherOn)
						hintergrund.setVolume(0.3f, 0.3f);
				}

				TextView textszene8 = (TextView) getActivity().findViewById(
						R.id.text);
				Spanned marked_upText = Html.fromHtml(getResources().getString(
						R.string.textSzene8b));
				textszene8.setText(marked_upText);

				RelativeLayout gesamtBild = (RelativeLayout) scene
						.findViewById(R.id.bg);
				Animation camera2Ani = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene8camera2);
				camera2Ani.setFillAfter(true);
				gesamtBild.startAnimation(camera2Ani);

				final Animation schneckreinAni = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene8schneckrein);
				schneckreinAni.setFillAfter(true);

				// When the camera move ends, the snail becomes visible and its container slides
				// in, with sound 4 if sound is on.
				camera2Ani.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation anim) {
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationEnd(Animation anim) {
						reincount = false;
						szene8_schneck.setVisibility(View.VISIBLE);
						schneckConScroll.startAnimation(schneckreinAni);
						if (soundOn) {
							mSoundManager.playSound(4);
						}
					}
				});

				bg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each step runs only while cam is true, and cam turns true again in that
						// animation's end listener, so taps during a move are ignored. Trace from
						// camcount 1 and klickcount true: tap one runs camera3 and plays sound 6,
						// tap two runs camera4 with no sound, tap three runs camera5 and plays
						// sound 7, then camcount is back at 1.
						if (camcount == 1 && cam) {
							cam = false;
							camcount = 2;
							RelativeLayout gesamtBild = (RelativeLayout) scene
									.findViewById(R.id.bg);
							Animation camera3Ani = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene8camera3);
							camera3Ani.setFillAfter(true);
							gesamtBild.startAnimation(camera3Ani);

							if (klickcount) {
								klickcount = false;
								if (soundOn) {
									mSoundManager.playSound(6);
								}
							} else if (!klickcount) {
								klickcount = true;
								if (soundOn) {
									mSoundManager.playSound(7);
								}
							}

							camera3Ani.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation anim) {
								}

								@Override
								public void onAnimationRepeat(Animation anim) {
								}

								@Override
								public void onAnimationEnd(Animation anim) {
									cam = true;
								}
							});
						} else if (camcount == 2 && cam) {
							// Second step: camera4, no sound and klickcount unchanged.
							cam = false;
							camcount = 3;
							RelativeLayout gesamtBild = (RelativeLayout) scene
									.findViewById(R.id.bg);
							Animation camera4Ani = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene8camera4);
							camera4Ani.setFillAfter(true);
							gesamtBild.startAnimation(camera4Ani);

							camera4Ani.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation anim) {
								}

								@Override
								public void onAnimationRepeat(Animation anim) {
								}

								@Override
								public void onAnimationEnd(Animation anim) {
									cam = true;
								}
							});
						} else if (camcount == 3 && cam) {
							cam = false;
							camcount = 1;
							RelativeLayout gesamtBild = (RelativeLayout) scene
									.findViewById(R.id.bg);
							Animation camera5Ani = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene8camera5);
							camera5Ani.setFillAfter(true);
							gesamtBild.startAnimation(camera5Ani);

							if (klickcount) {
								klickcount = false;
								if (soundOn) {
									mSoundManager.playSound(6);
								}
							} else if (!klickcount) {
								klickcount = true;
								if (soundOn) {
									mSoundManager.playSound(7);
								}
							}

							camera5Ani.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation anim) {
								}

								@Override
								public void onAnimationRepeat(Animation anim) {
								}

								@Override
								public void onAnimationEnd(Animation anim) {
									cam = true;
								}
							});
						}
					}
				});
			};
		};

		/**
		 * Packs the screen size and the three switches into the argument Bundle; onCreate reads
		 * them back under the same keys, so they survive the fragment being recreated.
		 */
		public static final Scene8 newInstance(int w, int h, boolean autoPlay,
				boolean soundOn, boolean sprecherOn) {

			Scene8 fragment = new Scene8();

			Bundle args = new Bundle(1);

			args.putInt("width", w);
			args.putInt("height", h);
			args.putBoolean("autoPlay", autoPlay);
			args.putBoolean("soundOn", soundOn);
			args.putBoolean("sprecherOn", sprecherOn);

			fragment.setArguments(args);

			return fragment;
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
		 * Must be called before onCreateView: the gesture detector and page buttons send their
		 * messages to this handler.
		 */
		public void setGestureHandler(Handler gestureHandler) {
			gHandler = gestureHandler;
		}

		/**
		 * Must be set before onStart, since platziereBilder sends an empty message to it.
		 */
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
		 * Builds the view: computes scale and offsets from the bitmap size, wires the page buttons
		 * and gesture detector, creates the sound pool and both players, sets up the text drawer
		 * and starts the text-alert animation.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			myImages = new ImageManager(getActivity());
			Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);

			hgW = hg.getWidth();
			hgH = hg.getHeight();
			float realWidth = w;
			// Fit to width first, keeping aspect ratio; if that is shorter than the screen, fit to
			// height instead so the image always covers the screen. Example with a 1000x750 bitmap
			// on an 800x700 screen: width fit gives 600 < 700, so height becomes 700 and width
			// 1000/750*700 ≈ 933.3.
			float realHeight = ((float) hg.getHeight() / hg.getWidth()) * realWidth;

			if (realHeight < h) {
				realHeight = h;
				realWidth = ((float) hg.getWidth() / hg.getHeight())
						* realHeight;
			}

			gestureDetector = new GestureDetector(new MyGestureDetector(
					gHandler));

			// Only touches the detector accepts are consumed; when one is, inscene turns false.
			gestureListener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector.onTouchEvent(event)) {
						inscene = false;
						Log.i(this.toString(), "true");
						return true;
					}
					return false;
				}

			};

			zoomFaktor = 100.0f / hg.getWidth() * realWidth;

			Log.d(this.toString(), "ZOOMFAKTOR: " + zoomFaktor);

			// The cast applies to the difference before halving: 933.3 - 800 = 133.3 becomes 133,
			// then integer division gives offsetB 66.
			offsetH = (int) (realHeight - h) / 2;
			offsetB = (int) (realWidth - w) / 2;

			scene = inflater.inflate(R.layout.scene, container, false);

			left = (Button) scene.findViewById(R.id.pageLeft);
			// The left button sends "LEFT2RIGHT" and the right one "RIGHT2LEFT" to the host's
			// gesture handler.
			left.setOnClickListener(new View.OnClickListener() {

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

				public void onClick(View v) {
					Message msg = gHandler.obtainMessage();
					Bundle b = new Bundle();

					b.putString("direction", "RIGHT2LEFT");
					msg.setData(b);
					gHandler.sendMessage(msg);
				}
			});

			// Sounds must be loaded after initSounds; the ids 1 to 7 registered in loadSounds are
			// what the listeners play.
			mSoundManager = new SoundManager();

			mSoundManager.initSounds(getActivity().getBaseContext());
			loadSounds();

			// The players are created only if none exist yet. MediaPlayer.create returns null on
			// failure, so every later use checks for null.
			if (stimme == null) {
				stimme = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.szene8a);
				if (stimme != null) {
					stimme.setLooping(false);
					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();

								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(0.7f, 0.7f);
								}
							}
						}
					});
				}
			}

			// Background music loops; it is started in onResume, not here.
			if (hintergrund == null) {
				hintergrund = MediaPlayer.create(getActivity()
						.getBaseContext(), R.raw.musik5);
				if (hintergrund != null)
					hintergrund.setLooping(true);
			}

			textDrawer = (SlidingDrawer) scene.findViewById(R.id.textDrawer);

			// Der Lable des Buttons wird im SlidingDrawer überschrieben / zweite
			// Text
			// für den Button / verbindet den Open und Close Listener mit dem Button
			// des SlidingDrawers
			final Button drawerHandler = (Button) scene
					.findViewById(R.id.handleBtn);

			// Opening the drawer plays sound 2, relabels the handle button and stops and hides the
			// blinking text alert; closing plays sound 3 and restores the label.
			OnDrawerOpenListener boxOpen = new OnDrawerOpenListener() {

				@Override
				public void onDrawerOpened() {
					if (soundOn) {
						mSoundManager.playSound(2);
					}

					drawerHandler.setText(getResources().getString(
							R.string.slider_close));

					// Erfordert Animation / bei Öffnen wird der Alarm
					// geschlossen/gestoppt
					textalarm = (ImageView) getActivity().findViewById(
							R.id.textalarm);

					AnimationDrawable alarmani = (AnimationDrawable) textalarm
							.getBackground();

					alarmani.stop();
					textalarm.setVisibility(View.INVISIBLE);
				}

			};

			textDrawer.setOnDrawerOpenListener(boxOpen);

			OnDrawerCloseListener boxClose = new OnDrawerCloseListener() {

				@Override
				public void onDrawerClosed() {
					if (soundOn) {
						mSoundManager.playSound(3);
					}

					drawerHandler.setText(getResources().getString(
							R.string.slider_text));
				}
			};

			textDrawer.setOnDrawerCloseListener(boxClose);

			// Fonts are loaded from the app's assets: a serif face for the story text, a bold face
			// for the drawer handle.
			Typeface tf_bc = Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/droidserif.ttf");
			TextView textszene8 = (TextView) scene.findViewById(R.id.text);
			textszene8.setTypeface(tf_bc);

			Typeface tf_dr = Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/robotoslabbold.ttf");
			textbutton = (Button) scene.findViewById(R.id.handleBtn);
			textbutton.setTypeface(tf_dr);
			textbutton.setTextSize(20);

			Spanned marked_upText = Html.fromHtml(getResources().getString(
					R.string.textSzene8a));

			// TextView erhält den neuen Text (s.o.)
			textszene8.setText(marked_upText);

			// Erfordert Animation / Animationsdurchlauf bei dauerhaftem Laden der
			// Szene
			textalarm = (ImageView) scene.findViewById(R.id.textalarm);
			// buttonbg is an AnimationDrawable resource; the cast below depends on that.
			textalarm.setBackgroundResource(R.anim.buttonbg);

			AnimationDrawable buttonBg = (AnimationDrawable) textalarm
					.getBackground();

			textalarm.post(new AnimStarter(buttonBg));

			textalarm.setVisibility(View.VISIBLE);

			return scene;
		}

		@Override
		public void onStart() {
			super.onStart();

			Log.i(this.toString(), "onSTART");
			Log.i(this.toString(),
					"NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/"
							+ Debug.getNativeHeapSize());

			// onStart repeats after each onStop, but placed keeps the figure layers from being
			// added twice.
			if (!placed)
				platziereBilder();

			Log.i(this.toString(),
					"NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/"
							+ Debug.getNativeHeapSize());
		}

		/**
		 * Only deactivates the image manager; bitmaps are recycled in aniStopHandler.
		 */
		@Override
		public void onStop() {
			super.onStop();
			Log.i(this.toString(), "onSTOP");
			myImages.setActive(false);
		}

		/**
		 * Registers the effect sounds under the ids used elsewhere: 2 and 3 drawer, 4 snail entry,
		 * 5 tap in part one, 6 and 7 camera taps; id 1 is not played in this class.
		 */
		private void loadSounds() {
			mSoundManager.addSound(1, R.raw.turnpage);
			mSoundManager.addSound(2, R.raw.draweropen);
			mSoundManager.addSound(3, R.raw.drawerclose);
			mSoundManager.addSound(4, R.raw.snail2);
			mSoundManager.addSound(5, R.raw.textszene8a1);
			mSoundManager.addSound(6, R.raw.textszene8b1);
			mSoundManager.addSound(7, R.raw.textszene8b2);
		}

		@Override
		public void onResume() {
			super.onResume();

			// onPause released both players, so they are created anew here, if a player existed
			// before. Each starts only while its switch is on.
			if (hintergrund != null) {
				// Only a player that existed before is recreated; if create failed earlier and
				// left null, no music plays after resume.
				hintergrund.release();
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.musik5);

				if (hintergrund != null)
					hintergrund.setLooping(true);

				if (hintergrund != null && soundOn)
					hintergrund.start();
			}

			if (stimme != null) {
				stimme.release();
				// teil decides which narration resumes: szene8b after the first swipe, szene8a
				// otherwise. The track restarts from its beginning.
				stimme = MediaPlayer.create(getActivity().getBaseContext(),
						teil == 2 ? R.raw.szene8b : R.raw.szene8a);

				if (stimme != null)
					stimme.setLooping(false);

				if (stimme != null && sprecherOn)
					stimme.start();

				if (inscene && hintergrund != null && sprecherOn)
					hintergrund.setVolume(0.3f, 0.3f);

				if (stimme != null) {
					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (inscene && hintergrund != null) {
								hintergrund.setVolume(0.7f, 0.7f);
							}
						}
					});
				}

				// A MediaPlayer keeps one completion listener, so this later one is what runs:
				// pages on in autoPlay mode, else raises the music to 0.7.
				if (stimme != null) {
					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(this.toString(), "Erster Text aus");
							Log.i(this.toString(), "AutoPlay " + autoPlay);

							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(0.7f, 0.7f);
								}
							}
						}
					});
				}
			}
		}

		/**
		 * Releases both players so no audio plays while paused; the released references stay
		 * non-null, which is what tells onResume to recreate them.
		 */
		@Override
		public void onPause() {
			super.onPause();

			if (hintergrund != null)
				hintergrund.release();

			if (stimme != null)
				stimme.release();

			Log.d(this.toString(), "CLEAN UP SOUND");
			mSoundManager.stopAllSounds();
		}

		/**
		 * Builds three figure groups (snail, Karla, Nini) in the same pattern: a ContainerView in
		 * the bg layout, placed with fractional coordinates plus the screen offsets; a
		 * RelativeLayout layer inside it; and the figure's ImageViews inside that layer, placed
		 * against the figure's own bitmap size.
		 */
		private void platziereBilder() {
			placed = true;
			// Hintergrundbild der Szene
			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			// Background touches go to the gesture detector; click listeners set later on bg
			// handle plain taps.
			bg.setOnTouchListener(gestureListener);
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene8));

			// Aufbau einer neuen View die gezoomt werden kann

			// Laden von einzelnen Bildern
			// Schnecke
			schneckConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(schneckConScroll,
					myImages.getBitmap(R.drawable.szene8_schneck),
					0.82629997f, 0.643f, offsetB,
					offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layerschneck = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerschneck,
					myImages.getBitmap(R.drawable.szene8_schneck),
					0,
					0,
					0, 0, hgW, hgH, false, schneckConScroll, zoomFaktor);

			Bitmap schneck = myImages.getBitmap(R.drawable.szene8_schneck);
			szene8_schneck = new ImageView(getActivity());
			PictureTools.placeImage(szene8_schneck,
					myImages.getBitmap(R.drawable.szene8_schneck),
					0,
					0,
					0, 0, schneck.getWidth(), schneck.getHeight(), true, layerschneck,
					zoomFaktor);
			// The snail stays hidden until the second camera move of firstSwipeHandler ends.
			szene8_schneck.setVisibility(View.INVISIBLE);

			// Karla
			karlaConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(karlaConScroll,
					myImages.getBitmap(R.drawable.szene8_karla),
					(float) (140.0 / 500.0), (float) (345.0 / 500.0), offsetB,
					offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layerkarla = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerkarla,
					myImages.getBitmap(R.drawable.szene8_karla),
					0,
					0,
					0, 0, hgW, hgH, false, karlaConScroll, zoomFaktor);

			Bitmap karla = myImages.getBitmap(R.drawable.szene8_karla);
			szene8_karla = new ImageView(getActivity());
			PictureTools.placeImage(szene8_karla,
					myImages.getBitmap(R.drawable.szene8_karla),
					0,
					0,
					0, 0, karla.getWidth(), karla.getHeight(), true, layerkarla,
					zoomFaktor);

			szene8_karla_links = new ImageView(getActivity());
			PictureTools.placeImage(szene8_karla_links,
					myImages.getBitmap(R.drawable.szene8_karla_links),
					0.2033f, 0.11399999f, 0,
					0, karla.getWidth(), karla.getHeight(), true, layerkarla,
					zoomFaktor);

			szene8_karla_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene8_karla_rechts,
					myImages.getBitmap(R.drawable.szene8_karla_rechts),
					0.435f, 0.0598f, 0,
					0, karla.getWidth(), karla.getHeight(), true, layerkarla,
					zoomFaktor);

			// Nini
			niniConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(niniConScroll,
					myImages.getBitmap(R.drawable.szene8_nini),
					0.38669997f, 0.58959997f,
					offsetB, offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layernini = new RelativeLayout(getActivity());
			PictureTools.placeImage(layernini,
					myImages.getBitmap(R.drawable.szene8_nini),
					0,
					0,
					0, 0, hgW, hgH, false, niniConScroll, zoomFaktor);

			Bitmap nini = myImages.getBitmap(R.drawable.szene8_nini);

			szene8_nini_hand = new ImageView(getActivity());
			PictureTools.placeImage(szene8_nini_hand,
					myImages.getBitmap(R.drawable.szene8_nini_hand),
					0.53099996f, 0.246f, 0,
					0, nini.getWidth(), nini.getHeight(), true, layernini,
					zoomFaktor);

			szene8_nini = new ImageView(getActivity());
			PictureTools.placeImage(szene8_nini,
					myImages.getBitmap(R.drawable.szene8_nini),
					0,
					0,
					0, 0, nini.getWidth(), nini.getHeight(), true, layernini,
					zoomFaktor);

			szene8_nini_links = new ImageView(getActivity());
			PictureTools.placeImage(szene8_nini_links,
					myImages.getBitmap(R.drawable.szene8_nini_links),
					0.16379999f, 0.063f, 0,
					0, nini.getWidth(), nini.getHeight(), true, layernini,
					zoomFaktor);

			szene8_nini_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene8_nini_rechts,
					myImages.getBitmap(R.drawable.szene8_nini_rechts),
					0.4632f, 0.051f, 0,
					0, nini.getWidth(), nini.getHeight(), true, layernini,
					zoomFaktor);

			// The first camera move starts and the host is told by an empty message on the curtain
			// handler; the figure animations follow 800 ms later.
			RelativeLayout gesamtBild = (RelativeLayout) scene
					.findViewById(R.id.bg);
			Animation camera1Ani = AnimationUtils.loadAnimation(getActivity()
					.getBaseContext(), R.anim.szene8camera);
			camera1Ani.setFillAfter(true);
			gesamtBild.startAnimation(camera1Ani);

			VorhangAufHandler.sendEmptyMessage(0);

			// The task runs on the Timer's own thread, so it only posts a message to
			// aniStartHandler and then cancels the timer so its thread ends.
			Timer aniTimer = new Timer();

			// Animationen nach 800 ms starten
			aniTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					aniStartHandler.sendEmptyMessage(0);
					aniTimer.cancel();
				}
			}, 800);
		}
	}
}
