/*
 * Shows scene 7 of a paged story as a fragment: a background scaled to cover the screen, a text in
 * a sliding drawer with spoken narration, looping wind sound and short effect sounds. On its first
 * start the background is shifted up, the host's curtain handler is told to open, and after 800 ms
 * a scroll thread drives scrollHandler through 500 steps. After the last step a second background
 * appears with two walking figures, a snail and a door that can be tapped. The host drives the
 * fragment through Handlers: gHandler receives page-turn directions, and the switch handlers and
 * firstSwipeHandler change sound, narration, autoplay and which text part is shown. Shared fields
 * such as inscene, soundOn, sprecherOn, autoPlay, teil and tuer tie the lifecycle callbacks,
 * handlers and listeners together.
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
 * Serves only as the holder of the nested Scene7 fragment.
 */
public interface Scene7Interface {

	/**
	 * Szene 7
	 */
	public static class Scene7 extends Fragment {

		/**
		 * Package name passed to getIdentifier when pictureChangeHandlerTuer looks up the door
		 * frame drawables by name.
		 */
		static final String PACKAGE = "com.belrifen.kb.nini";

		/**
		 * Target area in pixels, read from the fragment arguments in onCreate.
		 */
		int w, h;
		View scene;
		/**
		 * Whole pixels the scaled background overflows on each side, horizontally (B) and
		 * vertically (H). They are passed to placeImage for every item placed directly on the bg
		 * layout.
		 */
		int offsetB, offsetH;
		/**
		 * Width and height of the bgszene1 bitmap, used as the reference size when placing
		 * containers and layers.
		 */
		float hgW, hgH;
		// Layer
		RelativeLayout layernini;
		RelativeLayout layerkarla;
		RelativeLayout layerschneck;
		/**
		 * Each figure is a container, which the walk animations move, holding a layer, which the
		 * up-and-down animations move. The layer holds the body image and its links and rechts
		 * side images, so all of them move together.
		 */
		ContainerView schneckConScroll;
		ContainerView niniConScroll;
		ContainerView karlaConScroll;
		// GANGANIMATION
		// Schnecke
		ImageView szene7_tuer;
		/**
		 * Snail body and its two side images, all placed inside layerschneck.
		 */
		ImageView szene7_schneck;
		ImageView szene7_schneck_links;
		ImageView szene7_schneck_rechts;
		// Karla
		ImageView szene7_karla;
		ImageView szene7_karla_links;
		ImageView szene7_karla_rechts;
		// Nini
		ImageView szene7_nini;
		ImageView szene7_nini_links;
		ImageView szene7_nini_rechts;

		ImageView bg;
		/**
		 * Set by platziereBilder so that later onStart calls reuse the views instead of placing
		 * them again.
		 */
		boolean placed = false;

		/**
		 * Packs the size and the three switches into the fragment arguments, and onCreate reads
		 * them back. Keys must match those read there.
		 */
		public static final Scene7 newInstance(int w, int h, boolean autoPlay,
				boolean soundOn, boolean sprecherOn) {
			Scene7 f = new Scene7();
			Bundle args = new Bundle(1);
			args.putInt("width", w);
			args.putInt("height", h);
			args.putBoolean("autoPlay", autoPlay);
			args.putBoolean("soundOn", soundOn);
			args.putBoolean("sprecherOn", sprecherOn);
			f.setArguments(args);
			return f;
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
		 * Receives page-turn messages whose "direction" is LEFT2RIGHT or RIGHT2LEFT. It must be
		 * set before onCreateView, because the gesture detector is built with the value it holds
		 * at that moment.
		 */
		Handler gHandler;

		public void setGestureHandler(Handler gestureHandler) {
			this.gHandler = gestureHandler;
		}

		/**
		 * Must be set before the first onStart, because platziereBilder sends to it without a null
		 * check.
		 */
		Handler VorhangAufHandler;

		public void setVorhangHandler(Handler vorhangHandler) {
			this.VorhangAufHandler = vorhangHandler;
		}

		/**
		 * Detector for gestures.
		 */
		GestureDetector gestureDetector;
		/**
		 * Listens for touches and searches if they make a gesture.
		 * Only if a establishes one it doesn't forward the touch event.
		 */
		View.OnTouchListener gestureListener;

		ImageManager myImages;
		/**
		 * Set by aniStartHandler. scrollHandler clears it after its 500th step and then interrupts
		 * the thread.
		 */
		volatile ScrollThread scroller;

		/**
		 * Narration player. It is created here but first started in onResume or by one of the
		 * switch handlers.
		 */
		MediaPlayer stimme; // sprecher
		MediaPlayer hintergrund; // hintergrund
		SlidingDrawer textDrawer;
		ImageView textalarm;
		Button textbutton;

		/**
		 * Parameter von den Bildern, um Zoomfaktor zu ermitteln
		 */
		float zoomFaktor;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Bitmaps come from myImages. Its active flag gates the door frame changes, and
			// aniStopHandler recycles its bitmaps.
			myImages = new ImageManager(getActivity());
			Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);

			hgW = hg.getWidth();
			hgH = hg.getHeight();

			// Scales the reference bitmap to fill the screen, then takes half of the overflow as
			// the offsets. Example: a 1000x500 bitmap on an 800x600 screen gives a height of 400,
			// which is below 600. The height is raised to 600 and the width to 1200, so zoomFaktor
			// = 100/1000*1200 = 120, offsetB = (1200-800)/2 = 200 and offsetH = 0.
			float realWidth = w;
			float realHeight = (float) hg.getHeight() / (float) hg.getWidth()
					* realWidth;

			if (realHeight < h) {
				realHeight = h;
				realWidth = (float) hg.getWidth() / (float) hg.getHeight()
						* realHeight;
			}

			// gHandler is captured here, so a handler set later is never seen by the detector.
			gestureDetector = new GestureDetector(new MyGestureDetector(
					gHandler));
			// Gesturen
			gestureListener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A touch is consumed only when the detector reports a gesture. Clearing
					// inscene then stops completion listeners from raising the wind volume again.
					if (gestureDetector.onTouchEvent(event)) {
						inscene = false; // Szene ist in this.inscene nicht
											// mehr aktiv!
						Log.i(toString(), "true");
						return true;
					} else
						return false;
				}
			};

			/**
			 * Um das Bild richtig zu zeichnen, müssen die Bildpunktangaben
			 * dieses Bildes mit diesem Faktor multipliziert werden
			 */
			zoomFaktor = 100f / hg.getWidth() * realWidth;
			Log.d(toString(), "ZOOMFAKTOR: " + zoomFaktor);
			/**
			 * Infos über das Bild: wieviel wird auf jeder Seite weg gezoomt?
			 */
			offsetH = (int) (realHeight - h) / 2;
			// The cast to int comes before the division by 2, so an overflow of 401.5 pixels
			// becomes 401/2 = 200.
			offsetB = (int) (realWidth - w) / 2;

			scene = inflater.inflate(R.layout.scene, container, false);

			// Buttons Bild-durchblätter Containe
			Button left = (Button) scene.findViewById(R.id.pageLeft);
			// Page-left works from the start. Page-right is wired only after the figures appear.
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = gHandler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("direction", "LEFT2RIGHT");
					msg.setData(b);
					gHandler.sendMessage(msg);
					inscene = false; // Szene ist in this.inscene nicht mehr
										// aktiv!
				}
			});

			// initSounds must run before loadSounds registers the ids that playSound uses later.
			mSoundManager = new SoundManager();
			// SoundManager initialisieren
			mSoundManager.initSounds(getActivity().getBaseContext());
			// Sounds dem SoundManager hinzufügen
			this.loadSounds();

			// Creates the part-one narration only when none exists yet. If create returns null,
			// narration stays off until onResume finds a player to replace.
			if (stimme == null) {
				stimme = MediaPlayer.create(getActivity()
						.getBaseContext(), R.raw.szene7a);
				if (stimme != null) {
					stimme.setLooping(false);
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// With autoplay on, the end of the narration turns the page forward.
							// Otherwise it raises the wind volume back to full from the 0.1 used
							// while speaking.
							if (autoPlay) {
								Message msg = gHandler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("direction", "RIGHT2LEFT");
								msg.setData(b);
								gHandler.sendMessage(msg);
							} else {
								if (inscene && hintergrund != null)
									hintergrund.setVolume(1f, 1f);
							}
						}
					});
				}
			}
			if (hintergrund == null) {
				hintergrund = MediaPlayer.create(getActivity()
						.getBaseContext(), R.raw.wind1);
				// Wind loops until it is paused or released.
				if (hintergrund != null)
					hintergrund.setLooping(true);
			}

			textDrawer = (SlidingDrawer) scene
					.findViewById(R.id.textDrawer);
			final Button drawerHandler = (Button) scene
					.findViewById(R.id.handleBtn);

			textDrawer
					.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
						@Override
						public void onDrawerOpened() {
							
							// Sound 2 is played on open and sound 3 on close, both only while
							// soundOn is set.
							if (Scene7.this.soundOn)					
							mSoundManager.playSound(2);
							
							drawerHandler.setText(getResources().getString(
									R.string.slider_close));
							// Blink-Animation beenden
							textalarm = (ImageView) getActivity().findViewById(
									R.id.textalarm);
							// Opening the drawer counts as having seen the text, so the blinking
							// hint is stopped and hidden.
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
							
							if (Scene7.this.soundOn)
							mSoundManager.playSound(3);
							
							drawerHandler.setText(getResources().getString(
									R.string.slider_text));
						}
					});

			// Schrift
			Typeface tf_bc = Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/droidserif.ttf");
			TextView textszene7 = (TextView) scene.findViewById(R.id.text);
			textszene7.setTypeface(tf_bc);

			Typeface tf_dr = Typeface.createFromAsset(getActivity()
					.getAssets(), "fonts/robotoslabbold.ttf");
			textbutton = (Button) scene.findViewById(R.id.handleBtn);
			textbutton.setTypeface(tf_dr);
			textbutton.setTextSize(20f);

			// Part one text. firstSwipeHandler replaces it with textSzene7b.
			String text = getResources().getString(R.string.textSzene7a);

			Spanned marked_upText = Html.fromHtml(text);
			textszene7.setText(marked_upText);

			textalarm = (ImageView) scene.findViewById(R.id.textalarm);
			// Blinking hint shown on every view creation. The start of the animation is posted
			// through AnimStarter rather than run inline.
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
			Log.i(this.toString(), "NATIVE HEAP: "
					+ Debug.getNativeHeapAllocatedSize() + "/"
					+ Debug.getNativeHeapSize());
			// Images are placed only on the first start; later starts reuse the views already
			// built, and let the images and the door's frames change again after onStop.
			if (!placed)
				platziereBilder();
			else {
				myImages.setActive(true);
				tuer_run = true;
			}
			Log.i(this.toString(), "NATIVE HEAP: "
					+ Debug.getNativeHeapAllocatedSize() + "/"
					+ Debug.getNativeHeapSize());
		}

		@Override
		public void onStop() {
			super.onStop();
			Log.i(this.toString(), "onSTOP");
			// Stops door frame changes and volume restores while the fragment is not visible.
			// onStart turns the frames back on.
			myImages.setActive(false);
			inscene = false; // Szene ist in this.inscene nicht mehr aktiv!
			tuer_run = false;
		}

		// Soundmanager
		SoundManager mSoundManager;

		private void loadSounds() {

			// Ids used by playSound: 2 and 3 for the drawer, 4 door, 5 snail, 6 and 7 figure
			// sounds, 8 and 9 alternating taps in part one, 10 taps in part two.
			mSoundManager.addSound(1, R.raw.turnpage);
			mSoundManager.addSound(2, R.raw.draweropen);
			mSoundManager.addSound(3, R.raw.drawerclose);

			mSoundManager.addSound(4, R.raw.door);
			mSoundManager.addSound(5, R.raw.snail);

			mSoundManager.addSound(6, R.raw.niniszene7);
			mSoundManager.addSound(7, R.raw.karlaszene7);

			mSoundManager.addSound(8, R.raw.textszene7a1);
			mSoundManager.addSound(9, R.raw.textszene7a2);

			mSoundManager.addSound(10, R.raw.textszene7b1);

		}

		/**
		 * Defaults only. onCreate overwrites all three from the arguments.
		 */
		boolean autoPlay = false;
		boolean soundOn = true;
		boolean sprecherOn = true;

		@Override
		public void onResume() {
			super.onResume();
			inscene = true; // onPause and onStop cleared it: the scene is active again

			// STIMMEN RESUMEN: each player starts only while its switch is on
			if (hintergrund != null) {
				// onPause releases both players but keeps the references. A non-null field here
				// therefore means a released player that must be recreated. If create returns
				// null, the field stays null and later resumes skip that player.
				hintergrund.release();
				hintergrund = MediaPlayer.create(getActivity()
						.getBaseContext(), R.raw.wind1);
				if (hintergrund != null)
					hintergrund.setLooping(true);
				if (hintergrund != null && soundOn)
					hintergrund.start();
			}

			if (stimme != null) {
				stimme.release();
				stimme = MediaPlayer.create(getActivity()
						.getBaseContext(), teil == 2 ? R.raw.szene7b : R.raw.szene7a);
				if (stimme != null)
					stimme.setLooping(false);

				if (stimme != null && sprecherOn)
					stimme.start();
				// Wind is turned down to 0.1 only while narration will play, and completion turns
				// it back up.
				if (inscene && hintergrund != null && sprecherOn)
					hintergrund.setVolume(0.1f, 0.1f);

				if (stimme != null)
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (inscene && hintergrund != null)
								hintergrund.setVolume(1f, 1f);
						}
					});

				// This listener is set last and replaces the one above. At completion it turns the
				// page when autoPlay is on, or else restores the wind volume.
				if (stimme != null)
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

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
								if (inscene && hintergrund != null)
									hintergrund.setVolume(1f, 1f);
							}

						}
					});
			}

		}

		@Override
		public void onPause() {
			super.onPause();
			// Releases the players without nulling the fields, which is why onResume recreates
			// them.
			if (hintergrund != null)
				hintergrund.release();
			if (stimme != null)
				stimme.release();
			inscene = false; // Szene ist in this.inscene nicht mehr aktiv!
			Log.d(this.toString(), "CLEAN UP SOUND");
			// Also stops any effect sounds still playing from the SoundManager.
			mSoundManager.stopAllSounds();
		}

		/**
		 * Setzt den Hintergrund, öffnet den Vorhang und startet nach kurzer
		 * Zeit die Scroll-Animation.
		 */
		private void platziereBilder() {
			// Marked first so later starts take the reuse branch in onStart.
			placed = true;

			// Pfad
			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			
			/**
			 * Setzt den richtigen viewpoint
			 */
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene7));
			// Rauf scrollen
			bg.scrollBy(0, -550);
			
			// Asks the host to open the curtain while the shifted first background is showing.
			VorhangAufHandler.sendEmptyMessage(0);			
			// Nach gewisser Zeit Schneecken-ander starten!
			Timer aniTimer = new Timer();
			// The timer runs its task on its own thread, so it only sends to aniStartHandler and
			// leaves all view work to that handler. It cancels itself after the single run.
			aniTimer.schedule(new TimerTask() {
				public void run() {
					aniStartHandler.sendEmptyMessage(0);
					aniTimer.cancel();
				}
			}, 800);
		}

		/**
		 * Setzt den zweiten Hintergrund und platziert Schnecke, Tür, Karla und Nini.
		 */
		final void platziereBilder2() {

			// Hintergrund Image anpassen
			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			// Swaps to the second background. Everything below is placed on top of it.
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene72));

			// //CONTAINER
			// Container fuer Schnecke
			schneckConScroll = new ContainerView(getActivity());
			// Container placed on the bg layout with the screen offsets. The layer and images
			// inside it use zero offsets and are positioned relative to it.
			PictureTools.placeImage(schneckConScroll,
					myImages.getBitmap(R.drawable.szene7_schneck), 0.600f,
					0.390f, offsetB, offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
			// Layer für Schnecke
			layerschneck = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerschneck,
					myImages.getBitmap(R.drawable.szene7_schneck), 0, 0, 0, 0,
					hgW, hgH, false, schneckConScroll, zoomFaktor);
			Bitmap schneck = myImages.getBitmap(R.drawable.szene7_schneck);
			//Schnecke
			szene7_schneck = new ImageView(getActivity());
			PictureTools.placeImage(szene7_schneck,
					myImages.getBitmap(R.drawable.szene7_schneck), 0, 0, 0, 0,
					schneck.getWidth(), schneck.getHeight(), true, layerschneck,
					zoomFaktor);
			// sCHNECKE links
			szene7_schneck_links = new ImageView(getActivity());
			PictureTools.placeImage(szene7_schneck_links,
					myImages.getBitmap(R.drawable.szene7_schneck_links),
					0.176f, 0.116000004f, 0, 0, schneck.getWidth(),
					schneck.getHeight(), true, layerschneck, zoomFaktor);
			// Schnecke rechts
			szene7_schneck_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene7_schneck_rechts,
					myImages.getBitmap(R.drawable.szene7_schneck_rechts),
					0.445f, 0.1342f, 0, 0, schneck.getWidth(), schneck.getHeight(),
					true, layerschneck, zoomFaktor);

			// Tür: //NICHT IN LAYER! //
			szene7_tuer = new ImageView(getActivity());
			// The door is placed directly on the bg layout, outside any layer, so the walk and
			// up-and-down animations never move it.
			PictureTools.placeImage(szene7_tuer,
					myImages.getBitmap(R.drawable.szene7_tuer_1), 0.41099998f,
					-0.02f, offsetB, offsetH, hgW, hgH, true,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);


			// Container fuer Karla
			karlaConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(karlaConScroll,
					myImages.getBitmap(R.drawable.szene7_karla), 0.47110f,
					0.71419996f, offsetB, offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
			// Layer fuer Karla
			layerkarla = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerkarla,
					myImages.getBitmap(R.drawable.szene7_karla), 0, 0, 0, 0,
					hgW, hgH, false, karlaConScroll, zoomFaktor);
			//Karla
			Bitmap karla = myImages.getBitmap(R.drawable.szene7_karla);
			szene7_karla = new ImageView(getActivity());
			PictureTools.placeImage(szene7_karla,
					myImages.getBitmap(R.drawable.szene7_karla), 0, 0, 0, 0,
					karla.getWidth(), karla.getHeight(), true, layerkarla,
					zoomFaktor);
			//Karla rechts und links
			szene7_karla.setVisibility(ImageView.INVISIBLE);
			szene7_karla_links = new ImageView(getActivity());
			PictureTools.placeImage(szene7_karla_links,
					myImages.getBitmap(R.drawable.szene7_karla_links),
					0.16350001f, 0.18643999f, 0, 0, karla.getWidth(),
					karla.getHeight(), true, layerkarla, zoomFaktor);
			szene7_karla_links.setVisibility(ImageView.INVISIBLE);
			szene7_karla_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene7_karla_rechts,
					myImages.getBitmap(R.drawable.szene7_karla_rechts),
					0.42139998f, 0.0960f, 0, 0, karla.getWidth(),
					karla.getHeight(), true, layerkarla, zoomFaktor);
			szene7_karla_rechts.setVisibility(ImageView.INVISIBLE);

			// CONTAINER Nini				
			niniConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(niniConScroll,
					myImages.getBitmap(R.drawable.szene7_nini), 0.38669997f,
					0.58959997f, offsetB, offsetH, hgW, hgH, false,
					(RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
			// Layer
			layernini = new RelativeLayout(getActivity());
			PictureTools.placeImage(layernini,
					myImages.getBitmap(R.drawable.szene7_nini), 0, 0, 0, 0,
					hgW, hgH, false, niniConScroll, zoomFaktor);
			//Nini
			Bitmap nini = myImages.getBitmap(R.drawable.szene7_nini);
			szene7_nini = new ImageView(getActivity());
			PictureTools.placeImage(szene7_nini,
					myImages.getBitmap(R.drawable.szene7_nini), 0, 0, 0,
					0, nini.getWidth(), nini.getHeight(), true,
					layernini, zoomFaktor);
			//Niniarme rechts und links
			szene7_nini.setVisibility(ImageView.VISIBLE);
			szene7_nini_links = new ImageView(getActivity());
			PictureTools.placeImage(szene7_nini_links,
					myImages.getBitmap(R.drawable.szene7_nini_links),
					0.27969998f, 0.1892f, 0, 0, nini.getWidth(),
					nini.getHeight(), true, layernini, zoomFaktor);
			szene7_nini_links.setVisibility(ImageView.VISIBLE);
			szene7_nini_rechts = new ImageView(getActivity());
			PictureTools.placeImage(szene7_nini_rechts,
					myImages.getBitmap(R.drawable.szene7_nini_rechts),
					0.27969998f, 0.1158f, 0, 0, nini.getWidth(),
					nini.getHeight(), true, layernini, zoomFaktor);
			szene7_nini_rechts.setVisibility(ImageView.VISIBLE);

		}

		/**
		 * Tap lockout shared by the part-one and part-two background click listeners. A tap clears
		 * it and a TimerTask sets it again 3000 ms later.
		 */
		boolean timer = true;
		boolean drueck = true;

		/**
		 * Counts scroll steps. The scene swap runs when the count equals 500.
		 */
		int scrolled = 0;

		// Bekommt scroll trigger..
		final Handler scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message moves the background 2 px down. 500 steps move it 1000 px in total,
				// and then scrollTo(0,0) snaps it back.
				bg.scrollBy(0, 2);
				scrolled++;
				if (scrolled == 500)
				{
					// The scroller check keeps the swap from running twice. The field is copied,
					// nulled and only then interrupted.
					if (scroller != null) {
						bg.scrollTo(0, 0);
						Thread mori = scroller;
						scroller = null;

						mori.interrupt();

						// Hintergrund tauschen und Figuren platzieren
						if (inscene) {

							// Figures are placed only if the user has not left the scene, for
							// example by a swipe or page-left during the scroll.
							platziereBilder2();

							// /Animationen schneckengance-------------------------
							Animation karlagangAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7karlagang);
							// setFillAfter keeps each animated view at its end state when the
							// animation finishes.
							karlagangAni.setFillAfter(true);
							Animation ninigangAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7ninigang);
							ninigangAni.setFillAfter(true);

							// welche bilder sind gesetzt
							// Nini
							szene7_nini
									.setVisibility(ImageView.VISIBLE);
							szene7_nini_rechts
									.setVisibility(ImageView.VISIBLE);
							szene7_nini_links
									.setVisibility(ImageView.VISIBLE);
							niniConScroll.startAnimation(ninigangAni);
							//Nini soundtrigger
							if(Scene7.this.soundOn)
							mSoundManager.playSound(6);
							//Karla soundtrigger
							if(Scene7.this.soundOn)
							mSoundManager.playSound(7);
							
							szene7_karla
									.setVisibility(ImageView.VISIBLE);
							szene7_karla_rechts
									.setVisibility(ImageView.VISIBLE);
							szene7_karla_links
									.setVisibility(ImageView.VISIBLE);
							karlaConScroll.startAnimation(karlagangAni);

							Animation niniraufrunterAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7raufrunter);
							// The same up-and-down animation resource is loaded twice so that each
							// layer gets its own instance.
							niniraufrunterAni.setFillAfter(true);
							layernini.startAnimation(niniraufrunterAni);
							Animation karlaraufrunterAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7raufrunter);
							karlaraufrunterAni.setFillAfter(true);
							layerkarla.startAnimation(karlaraufrunterAni);
							Animation ninilinksAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7ninilinks);
							ninilinksAni.setFillAfter(true);
							szene7_nini_links.startAnimation(ninilinksAni);
							Animation ninirechtsAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7ninirechts);
							ninirechtsAni.setFillAfter(true);
							szene7_nini_rechts.startAnimation(ninirechtsAni);
							Animation karlalinksAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7karlalinks);
							karlalinksAni.setFillAfter(true);
							szene7_karla_links.startAnimation(karlalinksAni);
							Animation karlabrechtsAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7karlarechts);
							karlabrechtsAni.setFillAfter(true);
							szene7_karla_rechts.startAnimation(karlabrechtsAni);
							final Animation schneckgangAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7schneckgang);
							schneckgangAni.setFillAfter(true);

							final Animation schneckgrossAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7schneckgross);
							schneckgrossAni.setFillAfter(true);

							ninigangAni
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation arg0) {
										}

										@Override
										public void onAnimationRepeat(
												Animation anim) {
										}

										@Override
										public void onAnimationEnd(
												Animation anim) {
											// When the walk ends, the up-and-down motion of Nini's
											// layer is stopped. Karla's walk does the same to her
											// layer below.
											layernini
													.clearAnimation();
											//erlaube das hüpfen
											jumpcount = true;											
										}

									});
							karlagangAni
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation arg0) {
										}

										@Override
										public void onAnimationRepeat(
												Animation anim) {
										}

										@Override
										public void onAnimationEnd(
												Animation anim) {
											layerkarla
													.clearAnimation();
										}
									});

							Button right = (Button) scene
									.findViewById(R.id.pageRight);
							// Page-right and swipes are wired only after the figures are placed.
							bg.setOnTouchListener(gestureListener);
							// Page-right sends RIGHT2LEFT without clearing inscene, unlike
							// page-left.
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

							// ___Schnecke___//
							final Animation schnecklinksAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7schnecklinks);
							schnecklinksAni.setFillAfter(true);
							final Animation schneckrechtsAni = AnimationUtils
									.loadAnimation(getActivity()
											.getBaseContext(),
											R.anim.szene7schneckrechts);
							schneckrechtsAni.setFillAfter(true);

							// _________Türöffnen___________//
							szene7_tuer
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// tuer allows the door sequence only once.
											// firstSwipeHandler clears the same flag, so the frame
											// animation runs at most once whichever path comes
											// first.
											if (tuer) {
												tuer = false;
												if(Scene7.this.soundOn)
												mSoundManager.playSound(4);
												
												bildnameTuer = "szene7_tuer_";
												TuerAni = new DrawableAnimatorTuer();
												// Steps the door frames szene7_tuer_1 to 4 in the
												// background while the snail animations run.
												TuerAni.execute(new String[] { "" });
												//Tiersound
												
												if(Scene7.this.soundOn)
												mSoundManager.playSound(5);
												//Vibration
												Vibrator v1 = (Vibrator) getActivity()
														.getSystemService(
																Context.VIBRATOR_SERVICE);
												// Vibration is also gated on soundOn.
												if(Scene7.this.soundOn)
												v1.vibrate(500);
												
												
												layerschneck
														.startAnimation(schneckgrossAni);
												schneckConScroll
														.startAnimation(schneckgangAni);
												szene7_schneck_links
														.startAnimation(schnecklinksAni);
												szene7_schneck_rechts
														.startAnimation(schneckrechtsAni);

												// Zur nächsten Szene wechseln
												Message msg = gHandler.obtainMessage();
												Bundle b = new Bundle();
												b.putString("direction","RIGHT2LEFT");
												msg.setData(b);
												gHandler.sendMessage(msg);

											}
										}
									});
						}
					}
				}
			}
		};

		/**
		 * Handler von dem Erklaerungstext
		 */
		public final Handler sprecherHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Expects a "switch" value in the message data. Any value other than "ON" counts
				// as off.
				Bundle b = msg.getData();
				Log.i(this.toString(),"MESSAGE: " + b.getString("switch"));
				if (b.getSerializable("switch").equals("ON")) {
					sprecherOn = true;

					// Starts narration from where it was paused, or from the beginning if it has
					// finished.
					stimme.start();
					if (inscene && hintergrund != null && sprecherOn)
						hintergrund.setVolume(0.1f, 0.1f);

					// Without autoplay, the listener is replaced with one that only restores the
					// wind volume, so the end of the narration no longer turns the page.
					if (stimme != null && !autoPlay)
						stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								if (inscene && hintergrund != null)
									hintergrund.setVolume(1f, 1f);
							}
						});

				} else {
					sprecherOn = false;

					// Turning it off pauses the narration only if it is playing.
					if (stimme.isPlaying())
						stimme.pause();

				}
			}
		};
		
		/**
		 * Handler von der Sound-Taste
		 */
		public final Handler tonHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(this.toString(),"MESSAGE: " + b.getString("switch"));
				// On, wind resumes and later effect sounds are allowed. Off, playing effects are
				// stopped and the wind is paused.
				if (b.getSerializable("switch").equals("ON")) {
					if (hintergrund != null) {
						hintergrund.start();
					}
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
		 * Handler von der Autoplay-Taste
		 */
		public final Handler autoPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				Log.i(this.toString(),"MESSAGE: " + b.getString("switch"));
				// Turning autoplay on also turns narration on and installs a listener that
				// advances the page and restores the volume. Narration is started only if it is
				// not already playing.
				if (b.getSerializable("switch").equals("ON")) {													
					autoPlay = true;
					sprecherOn = true;
					stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {						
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
							}
							if (inscene && hintergrund != null)
								hintergrund.setVolume(1f, 1f);
						}
					});
					
					if (!stimme.isPlaying())
						stimme.start();
					if (inscene && hintergrund != null && sprecherOn)
						hintergrund.setVolume(0.1f, 0.1f);
										
				} else 
					autoPlay = false;
			}
		};

		/**
		 * Auto Starter für Ani
		 */
		final Handler aniStartHandler = new Handler() {
			// Starts the downward scroll and makes background taps play sounds 8 and 9 in turn.
			public void handleMessage(Message msg) {

				final Timer drueckTimer = new Timer();
				// das Runterscrollen
				scroller = new ScrollThread(scrollHandler);
				scroller.start();

				bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Example: a tap at 0 ms plays a sound, taps before 3000 ms are ignored,
						// and the next tap after that plays the other sound.
						if (timer) {
							timer = false;
							// Abwechselnd einen der beiden Klick-Sounds spielen
							if (klickcount) {
								klickcount = false;
								if(Scene7.this.soundOn)
								mSoundManager.playSound(8);
								
							} else if (!klickcount) {
								klickcount = true;								
								if(Scene7.this.soundOn)
								mSoundManager.playSound(9);
								
							}

							// Nach 3 Sekunden wieder freigeben
							drueckTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									timer = true;
								}
							}, 3000);
						}

					}
				});
			}
		};

		/**
		 * Cleared by onPause, onStop, page-left and any recognised gesture, and set again in
		 * onResume. It gates the volume restores and the placing of the figures.
		 */
		boolean inscene = true; //Wird abgefragt ob die windtonsonig noch leiser werden muss
		/**
		 * Stoppt alle Animationen und Interaktionen damit nicht unnötige CPU Leistung verbraten wird
		 */
		final Handler aniStopHandler = new Handler() {
			// Called by the host when the scene is left. It stops frame changes, clears
			// animations, recycles the image bitmaps and stops effect sounds.
			public void handleMessage(Message msg) {
				myImages.setActive(false);
				tuer_run = false;
				bg.clearAnimation();

				textalarm.clearAnimation();
				textalarm.clearAnimation();
				textbutton.clearAnimation();
				
				myImages.recycleBitmaps();

				mSoundManager.stopAllSounds();

			}
		};

		/**
		 * Lets the host reach the stop and first-swipe handlers, which are not public fields.
		 */
		public Handler getAniStopHandler() {
			return aniStopHandler;
		}

		public Handler getFirstSwipeHandler() {
			return firstSwipeHandler;
		}

		/**
		 * Switches the scene to part two: blinking hint again, drawer closed, narration and text
		 * swapped to the b versions, and the door opened if that has not happened yet.
		 */
		final Handler firstSwipeHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.i(this.toString(), "FIRST SWIPE");
				// onResume reads teil to pick the part-two narration after a pause.
				teil = 2;

				textalarm = (ImageView) scene.findViewById(R.id.textalarm);
				textalarm.setBackgroundResource(R.anim.buttonbg);
				AnimationDrawable buttonBg = (AnimationDrawable) textalarm
						.getBackground();
				textalarm.post(new AnimStarter(buttonBg));
				textalarm.setVisibility(View.VISIBLE);

				if (textDrawer.isOpened())
					textDrawer.close();

				// Sprecher auf den zweiten Text umstellen
				if (stimme != null) {
					// ZUm ersten mal muss er noch gestoppt werden, um ungewünschte fehler zu vermeiden
					if (stimme.isPlaying())
						stimme.stop();			
					// The old player is stopped if playing, then released and replaced with the
					// part-two recording.
					stimme.release();
					stimme = MediaPlayer.create(getActivity()
							.getBaseContext(), R.raw.szene7b);
					stimme
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									Log.i(this.toString(), "Erster Text aus JETZT");
									Log.i(this.toString(), "AutoPlay " + autoPlay);
									if (autoPlay) {
										Message msg = gHandler.obtainMessage();
										Bundle b = new Bundle();
										b
												.putString("direction",
														"RIGHT2LEFT");
										msg.setData(b);
										gHandler.sendMessage(msg);
									} else {
										if (inscene && hintergrund != null)
											hintergrund.setVolume(1f, 1f);
									}
								}
							});
					// Narration starts only while the narrator switch is on, and the wind is
					// turned down to match.
					if (sprecherOn)
						stimme.start();
					if (inscene && hintergrund != null && sprecherOn)
						hintergrund.setVolume(0.1f, 0.1f);

				}
				
				if (tuer) {
					tuer = false;
					
					bildnameTuer = "szene7_tuer_";
					TuerAni = new DrawableAnimatorTuer();
					TuerAni.execute(new String[] { "" });
				}

				// _________________________TEXT anpassen__________________________//
				TextView textszene7 = (TextView) getActivity().findViewById(
						R.id.text);
				String text = getResources().getString(R.string.textSzene7b);
				Spanned marked_upText = Html.fromHtml(text);
				textszene7.setText(marked_upText);

				final Timer drueckTimer = new Timer();

				// Replaces the part-one tap listener. The timer flag is shared, so a lockout
				// started in part one still blocks taps here until it expires.
				bg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (timer) {
							timer = false;
							
							//Sound {Feedback}
							if(Scene7.this.soundOn)
							mSoundManager.playSound(10);

							// Nach 3 Sekunden wieder freigeben
							drueckTimer.schedule(new TimerTask() {

								@Override
								public void run() {
									timer = true;
								}
							}, 3000);
						}
					}
				});
			}
		};

		/**
		 * Chooses which of sounds 8 and 9 the next part-one tap plays. It flips on every accepted
		 * tap.
		 */
		boolean klickcount = true;

		/**
		 * 0 until the first swipe, then 2.
		 */
		int teil = 0;

		/**
		 * jumpcount erlaubt nur ein huepfen.. und muss wieder von der ani
		 * gesetzt werden
		 */
		boolean jumpcount = false;

		// ANIMATION
		DrawableAnimatorTuer TuerAni;
		
		/**
		 * Name prefix of the door frames. The frame number is appended to it.
		 */
		String bildnameTuer;
		/**
		 * Volatile because the background task reads it while the main thread clears and sets it.
		 */
		volatile boolean tuer_run = true;
		/**
		 * True until the door sequence has run once, either by tapping the door or on the first
		 * swipe.
		 */
		boolean tuer = true;
		/**
		 * Next frame number, 1 to 4, advanced by the background task and read by
		 * pictureChangeHandlerTuer.
		 */
		int currentPicTuer = 1;

		/**
		 * Runs on the handler's thread so the ImageView is changed there and not from the
		 * background task. It does nothing while myImages is inactive and ignores frame numbers
		 * above 4.
		 */
		public final Handler pictureChangeHandlerTuer = new Handler() {
			public void handleMessage(Message msg) {
				if (myImages.isActive()) {
					if (currentPicTuer <= 4) {
						int id = getResources().getIdentifier(
								bildnameTuer + currentPicTuer, "drawable",
								PACKAGE);
						szene7_tuer.setImageBitmap(myImages.getBitmap(id));
					}
				}
			}
		};

		/**
		 * AsyncTask that only paces the door frames. It touches no view itself.
		 */
		class DrawableAnimatorTuer extends AsyncTask<String, Void, Void> {

			protected Void doInBackground(String... params) {
				/**
				 * Die Zeit, die verstreichen soll, bis er ein neues Bild laden
				 * soll
				 */
				long ms_to_new = 450L;

				long start_time = System.currentTimeMillis();
				long elapsed_time = 0;

				// Each run starts again from frame 1.
				currentPicTuer = 1;
				Log.d(this.toString(),
						"DrawableAnimator Tuer startet mi current pic"
								+ currentPicTuer);

				// Steps the door frames every 450 ms by spinning on the clock. Frames 1 to 4 are
				// posted at about 450, 900, 1350 and 1800 ms. Then currentPicTuer is 5 and the task
				// ends, or earlier when aniStopHandler or onStop clears tuer_run.
				while (tuer_run && currentPicTuer <= 4) {
					start_time = System.currentTimeMillis();
					// Zeit nehmen
					while (elapsed_time < ms_to_new) {
						elapsed_time = System.currentTimeMillis() - start_time;
					}
					// The elapsed time is reset so the next frame waits the full 450 ms again.
					elapsed_time = 0;

					// Bild ändert sich
					pictureChangeHandlerTuer.sendEmptyMessage(0);

					// The count stops at 5, which ends the outer loop.
					if (currentPicTuer <= 4)
						currentPicTuer++;

				}

				return null;
			}

		}
	}

}
