/*
 * Runs one animated storybook scene as a support-library Fragment that plays a looping background
 * track, a narration clip and several view animations, and hands page turns to a handler supplied
 * by the host. The host passes screen size and sound flags through newInstance and must set the
 * gesture and curtain handlers before the view is created and started. onCreateView computes the
 * scale and offsets and sets up sound, buttons and the text drawer. The first onStart places the
 * images, opens the curtain and, 800 ms later, starts the animations and two background frame
 * loops. The narration's completion callback, a tree tap, or the host's handlers make Nini fly off
 * and turn the page, with the shared flags drueck, autoPlay, sprecherOn, soundOn and inscene
 * deciding what each path does.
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
 * Acts only as the enclosing type: a class nested in an interface is implicitly static, so Scene6
 * can be created without an outer instance, which the framework needs when it re-creates
 * fragments.
 */
public interface Scene6Interface {

	//-------------------------------------------------------------------------------------------
	// 					Szene - Fragment
	//-------------------------------------------------------------------------------------------

	public class Scene6 extends Fragment{

		/**
		 * Package name passed to getIdentifier so that frame names such as "szene2_nini" plus a
		 * number resolve to drawable resource ids.
		 */
		static final String PACKAGE = "com.belrifen.kb.nini";
		/**
		 * Root view inflated in onCreateView; every later findViewById on the scene goes through
		 * it, so nothing here works before onCreateView has run.
		 */
		View scene;

		/**
		 * szene2_nini1 is the sitting Nini whose frames change, szene1_nini2 is the flying Nini
		 * shown only during the flight, and szene2_nini3 is the Nini shown at her new spot once
		 * the flight ends.
		 */
		ImageView bg, szene2_baum, szene2_turm, szene2_schnecke,szene2_wurm,
				szene2_nini1,szene1_nini2,szene2_wurmfuhler1,szene2_wurmfuhler2,szene2_schnecke2, szene2_nini3;
		/**
		 * Each moving figure is nested as container, layer, image: the ContainerView is what the
		 * movement animation moves, while the ImageView inside its layer gets its bitmap swapped
		 * by the frame handlers.
		 */
		RelativeLayout layerschnecke, layerschnecke2, layerwurm, layernini2;
		ContainerView schneckeConScroll, schnecke2ConScroll, wurmConScroll, nini2ConScroll;
		/**
		 * Base names of the frame resources, set in aniStartHandler just before the frame loops
		 * start; the loop index is appended to them.
		 */
		String bildnameNini1, bildnameSchnecke;
		DrawableAnimatorNini1 Nini1Ani;
		DrawableAnimatorSchnecke SchneckeAni;

		// Dimensionen
		int h, w, offsetH, offsetB;
		/**
		 * hgW and hgH hold the pixel size of bgszene1 and are passed to every placeImage call;
		 * zoomFaktor is set once in onCreateView.
		 */
		float hgW, hgH, zoomFaktor;
		
		/**
		 * Both handlers come from the host: gHandler receives every page-turn message and
		 * VorhangAufHandler gets one empty message when the images are placed.
		 */
		Handler gHandler, VorhangAufHandler;
		GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
		
		// RANDOM
		Random rand = new Random ();
		
		// DATEN (volatile: the frame loops read nini1_run and schnecke_run on their own threads)
		volatile boolean 	drueck = true,
				autoPlay = false, soundOn = true,  sprecherOn = true, inscene = true, placed = false, 
				schneckecount = false,nini1count = false, direction = false,
				nini1_run = true, schnecke_run = true, nini2count = false, nini2_run = true;
		int blasencount = 0,gone = 2, teil = 0;
		/**
		 * Sound ids 1 to 5 are registered in loadSounds; playSound is only called with those ids.
		 */
		SoundManager mSoundManager;
		/**
		 * hintergrund loops the background track and stimme plays the narration once; onPause
		 * releases both and onResume creates fresh players.
		 */
		MediaPlayer hintergrund, stimme;
		ImageManager myImages;
		SlidingDrawer textDrawer;
		Button textbutton, left, right;
		ImageView textalarm;
	
		/**
		 * Erzeuge Szene6 und übergibt notwendige Parameter.
		 * @param w				Breite des Displays
		 * @param h				Höhe des Displays
		 * @param autoPlay		true für autoPlay
		 * @param soundOn		true wenn sound an
		 * @param sprecherOn	true wenn sprecher an
		 * @return				Fragment
		 */
		public static final Scene6 newInstance(
				int w, int h, boolean autoPlay, boolean soundOn, boolean sprecherOn) {
			// The Bundle capacity of 1 is only an initial size and the Bundle grows to hold all
			// five values; onCreate reads them back under the same keys.
			Scene6 f = new Scene6();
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
		public void onCreate ( Bundle savedInstanceState ) {
			
			// The arguments exist only when the fragment was built through newInstance, so
			// creating it any other way makes the reads below fail.
			super.onCreate ( savedInstanceState );
			
			// Initialisiere Daten
			w = getArguments ().getInt ( "width" );
			h = getArguments ().getInt ( "height" );	 
			autoPlay = getArguments ().getBoolean ( "autoPlay" );
			soundOn = getArguments ().getBoolean ( "soundOn" );
			sprecherOn = getArguments ().getBoolean ( "sprecherOn" );
		}
		
		/**
		 * Initialisiere GestureHandler für Ereignisse
		 * @param gestureHandler	GestureHandler
		 */
		public void setGestureHandler ( Handler gestureHandler ) {
			// Must be called before onCreateView, because the gesture detector, the page buttons
			// and every autoPlay path send their messages to this handler.
			this.gHandler = gestureHandler;
		}

		/**
		 * VorhangHandler um Vorhang ein zu schalten 
		 * @param vorhangHandler	Handler
		 */
		public void setVorhangHandler ( Handler vorhangHandler ) {
			// Must be set before the first onStart, since platziereBilder sends the curtain
			// message to it without a null check.
			this.VorhangAufHandler = vorhangHandler;
		}

		/**
		 * Liefere aniStopHandler, welcher die Animation und Sounds abstellt
		 * @return			Handler
		 */
		public Handler getAniStopHandler () {
			// The host sends to this handler when the scene is left, to stop animations and free
			// bitmaps and sounds.
			return aniStopHandler;
		}

		/**
		 * Liefere firstSwipeHandler, welcher Buttonanimation erzeugt
		 * @return			Handler
		 */
		public Handler getFirstSwipeHandler () {
			// The host sends to this handler to restart the text hint and the narration from the
			// beginning.
			return firstSwipeHandler;
		}

		/**
		 * Erzeuge onCreateView, welcher die Instanziierung des Fragments übernimmt.
		 */
		@Override
		public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle data ) {
			
			// Generiere ImageManager, welcher als Memory Sparer dient
			myImages		= new ImageManager( getActivity() );

			// Übernehme Höhe und Breite des Hintergrundes für Berechnungen
			Bitmap hg 	= myImages.getBitmap( R.drawable.bgszene1 );
			// Only the size of this bitmap is used here, as the reference frame for all later
			// scaling and placement.
			hgW 		= hg.getWidth();
			hgH 		= hg.getHeight();
			
			float realWidth		= ( float ) w;
			// Scales the background to cover the screen: first to full width, then to full height
			// if that leaves a gap. Example: a 1000x750 background on an 800x700 screen gives
			// height 600 < 700, so height becomes 700, width 933.3, and zoomFaktor becomes
			// 100/1000*933.3 = 93.3.
			float realHeight	= ( ( float ) hg.getHeight () / hg.getWidth () ) * realWidth;
			
			if ( realHeight < h ) {
				
				realHeight	= ( float ) h;
				realWidth 	= ( ( float ) hg.getWidth () / hg.getHeight () ) * realHeight;
			}
			
			// Erzeuge GestureDetector, welcher Breaker und Page Turner steuert			
			gestureDetector = new GestureDetector (new MyGestureDetector (gHandler));
			// When the detector consumes a gesture the scene is treated as left: inscene becomes
			// false, so later completion callbacks no longer raise the background volume.
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (gestureDetector.onTouchEvent ( event ) ) {
						inscene =false;
						Log.i(toString(), "true");
						return true;
					}
					return false;
				}
			};
			
			// Erzeuge ZoomFaktor, um Umrechnung der Koordinaten fuer Drawer und andere Animationen vor zu nehmen
			zoomFaktor = ( 100f / hg.getWidth () ) * realWidth;
			
			Log.d ( toString (), "ZOOMFAKTOR: " + zoomFaktor );
			
			// Erzeuge Versatz
			offsetH  = ( int ) ( realHeight - h ) / 2;
			// The overflow beyond the screen is split evenly; the int cast applies to the
			// difference before dividing. For the 933.3x700 example, offsetB = 133/2 = 66 and
			// offsetH = 0.
			offsetB	 = ( int ) ( realWidth - w ) / 2;
			
			// attachToRoot is false because the fragment manager attaches the returned view
			// itself.
			scene					= inflater.inflate( R.layout.scene, container, false );

			// Setzte Buttons fuer Page Turning, Weiterschalten oder Damit man die Scene nicht ungewollt
			// verlässt
			left = ( Button ) scene.findViewById( R.id.pageLeft );
			
			// The left button sends a page turn with direction LEFT2RIGHT; what the direction
			// means is decided by gHandler.
			left.setOnClickListener( new View.OnClickListener() {
				public void onClick( View v ) {
					
					// Generiere Nachricht Linkes nach Recht
					Message msg = gHandler.obtainMessage ();
					Bundle b = new Bundle ();
					
					// Setzte aktuelle Bewegungsrichtung
					b.putString ( "direction", "LEFT2RIGHT" );
					msg.setData ( b );
					
					gHandler.sendMessage ( msg );
				}
			} );

			right = ( Button ) scene.findViewById( R.id.pageRight );
			
			// This listener is replaced in platziereBilder, so the right button only works until
			// the images are placed.
			right.setOnClickListener( new View.OnClickListener() {
				public void onClick( View v ) {
					
					// Generiere Nachricht Rechtes nach Links
					Message msg = gHandler.obtainMessage ();
					Bundle b = new Bundle ();
					
					// Setzte aktuelle Bewegungsrichtung
					b.putString ( "direction", "RIGHT2LEFT" );
					msg.setData ( b );
					
					gHandler.sendMessage ( msg );
				}
			} );

			// SOUND 
			mSoundManager = new SoundManager();
			// initSounds must run before loadSounds registers the clips.
			mSoundManager.initSounds ( getActivity ().getBaseContext () );
			loadSounds();
			
			// Verfahre nur dann, wenn das MediaPlayer Object noch nicht initialisiert wurde
			if ( stimme == null ) {
				
				// Creates the narration player only if none exists yet; create returns null when
				// the clip cannot be prepared, hence the following check.
				stimme = MediaPlayer.create( getActivity().getBaseContext(), R.raw.szene6a );
				// Verfahre nur dann, wenn das MediaObject auch generiert werden konnte
	            if ( stimme != null ) {
	            	
	                stimme.setLooping( false );
	                
	                stimme.setOnCompletionListener(
                    		
                        new MediaPlayer.OnCompletionListener() {  
                            
	                    	// Wenn die Audiospur des MediaPlayers abgelaufen ist, 
	                    	// verfahre wenn AutoPlay eingeschaltet ist.
                            public void onCompletion( MediaPlayer mp ) {  
                            	// At the end of the narration with autoPlay on, the first time
                            	// (drueck still true) Nini flies off before the page turns; if she
                            	// has already flown the page turns at once.
                            	if ( autoPlay ) {
    								if(drueck == true){
    									// One timer per completion, used once to delay the page
    									// turn after the flight.
    									final Timer drueckTimer = new Timer();
    									
    									final Animation ninirauf = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
    											R.anim.szene6ninirauf );
    									ninirauf.setFillAfter(true);
    									final Animation niniraufrunter = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
    								    			R.anim.nini_szene2raufrunter );
    									niniraufrunter.setFillAfter(true);
    									final Animation baumbounce = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
    												R.anim.nini_szene1bounce );
    									baumbounce.setFillAfter(true);
    									
    									
    									// The camera animation moves the whole background layout,
    									// all placed figures with it, and fillAfter keeps its end
    									// position.
    									RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
    									Animation camera1Ani;
    									camera1Ani = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene6camera);
    									camera1Ani.setFillAfter(true);
    									gesamtBild.startAnimation(camera1Ani);
    									
    									// Clearing drueck makes the tree tap and any later
    									// completion skip the flight; clearing nini1_run ends the
    									// sitting Nini's frame loop at its next check.
    									drueck = false;
    									nini1_run = false;

    									
    									// Nini unsichtbar
    									szene2_nini1.setVisibility(4);
    									// Swaps the sitting Nini for the flying one: visibility 4
    									// is INVISIBLE and 0 is VISIBLE.
    									szene1_nini2.setVisibility(0);
    									
    									nini2ConScroll.startAnimation(ninirauf);
    									szene1_nini2.startAnimation(niniraufrunter);
    									szene2_baum.startAnimation(baumbounce);
    									
    									// Setting the listener after startAnimation is enough,
    									// since the animation only begins on a later frame on this
    									// same UI thread.
    									ninirauf.setAnimationListener(new AnimationListener() {
    										public void onAnimationStart(Animation arg0) {
    										}

    										public void onAnimationRepeat(Animation arg0) {
    										}

    										public void onAnimationEnd(Animation arg0) {
    											szene2_nini3.setVisibility(0);
    											szene1_nini2.clearAnimation();
    											szene1_nini2.setVisibility(4);
    											// The page turn follows 3000 ms after the flight
    											// ends; the TimerTask runs on the timer's own
    											// thread, and sendMessage hands the message to
    											// gHandler's thread.
    											drueckTimer.schedule(new TimerTask() {
    												@Override
    												public void run() {
    													// Generiere Nachricht Rechtes nach Links
    													Message msg = gHandler.obtainMessage ();
    													Bundle b = new Bundle ();
    													
    													// Setzte aktuelle Bewegungsrichtung
    													b.putString ( "direction", "RIGHT2LEFT" );
    													msg.setData ( b );
    													
    													gHandler.sendMessage ( msg );
    												}
    											}, 3000);
    										}
    									});
    								}
    								else if(drueck == false){
    									// Generiere Nachricht Rechtes nach Links
    									Message msg = gHandler.obtainMessage ();
    									// Nini has already flown, so the end of the narration
    									// turns the page right away.
    									Bundle b = new Bundle ();
    									
    									// Setzte aktuelle Bewegungsrichtung
    									b.putString ( "direction", "RIGHT2LEFT" );
    									msg.setData ( b );
    									
    									gHandler.sendMessage ( msg );
    								}

    							} else if ( inscene && hintergrund != null ) {
    								// Without autoPlay the narration's end only restores the
    								// background from the ducked 0.1 to full volume, and only
    								// while the scene is still on screen.
    								hintergrund.setVolume(1,1);
    							}
    						}
                        }  
                      );
	            }
			}

			// Erzeuge Audio Quelle
			if ( hintergrund == null ) {
				// The background player is only created and set to loop here; onResume starts a
				// fresh one.
				hintergrund = MediaPlayer.create ( getActivity ().getBaseContext (), R.raw.island );
				if( hintergrund != null ) {
					hintergrund.setLooping( true );
				}
			}
			
			// Generiere Slider Drawable Text			
			textDrawer 			= ( SlidingDrawer ) scene.findViewById ( R.id.textDrawer );
			// Same view as textbutton; final so the drawer listeners can change its label.
			final Button drawerHandler = ( Button ) scene.findViewById ( R.id.handleBtn );
			
			// Setzte Drawer Event Listener
			textDrawer.setOnDrawerOpenListener ( new OnDrawerOpenListener () {

				// Opening the drawer plays sound 2 when sound is on, changes the handle label and
				// stops and hides the blinking text hint.
				public void onDrawerOpened () {
					
					// Ton bei Slider öffnen
					if ( soundOn )
						mSoundManager.playSound ( 2 );

					drawerHandler.setText ( getResources ().getString ( R.string.slider_close ) );
					
					// Finde Element
					textalarm = (ImageView) getActivity().findViewById( R.id.textalarm );
					// Stoppe Animation
					AnimationDrawable alarmani = (AnimationDrawable) textalarm.getBackground();
					alarmani.stop();
					textalarm.setVisibility( 4 );
				}
			} ) ;

			textDrawer.setOnDrawerCloseListener ( new OnDrawerCloseListener () {
				
				// Closing plays sound 3 and restores the handle label; the hint stays hidden until
				// firstSwipeHandler shows it again.
				public void onDrawerClosed () {
					
					// Ton bei Slider schliessen
					if ( soundOn )
						mSoundManager.playSound ( 3 );
					drawerHandler.setText ( getResources ().getString ( R.string.slider_text ) );
				}
			} );

			// Erzeuge Aenderbare Views
			Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droidserif.ttf");
			
			// The text and the drawer handle get separate fonts loaded from the app's assets.
			TextView textszene6 = (TextView) scene.findViewById( R.id.text );
			
			textszene6.setTypeface( tf_bc );
			
			Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(),"fonts/robotoslabbold.ttf");
			
			textbutton = (Button) scene.findViewById( R.id.handleBtn );
			textbutton.setTypeface( tf_dr );
			textbutton.setTextSize(20);
			
	        // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
	        Spanned marked_upText = Html.fromHtml( getResources().getString(R.string.textSzene6a));
	        textszene6 .setText( marked_upText );
	        
			// Animiere es
			textalarm = (ImageView) scene.findViewById( R.id.textalarm );
			// The frame animation comes from the view's background resource, and the cast requires
			// that resource to be an animation list.
			textalarm.setBackgroundResource( R.anim.buttonbg );
			AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
			// The start is posted to the view's queue rather than run here, so it happens after
			// onCreateView has returned the view.
			textalarm.post( new AnimStarter( buttonBg ) );
			textalarm.setVisibility( 0 );
			
			
			return scene;
		}
		
		@Override
		public void onStart () {
			
			super.onStart ();
			
			Log.i ( toString (), "onSTART" );
			
			Log.i ( toString (), "NATIVE HEAP: " 
					+ Debug.getNativeHeapAllocatedSize () + "/" + 
					Debug.getNativeHeapSize() );
			// Placement needs scene, myImages and the offsets from onCreateView, so it cannot run
			// earlier. After an onStop the images change again and the frame loops it ended go
			// on, Nini's while she still sits (drueck).
			if ( placed == false ) { platziereBilder (); }
			else {
				myImages.setActive ( true );
				if ( SchneckeAni != null ) {
					schnecke_run = true;
					// A new task is made only when the old one has finished; a task still running
					// (for example in Nini's 5 s pause) sees the flag set to true again and simply
					// keeps going.
					if ( SchneckeAni.getStatus () == AsyncTask.Status.FINISHED ) {
						SchneckeAni = new DrawableAnimatorSchnecke ();
						SchneckeAni.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR, "" );
					}
					// Once Nini has flown, drueck is false and her frame loop stays stopped.
					nini1_run = drueck;
					// Nini1Ani is not null here because aniStartHandler creates it together with
					// SchneckeAni.
					if ( drueck && Nini1Ani.getStatus () == AsyncTask.Status.FINISHED ) {
						Nini1Ani = new DrawableAnimatorNini1 ();
						Nini1Ani.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR, "" );
					}
				}
			}
			
			Log.i ( toString (), "NATIVE HEAP: " 
					+ Debug.getNativeHeapAllocatedSize () + "/" + 
					Debug.getNativeHeapSize() );
		}
		
		/**
		 * Übernehme Stoppen der Activity
		 */
		@Override
		public void onStop () {
			
			// Clearing the flags ends both frame loops at their next check;
			// myImages.setActive(false) also makes the picture handlers skip updates.
			super.onStop();
			
			Log.i ( toString (), "onSTOP" );
			
			// Stoppe Nachladen von Bildern
			myImages.setActive ( false );
			nini1_run = false;
			schnecke_run = false;
		}
		
		private void loadSounds() {
	        // Id 2 and 3 are played by the drawer, 4 and 5 by the tree tap; id 1 is registered but
	        // not played in this class.
	        mSoundManager.addSound(1, R.raw.turnpage);
	        mSoundManager.addSound(2, R.raw.draweropen);
	        mSoundManager.addSound(3, R.raw.drawerclose);
	        mSoundManager.addSound(4, R.raw.flug);
	        mSoundManager.addSound(5, R.raw.textszene61);
	    }
		
		@Override
		public void onResume () {
			
			super.onResume ();
			
			// Verfahre nur dann, wenn das MediaPlayer Object initialisiert wurde
			if ( hintergrund != null ) {
				// After onPause, hintergrund still refers to the released player. A non-null
				// reference only means one existed, and a new one is created because a released
				// MediaPlayer cannot play again. It starts only while sound is on.
				hintergrund.release();
				hintergrund = MediaPlayer.create ( getActivity ().getBaseContext (), R.raw.island );
				if( hintergrund != null ) {
					hintergrund.setLooping( true );
				}
				if ( hintergrund != null && soundOn ) 
					hintergrund.start();
			}
			// The narration player is replaced on every resume, so the narration always starts
			// again from the beginning when sprecherOn is set.
			if ( stimme != null ){
				stimme.release();
				stimme = MediaPlayer.create( getActivity().getBaseContext(), R.raw.szene6a );
				// Verfahre nur dann, wenn das MediaObject auch generiert werden konnte
	            if ( stimme != null ) {
	            	
	                stimme.setLooping( false );

				}
	            
	            // STARTE AUDIO
	            if ( stimme != null && sprecherOn ) 
					stimme.start();
	            
	            // SENKE HINTERGRUNDSOUND
				if ( inscene && hintergrund != null && sprecherOn) {
					// Ducks the background to 10 % while the narration plays; a completion
					// listener below raises it back.
					hintergrund.setVolume(0.1f,0.1f);
				}
				
				if (stimme !=null ) {
					stimme.setOnCompletionListener ( 
							
						new OnCompletionListener () {
								
							public void onCompletion ( MediaPlayer mp ) {
								
								if ( inscene && hintergrund != null ) {
									hintergrund.setVolume ( 1, 1 );
								}
							}
						}
					);
				}

	            if (stimme !=null ) {
                	
	            	// Gives the new player the same end-of-narration behaviour as in onCreateView:
	            	// flight and delayed page turn with autoPlay, otherwise full background
	            	// volume.
	            	stimme.setOnCompletionListener(
	            		
	            		new OnCompletionListener () {
	                    	      
	                    	public void onCompletion ( MediaPlayer mp ) {
	                       
	                    		Log.i(toString(), "Erster Text aus");
	                    		Log.i(toString(), "AutoPlay " + autoPlay);
	                    	
	                    		// Fortlaufen, wenn Text zu Ende
	                    		if ( autoPlay ) {

	                    			if(drueck == true){
    									final Timer drueckTimer = new Timer();
    									
    									final Animation ninirauf = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
    											R.anim.szene6ninirauf );
    									ninirauf.setFillAfter(true);
    									final Animation niniraufrunter = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
    								    			R.anim.nini_szene2raufrunter );
    									niniraufrunter.setFillAfter(true);
    									final Animation baumbounce = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
    												R.anim.nini_szene1bounce );
    									baumbounce.setFillAfter(true);
    									
    									RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
    									Animation camera1Ani;
    									camera1Ani = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene6camera);
    									camera1Ani.setFillAfter(true);
    									gesamtBild.startAnimation(camera1Ani);
    									
    									drueck = false;
    									nini1_run = false;

    									// Nini unsichtbar
    									szene2_nini1.setVisibility(4);
    									szene1_nini2.setVisibility(0);
    									
    									nini2ConScroll.startAnimation(ninirauf);
    									szene1_nini2.startAnimation(niniraufrunter);
    									szene2_baum.startAnimation(baumbounce);
    									
    									ninirauf.setAnimationListener(new AnimationListener() {
    										public void onAnimationStart(Animation arg0) {
    										}

    										public void onAnimationRepeat(Animation arg0) {
    										}

    										public void onAnimationEnd(Animation arg0) {
    											szene2_nini3.setVisibility(0);
    											szene1_nini2.clearAnimation();
    											szene1_nini2.setVisibility(4);
    											drueckTimer.schedule(new TimerTask() {
    												@Override
    												public void run() {
    													// Generiere Nachricht Rechtes nach Links
    													Message msg = gHandler.obtainMessage ();
    													Bundle b = new Bundle ();
    													
    													// Setzte aktuelle Bewegungsrichtung
    													b.putString ( "direction", "RIGHT2LEFT" );
    													msg.setData ( b );
    													
    													gHandler.sendMessage ( msg );
    												}
    											}, 3000);
    										}
    									});
    									
                    				} else if(drueck == false){
                    	            	// Generiere Nachricht Rechtes nach Links
                    					Message msg = gHandler.obtainMessage ();
                    					Bundle b = new Bundle ();
                    					
                    					// Setzte aktuelle Bewegungsrichtung
                    					b.putString ( "direction", "RIGHT2LEFT" );
                    					msg.setData ( b );
                    					
                    					gHandler.sendMessage ( msg );
                    				}
	                    		} else if ( inscene && hintergrund != null ) {
	                    			hintergrund.setVolume ( 1, 1 );
	                    		}
	                    	}
	           			}  
	            	);
	            }
			}
		}
		
		/**
		 * Übernehme Pausieren der Activity
		 */
		@Override
		public void onPause () {
			
			// Both players are released, and the references are kept so that onResume can tell a
			// player existed and create a new one.
			super.onPause ();
			
			// Stoppe Quelle
			if ( hintergrund != null )
				hintergrund.release ();
			if ( stimme != null )
				stimme.release ();
			
			Log.d ( toString(), "CLEAN UP SOUND" );
			// Short effect sounds are stopped too, so nothing keeps playing while the fragment is
			// paused.
			mSoundManager.stopAllSounds();
			
		}

			/**
			 * Handler, welcher den Sprecher ein- oder ausschaltet
			 */
			public final Handler sprecherHandler = new Handler () {

				// The message must carry a "switch" entry; "ON" turns the narration on, any other
				// value turns it off.
				public void handleMessage ( Message msg ) {

					Bundle b = msg.getData();
					Log.i( toString(), "MESSAGE: " + b.getString( "switch" ) );

					if ( b.getSerializable( "switch" ).equals( "ON" ) ) {
						sprecherOn = true;
						// A paused MediaPlayer resumes from where it stopped.
						stimme.start();

						// SENKE HINTERGRUNDSOUND
						if ( inscene && hintergrund != null && sprecherOn ) {
							hintergrund.setVolume( 0.1f, 0.1f );
						}

						// Without autoPlay the completion only restores background volume,
						// replacing any autoPlay listener on this player.
						if ( stimme != null && !autoPlay ) {
							stimme.setOnCompletionListener(

								new OnCompletionListener () {

									public void onCompletion ( MediaPlayer mp ) {

										if ( inscene && hintergrund != null ) {
											hintergrund.setVolume ( 1, 1 );
										}
									}
								}
							);
						}
					} else {
						sprecherOn = false;
						// pause keeps the position, so switching the narration back on continues
						// the sentence.
						if ( stimme.isPlaying() ) {
							stimme.pause();
						}
					}
				}
			};

			/**
			 * Handler, welcher den Hintergrundsound ein- oder ausschaltet
			 */
			public final Handler tonHandler = new Handler () {

				// soundOn also controls the drawer sounds, the tree sounds and the tower
				// vibration, since those check it at the time they fire.
				public void handleMessage ( Message msg ) {

					Bundle b = msg.getData();
					Log.i( toString(), "MESSAGE: " + b.getString( "switch" ) );

					if ( b.getSerializable( "switch" ).equals( "ON" ) ) {
						if ( hintergrund != null ) {
							hintergrund.start();
						}
						soundOn = true;
					} else {
						soundOn = false;
						// Switching off stops the effect sounds as well as pausing the looping
						// background.
						mSoundManager.stopAllSounds();
						if ( hintergrund != null && hintergrund.isPlaying() ) {
							hintergrund.pause();
						}
					}
				}
			};

			/**
			 * Handler, welcher AutoPlay ein- oder ausschaltet
			 */
			public final Handler autoPlayHandler = new Handler () {

				// Turning autoPlay on also forces the narration on, because the automatic page
				// turn is driven by the narration's end.
				public void handleMessage ( Message msg ) {

					Bundle b = msg.getData();
					Log.i( toString(), "MESSAGE: " + b.getString( "switch" ) );

					if ( b.getSerializable( "switch" ).equals( "ON" ) ) {
						autoPlay = true;
						sprecherOn = true;

						stimme.setOnCompletionListener(

							new OnCompletionListener () {

								public void onCompletion ( MediaPlayer mp ) {

									Log.i(toString(), "Erster Text aus");
									Log.i(toString(), "AutoPlay " + autoPlay);

									// Fortlaufen, wenn Text zu Ende
									if ( autoPlay ) {
										if(drueck == true){
											final Timer drueckTimer = new Timer();

											final Animation ninirauf = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
													R.anim.szene6ninirauf );
											ninirauf.setFillAfter(true);
											final Animation niniraufrunter = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
													R.anim.nini_szene2raufrunter );
											niniraufrunter.setFillAfter(true);
											final Animation baumbounce = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
													R.anim.nini_szene1bounce );
											baumbounce.setFillAfter(true);

											RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
											Animation camera1Ani;
											camera1Ani = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene6camera);
											camera1Ani.setFillAfter(true);
											gesamtBild.startAnimation(camera1Ani);

											drueck = false;
											nini1_run = false;

											// Nini unsichtbar
											szene2_nini1.setVisibility(4);
											szene1_nini2.setVisibility(0);

											nini2ConScroll.startAnimation(ninirauf);
											szene1_nini2.startAnimation(niniraufrunter);
											szene2_baum.startAnimation(baumbounce);

											ninirauf.setAnimationListener(new AnimationListener() {
												public void onAnimationStart(Animation arg0) {
												}

												public void onAnimationRepeat(Animation arg0) {
												}

												public void onAnimationEnd(Animation arg0) {
													szene2_nini3.setVisibility(0);
													szene1_nini2.clearAnimation();
													szene1_nini2.setVisibility(4);
													drueckTimer.schedule(new TimerTask() {
														@Override
														public void run() {
															// Generiere Nachricht Rechtes nach Links
															Message msg = gHandler.obtainMessage ();
															Bundle b = new Bundle ();

															// Setzte aktuelle Bewegungsrichtung
															b.putString ( "direction", "RIGHT2LEFT" );
															msg.setData ( b );

															gHandler.sendMessage ( msg );
														}
													}, 3000);
												}
											});
										} else {
											// Generiere Nachricht Rechtes nach Links
											Message msg = gHandler.obtainMessage ();
											Bundle b = new Bundle ();

											// Setzte aktuelle Bewegungsrichtung
											b.putString ( "direction", "RIGHT2LEFT" );
											msg.setData ( b );

											gHandler.sendMessage ( msg );
										}
									} else if ( inscene && hintergrund != null ) {
										hintergrund.setVolume ( 1, 1 );
									}
								}
							}
						);

						// Starts the narration only if it is not already running, so an ongoing
						// sentence is not restarted.
						if ( !stimme.isPlaying() ) {
							stimme.start();
						}

						// SENKE HINTERGRUNDSOUND
						if ( inscene && hintergrund != null && sprecherOn ) {
							hintergrund.setVolume( 0.1f, 0.1f );
						}
					} else {
						// Turning autoPlay off leaves the listener in place; it checks autoPlay
						// when the narration ends and then only restores the background volume.
						autoPlay = false;
					}
				}
			};
		
			/**
			 * Handler, welcher nach der Vorhanganimation
			 * die Animationen der Szene startet
			 */
			final Handler aniStartHandler = new Handler () {

				// Runs once, from the timer in platziereBilder 800 ms after the images are placed,
				// and starts every animation and interaction of the scene.
				public void handleMessage ( Message msg ) {

					// One timer for the whole handler; the tree tap uses it once for the delayed
					// page turn.
					final Timer drueckTimer = new Timer();
					
					final Animation ninirauf = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
							R.anim.szene6ninirauf );
					ninirauf.setFillAfter(true);
					final Animation niniraufrunter = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
					    			R.anim.nini_szene2raufrunter );
					niniraufrunter.setFillAfter(true);
					
					// Szene 2 - WurmFühler Bewegung
					final Animation wurmfuhler1 = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene2wurmfuhler1 );
					wurmfuhler1.setFillAfter(true);
					// The worm's two feelers and its body container move independently, each
					// keeping its end state via fillAfter.
					szene2_wurmfuhler1.startAnimation(wurmfuhler1);

					final Animation wurmfuhler2 = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene2wurmfuhler2 );
					wurmfuhler2.setFillAfter(true);
					szene2_wurmfuhler2.startAnimation(wurmfuhler2);
					
					final Animation wurmraufrunter = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene2wurmraufrunter );
					wurmraufrunter.setFillAfter(true);
					wurmConScroll.startAnimation(wurmraufrunter);
					
					AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.nini_szene1bounce ).setFillAfter(true);
					
					final Animation baumbounce = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.nini_szene1bounce );
					baumbounce.setFillAfter(true);
					
					final Animation turmbounce = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.nini_szene1bounce );
					turmbounce.setFillAfter(true);
					
					
					final Animation schneckelinks = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene2schneckelinks );
					schneckelinks.setFillAfter(true);
					
					// The snail walks with two containers in turn: schneckelinks moves the first,
					// and at its end the second snail is shown and moved by schneckerechts.
					schneckeConScroll.startAnimation(schneckelinks);
					
					final Animation schneckerechts = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene2schneckerechts );
					schneckerechts.setFillAfter(true);
				
					// The two listeners start each other, so the snail walks left, swaps images,
					// walks right, swaps back and repeats for as long as the view lives; the
					// hidden image's animation is cleared before hiding it.
					schneckelinks.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation arg0) {
						}

						public void onAnimationRepeat(Animation arg0) {
						}

						public void onAnimationEnd(Animation arg0) {
							szene2_schnecke2.setVisibility(0);
							szene2_schnecke.clearAnimation();
							szene2_schnecke.setVisibility(4);
							schnecke2ConScroll.startAnimation(schneckerechts);
						}
					});
					
					schneckerechts.setAnimationListener(new AnimationListener() {
						public void onAnimationStart(Animation arg0) {
						}

						public void onAnimationRepeat(Animation arg0) {
						}

						public void onAnimationEnd(Animation arg0) {
							szene2_schnecke.setVisibility(0);
							szene2_schnecke2.clearAnimation();
							szene2_schnecke2.setVisibility(4);
							schneckeConScroll.startAnimation(schneckelinks);
						}
					});
					// The loops append 1 to 4 (Nini) or 1 to 3 (snail) to these names, giving for
					// example "szene2_nini1".
					bildnameNini1 = "szene2_nini";
					Nini1Ani = new DrawableAnimatorNini1 ();
					// The thread pool executor lets both endless loops run at once; on a serial
					// executor the second task would wait for the first, which only ends when its
					// flag is cleared.
					Nini1Ani.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR, "" );
					
					bildnameSchnecke = "szene2_schnecke";
					SchneckeAni = new DrawableAnimatorSchnecke ();
					SchneckeAni.executeOnExecutor ( AsyncTask.THREAD_POOL_EXECUTOR, "" );
					
					// Setzte für Turm und Baum je Ton und Bewegung
					szene2_wurm.setOnClickListener( new OnClickListener() {
		  					public void onClick(View v) {
		  						// Baum bouncen
								szene2_baum.startAnimation(baumbounce);
		           			}
	  					});
					
					// Setzte für Turm und Baum je Ton und Bewegung
					szene2_turm.setOnClickListener( new OnClickListener() {
		  					public void onClick(View v) {
		  						// Turm bouncen
								szene2_turm.startAnimation(turmbounce);

								// The tower vibrates for 500 ms, and only while sound is on.
								Vibrator v2 = (Vibrator) getActivity().getSystemService( Context.VIBRATOR_SERVICE );
								
								if ( soundOn )
									v2.vibrate( 500 ); 													//startet Vibration
								
		           			}
	  					});
					
					// Setzte für Turm und Baum je Ton und Bewegung
					szene2_baum.setOnClickListener( new OnClickListener() {
		  					public void onClick(View v) {
		  						// Baum bouncen
								if(drueck == true){
									drueck = false;
									nini1_run = false;
									
									// Plays sounds 4 and 5 together when sound is on.
									if ( soundOn )
										mSoundManager.playSound ( 4 );
									if ( soundOn )
										mSoundManager.playSound ( 5 );

									// Nini unsichtbar
									szene2_nini1.setVisibility(4);
									szene1_nini2.setVisibility(0);
									
									nini2ConScroll.startAnimation(ninirauf);
									szene1_nini2.startAnimation(niniraufrunter);
									szene2_baum.startAnimation(baumbounce);
									
									RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
									Animation camera1Ani;
									camera1Ani = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene6camera);
									camera1Ani.setFillAfter(true);
									gesamtBild.startAnimation(camera1Ani);

									
									// As in the autoPlay path, the flight's end shows Nini at her
									// new spot and turns the page 3000 ms later through gHandler.
									ninirauf.setAnimationListener(new AnimationListener() {
										public void onAnimationStart(Animation arg0) {
										}

										public void onAnimationRepeat(Animation arg0) {
										}

										public void onAnimationEnd(Animation arg0) {
											szene2_nini3.setVisibility(0);
											szene1_nini2.clearAnimation();
											szene1_nini2.setVisibility(4);
											drueckTimer.schedule(new TimerTask() {
												@Override
												public void run() {
													// Generiere Nachricht Rechtes nach Links
													Message msg = gHandler.obtainMessage ();
													Bundle b = new Bundle ();
													
													// Setzte aktuelle Bewegungsrichtung
													b.putString ( "direction", "RIGHT2LEFT" );
													msg.setData ( b );
													
													gHandler.sendMessage ( msg );
												}
											}, 3000);
										}
									});
								}
		           			}
	  					});
					
							
				}
			};
			
			/**
			 * Handler, welcher die Animationen stoppt
			 * und Bilder sowie Sounds freigibt
			 */
			final Handler aniStopHandler = new Handler () {
								
				public void handleMessage ( Message msg ) {
					// Image loading is switched off before the bitmaps are recycled, so the
					// picture handlers stop setting bitmaps that are being freed.
					myImages.setActive ( false );
					bg.clearAnimation ();
					textalarm.clearAnimation();
					textalarm.clearAnimation();
					textbutton.clearAnimation();
					
					// Recycling happens after the animations are cleared, since the figures still
					// draw those bitmaps.
					myImages.recycleBitmaps ();
					mSoundManager.stopAllSounds();
				}
			};

			/**
			 * Handler, welcher beim ersten Wischen die Buttonanimation
			 * und den Sprecher neu startet
			 */
			final Handler firstSwipeHandler = new Handler () {
								
				public void handleMessage ( Message msg ) {
					
					// Shows and restarts the blinking text hint exactly as onCreateView does.
					Log.i( toString(), "FIRST SWIPE" );
					
					// Finde Element
					textalarm = (ImageView) scene.findViewById( R.id.textalarm );
					// Animiere es
					textalarm.setBackgroundResource( R.anim.buttonbg );
					AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
					textalarm.post( new AnimStarter( buttonBg ) );
					textalarm.setVisibility( 0 );

					// Schliesse Slider
					if ( textDrawer.isOpened() ) {
						// An open drawer is closed, which also runs the close listener and its
						// sound.
						textDrawer.close();							
					}
					// Starte andere Audioquelle
					if ( stimme != null ) {
						// The narration is stopped and released before a fresh player for the same
						// clip is created, so it can start again from the beginning.
						if ( stimme.isPlaying() ) {
							stimme.stop();
						}
						
						stimme.release();
						stimme = MediaPlayer.create( getActivity().getBaseContext(), R.raw.szene6a );
					
		                stimme.setOnCompletionListener(
		                		
		                    new MediaPlayer.OnCompletionListener() {  
		                        
		                    	// Wenn die Audiospur des MediaPlayers abgelaufen ist, 
		                    	// verfahre wenn AutoPlay eingeschaltet ist.
		                        public void onCompletion( MediaPlayer mp ) {  
		                        	
		                        	Log.i(toString(), "Erster Text aus JETZT");
		                    		Log.i(toString(), "AutoPlay " + autoPlay);
		                        	
		                    		// Fortlaufen, wenn Text zu Ende
		                    		if ( autoPlay ) {
	                    				if(drueck == true){
	    									final Timer drueckTimer = new Timer();
	    									
	    									final Animation ninirauf = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
	    											R.anim.szene6ninirauf );
	    									ninirauf.setFillAfter(true);
	    									final Animation niniraufrunter = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
	    								    			R.anim.nini_szene2raufrunter );
	    									niniraufrunter.setFillAfter(true);
	    									final Animation baumbounce = AnimationUtils.loadAnimation( getActivity().getBaseContext(),
	    												R.anim.nini_szene1bounce );
	    									baumbounce.setFillAfter(true);
	    									
	    									RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);
	    									Animation camera1Ani;
	    									camera1Ani = AnimationUtils.loadAnimation( getActivity().getBaseContext(), R.anim.szene6camera);
	    									camera1Ani.setFillAfter(true);
	    									gesamtBild.startAnimation(camera1Ani);
	    									
	    									drueck = false;
	    									nini1_run = false;

	    									// Nini unsichtbar
	    									szene2_nini1.setVisibility(4);
	    									szene1_nini2.setVisibility(0);
	    									
	    									nini2ConScroll.startAnimation(ninirauf);
	    									szene1_nini2.startAnimation(niniraufrunter);
	    									szene2_baum.startAnimation(baumbounce);
	    									
	    									ninirauf.setAnimationListener(new AnimationListener() {
	    										public void onAnimationStart(Animation arg0) {
	    										}

	    										public void onAnimationRepeat(Animation arg0) {
	    										}

	    										public void onAnimationEnd(Animation arg0) {
	    											szene2_nini3.setVisibility(0);
	    											szene1_nini2.clearAnimation();
	    											szene1_nini2.setVisibility(4);
	    											drueckTimer.schedule(new TimerTask() {
	    												@Override
	    												public void run() {
	    													// Generiere Nachricht Rechtes nach Links
	    													Message msg = gHandler.obtainMessage ();
	    													Bundle b = new Bundle ();
	    													
	    													// Setzte aktuelle Bewegungsrichtung
	    													b.putString ( "direction", "RIGHT2LEFT" );
	    													msg.setData ( b );
	    													
	    													gHandler.sendMessage ( msg );
	    												}
	    											}, 3000);
	    										}
	    									});
                            			} else if(drueck == false){
	                    	            	// Generiere Nachricht Rechtes nach Links
	                    					Message msg = gHandler.obtainMessage ();
	                    					Bundle b = new Bundle ();
	                    					
	                    					// Setzte aktuelle Bewegungsrichtung
	                    					b.putString ( "direction", "RIGHT2LEFT" );
	                    					msg.setData ( b );
	                    					
	                    					gHandler.sendMessage ( msg );
	                    				}
		                    		} else if ( inscene && hintergrund != null ) {
                                		hintergrund.setVolume ( 1, 1 );
                                	}
		                    	}	
							}  
		            	);
		                
		            	// Starte Audioclip
		                if ( sprecherOn ) {
		                	// The new narration only plays when the speaker is on; otherwise its
		                	// completion never fires and no automatic page turn happens.
		                	stimme.start();
		                }
		                
		                // SENKE HINTERGRUNDSOUND
		                if ( inscene && hintergrund != null && sprecherOn) {
		    	            hintergrund.setVolume ( 0.1f, 0.1f );
		    	        }
					}		                
					// Sets the scene text again, looked up through the activity rather than the
					// scene view.
					TextView textszene6 = (TextView) getActivity().findViewById( R.id.text );
                    Spanned marked_upText_recover = Html.fromHtml( getResources().getString( R.string.textSzene6a ) );
                    textszene6.setText( marked_upText_recover );
				}
			};

			/**
			 * Methode, welche die Bilder sowie Animationen instanziiert,
			 * wird in onStart ausgeführt
			 */
			private void platziereBilder () {
			
				// Set first so that later onStart calls take the restart path instead of placing
				// the images again.
				placed 		= true;
				
				// Setze Hintergrund ein
				bg = ( ImageView ) scene.findViewById( R.id.szeneBg );
				// Swipes on the background go to the gesture detector built in onCreateView.
				bg.setOnTouchListener( gestureListener );
		        bg.setImageBitmap( myImages.getBitmap( R.drawable.bgszene2 ) );

		        schneckeConScroll = new ContainerView(getActivity());
     			// Places the outer container in the background layout with the screen offsets; the
     			// layer and the image inside get zero offsets because their position comes from
     			// the container.
     			PictureTools.placeImage( schneckeConScroll, myImages.getBitmap( R.drawable.szene2_schnecke1 ), 0.675f, 0.136f, offsetB, offsetH, hgW, hgH, false, ( RelativeLayout ) scene.findViewById( R.id.bg ), zoomFaktor );
     					
     			//layer für den derzeitigen Hintergrund 2
     			layerschnecke = new RelativeLayout(getActivity());
     			PictureTools.placeImage( layerschnecke, myImages.getBitmap( R.drawable.szene2_schnecke1 ), 0, 0, 0, 0, hgW, hgH, false, schneckeConScroll, zoomFaktor );		
     			
     		 	Bitmap schnecke = myImages.getBitmap( R.drawable.szene2_schnecke1 );
     			szene2_schnecke = new ImageView(getActivity());
     			PictureTools.placeImage( szene2_schnecke, myImages.getBitmap( R.drawable.szene2_schnecke1 ), 0, 0, 0, 0, schnecke.getWidth(), schnecke.getHeight(), true, layerschnecke, zoomFaktor );	
     			
     			// Schnecke2 Bewegung
     			schnecke2ConScroll = new ContainerView(getActivity());
     			PictureTools.placeImage( schnecke2ConScroll, myImages.getBitmap( R.drawable.szene2_schnecke1 ), 0.4789f, 0.136f, offsetB, offsetH, hgW, hgH, false, ( RelativeLayout ) scene.findViewById( R.id.bg ), zoomFaktor );
     					
     			//layer für den derzeitigen Hintergrund 2
     			layerschnecke2 = new RelativeLayout(getActivity());
     			PictureTools.placeImage( layerschnecke2, myImages.getBitmap( R.drawable.szene2_schnecke1 ), 0, 0, 0, 0, hgW, hgH, false, schnecke2ConScroll, zoomFaktor );		
     			
     		 	Bitmap schnecke2 = myImages.getBitmap( R.drawable.szene2_schnecke1 );
     			szene2_schnecke2 = new ImageView(getActivity());
     			PictureTools.placeImage( szene2_schnecke2, myImages.getBitmap( R.drawable.szene2_schnecke1 ), 0, 0, 0, 0, schnecke2.getWidth(), schnecke2.getHeight(), true, layerschnecke2, zoomFaktor );
     			// The second snail stays hidden until the first snail's walk ends.
     			szene2_schnecke2.setVisibility(4);
				
		        szene2_baum = new ImageView(getActivity());
				// Tree and tower are placed directly in the background layout and get click
				// listeners later in aniStartHandler.
				PictureTools.placeImage( szene2_baum, myImages.getBitmap( R.drawable.szene2_baum ), 0.5875f, 0.0935f, offsetB, offsetH, hgW, hgH, true, ( RelativeLayout ) scene.findViewById( R.id.bg ), zoomFaktor );
				
				szene2_turm = new ImageView(getActivity());
				PictureTools.placeImage( szene2_turm, myImages.getBitmap( R.drawable.szene2_turm ), 0.7469f, 0.42700002f, offsetB, offsetH, hgW, hgH, true, ( RelativeLayout ) scene.findViewById( R.id.bg ), zoomFaktor );
				
				wurmConScroll = new ContainerView(getActivity());
     			PictureTools.placeImage( wurmConScroll, myImages.getBitmap( R.drawable.karte_gluewurm ), 0.272f, 0.5363f, offsetB, offsetH, hgW, hgH, false, ( RelativeLayout ) scene.findViewById( R.id.bg ), zoomFaktor );
				
     			//layer für den derzeitigen Hintergrund 2
     			layerwurm = new RelativeLayout(getActivity());
     			PictureTools.placeImage( layerwurm, myImages.getBitmap( R.drawable.karte_gluewurm ), 0, 0, 0, 0, hgW, hgH, false, wurmConScroll, zoomFaktor );
     			
     			
     			Bitmap wurm = myImages.getBitmap( R.drawable.karte_gluewurm );
				szene2_wurmfuhler1 = new ImageView(getActivity());
				// The feelers are positioned on the worm's layer using the worm bitmap's size as
				// the reference, so they move with the worm's container.
				PictureTools.placeImage( szene2_wurmfuhler1, myImages.getBitmap( R.drawable.karte_gluewurm_rechts ), 0.45200002f, 0.1900f, 0, 0, wurm.getWidth(), wurm.getHeight(), true, layerwurm, zoomFaktor );
				
				szene2_wurmfuhler2 = new ImageView(getActivity());
				PictureTools.placeImage( szene2_wurmfuhler2, myImages.getBitmap( R.drawable.karte_gluewurm_links ), 0.1500f, 0.41799998f, 0, 0, wurm.getWidth(), wurm.getHeight(), true, layerwurm, zoomFaktor );
				
        		szene2_wurm = new ImageView(getActivity());
				PictureTools.placeImage( szene2_wurm, myImages.getBitmap( R.drawable.karte_gluewurm ), 0, 0, 0, 0, wurm.getWidth(), wurm.getHeight(), true, layerwurm, zoomFaktor );
				
				
				// Nini2 Bewegung
				nini2ConScroll = new ContainerView(getActivity());
     			// The flying Nini's container uses the same coordinates as the sitting Nini, so
     			// the flight starts where she sits.
     			PictureTools.placeImage( nini2ConScroll, myImages.getBitmap( R.drawable.szene6_fliegendenini ), 0.35799998f, 0.6026f, offsetB, offsetH, hgW, hgH, false, ( RelativeLayout ) scene.findViewById( R.id.bg ), zoomFaktor );
     					
     			//layer für den derzeitigen Hintergrund 2
     			layernini2 = new RelativeLayout(getActivity());
     			PictureTools.placeImage( layernini2, myImages.getBitmap( R.drawable.szene6_fliegendenini ), 0, 0, 0, 0, hgW, hgH, false, nini2ConScroll, zoomFaktor );		
     			
     		 	Bitmap nini2 = myImages.getBitmap( R.drawable.szene6_fliegendenini );
     			szene1_nini2 = new ImageView(getActivity());
     			PictureTools.placeImage( szene1_nini2, myImages.getBitmap( R.drawable.szene6_fliegendenini ), 0, 0, 0, 0, nini2.getWidth(), nini2.getHeight(), true, layernini2, zoomFaktor );
     			// The flying Nini stays invisible until a flight swaps her in.
     			szene1_nini2.setVisibility(4);
     			
     			szene2_nini1 = new ImageView(getActivity());
				PictureTools.placeImage( szene2_nini1, myImages.getBitmap( R.drawable.szene2_nini1 ), 0.35799998f, 0.6026f, offsetB, offsetH, hgW, hgH, true, ( RelativeLayout ) scene.findViewById( R.id.bg ), zoomFaktor );

				szene2_nini3 = new ImageView(getActivity());
				// Nini's end position; shown only when the flight animation finishes.
				PictureTools.placeImage( szene2_nini3, myImages.getBitmap( R.drawable.szene2_nini1 ), 0.6280f, 0.2545f, offsetB, offsetH, hgW, hgH, true, ( RelativeLayout ) scene.findViewById( R.id.bg ), zoomFaktor );
				szene2_nini3.setVisibility(4);
				
				// Tells the host the images are in place so the curtain can open.
				VorhangAufHandler.sendEmptyMessage(0);
				
				// Setzte Buttons fuer Page Turning, Weiterschalten oder Damit man die Scene nicht ungewollt
				// verlässt
				right.setOnClickListener(null);
				// The right button loses both its listener and its background, so it neither shows
				// nor turns the page in this scene.
				right.setBackgroundDrawable(null);

				
				Timer aniTimer = new Timer();
				// The animations start 800 ms after placement; the message goes through
				// aniStartHandler so they start on the UI thread, not on the timer thread.
				aniTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						aniStartHandler.sendEmptyMessage(0);
						// Cancelling after the single run ends the timer's thread.
						aniTimer.cancel();
					}
				}, 800);
			}

			
			/**
			 * Written by the Nini loop thread and read by the picture handler when it handles the
			 * message, so the frame shown is the counter's value at that moment.
			 */
			int currentPicNini1 = 1;
			
			/**
			 * Handler, welcher das aktuelle Bild von Nini anzeigt
			 */
		    public final Handler pictureChangeHandlerNini1 = new Handler() { 
		    	
		    	/**
				 * Setze das aktuelle Bild
		    	 * @param msg						Packet mit leerem Objekt 
				 */
		        @Override
		        public void handleMessage ( Message msg ) {
		        	
		            // Skips updates while images are switched off and outside the frame range 1 to
		            // 4; the name is the base name plus the index, for example "szene2_nini" + 3.
		            if ( myImages.isActive() && currentPicNini1 <= 4 && currentPicNini1 >= 1) {
		    			
		    	        szene2_nini1.setImageBitmap( myImages.getBitmap( getResources().getIdentifier( bildnameNini1 + currentPicNini1, "drawable",PACKAGE) ) );                
		            }
		        }
		    };
		    
			/**
			 * Frame counter shared in the same way between the snail loop and its handler.
			 */
			int currentPicSchnecke = 1;
			
			/**
			 * Handler, welcher das aktuelle Bild der Schnecken anzeigt
			 */
		    public final Handler pictureChangeHandlerSchnecke = new Handler() { 
		    	
		    	/**
				 * Setze das aktuelle Bild
		    	 * @param msg						Packet mit leerem Objekt 
				 */
		        @Override
		        public void handleMessage ( Message msg ) {
		        	
		            // Both snail images get the same frame, so the swap between them in the walk
		            // shows no jump; the range is 1 to 3.
		            if ( myImages.isActive() && currentPicSchnecke <= 3 && currentPicSchnecke >= 1) {
		    			
		    	        szene2_schnecke.setImageBitmap( myImages.getBitmap( getResources().getIdentifier( bildnameSchnecke + currentPicSchnecke, "drawable",PACKAGE) ) );                
		    	        szene2_schnecke2.setImageBitmap( myImages.getBitmap( getResources().getIdentifier( bildnameSchnecke + currentPicSchnecke, "drawable",PACKAGE) ) );                
		    	        Log.d(toString(),"Picture Changer wird ausgeführt und dieses Schneckenbild wird angezeigt "+ bildnameSchnecke + currentPicSchnecke);
		            }
		        }
		    };
		    
		    /**
		     * Counts the sitting Nini's frames up and down while nini1_run holds: 1, 2, 3, 4, 3,
		     * 2, 1, then a 5 s pause, then 1 again and up.
		     */
		    class DrawableAnimatorNini1 extends AsyncTask < String , Void, Void > {

		    	protected Void doInBackground( String ...params ) {
		    		
		    		long old 	= System.currentTimeMillis ();
		    		long period	= 0;	
				
				// Initialisiere Mindest-Wartezeit fuer Bildwechsel
					int secondsPerPicNini1 = 150;
					currentPicNini1 = 1;
					Log.d(toString(),"DrawableAnimator Nini1 startet mi current pic"+ currentPicNini1);
				// The flag is only checked once per frame, so after it is cleared the loop can
				// still run up to one frame wait or the 5 s pause.
				while( nini1_run ){
							
					// Warte bis zum naechsten Bildwechsel
					old = System.currentTimeMillis ();
					
					// Waits 150 ms by polling the clock in a loop, which keeps a pool thread busy
					// for the whole time.
					while ( period < secondsPerPicNini1 ) {
						period = System.currentTimeMillis () - old;
					}
					
					// Leere Zwischenspeicher
					period = 0;

					// The frame change goes through the handler because only the UI thread may
					// touch the image view.
					pictureChangeHandlerNini1.sendEmptyMessage ( 0 );
					// Ueberpruefe auf MaxValue und stoppe zaehlen
					
					if(currentPicNini1 == 4){
						nini1count = true;
					}
					if(nini1count == false) {
						currentPicNini1 += 1;
					}
					// Ueberpruefe mit MinValue und starte zaehlen						
					if(currentPicNini1 == 1){
						nini1count = false;				
						// Floh Verweildauer
							old = System.currentTimeMillis ();					
							// The 5 s pause happens when the counter is back at 1 while counting
							// down; it clears the down flag, so the next pass sends frame 1 again
							// and counts up.
							while ( period < 5000 ) {
								period = System.currentTimeMillis () - old;
							}
						// Leere Zwischenspeicher
						period = 0;
					}
					 //Herunterzaehlen...
					if(nini1count ==  true) {
						currentPicNini1 -= 1;	
					}
				}
				return null;	
	        }
		    }
		    
		    /**
		     * Same scheme as the Nini loop with 300 ms per frame, frames 1 to 3 and no pause.
		     */
		    class DrawableAnimatorSchnecke extends AsyncTask < String , Void, Void > {

		    	protected Void doInBackground( String ...params ) {
		    		
		    		long old 	= System.currentTimeMillis ();
		    		long period	= 0;	
				
				// Initialisiere Mindest-Wartezeit fuer Bildwechsel
					int secondsPerPicSchnecke = 300;
					currentPicSchnecke = 1;
					Log.d(toString(),"DrawableAnimator Schnecke startet mi current pic"+ currentPicSchnecke);
				// The sequence is 1, 2, 3, 2, 1, 1, 2, 3: reaching 1 while counting down clears
				// schneckecount without incrementing, so frame 1 is sent twice in a row.
				while( schnecke_run ){
							
					// Warte bis zum naechsten Bildwechsel
					old = System.currentTimeMillis ();
					
					while ( period < secondsPerPicSchnecke ) {
						period = System.currentTimeMillis () - old;
					}
					
					// Leere Zwischenspeicher
					period = 0;

					pictureChangeHandlerSchnecke.sendEmptyMessage ( 0 );
					// Ueberpruefe auf MaxValue und stoppe zaehlen
					
					if(currentPicSchnecke == 3){
						schneckecount = true;
					}
					if(schneckecount == false) {
						currentPicSchnecke += 1;
					}
					// Ueberpruefe mit MinValue und starte zaehlen						
					if(currentPicSchnecke == 1){
						schneckecount = false;						
					}
					 //Herunterzaehlen...
					if(schneckecount ==  true) {
						currentPicSchnecke -= 1;	
					}
				}
				return null;	
	        }
		    }
		    
		   
		}
	}
