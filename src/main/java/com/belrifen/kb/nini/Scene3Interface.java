/*
 * Shows one interactive picture-book page as a Fragment: it scales a background to the screen,
 * stacks layered images, animates them, and plays looping music, a looping ambient track and a
 * narration track. The host passes in a gesture handler and a curtain handler before the view is
 * built, then drives the page through the public handlers; each takes a Bundle whose "switch"
 * value is "ON" or anything else. Page turns go out as "direction" messages to gHandler. The
 * shared flags inscene, soundOn, sprecherOn, autoPlay, klick and teil decide which volume changes,
 * sounds and one-time animation sequences still run. The page has two parts: firstSwipeHandler
 * moves it to the second, swapping the text, the narration and the star's motion.
 */
package com.belrifen.kb.nini;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * A class nested in an interface is implicitly public and static, so Scene3 has no enclosing
 * instance and can be built through its no-argument constructor, which Fragment re-creation
 * requires.
 */
public interface Scene3Interface {

	public class Scene3 extends Fragment {
		boolean drueck = true;
		static final String PACKAGE = "com.belrifen.kb.nini";

		View scene;
		
		/**
		 * Screen width and height in pixels, taken from the arguments in onCreate.
		 */
		int w;
		int h;
		/**
		 * Percent scale of the background bitmap on screen, together with the bitmap's size (hgW,
		 * hgH) and the pixels cropped on each side (offsetB, offsetH); all are set in onCreateView
		 * and passed to every PictureTools.placeImage call.
		 */
		float zoomFaktor;
		float hgW;
		float hgH;
		int offsetB;
		int offsetH;
		ImageManager myImages;
		Button textbutton;
		
		// Boden Colapse
		SlidingDrawer textDrawer;
		
		// Bilder
		ImageView bg;
		ImageView szene3_stern;
		ImageView szene3_sternenhimmel;
		ImageView szene3_ast;
		ImageView szene3_kaefer;
		ImageView szene3_kaefer1_links;
		ImageView szene3_kaefer2_links;
		ImageView szene3_kaefer1_rechts;
		ImageView szene3_kaefer2_rechts;
		ImageView szene3_kaefer_hand;
		ImageView textalarm;
		ContainerView sternConScroll;
		ContainerView kaeferConScroll;
		RelativeLayout layerstern;
		RelativeLayout layerkaefer;
		
		// Sound
		SoundManager mSoundManager;
		MediaPlayer hintergrund;
		MediaPlayer creek;
		MediaPlayer stimme;
		
		// Vorlesen?
		boolean autoPlay = false;
		
		boolean soundOn = true;
		boolean sprecherOn = true;
		boolean inscene = true;
		boolean szene31 = false;

		Handler gHandler;
		Handler VorhangAufHandler;
		
		/**
		 * Makes sure platziereBilder runs only once per instance, although onStart runs each time
		 * the page becomes visible again.
		 */
		boolean placed = false;
		/**
		 * Set by the first background tap, beetle tap or first swipe; it makes the star and hand
		 * sequence run only once and unlocks the star tap that triggers the camera move.
		 */
		boolean klick = false;
		
		/**
		 * 0 in the first part and 2 after the first swipe; onResume uses it to pick szene3b
		 * instead of szene3a.
		 */
		int teil = 0;
		
		/**
		 * Turns narration on or off. ON resumes stimme and ducks the music to 0.5 and the ambient
		 * track to 0.1; unless autoPlay is set, it also installs a completion listener that brings
		 * both back to full volume. Any other switch value pauses the voice and keeps its
		 * position, so a later ON carries on where it stopped.
		 */
		public final Handler sprecherHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(toString(), "MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					sprecherOn = true;
					if(stimme != null) stimme.start();
					if(inscene && hintergrund != null && sprecherOn) hintergrund.setVolume(0.5f, 0.5f);
					if(inscene && creek != null) creek.setVolume(0.1f, 0.1f);
					if(stimme != null && !autoPlay) {
						stimme.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(inscene && hintergrund != null && creek != null) {
									hintergrund.setVolume(1f,1f);
									creek.setVolume(1f,1f);
								}
							}
						});
					}
					
				} else {
					sprecherOn = false;
					if (stimme.isPlaying()) {
						stimme.pause();
					}
				}
			}
		};
		
		/**
		 * Turns music and effects on or off; soundOn also gates the drawer sounds, sound 6 on taps
		 * and the vibration at the end of the second part.
		 */
		public final Handler tonHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(toString(), "MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					if (hintergrund != null) hintergrund.start();
					if (creek != null) creek.start();
					soundOn = true;
				} else {
					soundOn = false;
					mSoundManager.stopAllSounds();
					if (hintergrund != null && hintergrund.isPlaying()) hintergrund.pause();
					if (creek != null && creek.isPlaying()) creek.pause();
				}
			}
		};
		
		/**
		 * ON forces narration on and installs a completion listener that sends RIGHT2LEFT to
		 * gHandler, so the page turns when the narration ends. OFF only clears the flag, so that
		 * same listener then takes its else branch and restores full volume.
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
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(toString(), "Erster Text aus");
							Log.i(toString(), "AutoPlay " + autoPlay);
							if (autoPlay){
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null && creek != null) {
									hintergrund.setVolume(1f,1f);
									creek.setVolume(1f,1f);
								}
							}
						}
					});
					// Starts the voice only if it is not already playing, so switching autoplay on
					// in the middle of narration does not cut it off.
					if (!stimme.isPlaying()) stimme.start();
					if (inscene && hintergrund != null && sprecherOn) hintergrund.setVolume(0.5f, 0.5f);
					if (inscene && creek != null) creek.setVolume(0.1f, 0.1f);
				} else autoPlay = false;
			}
		};
		
		/**
		 * Stores the values in the arguments Bundle so that a Fragment re-created by the system
		 * gets them back; onCreate reads them out.
		 */
		public static final Scene3 newInstance(int w, int h, boolean autoPlay, boolean soundOn, boolean sprecherOn) {
			Scene3 fragment = new Scene3();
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
		 * Must be called before onCreateView: the gesture detector and every page-turn message use
		 * gHandler.
		 */
		public void setGestureHandler(Handler gestureHandler) {
			gHandler = gestureHandler;
		}
		
		/**
		 * Must be called before onStart, because platziereBilder sends the curtain message through
		 * this handler.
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
		
		GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			myImages = new ImageManager(getActivity());
			Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);
			hgW = hg.getWidth();
			hgH = hg.getHeight();
			
			float realWidth = w;
			float realHeight = (float) hg.getHeight() / hg.getWidth() * realWidth;
			// Cover scaling: first fit the width, and if the image would then be shorter than the
			// screen, fit the height instead. Example with a 1024x768 bitmap on 800x480:
			// realHeight = 768/1024*800 = 600, which is at least 480, so realWidth stays 800. On
			// 800x700, 600 < 700, so realHeight = 700 and realWidth = 1024/768*700 ≈ 933.3.
			if (realHeight < h) {
				realHeight = h;
				realWidth = (float) hg.getWidth() / hg.getHeight() * realHeight;
			}
			
			// MyGestureDetector receives the gHandler value current at this moment; setting a new
			// gesture handler later does not reach it.
			gestureDetector = new GestureDetector(new MyGestureDetector(gHandler));
			gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A recognized gesture clears inscene, so pending completion listeners stop
					// restoring volumes once the user swipes away. Returning false for other
					// touches lets the background's click listener still get taps.
					if (gestureDetector.onTouchEvent(event)) {
						inscene = false;
						Log.i(toString(), "true");
						return true;
					}
					return false;
				}
			};
			
			// Example: with a 1024 px wide bitmap shown 800 px wide, 100/1024*800 = 78.125.
			zoomFaktor = 100f / hg.getWidth() * realWidth;
			Log.d(toString(), "ZOOMFAKTOR: " + zoomFaktor);
			
			// The cast applies before the division, so the difference is truncated first:
			// (int)(600-480)/2 = 60 for the height; for 933.3-800 the width gives (int)133.3/2 =
			// 133/2 = 66.
			offsetH = (int) (realHeight - h) / 2;
			offsetB = (int) (realWidth - w) / 2;
			
			scene = inflater.inflate(R.layout.scene1, container, false);
			
			Button left = (Button)scene.findViewById(R.id.pageLeft);
			left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Message msg = gHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("direction", "LEFT2RIGHT");
					msg.setData(b);
					gHandler.sendMessage(msg);
				}
			});
			
			Button right = (Button)scene.findViewById(R.id.pageRight);
			right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Message msg = gHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("direction", "RIGHT2LEFT");
					msg.setData(b);
					gHandler.sendMessage(msg);
				}
			});

			
			// Initialize and load sounds
			mSoundManager = new SoundManager();
			mSoundManager.initSounds(getActivity().getBaseContext());
			loadSounds();
			
			// MediaPlayer.create returns null when it fails, so each player may stay null and
			// every later use checks for that. Creating only when null keeps existing players if
			// the view is built again.
			if (stimme == null) {
				stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene3a);
				if(stimme != null) {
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
								if(inscene && hintergrund != null && creek != null) {
									hintergrund.setVolume(1f,1f);
									creek.setVolume(1f,1f);
								}
							}
						}
					});
				}
			}
			
			// Both background tracks loop until they are paused or released.
			if (hintergrund == null) {
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.musik2);
				if(hintergrund != null) hintergrund.setLooping(true);
			}
			
			if (creek == null) {
				creek = MediaPlayer.create(getActivity().getBaseContext(), R.raw.nacht);
				if (creek != null) creek.setLooping(true);
			}

			// The drawer holds the page text; opening and closing it play sounds 2 and 3 and
			// change the handle label.
			textDrawer = (SlidingDrawer)scene.findViewById(R.id.textDrawer);
			
			final Button drawerHandler = (Button) scene.findViewById(R.id.handleBtn);
			
			textDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					if(soundOn) {
						mSoundManager.playSound(2);
					}
					drawerHandler.setText(getResources().getString(R.string.slider_close));
					
					// Opening the drawer counts as reading the text, so the blinking hint stops
					// and is hidden.
					textalarm = (ImageView)getActivity().findViewById(R.id.textalarm);
					AnimationDrawable alarmani = (AnimationDrawable) textalarm.getBackground();
					alarmani.stop();
					textalarm.setVisibility(View.INVISIBLE);
				}
			});
			
			textDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					if(soundOn) {
						mSoundManager.playSound(3);
					}
					drawerHandler.setText(getResources().getString(R.string.slider_text));
				}
			});
			
			Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droidserif.ttf");
			TextView textszene3 = (TextView)scene.findViewById(R.id.text);
			textszene3.setTypeface(tf_bc);
			
			Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotoslabbold.ttf");
			textbutton = (Button)scene.findViewById(R.id.handleBtn);
			textbutton.setTypeface(tf_dr);
			textbutton.setTextSize(20);
			
			// The page text is an HTML string resource, rendered with its markup.
			Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene3a));
			textszene3.setText(marked_upText);

			textalarm = (ImageView)scene.findViewById(R.id.textalarm);
			
			// The frame animation is handed to AnimStarter through post rather than started here,
			// while the view is not yet attached.
			textalarm.setBackgroundResource(R.anim.buttonbg);
			AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
			textalarm.post(new AnimStarter(buttonBg));
			textalarm.setVisibility(View.VISIBLE);
			
			return scene;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			Log.i(toString(), "onSTART");
			// Logging native heap use before and after placing the images shows how much memory
			// the bitmaps take.
			Log.i(toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());
			if (!placed) platziereBilder();
			Log.i(toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());
		}
		
		@Override
		public void onStop() {
			super.onStop();
			Log.i(toString(), "onSTOP");
			myImages.setActive(false);
			// Cleared so that completion listeners no longer change volumes while the page is not
			// visible.
			inscene = false;
		}
		
		/**
		 * Registers the effect IDs used with playSound: 2 and 3 for the drawer, 6 for taps on the
		 * background and beetle.
		 */
		private void loadSounds() {
			mSoundManager.addSound(1, R.raw.turnpage);
			mSoundManager.addSound(2, R.raw.draweropen);
			mSoundManager.addSound(3, R.raw.drawerclose);
			mSoundManager.addSound(4, R.raw.tree01);
			mSoundManager.addSound(5, R.raw.whoosh1);
			mSoundManager.addSound(6, R.raw.textszene3a1);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			inscene = true;
			// onPause released the previous players, so new ones are created here. A player that
			// was null before is not recreated; one whose switch is off waits for its ON.
			if(hintergrund != null) {
				hintergrund.release();
				hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.musik2);
				if(hintergrund != null) hintergrund.setLooping(true);
				if(hintergrund != null && soundOn) hintergrund.start();
			}
			if(creek != null) {
				creek.release();
				creek = MediaPlayer.create(getActivity().getBaseContext(), R.raw.nacht);
				if (creek != null) creek.setLooping(true);
				if(creek != null && soundOn) creek.start();
			}
			
			// Each resume with the narrator on starts the part's text (szene3a, after the first swipe
			// szene3b) from the beginning and ducks the music and night sound again.
			if(stimme != null) {
				stimme.release();
				stimme = MediaPlayer.create(getActivity().getBaseContext(), teil == 2 ? R.raw.szene3b : R.raw.szene3a);
				if(stimme != null) stimme.setLooping(false);
				if(stimme != null && sprecherOn) stimme.start();
				if(inscene && hintergrund != null && sprecherOn) hintergrund.setVolume(0.5f, 0.5f);
				if(inscene && creek != null && sprecherOn) creek.setVolume(0.1f, 0.1f);
				if(stimme != null) {
					stimme.setOnCompletionListener(new OnCompletionListener() {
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
								if(inscene && hintergrund != null && creek != null) {
									hintergrund.setVolume(1f,1f);
									creek.setVolume(1f,1f);
								}
							}
						}
					});
				}
			}
		}
		
		/**
		 * The players are released but the fields keep their references; onResume relies on this,
		 * since it rebuilds only players that are not null.
		 */
		@Override
		public void onPause() {
			super.onPause();
			inscene = false;
			if(hintergrund != null) hintergrund.release();
			if(creek != null) creek.release();
			if(stimme != null) stimme.release();
			
			Log.d(toString(), "CLEAN UP SOUND");
			mSoundManager.stopAllSounds();
			
		}

		/**
		 * Builds the layered scene once. The star sits three levels deep (sternConScroll, then
		 * layerstern, then szene3_stern), and aniStartHandler animates each level on its own, so
		 * movement, bobbing and rotation combine. The beetle group nests the same way in
		 * kaeferConScroll and layerkaefer, and its pieces are placed relative to the beetle
		 * bitmap's size.
		 */
		private void platziereBilder() {
			placed = true;
			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			bg.setOnTouchListener(gestureListener);
			
			Log.i(toString(), "Loading images...");
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene3));

			szene3_sternenhimmel = new ImageView(getActivity());
			PictureTools.placeImage(szene3_sternenhimmel, myImages.getBitmap(R.drawable.szene3_sternenhimmel), 0, 0, offsetB, offsetH, hgW, hgH, true, (RelativeLayout)scene.findViewById(R.id.bg), zoomFaktor);
			
			sternConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(sternConScroll, myImages.getBitmap(R.drawable.szene3_stern), 0.16560f, 0.150f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout)scene.findViewById(R.id.bg), zoomFaktor);
			
			layerstern = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerstern, myImages.getBitmap(R.drawable.szene3_stern), 0, 0, 0, 0, hgW, hgH, false, sternConScroll, zoomFaktor);
			
			Bitmap stern = myImages.getBitmap(R.drawable.szene3_kaefer);
			
			szene3_stern = new ImageView(getActivity());
			PictureTools.placeImage(szene3_stern, myImages.getBitmap(R.drawable.szene3_stern), 0, 0, 0, 0, stern.getWidth(), stern.getHeight(), true, layerstern, zoomFaktor);

			szene3_ast = new ImageView(getActivity());
			PictureTools.placeImage(szene3_ast, myImages.getBitmap(R.drawable.szene3_ast), 0.4546875f, 0.030f, offsetB, offsetH, hgW, hgH, true, (RelativeLayout)scene.findViewById(R.id.bg), zoomFaktor);
			
			kaeferConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(kaeferConScroll, myImages.getBitmap(R.drawable.szene3_kaefer), 0.16560f, 0.20520f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout)scene.findViewById(R.id.bg), zoomFaktor);
			
			layerkaefer = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerkaefer, myImages.getBitmap(R.drawable.szene3_kaefer), 0, 0, 0, 0, hgW, hgH, false, kaeferConScroll, zoomFaktor);
			
			Bitmap kaefer = myImages.getBitmap(R.drawable.szene3_kaefer);
			
			szene3_kaefer1_links = new ImageView(getActivity());
			PictureTools.placeImage(szene3_kaefer1_links, myImages.getBitmap(R.drawable.szene3_kaefer1_links), 0.087f, 0.29f, 0, 0, kaefer.getWidth(), kaefer.getHeight(), true, layerkaefer, zoomFaktor);
			
			szene3_kaefer1_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene3_kaefer1_rechts, myImages.getBitmap(R.drawable.szene3_kaefer1_rechts), 0.365f, 0.190f, 0, 0, kaefer.getWidth(), kaefer.getHeight(), true, layerkaefer, zoomFaktor);
			
			szene3_kaefer2_links = new ImageView(getActivity());
			PictureTools.placeImage(szene3_kaefer2_links, myImages.getBitmap(R.drawable.szene3_kaefer2_links), 0.463f, 0.240f, 0, 0, kaefer.getWidth(), kaefer.getHeight(), true, layerkaefer, zoomFaktor);

			szene3_kaefer2_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene3_kaefer2_rechts, myImages.getBitmap(R.drawable.szene3_kaefer2_rechts), 0.67300004f, 0.098000005f, 0, 0, kaefer.getWidth(), kaefer.getHeight(), true, layerkaefer, zoomFaktor);
			
			szene3_kaefer_hand = new ImageView(getActivity());
			PictureTools.placeImage(szene3_kaefer_hand, myImages.getBitmap(R.drawable.szene3_kaefer_hand), 0.240f, 0.510f, 0, 0, kaefer.getWidth(), kaefer.getHeight(), true, layerkaefer, zoomFaktor);
			// The hand stays hidden until a tap or the first swipe starts its animation.
			szene3_kaefer_hand.setVisibility(View.INVISIBLE);
			
			szene3_kaefer = new ImageView(getActivity());
			PictureTools.placeImage(szene3_kaefer, myImages.getBitmap(R.drawable.szene3_kaefer), 0, 0, 0, 0, kaefer.getWidth(), kaefer.getHeight(), true, layerkaefer, zoomFaktor);
			
			// Vorhang auf
			VorhangAufHandler.sendEmptyMessage(0);

			// TimerTask runs on a timer thread, so after 800 ms it only posts to aniStartHandler,
			// which touches the views on that handler's thread. Cancelling after the single run
			// ends the timer's thread.
			Timer aniTimer = new Timer();
			aniTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					aniStartHandler.sendEmptyMessage(0);
					aniTimer.cancel();
				}
			}, 800);
		}
		
//		Handler um die Animationen zu starten
		final Handler aniStartHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Timer aniTimer = new Timer();
				
				final Animation sternenhimmelAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3sternenhimmel);
				sternenhimmelAni.setFillAfter(true);
						szene3_sternenhimmel.startAnimation(sternenhimmelAni);
				
				final Animation kaefer1linksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3kaefer1links);
				kaefer1linksAni.setFillAfter(true);
							szene3_kaefer1_links.startAnimation(kaefer1linksAni);
				
				final Animation kaefer1rechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3kaefer1rechts);
				kaefer1rechtsAni.setFillAfter(true);
						szene3_kaefer1_rechts.startAnimation(kaefer1rechtsAni);
				
				final Animation kaefer2linksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3kaefer2links);
				kaefer2linksAni.setFillAfter(true);
						szene3_kaefer2_links.startAnimation(kaefer2linksAni);
				
				final Animation kaefer2rechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3kaefer2rechts);
				kaefer2rechtsAni.setFillAfter(true);
						szene3_kaefer2_rechts.startAnimation(kaefer2rechtsAni);
				
				final Animation sternrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3rotate);
				sternrotateAni.setFillAfter(true);
						szene3_stern.startAnimation(sternrotateAni);
				
				final Animation sternraufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3raufrunter);
				sternraufrunterAni.setFillAfter(true);
						layerstern.startAnimation(sternraufrunterAni);
								
				final Animation sternbewegungAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3bewegung);
				sternbewegungAni.setFillAfter(true);
						sternConScroll.startAnimation(sternbewegungAni);
				
				final Animation astAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3ast);
				astAni.setFillAfter(true);
						szene3_ast.startAnimation(astAni);
				
				// Loaded once and shared by the background and beetle listeners; klick makes sure
				// it starts at most once through them.
				final Animation kaeferhandAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3kaeferhand);
				kaeferhandAni.setFillAfter(true);
				
				// The first tap clears the star's three animations and starts them again, with
				// bewegung2 as the new movement, plays sound 6 and shows the hand, which then
				// continues with handrotate. Later taps only replay sound 6.
				bg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(!klick){
							klick = true;
							
							sternConScroll.clearAnimation();
							layerstern.clearAnimation();
							szene3_stern.clearAnimation();
							
							Animation sternrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3rotate);
							sternrotateAni.setFillAfter(true);
							szene3_stern.startAnimation(sternrotateAni);
							
							Animation sternraufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3raufrunter);
							sternraufrunterAni.setFillAfter(true);
							layerstern.startAnimation(sternraufrunterAni);
							
							Animation sternbewegung2Ani = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3bewegung2);
							sternbewegung2Ani.setFillAfter(true);
							sternConScroll.startAnimation(sternbewegung2Ani);
							
							if(soundOn) {
								mSoundManager.playSound(6);
							}
							szene3_kaefer_hand.setVisibility(View.VISIBLE);
							szene3_kaefer_hand.startAnimation(kaeferhandAni);
							kaeferhandAni.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation anim) { }
								@Override
								public void onAnimationRepeat(Animation anim) { }
								@Override public void onAnimationEnd(Animation anim) {
									Animation kaeferhandrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3handrotate);
									kaeferhandrotateAni.setFillAfter(true);
									szene3_kaefer_hand.startAnimation(kaeferhandrotateAni);
								} 
							});
							
						} else if(soundOn) mSoundManager.playSound(6);
					}
				});
				
				// Does the same as the first background tap but also asks for a page turn first;
				// once klick is set, beetle taps do nothing.
				szene3_kaefer.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!klick){
							klick = true;
							
							Message msg = gHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("direction", "RIGHT2LEFT");
							msg.setData(b);
							gHandler.sendMessage(msg);
							
							sternConScroll.clearAnimation();
							layerstern.clearAnimation();
							szene3_stern.clearAnimation();
							
							Animation sternrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3rotate);
							sternrotateAni.setFillAfter(true);
							szene3_stern.startAnimation(sternrotateAni);
							
							Animation sternraufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3raufrunter);
							sternraufrunterAni.setFillAfter(true);
							layerstern.startAnimation(sternraufrunterAni);
							
							Animation sternbewegung2Ani = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3bewegung2);
							sternbewegung2Ani.setFillAfter(true);
							sternConScroll.startAnimation(sternbewegung2Ani);
							
							if(soundOn) {
								mSoundManager.playSound(6);
							}
							szene3_kaefer_hand.setVisibility(View.VISIBLE);
							szene3_kaefer_hand.startAnimation(kaeferhandAni);
							kaeferhandAni.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation anim) { }
								@Override
								public void onAnimationRepeat(Animation anim) { }
								@Override public void onAnimationEnd(Animation anim) {
									Animation kaeferhandrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3handrotate);
									kaeferhandrotateAni.setFillAfter(true);
									szene3_kaefer_hand.startAnimation(kaeferhandrotateAni);
								} 
							});
						}
					}
				});
				
				// Works only after klick: it runs the camera animation on the whole background
				// layout and turns the page when that animation ends.
				szene3_stern.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(klick) {
							RelativeLayout gesamtBild = (RelativeLayout)scene.findViewById(R.id.bg);
							final Animation cameraxAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3camera);
							cameraxAni.setFillAfter(true);
							gesamtBild.startAnimation(cameraxAni);
							
							cameraxAni.setAnimationListener(new AnimationListener() {
								@Override
								public void onAnimationStart(Animation anim) { }
								@Override
								public void onAnimationRepeat(Animation anim) { }
								@Override public void onAnimationEnd(Animation anim) {
									Message msg = gHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putString("direction", "RIGHT2LEFT");
									msg.setData(b);
									gHandler.sendMessage(msg);
								} 
							});

						}						
					}
				});
			}
		};
		
		/**
		 * Stops the page's visuals and effects: deactivates the image manager, clears the
		 * remaining view animations, recycles the bitmaps and stops all effect sounds.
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
		 * Moves the page to its second part. teil = 2 makes later resumes pick szene3b, the text
		 * hint blinks again, the drawer closes, the narration and the text change to the b
		 * version, and the camera animation runs.
		 */
		final Handler firstSwipeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i(toString(), "FIRST SWIPE");
				teil = 2;
				textalarm = (ImageView)scene.findViewById(R.id.textalarm);
				textalarm.setBackgroundResource(R.anim.buttonbg);
				AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
				textalarm.post(new AnimStarter(buttonBg));
				textalarm.setVisibility(View.VISIBLE);
				
				if(textDrawer.isOpened()) textDrawer.close();
				
				if(stimme != null) {
					// The old voice is stopped and released before szene3b takes the field, so the
					// two narrations never overlap.
					if(stimme.isPlaying()) stimme.stop();
					stimme.release();
					stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene3b);
					stimme.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.i(toString(), "Erster Text aus JETZT");
							Log.i(toString(), "AutoPlay " + autoPlay);
							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if(inscene && hintergrund != null && creek != null) {
									hintergrund.setVolume(1f,1f);
									creek.setVolume(1f,1f);
								}
							}
						}
					});
					// The new voice starts only with narration on, but the ducking below is set
					// regardless of whether it plays.
					if(sprecherOn) stimme.start();
					if(inscene && hintergrund != null && sprecherOn) hintergrund.setVolume(0.5f, 0.5f);
					if(inscene && creek != null) creek.setVolume(0.1f, 0.1f);
				}
				TextView textszene3 = (TextView)getActivity().findViewById(R.id.text);
				Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene3b));
				textszene3.setText(marked_upText);
				
				RelativeLayout gesamtBild = (RelativeLayout)scene.findViewById(R.id.bg);
				final Animation cameraxAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3camera);
				cameraxAni.setFillAfter(true);
				gesamtBild.startAnimation(cameraxAni);
				
				// If the user never tapped, the same star and hand sequence runs here, so the
				// second part always shows the hand.
				if(!klick){
					klick = true;
					
					
					final Animation kaeferhandAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3kaeferhand);
					kaeferhandAni.setFillAfter(true);
					
					klick = true;
					
					sternConScroll.clearAnimation();
					layerstern.clearAnimation();
					szene3_stern.clearAnimation();
					
					Animation sternrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3rotate);
					sternrotateAni.setFillAfter(true);
					szene3_stern.startAnimation(sternrotateAni);
					
					Animation sternraufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3raufrunter);
					sternraufrunterAni.setFillAfter(true);
					layerstern.startAnimation(sternraufrunterAni);
					
					Animation sternbewegung2Ani = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3bewegung2);
					sternbewegung2Ani.setFillAfter(true);
					sternConScroll.startAnimation(sternbewegung2Ani);
					
					szene3_kaefer_hand.setVisibility(View.VISIBLE);
					szene3_kaefer_hand.startAnimation(kaeferhandAni);
					kaeferhandAni.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation anim) { }
						@Override
						public void onAnimationRepeat(Animation anim) { }
						@Override public void onAnimationEnd(Animation anim) {
							Animation kaeferhandrotateAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3handrotate);
							kaeferhandrotateAni.setFillAfter(true);
							szene3_kaefer_hand.startAnimation(kaeferhandrotateAni);
						} 
					});
					
					// Also sets the star tap listener here, so it is in place even if this message
					// arrives before aniStartHandler has installed it.
					szene3_stern.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(klick) {
								RelativeLayout gesamtBild = (RelativeLayout)scene.findViewById(R.id.bg);
								final Animation cameraxAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3camera);
								cameraxAni.setFillAfter(true);
								gesamtBild.startAnimation(cameraxAni);
								
								cameraxAni.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(Animation anim) { }
									@Override
									public void onAnimationRepeat(Animation anim) { }
									@Override public void onAnimationEnd(Animation anim) {
										Message msg = gHandler.obtainMessage();
										Bundle b = new Bundle();
										b.putString("direction", "RIGHT2LEFT");
										msg.setData(b);
										gHandler.sendMessage(msg);
									} 
								});

							}						
						}
					});
				}
				
				// bewegung3 replaces any movement on the star container, including the bewegung2
				// that may have just started above, so in the second part the container always
				// ends with bewegung3.
				sternConScroll.clearAnimation();
				Animation sternbewegung3Ani = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3bewegung3);
				sternbewegung3Ani.setFillAfter(true);
				sternConScroll.startAnimation(sternbewegung3Ani);
				sternbewegung3Ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation anim) { }
					@Override
					public void onAnimationRepeat(Animation anim) { }
					@Override public void onAnimationEnd(Animation anim) {
						Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
						// The 500 ms vibration is gated by soundOn like the sounds, so turning
						// sound off also silences it.
						if (soundOn) v.vibrate(500);
					} 
				});
			}
		};
	}
}
