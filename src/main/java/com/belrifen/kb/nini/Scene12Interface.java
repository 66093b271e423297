/*
 * Shows one interactive scene of a picture story as a support-library Fragment. onCreateView
 * scales the background to the screen and sets up the page buttons, the sound pool, the narration
 * and music players and the text drawer. onStart then places the layered figure images once, sends
 * an empty message to VorhangAufHandler, and 800 ms later has aniStartHandler start the animations
 * and tap listeners. The host controls the fragment through Handlers that read a "switch" or
 * "direction" bundle entry, and the fragment turns pages by sending "direction" messages to
 * gHandler. The flags soundOn, sprecherOn, autoPlay, inscene and teil are shared by all of these
 * callbacks, so each one checks them at the moment it runs.
 */
package com.belrifen.kb.nini;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Scene12 is declared inside an interface, so it is implicitly public and static and needs no
 * outer instance.
 */
public interface Scene12Interface {

	/**
	 * Fragment Szene 12
	 * 
	 */
	class Scene12 extends Fragment {
		
		static final String PACKAGE = "com.belrifen.kb.nini";
		
		/**
		 * Stellt fest ob die Bilder bereits platziert wurden
		 */
		boolean placed = false;
		
		/**
		 * Allgemeine Bilderressourcen
		 */
		ImageManager myImages;
		
		/**
		 * Object welches die Wischgesten erkennt
		 */
		GestureDetector gestureDetector;
		
		/**
		 * Object welches das Touchevent übernimmt
		 */
		View.OnTouchListener gestureListener;
		
		/**
		 * View für dieses Szene
		 */
		View scene;
		
		/**
		 * Handler zur Weitergabe von Gesture Aktivitäten
		 */
		Handler gHandler;
		
		/**
		 * Handler welcher den Vorhang Auf schiebt
		 */
		Handler VorhangAufHandler;
		
		/**
		 * Handler zum Ein- und Ausschalten des Sprechers
		 */
		public final Handler sprecherHandler = new Handler() {
			// The "switch" entry is compared with "ON", and any other value takes the off branch.
			// Turning narration on lowers the music to 10% while the scene is active. The
			// completion listener that restores full volume is only installed when autoPlay is
			// false, so in autoplay the page-turning listener set elsewhere stays in place.
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(toString(), "MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					sprecherOn = true;
					stimme.start();
					if (inscene && hintergrund != null && sprecherOn) {
						hintergrund.setVolume(0.1f, 0.1f);
					}
					if (stimme != null && !autoPlay)
						stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(1.0f,
											1.0f);
								}
							}
						});
				} else {
					// Pausing keeps the playback position, so a later "ON" resumes the narration
					// where it stopped instead of starting it over.
					sprecherOn = false;
					if (stimme.isPlaying()) {
						stimme.pause();
					}
				}
			}
		};

		/**
		 * Handler zum Ein- und Ausschalten der Hintergrundmusik
		 */
		public final Handler tonHandler = new Handler() {

			// soundOn gates every sound-pool effect in the tap and drawer listeners. Switching it
			// off also stops any effects already playing and pauses the looping music, keeping its
			// position.
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(toString(), "MESSAGE: " + b.getString("switch"));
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
		 * Turning autoplay on also forces sprecherOn to true, because the page only advances when
		 * narration completes. Turning it off just clears the flag. The listener stays installed
		 * but reads autoPlay when the narration ends, so it then restores the music volume instead
		 * of turning the page.
		 */
		public final Handler autoPlayHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(toString(), "MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					autoPlay = true;
					sprecherOn = true;
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(toString(), "Erster Text aus");
							Log.i(toString(), "AutoPlay " + autoPlay);
							if (autoPlay) {
								// RIGHT2LEFT is the same message the right page button sends, so
								// the end of the narration acts like pressing that button.
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(1.0f,
											1.0f);
								}
							}
						}
					});
					// The narration is only started if it is not already playing, then the music
					// is ducked to 10% for as long as it runs.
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
		 * Handler zum starten der Szenen Animation
		 */
		final Handler aniStartHandler = new Handler() {
			// Runs once, from the timer scheduled at the end of platziereBilder. Every view it
			// touches is created there, so this handler must not run before placement.
			@Override
			public void handleMessage(Message msg) {
				// Banner Ani
				Animation bannerAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene12banner);
				// FillAfter keeps each view at its animation's final transform instead of snapping
				// back to the layout position. The same setting is used for every animation below.
				bannerAni.setFillAfter(true);
				szene12_banner.startAnimation(bannerAni);

				// Kaefer Ani
				Animation kaeferlinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene12kaeferlinks);
				kaeferlinksAni.setFillAfter(true);
				szene12_kaefer_links.startAnimation(kaeferlinksAni);

				Animation kaeferrechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene12kaeferrechts);
				kaeferrechtsAni.setFillAfter(true);
				szene12_kaefer_rechts.startAnimation(kaeferrechtsAni);

				// Jakob Ani
				Animation jakoblinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene12jakoblinks);
				jakoblinksAni.setFillAfter(true);
				szene12_jakob_links.startAnimation(jakoblinksAni);

				Animation jakobrechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene12jakobrechts);
				jakobrechtsAni.setFillAfter(true);
				szene12_jakob_rechts.startAnimation(jakobrechtsAni);

				// Nini Ani
				Animation ninilinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene12ninilinks);
				ninilinksAni.setFillAfter(true);
				szene12_nini_links.startAnimation(ninilinksAni);

				Animation ninirechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
						R.anim.szene12ninirechts);
				ninirechtsAni.setFillAfter(true);
				szene12_nini_rechts.startAnimation(ninirechtsAni);

				// Listener für Sterne
				bg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (drueck) {
							drueck = false;
							szene12_sterne.setVisibility(View.VISIBLE);
							Animation sterneAni = AnimationUtils
									.loadAnimation(getActivity().getBaseContext(),
											R.anim.szene12sterne);
							sterneAni.setFillAfter(true);
							sterneConScroll.startAnimation(sterneAni);
							Animation sternetransAni = AnimationUtils
									.loadAnimation(getActivity().getBaseContext(),
											R.anim.szene12sternetrans);
							sternetransAni.setFillAfter(true);
							szene12_sterne.startAnimation(sternetransAni);
						}
					}

				});

				// Same reveal as the background listener, so whichever of the two views is tapped
				// first triggers it.
				szene12_sterne.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (drueck) {
							drueck = false;
							szene12_sterne.setVisibility(View.VISIBLE);
							Animation sterneAni = AnimationUtils
									.loadAnimation(getActivity().getBaseContext(),
											R.anim.szene12sterne);
							sterneAni.setFillAfter(true);
							sterneConScroll.startAnimation(sterneAni);
							Animation sternetransAni = AnimationUtils
									.loadAnimation(getActivity().getBaseContext(),
											R.anim.szene12sternetrans);
							sternetransAni.setFillAfter(true);
							szene12_sterne.startAnimation(sternetransAni);

						}
					}

				});

				// Listener für Nini
				final Animation ninijumpAni = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene12ninijump);
				ninijumpAni.setFillAfter(true);
				szene12_nini.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						niniConScroll.startAnimation(ninijumpAni);
						// Sound ids refer to loadSounds: 4 is jump3 and 9 is textszene12a2. Both
						// play together when effects are on.
						if (soundOn) {
							mSoundManager.playSound(4);
						}
						if (soundOn) {
							mSoundManager.playSound(9);
						}
					}

				});

				// Listener für Jakob
				szene12_jakob.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Id 10 is textszene12a3.
						if (soundOn) {
							mSoundManager.playSound(10);
						}
					}

				});

				// Listener für Käfer
				szene12_kaefer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Kaefer Ani
						Animation kaeferjumpAni = AnimationUtils.loadAnimation(getActivity()
								.getBaseContext(), R.anim.szene12kaeferjump);
						kaeferjumpAni.setFillAfter(true);

						kaeferConScroll.startAnimation(kaeferjumpAni);
						// Id 6 is jump5 and id 8 is textszene12a1.
						if (soundOn) {
							mSoundManager.playSound(6);
						}
						if (soundOn) {
							mSoundManager.playSound(8);
						}
					}

				});

				// Listener für Banner
				szene12_banner.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Id 7 is the flug sound.
						if (soundOn) {
							mSoundManager.playSound(7);
						}
					}

				});
			}
		};

		/**
		 * Handler der nach dem Wegziehen der Szene die Animationen beendet
		 * und Bilder und Sounds freigibt
		 */
		final Handler aniStopHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The host sends this after the scene is dragged away. Animations are cleared
				// before recycleBitmaps and the sound pool is stopped last, which leaves the
				// images unusable until they are loaded again.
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
		 * Handler für den ersten Swipe
		 */
		final Handler firstSwipeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// teil = 2 makes onResume reload the second narration (szene12b) instead of the
				// first.
				teil = 2;
				textalarm = (ImageView) scene.findViewById(R.id.textalarm);
				// The blinking background is assigned anew and made visible again, because opening
				// the drawer stops and hides it. The drawable is passed to AnimStarter through
				// post, so that code runs later from the view's message queue rather than inside
				// this message.
				textalarm.setBackgroundResource(R.anim.buttonbg);
				AnimationDrawable buttonBg = (AnimationDrawable) textalarm
						.getBackground();
				textalarm.post(new AnimStarter(buttonBg));
				textalarm.setVisibility(View.VISIBLE);
				if (textDrawer.isOpened())
					textDrawer.close();
				// The first narration player is stopped and released before the szene12b player
				// replaces it. The new player is created even when narration is off, so a later
				// "ON" from sprecherHandler has something to start.
				if (stimme != null) {
					if (stimme.isPlaying()) {
						stimme.stop();
					}
					stimme.release();
					stimme = MediaPlayer.create(getActivity().getBaseContext(),
							R.raw.szene12b);
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(toString(), "Erster Text aus JETZT");
							Log.i(toString(), "AutoPlay " + autoPlay);
							// In autoplay the end of the second narration turns the page;
							// otherwise the music returns to full volume.
							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(1.0f,
											1.0f);
								}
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

				// Html.fromHtml turns the markup in the string resource into styled text for the
				// drawer.
				TextView textszene12 = (TextView) getActivity().findViewById(
						R.id.text);
				Spanned marked_upText = Html.fromHtml(getResources().getString(
						R.string.textSzene12b));
				textszene12.setText(marked_upText);

				// Nini Hop hop
				final Animation ninijumpAni = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene12ninijump);
				ninijumpAni.setFillAfter(true);
				niniConScroll.startAnimation(ninijumpAni);

				// Jakob Hop Hop
				Animation jakobjumpAni = AnimationUtils.loadAnimation(
						getActivity().getBaseContext(), R.anim.szene12jakobjump);
				jakobjumpAni.setFillAfter(true);
				jakobConScroll.startAnimation(jakobjumpAni);

				// Kaefer Hop Hop
				Animation kaeferjumpAni = AnimationUtils.loadAnimation(getActivity()
						.getBaseContext(), R.anim.szene12kaeferjump);
				kaeferjumpAni.setFillAfter(true);
				kaeferConScroll.startAnimation(kaeferjumpAni);

				// Ids 4, 5 and 6 are the three jump sounds, one for each figure that jumps here.
				if (soundOn) {
					mSoundManager.playSound(4);
				}
				if (soundOn) {
					mSoundManager.playSound(5);
				}

				if (soundOn) {
					mSoundManager.playSound(6);
				}

				// The listener can be attached after startAnimation because the animation only
				// advances on later frames. Its end callback still fires when Nini's jump
				// finishes.
				ninijumpAni.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The camera animation moves the whole bg layout, so every image placed
						// into it moves together.
						RelativeLayout gesamtBild = (RelativeLayout) scene
								.findViewById(R.id.bg);
						Animation camera1Ani = AnimationUtils.loadAnimation(getActivity()
								.getBaseContext(), R.anim.szene12camera);
						camera1Ani.setFillAfter(true);
						gesamtBild.startAnimation(camera1Ani);
					}
				});

			}
		};

		/**
		 * Root Elemente
		 */
		RelativeLayout layersterne;
		/**
		 * Each figure is nested three levels deep in platziereBilder: a ContainerView in the bg
		 * layout, a RelativeLayout layer inside it, and ImageViews for the body and its left and
		 * right parts inside the layer. The jump animations run on the ContainerView.
		 */
		ContainerView sterneConScroll;
		ImageView szene12_sterne;

		RelativeLayout layernini;
		ContainerView niniConScroll;
		ImageView szene12_nini;
		ImageView szene12_nini_links;
		ImageView szene12_nini_rechts;

		RelativeLayout layerjakob;
		ContainerView jakobConScroll;
		ImageView szene12_jakob;
		ImageView szene12_jakob_links;
		ImageView szene12_jakob_rechts;

		RelativeLayout layerkaefer;
		ContainerView kaeferConScroll;
		ImageView szene12_kaefer;
		ImageView szene12_kaefer_links;
		ImageView szene12_kaefer_rechts;

		ImageView szene12_banner;
		ImageView bg;
		/**
		 * Stays true until the stars are revealed by the first tap.
		 */
		boolean drueck = true;

		/**
		 * Cache und Look and Feel
		 */
		float hgW, hgH, zoomFaktor;
		/**
		 * Screen width and height, taken from the fragment arguments in onCreate.
		 */
		int h, w;
		/**
		 * offsetH and offsetB are half of the amount by which the scaled background exceeds the
		 * screen height and width. They are passed to views placed directly in the bg layout.
		 */
		int offsetH, offsetB;

		/**
		 * Animation Button für den Hinweis auf den farbigen Slider
		 */
		ImageView textalarm;
		Button textbutton;

		/**
		 * Text slider
		 */
		SlidingDrawer textDrawer;

		SoundManager mSoundManager;
		MediaPlayer stimme;
		MediaPlayer hintergrund;

		boolean autoPlay = false;
		boolean soundOn = true;
		boolean sprecherOn = true;
		/**
		 * Set to false by the touch listener as soon as a gesture is recognised, and no code in
		 * this class sets it back to true. After that, none of the listeners here change the music
		 * volume any more.
		 */
		boolean inscene = true;

		/**
		 * 0 until firstSwipeHandler runs, then 2. Only the value 2 is tested.
		 */
		int teil = 0;

		/**
		 * Erstellt ein neues Fragment dieser Klasse
		 * 
		 * @param w
		 *            Bildschirm Weite
		 * @param h
		 *            Bildschirm Höhe
		 * @param autoPlay
		 *            Autoplay Status
		 * @param soundOn
		 *            Sound Status
		 * @param sprecherOn
		 *            Sprecher Status
		 * @return Neue Instanz
		 */
		public static final Scene12 newInstance(int w, int h, boolean autoPlay,
				boolean soundOn, boolean sprecherOn) {
			// The capacity passed to Bundle is only a sizing hint, so all five entries still fit.
			// The arguments survive re-creation by the system and are read back in onCreate.
			Scene12 fragment = new Scene12();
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
			// Copies the arguments into fields before onCreateView runs, since the scaling there
			// needs w and h.
			w = getArguments().getInt("width");
			h = getArguments().getInt("height");
			autoPlay = getArguments().getBoolean("autoPlay");
			soundOn = getArguments().getBoolean("soundOn");
			sprecherOn = getArguments().getBoolean("sprecherOn");
		}

		public void setGestureHandler(Handler gestureHandler) {
			// gHandler receives every "direction" message this fragment sends: from the page
			// buttons, from the narration's completion listeners and through MyGestureDetector.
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

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Scales the background to cover the screen. It first fits the width, and if that
			// leaves the image shorter than the screen, it fits the height instead. Example,
			// bitmap 1024x600 on an 800x600 screen: realHeight = 600/1024*800 = 468.75 < 600, so
			// realHeight becomes 600 and realWidth = 1024/600*600 = 1024.
			myImages = new ImageManager(getActivity());
			Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);
			hgW = hg.getWidth();
			hgH = hg.getHeight();
			float realWidth = w;
			float realHeight = ((float) hg.getHeight() / (float) hg.getWidth())
					* realWidth;
			if (realHeight < h) {
				realHeight = h;
				realWidth = ((float) hg.getWidth() / (float) hg.getHeight())
						* realHeight;
			}
			// gHandler is handed to MyGestureDetector at this point, so setGestureHandler has to
			// be called before the view is created.
			gestureDetector = new GestureDetector(new MyGestureDetector(
					gHandler));
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// When the detector consumes the event, it returns true. Otherwise it returns
					// false, so the view still handles the touch itself, which lets the
					// background's click listener see plain taps.
					if (gestureDetector.onTouchEvent(event)) {
						inscene = false;
						Log.i(toString(), "true");
						return true;
					}
					return false;
				}
			};
			// Scaled width as a percentage of the bitmap width. In the example above,
			// 100/1024*1024 = 100; an 800-wide fit of the same bitmap would give 78.125.
			zoomFaktor = (100.f / (float) hg.getWidth()) * realWidth;
			Log.d(toString(), "ZOOMFAKTOR: " + zoomFaktor);
			// The int cast applies to the difference before dividing, so the division truncates.
			// In the example above, offsetB = (1024-800)/2 = 112 and offsetH = (600-600)/2 = 0.
			offsetH = (int) (realHeight - h) / 2;
			offsetB = (int) (realWidth - w) / 2;
			scene = inflater.inflate(R.layout.scene, container, false);

			// The left button sends LEFT2RIGHT and the right button sends RIGHT2LEFT, the same
			// strings the narration listeners use.
			Button left = (Button) scene.findViewById(R.id.pageLeft);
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

			Button right = (Button) scene.findViewById(R.id.pageRight);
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

			// The pool has to be initialised before loadSounds registers the ids that the
			// listeners play.
			mSoundManager = new SoundManager();
			mSoundManager.initSounds(getActivity().getBaseContext());
			loadSounds();

			// Both players are only created while their field is null. MediaPlayer.create returns
			// null when creation fails, hence the inner null checks.
			if (stimme == null) {
				stimme = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.szene12a);
				if (stimme != null) {
					stimme.setLooping(false);
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
									hintergrund.setVolume(1.0f,
											1.0f);
								}
							}
						}
					});
				}
			}
			if (hintergrund == null) {
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.musik7);
				if (hintergrund != null) {
					// The background music loops until it is paused or released.
					hintergrund.setLooping(true);
				}
			}

			textDrawer = (SlidingDrawer) scene.findViewById(R.id.textDrawer);
			final Button drawerHandler = (Button) scene
					.findViewById(R.id.handleBtn);
			// Opening the drawer also stops and hides the blinking hint, which firstSwipeHandler
			// later shows again.
			textDrawer
					.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

						@Override
						public void onDrawerOpened() {
							if (soundOn) {
								mSoundManager.playSound(2);
							}
							drawerHandler.setText(getResources().getString(
									R.string.slider_close));
							textalarm = (ImageView) getActivity().findViewById(
									R.id.textalarm);
							AnimationDrawable alarmani = (AnimationDrawable) textalarm
									.getBackground();
							alarmani.stop();
							textalarm.setVisibility(View.INVISIBLE);
						}
					});

			textDrawer
					.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

						@Override
						public void onDrawerClosed() {
							if (soundOn) {
								mSoundManager.playSound(3);
							}
							drawerHandler.setText(getResources().getString(
									R.string.slider_text));
						}

					});

			// Both typefaces are loaded from the app's assets folder.
			Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/droidserif.ttf");
			TextView textszene12 = (TextView) scene.findViewById(R.id.text);
			textszene12.setTypeface(tf_bc);
			Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/robotoslabbold.ttf");
			textbutton = (Button) scene.findViewById(R.id.handleBtn);
			textbutton.setTypeface(tf_dr);
			textbutton.setTextSize(20);
			Spanned marked_upText = Html.fromHtml(getResources().getString(
					R.string.textSzene12a));
			textszene12.setText(marked_upText);

			// The blinking hint starts visible when the view is first shown.
			textalarm = (ImageView) scene.findViewById(R.id.textalarm);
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
			Log.i(toString(), "onSTART");
			Log.i(toString(), "NATIVE HEAP: "
					+ android.os.Debug.getNativeHeapAllocatedSize() + "/"
					+ android.os.Debug.getNativeHeapSize());
			// placed is set at the start of platziereBilder, so the images are built only once per
			// fragment instance even though onStart runs again.
			if (!placed)
				platziereBilder();
			Log.i(toString(), "NATIVE HEAP: "
					+ android.os.Debug.getNativeHeapAllocatedSize() + "/"
					+ android.os.Debug.getNativeHeapSize());
		}

		@Override
		public void onStop() {
			super.onStop();
			Log.i(toString(), "onSTOP");
			// Only the ImageManager is deactivated here. The sound players are released in
			// onPause.
			myImages.setActive(false);
		}

		private void loadSounds() {
			// These ids are the numbers that every playSound call in this class refers to.
			mSoundManager.addSound(1, R.raw.turnpage);
			mSoundManager.addSound(2, R.raw.draweropen);
			mSoundManager.addSound(3, R.raw.drawerclose);
			mSoundManager.addSound(4, R.raw.jump3);
			mSoundManager.addSound(5, R.raw.jump4);
			mSoundManager.addSound(6, R.raw.jump5);
			mSoundManager.addSound(7, R.raw.flug);
			mSoundManager.addSound(8, R.raw.textszene12a1);
			mSoundManager.addSound(9, R.raw.textszene12a2);
			mSoundManager.addSound(10, R.raw.textszene12a3);
		}

		/**
		 * Fortführen der ausgesetzen Musik- und Sprachwiedergabe
		 */
		@Override
		public void onResume() {
			super.onResume();
			// The players released in onPause are recreated here if they existed before, and start
			// only while their switch is on.
			if (hintergrund != null) {
				hintergrund.release();
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(),
						R.raw.musik7);
				if (hintergrund != null)
					hintergrund.setLooping(true);
				if (hintergrund != null && soundOn)
					hintergrund.start();
			}
			// The narration restarts from szene12a, after the first swipe from szene12b, on every resume.
			if (stimme != null) {
				stimme.release();
				stimme = MediaPlayer.create(getActivity().getBaseContext(),
						teil == 2 ? R.raw.szene12b : R.raw.szene12a);
				if (stimme != null)
					stimme.setLooping(false);
				if (stimme != null && sprecherOn)
					stimme.start();
				// The music is ducked to 10% whenever the narration restarts with the speaker on.
				if (inscene && hintergrund != null && sprecherOn) {
					hintergrund.setVolume(0.1f, 0.1f);
				}
				if (stimme != null)
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (inscene && hintergrund != null) {
								hintergrund.setVolume(1.0f, 1.0f);
							}
						}
					});
				// When the narration ends, autoplay sends RIGHT2LEFT to turn the page; otherwise
				// the music returns to full volume.
				if (stimme != null)
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(toString(), "Erster Text aus");
							Log.i(toString(), "AutoPlay " + autoPlay);
							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null) {
									hintergrund.setVolume(1.0f,
											1.0f);
								}
							}
						}
					});
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			// Both players are released, but the fields keep the released objects. That non-null
			// state is what tells onResume to recreate them.
			if (hintergrund != null)
				hintergrund.release();
			if (stimme != null)
				stimme.release();
			Log.d(toString(), "CLEAN UP SOUND");
			mSoundManager.stopAllSounds();
		}

		/**
		 * Ordnet die Bilder in der Szene an
		 */
		private void platziereBilder() {
			// Set first, so that a later onStart skips placement.
			placed = true;
			// Obere Beweglich Deko-Bilder setzen
			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			// Touches on the background go to the gesture listener, which sets inscene to false
			// once a swipe is recognised.
			bg.setOnTouchListener(gestureListener);
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene12));

			// The stars use the same nesting as the figures and start invisible until a tap
			// reveals them.
			sterneConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(sterneConScroll,
					myImages.getBitmap(R.drawable.szene12_sterne), 0, 0, offsetB, offsetH,
					hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg),
					zoomFaktor);

			layersterne = new RelativeLayout(getActivity());
			PictureTools.placeImage(layersterne,
					myImages.getBitmap(R.drawable.szene12_sterne), 0, 0, 0, 0, hgW, hgH,
					false, sterneConScroll, zoomFaktor);

			Bitmap sterne = myImages.getBitmap(R.drawable.szene12_sterne);

			szene12_sterne = new ImageView(getActivity());
			PictureTools.placeImage(szene12_sterne,
					myImages.getBitmap(R.drawable.szene12_sterne), 0, 0, 0, 0,
					sterne.getWidth(), sterne.getHeight(), true, layersterne,
					zoomFaktor);
			szene12_sterne.setVisibility(View.INVISIBLE);

			niniConScroll = new ContainerView(getActivity());
			// Only views added directly to the bg layout get the centering offsets. The nested
			// layers and parts pass 0, 0 because they sit inside an already offset container.
			PictureTools.placeImage(niniConScroll,
					myImages.getBitmap(R.drawable.szene12_jakob), 0.424f,
					0.205f, offsetB, offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layernini = new RelativeLayout(getActivity());
			PictureTools.placeImage(layernini,
					myImages.getBitmap(R.drawable.szene12_jakob), 0, 0, 0, 0, hgW, hgH,
					false, niniConScroll, zoomFaktor);

			Bitmap nini = myImages.getBitmap(R.drawable.szene12_jakob);

			szene12_nini_links = new ImageView(getActivity());
			PictureTools.placeImage(szene12_nini_links,
					myImages.getBitmap(R.drawable.szene12_nini_links),
					0.1264f, 0.1633f, 0, 0, nini.getWidth(),
					nini.getHeight(), true, layernini, zoomFaktor);

			szene12_nini_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene12_nini_rechts,
					myImages.getBitmap(R.drawable.szene12_nini_rechts), 0.45f,
					0.19f, 0, 0, nini.getWidth(), nini.getHeight(), true,
					layernini, zoomFaktor);

			szene12_nini = new ImageView(getActivity());
			PictureTools.placeImage(szene12_nini,
					myImages.getBitmap(R.drawable.szene12_nini), 0, 0, 0, 0,
					nini.getWidth(), nini.getHeight(), true, layernini, zoomFaktor);

			jakobConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(jakobConScroll,
					myImages.getBitmap(R.drawable.szene12_jakob), 0.1328f,
					0.2031f, offsetB, offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layerjakob = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerjakob,
					myImages.getBitmap(R.drawable.szene12_jakob), 0, 0, 0, 0, hgW, hgH,
					false, jakobConScroll, zoomFaktor);

			Bitmap jakob = myImages.getBitmap(R.drawable.szene12_jakob);

			szene12_jakob_links = new ImageView(getActivity());
			PictureTools.placeImage(szene12_jakob_links,
					myImages.getBitmap(R.drawable.szene12_jakob_links), 0.15f,
					0.16219999f, 0, 0, jakob.getWidth(), jakob.getHeight(),
					true, layerjakob, zoomFaktor);

			szene12_jakob_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene12_jakob_rechts,
					myImages.getBitmap(R.drawable.szene12_jakob_rechts),
					0.5454f, 0.2284f, 0, 0, jakob.getWidth(),
					jakob.getHeight(), true, layerjakob, zoomFaktor);

			szene12_jakob = new ImageView(getActivity());
			PictureTools.placeImage(szene12_jakob,
					myImages.getBitmap(R.drawable.szene12_jakob), 0, 0, 0, 0,
					jakob.getWidth(), jakob.getHeight(), true, layerjakob, zoomFaktor);

			kaeferConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(kaeferConScroll,
					myImages.getBitmap(R.drawable.szene12_kaefer), 0.74f,
					0.32f, offsetB, offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			layerkaefer = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerkaefer,
					myImages.getBitmap(R.drawable.szene12_kaefer), 0, 0, 0, 0, hgW, hgH,
					false, kaeferConScroll, zoomFaktor);

			Bitmap kaefer = myImages.getBitmap(R.drawable.szene12_kaefer);

			szene12_kaefer_links = new ImageView(getActivity());
			PictureTools.placeImage(szene12_kaefer_links,
					myImages.getBitmap(R.drawable.szene12_kaefer_links), 0.1842f,
					0.22600001f, 0, 0, kaefer.getWidth(), kaefer.getHeight(),
					true, layerkaefer, zoomFaktor);

			szene12_kaefer_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene12_kaefer_rechts,
					myImages.getBitmap(R.drawable.szene12_kaefer_rechts),
					0.5592f, 0.3185f, 0, 0, kaefer.getWidth(),
					kaefer.getHeight(), true, layerkaefer, zoomFaktor);

			szene12_kaefer = new ImageView(getActivity());
			PictureTools.placeImage(szene12_kaefer,
					myImages.getBitmap(R.drawable.szene12_kaefer), 0, 0, 0, 0,
					kaefer.getWidth(), kaefer.getHeight(), true, layerkaefer,
					zoomFaktor);

			szene12_banner = new ImageView(getActivity());
			// The banner is placed directly in the bg layout without a container, so its animation
			// moves the ImageView itself.
			PictureTools.placeImage(szene12_banner,
					myImages.getBitmap(R.drawable.szene12_banner), 0.338f,
					0.03f, offsetB, offsetH, hgW, hgH, true,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

			// Sent once the images are in place. VorhangAufHandler must already be set through
			// setVorhangHandler.
			VorhangAufHandler.sendEmptyMessage(0);

			// AnimationsTimer
			Timer aniTimer = new Timer();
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
