/*
 * Builds one interactive picture-book scene as a support Fragment: it scales a background to cover
 * the given width and height, stacks character images in nested layers over it, plays looping
 * music, a buzz track and a narration track, and forwards page-turn requests to a host handler.
 * The host must call setGestureHandler and setVorhangHandler before the view is created, because
 * onCreateView and the first onStart use both handlers. The scene has two parts: 800 ms after
 * placing, taps on the background play one clip; when the host sends to firstSwipeHandler, teil
 * becomes 2, narration and text switch, and view animations plus four background frame tasks
 * start. The tasks step shared frame counters and post to handlers that swap bitmaps on the main
 * thread, until shared run flags end their loops. Further handlers let the host switch narration,
 * sound and auto-play at runtime.
 */
package com.belrifen.kb.nini;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The interface declares no methods; it only encloses the Scene11 fragment, which hosts reach as
 * Scene11Interface.Scene11.
 */
public interface Scene11Interface {

	
 /**
  * Its fields hold state shared between the lifecycle callbacks, the message handlers, the
  * listeners and the background animator tasks, so most of them are package-private rather than
  * local.
  */
 class Scene11 extends Fragment {
		
	 	/**
	 	 * Used with getIdentifier to resolve drawable names that are built at runtime from a
	 	 * prefix and a frame number.
	 	 */
	 	static final String PACKAGE = "com.belrifen.kb.nini";
	    ImageManager myImages;

		View scene;
		/**
		 * Target size in pixels, read from the arguments in onCreate; the background is scaled so
		 * that it covers both.
		 */
		int w,h;
		/**
		 * Half of the amount by which the scaled background exceeds w and h, passed to placeImage
		 * for each top-level container.
		 */
		int offsetB, offsetH;
		/**
		 * Scaled background width per 100 source pixels, computed in onCreateView and passed to
		 * every placeImage call.
		 */
		float zoomFaktor;
		
		/**
		 * Each figure has three levels: a ContainerView on the bg layout, a RelativeLayout inside
		 * it and one or more ImageViews inside that, so separate animations can run on different
		 * levels at the same time and combine.
		 */
		ContainerView niniConScroll;
		RelativeLayout layernini;
		ImageView szene11_nini, szene11_nini_sterne, szene11_nini_leuchten;
		
		ContainerView karlaConScroll;
		RelativeLayout layerkarla;
		ImageView szene11_karla, szene11_karla_sterne, szene11_karla_leuchten;
		
		ContainerView kaefer1ConScroll;
		RelativeLayout layerkaefer1;
		ImageView szene11_kaefer1;
	
		ContainerView kaefer2ConScroll;
		RelativeLayout layerkaefer2;
		ImageView szene11_kaefer2;
		
		ContainerView jakobConScroll;
		RelativeLayout layerjakob;
		ImageView szene11_jakob;
		
		ContainerView restConScroll;
		RelativeLayout layerrest;
		ImageView szene11_rest;
		
		ImageView bg;
		
		/**
		 * Image with an animated background that flags new text; the drawer-open listener stops
		 * and hides it, and firstSwipeHandler shows and restarts it.
		 */
		ImageView textalarm;
		Button textbutton;
		SlidingDrawer textDrawer;
		
		GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
		/**
		 * Receives page-turn messages whose bundle holds "direction" set to "LEFT2RIGHT" or
		 * "RIGHT2LEFT"; it is also handed to MyGestureDetector in onCreateView.
		 */
		Handler gHandler;
		/**
		 * Gets one empty message at the end of platziereBilder, after all layers are placed.
		 */
		Handler VorhangAufHandler;
	
		/**
		 * Set once platziereBilder has run, so a later onStart only reactivates the image manager
		 * instead of adding every layer again.
		 */
		boolean placed=false;
		
		/**
		 * Pixel size of the bgszene1 bitmap, used as the reference size in the placeImage calls.
		 */
		float hgW,hgH;

		boolean drueck = true;
		
	    /**
	     * The three players are created in onCreateView, released and recreated in onResume, and
	     * released in onPause; create can return null, so most uses check for null first.
	     */
	    MediaPlayer stimme;
	    MediaPlayer hintergrund;
	    MediaPlayer buzz;
	    
	    SoundManager mSoundManager;
	    
		/**
		 * These three flags come from the arguments and are changed later by autoPlayHandler,
		 * tonHandler and sprecherHandler.
		 */
		boolean autoPlay = false;
		boolean soundOn = true;
		boolean sprecherOn = true;
		
		/**
		 * Cleared once a gesture is detected; while false, narration start and completion no
		 * longer change the music and buzz volume.
		 */
		boolean inscene = true;
		/**
		 * Chooses between clips 6 and 7 on taps in part two; each accepted tap flips it.
		 */
		boolean klicked = false;

		/**
		 * Tap gate: false for 3000 ms after an accepted tap, so taps in between are ignored.
		 */
		boolean timer = true;
		
		// Erzeugt die Szene mit Breite, Höhe und Schaltern
	    public static final Scene11 newInstance(int w, int h, boolean autoPlay, boolean soundOn, boolean sprecherOn){
			// The values go into the argument Bundle because a recreated fragment is built with
			// the no-argument constructor and only gets its arguments back; the capacity of 1 is
			// only an initial size and the Bundle grows for all five entries.
			Scene11 f = new Scene11();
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
	        // onCreate runs before onCreateView, so w and h are set when the background scaling is
	        // computed there.
	        w = getArguments().getInt("width");
	        h = getArguments().getInt("height");
	        autoPlay = getArguments().getBoolean("autoPlay");
	        soundOn = getArguments().getBoolean("soundOn");
	        sprecherOn = getArguments().getBoolean("sprecherOn");
	    }
		
		/**
		 * Must be called before onCreateView: the gesture detector, both page buttons and the
		 * narration completion listener send to this handler, and the detector keeps the value it
		 * gets at creation.
		 */
		public void setGestureHandler(Handler gestureHandler){
			gHandler = gestureHandler;
		}
		
		/**
		 * Must be called before the first onStart, since platziereBilder sends to this handler
		 * without a null check.
		 */
		public void setVorhangHandler(Handler vorhangHandler){
			VorhangAufHandler = vorhangHandler;
		}
		
		/**
		 * The host sends an empty message here when it leaves the scene, to stop the animations
		 * and free the images.
		 */
		public Handler getAniStopHandler(){
			return aniStopHandler;
		}
		
		/**
		 * The host sends here to switch the scene into part two.
		 */
		public Handler getFirstSwipeHandler(){
			return firstSwipeHandler;
		}
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			
		    myImages = new ImageManager(getActivity());
		       
		    // bgszene1 is loaded only to read its size; the image that is shown is bgszene11, set
		    // in platziereBilder.
		    Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);
		    hgW = hg.getWidth();
		    hgH = hg.getHeight();
		    float realWidth = w;
		    // Cover scaling: first fit the width, then fit the height if that leaves a gap.
		    // Example: bitmap 2048x1536, w=1280, h=1024 gives 960 first; 960 < 1024, so realHeight
		    // becomes 1024 and realWidth 2048/1536*1024 = 1365.3.
		    float realHeight= ((float) hg.getHeight())/((float) hg.getWidth())*realWidth;
			
		    if(realHeight < h){
		    	realHeight = h;
		    	realWidth = ((float) hg.getWidth())/((float) hg.getHeight())*realHeight;
		    }
	
			// The detector is built with gHandler as it is now, so setGestureHandler has to come
			// before this point.
			gestureDetector = new GestureDetector(new MyGestureDetector(gHandler));
			gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// When the detector reports a handled gesture, the scene stops reacting to
				// narration and all four run flags drop, so the frame loops end after their
				// current step; the event is then consumed.
				if (gestureDetector.onTouchEvent(event)){
					inscene = false;
					
					nini_run = false;
					jakob_run = false;
					kaefer1_run = false;
					kaefer2_run = false;

					
					Log.i(toString(), "true");
					return true;
				}
			return false;
			}
			};

			 // With the numbers above: 100/2048*1365.3 = 66.67.
			 zoomFaktor =  (100.0f/hg.getWidth()) * realWidth;
			 Log.d(toString(), "ZOOMFAKTOR: "+zoomFaktor);
			// OFFSETS ermitteln
			 offsetH = (int) (realHeight - h) / 2;	
			 offsetB = (int) (realWidth - w) / 2;
			 
		    // attachToRoot is false because the fragment manager adds the returned view to its
		    // container.
		    scene = inflater.inflate(R.layout.scene, container, false);
		       
	        // The arrow buttons send the same message format as a swipe, so the host handles both
	        // in one way.
	        Button left = (Button)scene.findViewById(R.id.pageLeft); 
	        left.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                		Message msg = gHandler.obtainMessage();
	                		Bundle b = new Bundle();
	                		b.putString("direction", "LEFT2RIGHT");
	                		msg.setData(b);
	                        gHandler.sendMessage(msg);
	                }
	        });
	        Button right = (Button)scene.findViewById(R.id.pageRight); 
	        right.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                		Message msg = gHandler.obtainMessage();
	                		Bundle b = new Bundle();
	                		b.putString("direction", "RIGHT2LEFT");
	                		msg.setData(b);
	                        gHandler.sendMessage(msg);
	                }
	        });
	        
	       // LOAD SOUNDS
	       
	       mSoundManager = new SoundManager();
	       // Sound IDs 1 to 7 are registered in loadSounds and then played by ID: 2 and 3 by the
	       // drawer, 4 by the flight timer, 5 to 7 by taps.
	       mSoundManager.initSounds(getActivity().getBaseContext());
	       loadSounds();
	       
	       // After the first run the field stays non-null, even once onPause has released it, so
	       // later view creations keep the old reference and onResume makes the new player.
	       if(stimme==null){
	     		stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene11a);
	     		 if(stimme!=null){
	     			stimme.setLooping(false);
	     
	         		// At the end of the narration, auto-play turns to the next page; otherwise
	         		// music and buzz go back to full volume, but only while the scene is active
	         		// and both players exist.
	         		stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	          	            @Override
	          	            public void onCompletion(MediaPlayer mp) {
	          	            	if(autoPlay){
	          	            		Message msg = gHandler.obtainMessage();
		                    		Bundle b = new Bundle();
		                    		b.putString("direction", "RIGHT2LEFT");
		                    		msg.setData(b);
		                            gHandler.sendMessage(msg);
	          	            	}else{
	          	            		if(inscene && hintergrund != null && buzz !=null){
	          	            			hintergrund.setVolume(1.0f, 1.0f);
			       	            		buzz.setVolume(1.0f, 1.0f);
	          	            		}
	          	            	}
	          	            }
	         	         });
	     		 }

	       }
	 		
	       if(hintergrund==null){
	     		hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.musik3);
	     		if(hintergrund!=null)hintergrund.setLooping(true);
	     		
	       }
	       
	       // Created without looping here; onResume replaces it with a looping player.
	       if(buzz==null){
		     		buzz = MediaPlayer.create(getActivity().getBaseContext(), R.raw.buzz);
		     		if(buzz!=null)buzz.setLooping(false);
		     		
		       }
	       
	       
	       
	       textDrawer = (SlidingDrawer)scene.findViewById(R.id.textDrawer);
	       // Final so the drawer listeners can relabel it; it is the same view that is later
	       // stored in textbutton.
	       final Button drawerHandler = (Button)scene.findViewById(R.id.handleBtn);
	       
	       textDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
		        public void onDrawerOpened() {
		        	if(soundOn)mSoundManager.playSound(2);
		        	drawerHandler.setText(getResources().getString(R.string.slider_close));  
		      
		        	  // Once the text is opened, the alert animation is stopped and the image
		        	  // hidden.
		        	  textalarm = (ImageView) getActivity().findViewById(R.id.textalarm);
					  AnimationDrawable alarmani = (AnimationDrawable) textalarm.getBackground();
					  alarmani.stop();
					  textalarm.setVisibility(View.INVISIBLE);  
		        }
		    });
	       
	       textDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
		        public void onDrawerClosed() {
		        	// Drawer sounds only play while sound is on; the button text flips between the
		        	// close and open labels.
		        	if(soundOn)mSoundManager.playSound(3);
		        	drawerHandler.setText(getResources().getString(R.string.slider_text));  
		            
		        }
		    });
	       
	       
	       Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droidserif.ttf");
	       TextView textszene11 = (TextView)scene.findViewById(R.id.text);
	       textszene11.setTypeface(tf_bc);
	    	   
	       Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotoslabbold.ttf");
	       textbutton = (Button)scene.findViewById(R.id.handleBtn);
	       textbutton.setTypeface(tf_dr);
	       textbutton.setTextSize(20);
	       
	       
	       // Html.fromHtml turns the markup in the string resource into styled text.
	       Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene11a));
		   textszene11.setText(marked_upText);
		   
	   	   // The AnimStarter runnable is queued with post instead of run here, so it executes on
	   	   // the UI thread after onCreateView has returned.
	   	   textalarm = (ImageView)scene.findViewById(R.id.textalarm);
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
	        // The native heap is logged before and after placing, which shows how much the scene's
	        // bitmaps take.
	        Log.i(toString(), "NATIVE HEAP: "+Debug.getNativeHeapAllocatedSize()+"/"+Debug.getNativeHeapSize());
	        if(!placed){
	        	platziereBilder();
	        }else{
	        	// After onStop the frame handlers set their images again.
	        	myImages.setActive(true);
	        }
	        Log.i(toString(), "NATIVE HEAP: "+Debug.getNativeHeapAllocatedSize()+"/"+Debug.getNativeHeapSize());
		}
		
		
		@Override
	    public void onStop() {
	        super.onStop();
	        Log.i(toString(), "onSTOP");
	        // While inactive, the four picture-change handlers skip their bitmap swaps, because
	        // each checks isActive first.
	        myImages.setActive(false);
	    }
	   
		
		// LOAD SOUNDS
		private void loadSounds(){
			
			// The IDs are the keys later passed to playSound; the same ID must not be reused for
			// another clip.
			mSoundManager.addSound(1, R.raw.turnpage);
	        mSoundManager.addSound(2, R.raw.draweropen);
			mSoundManager.addSound(3, R.raw.drawerclose);
	        mSoundManager.addSound(4, R.raw.flug2);
	        mSoundManager.addSound(5, R.raw.textszene11a1);
	        mSoundManager.addSound(6, R.raw.textszene11b1);
	        mSoundManager.addSound(7, R.raw.textszene11b2);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			   
			// A released MediaPlayer cannot be restarted, so a new one is created on every resume.
			// It only starts while sound is on.
			if(hintergrund!=null){
	     		hintergrund.release();
	     		hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.musik3);
	     		if(hintergrund!=null)hintergrund.setLooping(true);
	     		if(hintergrund != null && soundOn)hintergrund.start();
	     	}
			
			if(buzz!=null){
				buzz.release();
				buzz = MediaPlayer.create(getActivity().getBaseContext(), R.raw.buzz);
	     		// Unlike the player made in onCreateView, this buzz player loops.
	     		if(buzz!=null)buzz.setLooping(true);
	     		if(buzz != null && soundOn)buzz.start();
			}
			
			// Starts the narration while the narrator is on and lowers background music and buzz
			// to 10 % while it plays. The completion listener raises them back to full volume.
			if(stimme!=null){
				stimme.release();
				// teil keeps the current part across a resume: after the first swipe it is 2 and
				// the part-two narration is loaded.
				stimme = MediaPlayer.create(getActivity().getBaseContext(), teil == 2 ? R.raw.szene11b : R.raw.szene11a);
		     		if(stimme!=null)stimme.setLooping(false);
		     		if(stimme!=null && sprecherOn)stimme.start();
		     		// Music and buzz are lowered to 10 % only while the scene is active and the
		     		// narrator is on.
		     		if(inscene && hintergrund != null && sprecherOn){
		     			hintergrund.setVolume(0.1f, 0.1f);
		     		} 
		     		if(inscene && buzz != null && sprecherOn){
		     			buzz.setVolume(0.1f, 0.1f);
		     		}
		     		if(stimme!=null)stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			              public void onCompletion(MediaPlayer mp) {
			            
			            	  
			            	  if(inscene && hintergrund != null){
			            		  hintergrund.setVolume(1.0f, 1.0f);
			            	  }
			            	  if(inscene && buzz != null){
			            		  buzz.setVolume(1.0f, 1.0f);
			            	  }
			            	  
			              }
			          });	
		     		
		     		
		     		// The listener set here is the one in place when the narration ends: with
		     		// auto-play it turns the page forward, otherwise it restores both volumes if
		     		// the scene is active and both players exist.
		     		if(stimme!=null)stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			        	            @Override
			        	            public void onCompletion(MediaPlayer mp) {
			        	            	Log.i(toString(), "Erster Text aus");
			        	                Log.i(toString(), "AutoPlay "+autoPlay);
			        	                
			        	            	if(autoPlay){
			        	            		Message msg = gHandler.obtainMessage();
				                    		Bundle b = new Bundle();
				                    		b.putString("direction", "RIGHT2LEFT");
				                    		msg.setData(b);
				                            gHandler.sendMessage(msg);
			        	            	}else{
			        	            		if(inscene && hintergrund != null && buzz !=null){
			        	            			hintergrund.setVolume(1.0f, 1.0f);
					       	            		buzz.setVolume(1.0f, 1.0f);
			        	            		}
			        	            	}
			        	            }
			        	         });

	     	}
		}
		
		@Override
		public void onPause() {
			super.onPause();
			   // The players are released but their fields keep the references; onResume uses a
			   // non-null field as the sign to build a new player.
			   if(hintergrund != null){
		           hintergrund.stop();
		       }
			   if(hintergrund != null){
		           hintergrund.release();
		       }
			   if(buzz != null){
		           buzz.release();
		       }
			   if(stimme != null){
		           stimme.release();
		       }
			   Log.d(toString(),"CLEAN UP SOUND");
			   // Clips from the sound manager are stopped as well, so no tap or drawer sound keeps
			   // playing after the pause.
			   mSoundManager.stopAllSounds();

		}
		
		
		/**
		 * Volatile because the frame loops read these flags on background threads while the main
		 * thread writes them.
		 */
		volatile boolean nini_run = true;
		volatile boolean jakob_run = true;
		boolean kaefer1_run = true;
		boolean kaefer2_run = true;
		
		 private void platziereBilder(){
			// Set first, so every later onStart only reactivates the image manager.
			placed = true;    
			 
			bg = (ImageView) scene.findViewById(R.id.szeneBg);
			// The gesture listener sits on the background image, so swipes are detected over the
			// whole scene.
			bg.setOnTouchListener(gestureListener);
			bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene11)); 
			
			restConScroll = new ContainerView(getActivity());
			// Each figure follows the same pattern: the top container is placed on the bg layout
			// with the offsets, the reference size and zoomFaktor; the inner layout goes at 0,0
			// inside it; the image is sized to its own bitmap with true as the flag.
			PictureTools.placeImage(restConScroll, myImages.getBitmap(R.drawable.rest), 0.0f, 0.25f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg),zoomFaktor);
			
			layerrest = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerrest, myImages.getBitmap(R.drawable.rest), 0.0f, 0.0f, 0, 0, hgW, hgH, false, restConScroll,zoomFaktor);
			Bitmap rest = myImages.getBitmap(R.drawable.rest);
			szene11_rest = new ImageView(getActivity());
			PictureTools.placeImage(szene11_rest, myImages.getBitmap(R.drawable.rest), 0.0f, 0.0f, 0, 0, rest.getWidth(), rest.getHeight(), true, layerrest,zoomFaktor);			
			// Every figure starts invisible and is only shown in firstSwipeHandler.
			szene11_rest.setVisibility(View.INVISIBLE);
			
			kaefer1ConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(kaefer1ConScroll, myImages.getBitmap(R.drawable.szene10_kaefer11), 0.6f,0.4f, offsetB, offsetH, hgW, hgH, false,(RelativeLayout) scene.findViewById(R.id.bg),zoomFaktor);
			
			layerkaefer1 = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerkaefer1, myImages.getBitmap(R.drawable.szene10_kaefer11), 0.0f, 0.0f, 0, 0, hgW, hgH, false, kaefer1ConScroll,zoomFaktor);
			
			Bitmap kaefer1 = myImages.getBitmap(R.drawable.szene10_kaefer11);
			 
			szene11_kaefer1 = new ImageView(getActivity());
			PictureTools.placeImage(szene11_kaefer1, myImages.getBitmap(R.drawable.szene10_kaefer11), 0.0f, 0.0f, 0,0, kaefer1.getWidth(), kaefer1.getHeight(), true, layerkaefer1,zoomFaktor);			
			szene11_kaefer1.setVisibility(View.INVISIBLE);
			
			kaefer2ConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(kaefer2ConScroll, myImages.getBitmap(R.drawable.szene10_kaefer21), 0.6f,0.3f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg),zoomFaktor);
			
			layerkaefer2 = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerkaefer2, myImages.getBitmap(R.drawable.szene10_kaefer21), 0.0f, 0.0f, 0, 0, hgW, hgH, false, kaefer2ConScroll,zoomFaktor);
			
			Bitmap kaefer2 = myImages.getBitmap(R.drawable.szene10_kaefer21);
			
			szene11_kaefer2 = new ImageView(getActivity());
			PictureTools.placeImage(szene11_kaefer2, myImages.getBitmap(R.drawable.szene10_kaefer21), 0.0f, 0.0f, 0,0, kaefer2.getWidth(), kaefer2.getHeight(), true, layerkaefer2,zoomFaktor);			
			szene11_kaefer2.setVisibility(View.INVISIBLE);
			
			karlaConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(karlaConScroll, myImages.getBitmap(R.drawable.karla), 0.6f, 0.4f,
					offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg),zoomFaktor);
			
			layerkarla = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerkarla, myImages.getBitmap(R.drawable.karla), 0.0f, 0.0f, 0, 0, hgW, hgH, false, karlaConScroll,zoomFaktor);
			Bitmap karla = myImages.getBitmap(R.drawable.karla);
			szene11_karla = new ImageView(getActivity());
			PictureTools.placeImage(szene11_karla, myImages.getBitmap(R.drawable.karla), 0.0f, 0.0f, 0, 0, karla.getWidth(), karla.getHeight(), true, layerkarla,zoomFaktor);			
			szene11_karla.setVisibility(View.INVISIBLE);	
			
			// The overlay images use karla's size and layer, so they cover the figure exactly.
			szene11_karla_sterne = new ImageView(getActivity());
			PictureTools.placeImage(szene11_karla_sterne, myImages.getBitmap(R.drawable.karla_sterne), 0.0f, 0.0f, 0,0, karla.getWidth(), karla.getHeight(), true, layerkarla,zoomFaktor);			
			szene11_karla_sterne.setVisibility(View.INVISIBLE);	
			
			szene11_karla_leuchten = new ImageView(getActivity());
			PictureTools.placeImage(szene11_karla_leuchten, myImages.getBitmap(R.drawable.karla_leuchten), 0.0f, 0.0f, 0,0, karla.getWidth(), karla.getHeight(), true, layerkarla,zoomFaktor);			
			szene11_karla_leuchten.setVisibility(View.INVISIBLE);	
						
			jakobConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(jakobConScroll, myImages.getBitmap(R.drawable.szene10_jakob1), 0.6f, 0.2f,
					offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg),zoomFaktor);
			
			layerjakob = new RelativeLayout(getActivity());
			PictureTools.placeImage(layerjakob, myImages.getBitmap(R.drawable.szene10_jakob1), 0.0f, 0.0f, 0, 0, hgW, hgH, false, jakobConScroll,zoomFaktor);
			Bitmap jakob = myImages.getBitmap(R.drawable.szene10_jakob1);
			szene11_jakob = new ImageView(getActivity());
			PictureTools.placeImage(szene11_jakob, myImages.getBitmap(R.drawable.szene10_jakob1), 0.0f, 0.0f, 0, 0, jakob.getWidth(), jakob.getHeight(), true, layerjakob,zoomFaktor);			
			szene11_jakob.setVisibility(View.INVISIBLE);	
			
			niniConScroll = new ContainerView(getActivity());
			PictureTools.placeImage(niniConScroll, myImages.getBitmap(R.drawable.szene10_nini1), 0.6f, 0.2f,
					offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg),zoomFaktor);
			
			layernini = new RelativeLayout(getActivity());
			PictureTools.placeImage(layernini, myImages.getBitmap(R.drawable.szene10_nini1), 0.0f, 0.0f, 0, 0, hgW, hgH, false, niniConScroll,zoomFaktor);
			Bitmap nini = myImages.getBitmap(R.drawable.szene10_nini1);
			szene11_nini = new ImageView(getActivity());
			PictureTools.placeImage(szene11_nini, myImages.getBitmap(R.drawable.szene10_nini1), 0.0f, 0.0f,0, 0, nini.getWidth(), nini.getHeight(), true, layernini,zoomFaktor);			
			szene11_nini.setVisibility(View.INVISIBLE);	
			
			// The nini overlays follow the same rule with the nini bitmap's size.
			szene11_nini_sterne = new ImageView(getActivity());
			PictureTools.placeImage(szene11_nini_sterne, myImages.getBitmap(R.drawable.szene10_nini_sterne), 0.0f, 0.0f, 0, 0, nini.getWidth(), nini.getHeight(), true, layernini,zoomFaktor);		
			szene11_nini_sterne.setVisibility(View.INVISIBLE);	
						
			szene11_nini_leuchten = new ImageView(getActivity());
			PictureTools.placeImage(szene11_nini_leuchten, myImages.getBitmap(R.drawable.szene10_nini1_leuchten), 0.0f, 0.0f,0, 0, nini.getWidth(), nini.getHeight(), true, layernini,zoomFaktor);			
			szene11_nini_leuchten.setVisibility(View.INVISIBLE);
		
			// Tells the host that the scene is fully placed.
			VorhangAufHandler.sendEmptyMessage(0);
			
			// After 800 ms the TimerTask posts to aniStartHandler, which runs on the main thread;
			// cancel ends the timer thread after its single run.
			Timer aniTimer = new Timer();
			aniTimer.schedule(new TimerTask() {
			  @Override
			  public void run() {aniStartHandler.sendEmptyMessage(0); aniTimer.cancel();}
			}, 800);
			
		}
		 
		 /**
		  * A Handler built with no arguments binds to the looper of the thread that constructs the
		  * fragment, so messages from Timer threads are handled there.
		  */
		 final Handler aniStartHandler = new Handler() {
			 @Override
			 public void handleMessage(Message msg) {
				 
				 
				 // One Timer serves both listeners; each accepted tap schedules its own reset 3000
				 // ms later.
				 final Timer drueckTimer = new Timer();
				 bg.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				        // Example: a tap at 0 ms plays clip 5 if sound is on, taps until 3000 ms
				        // are ignored, and the next tap after that is accepted.
				        if(timer){
				        	timer = false;
				        	if(soundOn){
				        		mSoundManager.playSound(5);
				        	}
				        	
				        	drueckTimer.schedule(new TimerTask() {
						      @Override
						      public void run() {timer = true;}
						    }, 3000);
				        	
				        }
				    }
				 });
				 
				 // The rest image sits above the background and would take the tap, so it gets the
				 // same behavior.
				 szene11_rest.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					        if(timer){
					        	timer = false;
					        	if(soundOn){
					        		mSoundManager.playSound(5);
					        	}
					        	drueckTimer.schedule(new TimerTask() {
							      @Override
							      public void run() {timer = true;}
							    }, 3000);
					        	
					        }
					    }
					 });
				 
			 }
			 
		 };
		 
		 
		 
		 final Handler aniStopHandler = new Handler() {
				 @Override
				 public void handleMessage(Message msg) {
					 // Images are deactivated first, so picture messages still in the queue skip
					 // their bitmap swaps, and the run flags end the frame loops.
					 myImages.setActive(false);
					 nini_run  = false;
					 jakob_run = false;
					 kaefer1_run = false;
					 kaefer2_run = false;
					 
					 // The animations use fillAfter, so each view keeps its end transform until
					 // clearAnimation removes it.
					 niniConScroll.clearAnimation();
					 layernini.clearAnimation();
					 szene11_nini.clearAnimation();
					 szene11_nini_sterne.clearAnimation();
					 
					 karlaConScroll.clearAnimation();
					 layerkarla.clearAnimation();
					 szene11_karla.clearAnimation();
					 
					 kaefer1ConScroll.clearAnimation();
					 layerkaefer1.clearAnimation();
					 szene11_kaefer1.clearAnimation();
					 
					 kaefer2ConScroll.clearAnimation();
					 layerkaefer2.clearAnimation();
					 szene11_kaefer2.clearAnimation();
					 
					 jakobConScroll.clearAnimation();
					 layerjakob.clearAnimation();
					 szene11_jakob.clearAnimation();
					 
					 restConScroll.clearAnimation();
					 layerrest.clearAnimation();
					 szene11_rest.clearAnimation();
					 
					 szene11_nini_leuchten.clearAnimation();
					 szene11_karla_leuchten.clearAnimation();
					 
					 // After clearing, every figure is hidden again, which leaves only the
					 // background.
					 szene11_nini.setVisibility(View.INVISIBLE);
					 szene11_nini_sterne.setVisibility(View.INVISIBLE);
					 
					 szene11_karla.setVisibility(View.INVISIBLE);
					 
					 szene11_kaefer1.setVisibility(View.INVISIBLE);
					
					 szene11_kaefer2.setVisibility(View.INVISIBLE);
					
					 szene11_jakob.setVisibility(View.INVISIBLE);
					
					 szene11_rest.setVisibility(View.INVISIBLE);
					
					 szene11_nini_leuchten.setVisibility(View.INVISIBLE);
					
					 szene11_karla_leuchten.setVisibility(View.INVISIBLE);
					 
					 
					 bg.clearAnimation();
					 textalarm.clearAnimation();
					 textalarm.clearAnimation();
					 textbutton.clearAnimation();
					 
					 // recycleBitmaps runs last, after every image is hidden and picture updates
					 // are off.
					 myImages.recycleBitmaps();
					 mSoundManager.stopAllSounds();
					 
				 }
		 };
		 
		 
		 final Handler firstSwipeHandler = new Handler() {
				 @Override
				 public void handleMessage(Message msg) {

					 Log.i(toString(), "FIRST SWIPE");
					 // teil = 2 makes onResume load the part-two narration from now on.
					 teil = 2;
					 textalarm = (ImageView)scene.findViewById(R.id.textalarm);
					 textalarm.setBackgroundResource(R.anim.buttonbg);
				   	 AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
					 textalarm.post(new AnimStarter(buttonBg));
					 textalarm.setVisibility(View.VISIBLE);
					 // An open drawer is closed so that the new text is first announced by the
					 // alert.
					 if(textDrawer.isOpened()){
						 textDrawer.close();
						 
					 }
					 
					 
						//ÄNDERE WAVE
						if(stimme != null){
							if(stimme.isPlaying()){
								stimme.stop();
						    }
							stimme.release();
							stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene11b);
							stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					        	            @Override
					        	            public void onCompletion(MediaPlayer mp) {
					        	            	Log.i(toString(), "Erster Text aus JETZT");
					        	                Log.i(toString(), "AutoPlay "+autoPlay);
					        	            	if(autoPlay){
					        	            		Message msg = gHandler.obtainMessage();
						                    		Bundle b = new Bundle();
						                    		b.putString("direction", "RIGHT2LEFT");
						                    		msg.setData(b);
						                            gHandler.sendMessage(msg);
					        	            	}else{
					        	            		if(inscene && hintergrund != null && buzz !=null){
					        	            			hintergrund.setVolume(1.0f, 1.0f);
							       	            		buzz.setVolume(1.0f, 1.0f);
					        	            		}
					        	            	}
					        	            }
					        	         });
							
							// It starts only while the narrator is on; while the scene is active,
							// music and buzz are then lowered to 10 %.
							if(sprecherOn)stimme.start();
							if(inscene && hintergrund != null && sprecherOn){
				     			hintergrund.setVolume(0.1f, 0.1f);
				     		} 
							if(inscene && buzz != null && sprecherOn){
				     			buzz.setVolume(0.1f, 0.1f);
				     		} 
						}
					
						// The new text goes into the same TextView that was filled in
						// onCreateView.
						TextView textszene11 = (TextView)getActivity().findViewById(R.id.text);
			       		Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene11b));
			       		textszene11.setText(marked_upText);
			       		
			       		
			//-------------------------------------------------------------------------------------------------------			
			//Animationen
			       		
			       		
			       		 Animation ninisterneAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11ninisterne);
					     // Each loadAnimation call returns a new Animation, so views that share a
					     // resource still get their own instances; fillAfter keeps each view at
					     // the end state.
					     ninisterneAni.setFillAfter(true);
					     
					     Animation karlasterneAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11ninisterne);
					     karlasterneAni.setFillAfter(true);
					     
						 Animation ninileuchtenAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11leuchten2);
						 ninileuchtenAni.setFillAfter(true);
						 
						 Animation karlaleuchtenAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11leuchten);
						 karlaleuchtenAni.setFillAfter(true);
						 
						 Animation niniraufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11niniraufrunter);
						 niniraufrunterAni.setFillAfter(true);
						 
						 Animation ninirl2rAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11ninil2r);
						 ninirl2rAni.setFillAfter(true);
						 
						 Animation karlaraufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11karlaraufrunter);
						 karlaraufrunterAni.setFillAfter(true);
						 
						 Animation karlarl2rAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11karlal2r);
						 karlarl2rAni.setFillAfter(true);
						 
						 Animation jakobraufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11jakobraufrunter);
						 jakobraufrunterAni.setFillAfter(true);
						 
						 Animation jakobrl2rAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11jakobl2r);
						 jakobrl2rAni.setFillAfter(true);
						 
						 Animation kaefer1raufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11jakobraufrunter);
						 kaefer1raufrunterAni.setFillAfter(true);
						 
						 Animation kaefer1l2rAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11kaefer1l2r);
						 kaefer1l2rAni.setFillAfter(true);
						 
						 Animation kaefer2raufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11jakobraufrunter);
						 kaefer2raufrunterAni.setFillAfter(true);
						 
						 Animation kaefer2l2rAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11kaefer2l2r);
						 kaefer2l2rAni.setFillAfter(true);
						 
						 Animation restraufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11restraufrunter);
						 restraufrunterAni.setFillAfter(true);
						 
						 Animation restl2rAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),R.anim.szene11restl2r);
						 restl2rAni.setFillAfter(true);
						 
			// DRAWABLE ANIMATOR
						 bildnameNini = "szene10_nini";
						 NiniAni = new DrawableAnimatorNini();
						 
						 bildnameJakob = "szene10_jakob";
						 JakobAni = new DrawableAnimatorJakob();
						 
						 bildnameKaefer1 = "szene10_kaefer1";
						 Kaefer1Ani = new DrawableAnimatorKaefer1();
						 
						 bildnameKaefer2 = "szene10_kaefer2";
						 Kaefer2Ani = new DrawableAnimatorKaefer2();
						 
								 
						 szene11_nini.setVisibility(View.VISIBLE);
						 // The two animations run on different levels of the same figure and
						 // combine.
						 layernini.startAnimation(niniraufrunterAni);
						 niniConScroll.startAnimation(ninirl2rAni);
						 // execute uses AsyncTask's serial executor, and this task keeps looping
						 // until nini_run drops.
						 NiniAni.execute("");
						 ninirl2rAni.setAnimationListener(new Animation.AnimationListener() {

				        		public void onAnimationStart(Animation animation) {
				        			Timer aniTimer = new Timer();

				                    // 7000 ms after the animation starts, clip 4 plays on the
				                    // timer thread if sound is on; cancel then ends that timer.
				                    aniTimer.schedule(new TimerTask() {
				                        @Override
				                        public void run() {
				                        	if(soundOn){
				                        		mSoundManager.playSound(4);
				                        	}
				                        	aniTimer.cancel();
				                          
				                        }

				                    }, 7000);
				        	    }

				        	    public void onAnimationRepeat(Animation animation) {
				        	    }

				        	    public void onAnimationEnd(Animation animation) {
				        	    }

				        	});	
						  
					
						  szene11_nini_sterne.setVisibility(View.VISIBLE);
						  szene11_nini_sterne.startAnimation(ninisterneAni);
						  
						  
						  szene11_karla_sterne.startAnimation(karlasterneAni);
						  szene11_karla_leuchten.startAnimation(karlaleuchtenAni);				
						  szene11_nini_leuchten.startAnimation(ninileuchtenAni);
 
						  szene11_jakob.setVisibility(View.VISIBLE);
						  szene11_jakob.startAnimation(jakobraufrunterAni);
						  jakobConScroll.startAnimation(jakobrl2rAni);
						  // The other tasks use THREAD_POOL_EXECUTOR, so they run at the same time
						  // instead of waiting in the serial queue behind the Nini loop.
						  JakobAni.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
						  
						  szene11_kaefer1.setVisibility(View.VISIBLE);
						  szene11_kaefer1.startAnimation(kaefer1raufrunterAni);
						  kaefer1ConScroll.startAnimation(kaefer1l2rAni);
						  Kaefer1Ani.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
						  
						  szene11_kaefer2.setVisibility(View.VISIBLE);
						  szene11_kaefer2.startAnimation(kaefer2raufrunterAni);
						  kaefer2ConScroll.startAnimation(kaefer2l2rAni);
						  Kaefer2Ani.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

						  szene11_rest.setVisibility(View.VISIBLE);
						  layerrest.startAnimation(restraufrunterAni);
						  // The end of this animation is used below as the end of the whole
						  // part-two sequence.
						  restConScroll.startAnimation(restl2rAni);
						  
						  szene11_karla.setVisibility(View.VISIBLE);
						  szene11_karla_sterne.setVisibility(View.VISIBLE);
						  layerkarla.startAnimation(karlaraufrunterAni);
						  karlaConScroll.startAnimation(karlarl2rAni);
						  
						
						  
						  restl2rAni.setAnimationListener(new Animation.AnimationListener() {

				        		public void onAnimationStart(Animation animation) {
				   				 
				        	    }

				        	    public void onAnimationRepeat(Animation animation) {
				        	    }

				        	    // When it ends, all frame loops stop and every figure is cleared
				        	    // and hidden, which leaves the background as at the start.
				        	    public void onAnimationEnd(Animation animation) {
				        	    	nini_run  = false;
									jakob_run = false;
									kaefer1_run = false;
									kaefer2_run = false;
				                    	niniConScroll.clearAnimation();
										 layernini.clearAnimation();
										 szene11_nini.clearAnimation();
										 szene11_nini_sterne.clearAnimation();
										 
										 karlaConScroll.clearAnimation();
										 layerkarla.clearAnimation();
										 szene11_karla.clearAnimation();
										 
										 kaefer1ConScroll.clearAnimation();
										 layerkaefer1.clearAnimation();
										 szene11_kaefer1.clearAnimation();
										 
										 kaefer2ConScroll.clearAnimation();
										 layerkaefer2.clearAnimation();
										 szene11_kaefer2.clearAnimation();
										 
										 jakobConScroll.clearAnimation();
										 layerjakob.clearAnimation();
										 szene11_jakob.clearAnimation();
										 
										 restConScroll.clearAnimation();
										 layerrest.clearAnimation();
										 szene11_rest.clearAnimation();
										 
										 szene11_nini.setVisibility(View.INVISIBLE);
										 szene11_nini_sterne.setVisibility(View.INVISIBLE);
										 
										 szene11_karla.setVisibility(View.INVISIBLE);
										 
										 szene11_kaefer1.setVisibility(View.INVISIBLE);
										
										 szene11_kaefer2.setVisibility(View.INVISIBLE);
										
										 szene11_jakob.setVisibility(View.INVISIBLE);
										
										 szene11_rest.setVisibility(View.INVISIBLE);
										
										 szene11_nini_leuchten.setVisibility(View.INVISIBLE);
										
										 szene11_karla_leuchten.setVisibility(View.INVISIBLE);
				        	    	}

				        	}); 
				 
						  
							  // These listeners replace the part-one listeners on bg and rest,
							  // with a new Timer for their 3000 ms gate.
							  final Timer drueckTimer = new Timer();
							  bg.setOnClickListener(new View.OnClickListener() {
							    @Override
							    public void onClick(View v) {
							        if(timer){
							        	timer = false;
							        	// The clips alternate: while klicked is false a tap plays
							        	// 7 and sets it, the next accepted tap plays 6 and clears
							        	// it.
							        	if(klicked){
							        		klicked = false;
							        		if(soundOn){
							        			mSoundManager.playSound(6);
							        		}
							        		
							        	}
							        	else{
							        		if(!klicked){
							        			klicked = true;
							        			if(soundOn){
							        				mSoundManager.playSound(7);
							        			}
							        		}
							        	}
							        	drueckTimer.schedule(new TimerTask() {
									      @Override
									      public void run() {timer = true;}
									    }, 3000);
							        	
							        }
							    }
							 });
							 
							 // The rest image gets the same alternating clips and shares timer,
							 // klicked and drueckTimer with bg, so a tap on either one moves the
							 // shared toggle.
							 szene11_rest.setOnClickListener(new View.OnClickListener() {
								    @Override
								    public void onClick(View v) {
								    	if(timer){
								        	timer = false;
								        	if(klicked){
								        		klicked = false;
								        		if(soundOn){
								        			mSoundManager.playSound(6);
								        		}
								        		
								        	}
								        	else{
								        		if(!klicked){
								        			klicked = true;
								        			if(soundOn){
								        				mSoundManager.playSound(7);
								        			}
								        		}
								        	}
								        	drueckTimer.schedule(new TimerTask() {
										      @Override
										      public void run() {timer = true;}
										    }, 3000);
								        	
								        }
								    }
								 });
						  
				 }
				 
		 };
		 
		 String bildnameNini;
		 int currentPicNini = 1;
			/**
			 * Runs on the main thread and reads currentPicNini when the message is handled, not
			 * when it was sent; values outside 1 to 4 are skipped.
			 */
			public final Handler pictureChangeHandlerNini = new Handler() {
		        public void handleMessage(Message msg) {
		        	if(myImages.isActive()){
		        		if(currentPicNini<=4 && currentPicNini>=1){
			        		szene11_nini.setImageBitmap(myImages.getBitmap(getResources().getIdentifier(bildnameNini + currentPicNini, "drawable", PACKAGE)));
			        		
			        	}
			        	
		        	}

		        	
		        }
		    };
		 
		    /**
		     * Direction of the frame counter: true while it counts down.
		     */
		    boolean ninicount;
		    
		    DrawableAnimatorNini NiniAni;
		    /**
		     * Each turn spins on the clock for 200 ms, posts a picture change and then steps the
		     * counter. Traced from 1 the frames are 1,2,3,4,3,2,1,1,2,…: at 4 the direction turns
		     * down, and at 1 it turns up without a step, so frame 1 is shown twice.
		     */
		    class DrawableAnimatorNini extends AsyncTask<String, Void, Void> {
   				
		 
		        @Override
		        protected Void doInBackground(String... params) {
		            
		            long startingTime = System.currentTimeMillis();
		            long elapsedTime = 0L;
		            // The counter is reset to 1 on each run; the direction flag keeps its last
		            // value, and at 1 the code switches it back to counting up.
		            currentPicNini = 1;
		            Log.d(toString(),"DrawableAnimator Nini1 startet mi current pic"+currentPicNini);
		            
		            while(nini_run){
		            	
		            	startingTime = System.currentTimeMillis();
	   					
	   					while( elapsedTime < 200L ){
	   						elapsedTime = System.currentTimeMillis() - startingTime;
	   					}

	   					// The reset makes the inner wait run again on the next turn.
	   					elapsedTime = 0L;	
	                        
		            	pictureChangeHandlerNini.sendEmptyMessage(0);
		            	Log.d(toString(),"DrawableAnimator Nini1 mit current pic"+currentPicNini);

		            	if(currentPicNini==4){
		            		ninicount = true;
		            	}
		            	if(!ninicount){
	                		currentPicNini = currentPicNini+1;
	                	}
	                	if(currentPicNini==1){
	                		ninicount=false;
	                	}
	                	if(ninicount){
	                		currentPicNini = currentPicNini-1;
	                	}
	              
		            }
		            return null;
		        }
			 }
		    
		 
		 String bildnameJakob;
		 int currentPicJakob = 1;
			/**
			 * Same rule as the Nini handler, for the range 1 to 4.
			 */
			public final Handler pictureChangeHandlerJakob = new Handler() {
		        public void handleMessage(Message msg) {
		        	if(myImages.isActive()){
		        		if(currentPicJakob<=4 && currentPicJakob>=1){
			    			 szene11_jakob.setImageBitmap(myImages.getBitmap(getResources().getIdentifier(bildnameJakob + currentPicJakob, "drawable", PACKAGE)));
	
			    		}
			       
		        	}
		        	
		        }
		    };
		    
		    boolean jakobcount;
		    DrawableAnimatorJakob JakobAni;
			 /**
			  * Same loop as the Nini task with its own counter and flag: frames 1,2,3,4,3,2,1,1,…
			  * every 200 ms while jakob_run is true.
			  */
			 class DrawableAnimatorJakob extends AsyncTask<String, Void, Void> {
				
			 
			        @Override
			        protected Void doInBackground(String... params) {
			            
			            long startingTime = System.currentTimeMillis();
			            long elapsedTime = 0L;
			            currentPicJakob = 1;
			            Log.d(toString(),"DrawableAnimator Jakob startet mi current pic"+currentPicJakob);
			            
			            while(jakob_run){
			            	
			            	startingTime = System.currentTimeMillis();
		   					
		   					while( elapsedTime < 200L ){
		   						elapsedTime = System.currentTimeMillis() - startingTime;
		   					}

		   					elapsedTime = 0L;	
		                        
			            	pictureChangeHandlerJakob.sendEmptyMessage(0);
		            		Log.d(toString(),"DrawableAnimator Jakob mit current pic"+currentPicJakob);
				   
			            	if(currentPicJakob==4){
			            		jakobcount = true;
			            	}
			            	if(!jakobcount){
		                		currentPicJakob = currentPicJakob+1;
		                	}
		                	if(currentPicJakob==1){
		                		jakobcount=false;
		                	}
		                	if(jakobcount){
		                		currentPicJakob = currentPicJakob-1;
		                	}

			              
			            }
			            return null;
			        }
	    }
			
		    
		    String bildnameKaefer1;
		    boolean kaefer1count;
		    int currentPicKaefer1 = 1;
			/**
			 * Kaefer frames only go up to 2, so only 1 and 2 pass the range check.
			 */
			public final Handler pictureChangeHandlerKaefer1 = new Handler() {
		        public void handleMessage(Message msg) {
		        	if(myImages.isActive()){
		        		if(currentPicKaefer1<=2 && currentPicKaefer1>=1){
				    		szene11_kaefer1.setImageBitmap(myImages.getBitmap(getResources().getIdentifier(bildnameKaefer1 + currentPicKaefer1, "drawable", PACKAGE)));
		        		}		        		
		        	}
		        }
		    };
		    
		    DrawableAnimatorKaefer1 Kaefer1Ani;
			 /**
			  * The loop runs while jakob_run is true and waits 900 ms per turn. Traced: 1 goes to
			  * 2; at 2 the direction turns down to 1; at 1 the flag turns back without a step, so
			  * the frames are 1,2,1,1,2,1,1,….
			  */
			 class DrawableAnimatorKaefer1 extends AsyncTask<String, Void, Void> {
				 @Override
			        protected Void doInBackground(String... params) {
			            
			            long startingTime = System.currentTimeMillis();
			            long elapsedTime = 0L;
			            currentPicKaefer1 = 1;
			            Log.d(toString(),"DrawableAnimator Kaefer1 startet mi current pic"+currentPicKaefer1);
			            
			            while(jakob_run){
			            	
			            	startingTime = System.currentTimeMillis();
		   					
		   					while( elapsedTime < 900L ){
		   						elapsedTime = System.currentTimeMillis() - startingTime;
		   					}

		   					elapsedTime = 0L;	
		                        
			            	pictureChangeHandlerKaefer1.sendEmptyMessage(0);
			            	Log.d(toString(),"DrawableAnimator Kaefer1 mit current pic"+currentPicKaefer1);
					   
			            	if(currentPicKaefer1==2){
			            		kaefer1count = true;
			            	}
			            	if(!kaefer1count){
			            		currentPicKaefer1 = currentPicKaefer1+1;
		                	}
		                	if(currentPicKaefer1==1){
		                		kaefer1count=false;
		                	}
		                	if(kaefer1count){
		                		currentPicKaefer1 = currentPicKaefer1-1;
		                	}

			              
			            }
			            return null;
			        }
	    		}
			
			 
			 String bildnameKaefer2;
			 boolean kaefer2count;
			 int currentPicKaefer2 = 1;
			public final Handler pictureChangeHandlerKaefer2 = new Handler() {
		        public void handleMessage(Message msg) {
		        	if(myImages.isActive()){
			        	if(currentPicKaefer2<=2 && currentPicKaefer2>=1){
		        			szene11_kaefer2.setImageBitmap(myImages.getBitmap(getResources().getIdentifier(bildnameKaefer2 + currentPicKaefer2, "drawable", PACKAGE)));
		        			
		        		}
		        		
		        	}
		        	
		        }
		    };
		    
		    DrawableAnimatorKaefer2 Kaefer2Ani;
			 /**
			  * Same as the Kaefer1 task with a 800 ms wait, also controlled by jakob_run.
			  */
			 class DrawableAnimatorKaefer2 extends AsyncTask<String, Void, Void> {
		 
			        @Override
			        protected Void doInBackground(String... params) {
			            
			            long startingTime = System.currentTimeMillis();
			            long elapsedTime = 0L;
			            currentPicKaefer2 = 1;
			            Log.d(toString(),"DrawableAnimator Kaefer 2 startet mi current pic"+currentPicKaefer2);
			            
			            while(jakob_run){
			            	
			            	startingTime = System.currentTimeMillis();
		   					
		   					while( elapsedTime < 800L ){
		   						elapsedTime = System.currentTimeMillis() - startingTime;
		   					}

		   					elapsedTime = 0L;	
		                        
			            	pictureChangeHandlerKaefer2.sendEmptyMessage(0);
			            	Log.d(toString(),"DrawableAnimator Kaefer2 mit current pic"+currentPicKaefer2);
				   
			            	if(currentPicKaefer2==2){
			            		kaefer2count = true;
			            	}
			            	if(!kaefer2count){
		                		currentPicKaefer2 = currentPicKaefer2+1;
		                	}
		                	if(currentPicKaefer2==1){
		                		kaefer2count=false;
		                	}
		                	if(kaefer2count){
		                		currentPicKaefer2 = currentPicKaefer2-1;
		                	}

			              
			            }
			            return null;
			        }
		    }
			
			/**
			 * 0 until firstSwipeHandler sets it to 2; onResume only tests for 2.
			 */
			int teil = 0;
		  
		    
			
			/**
			 * The message bundle holds "switch"; "ON" turns the narrator on, and any other value
			 * turns it off.
			 */
			public final Handler sprecherHandler = new Handler() {
      	      @Override
      	      public void handleMessage(Message msg) {
      	    	 
      	    	  Bundle b = msg.getData();
      	    	  Log.i(toString(), "MESSAGE: "+b.getString("switch"));
      	    	  if(b.getSerializable("switch").equals("ON")){
      	    		  
      	    		sprecherOn = true;
      		  		
      		  		// On: the narration starts or resumes, and music and buzz are lowered to 10 %
      		  		// while the scene is active.
      		  		stimme.start();
      		  		
      		  		if(inscene && hintergrund != null && sprecherOn){
      	     			hintergrund.setVolume(0.1f, 0.1f);
      	     		} 
					if(inscene && buzz != null){
	     			buzz.setVolume(0.1f, 0.1f);
					} 
					
					// Without auto-play, the completion listener is replaced by one that only
					// restores both volumes; with auto-play the page-turning listener stays.
					if(stimme!=null && !autoPlay)stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			              public void onCompletion(MediaPlayer mp) {
			            	  if(inscene && hintergrund != null && buzz !=null){
		            			hintergrund.setVolume(1.0f, 1.0f);
          	            		buzz.setVolume(1.0f, 1.0f);
		            		}
			              }
			          });		
					
      		  		
      	       		} else {
      	       			sprecherOn = false;
      	       			// Off only pauses the narration; the music and buzz volume stay where they
      	       			// are.
      	       			if(stimme.isPlaying()) stimme.pause();
      	    	  	}
      	   
      	      }
			};
			
			/**
			 * The bundle's "switch" value "ON" starts music and buzz again and enables clips; any
			 * other value disables clips, stops running ones and pauses both players.
			 */
			public final Handler tonHandler = new Handler() {
          	      @Override
          	      public void handleMessage(Message msg) {
          	   
          	    	  Bundle b = msg.getData();
          	    	  Log.i(toString(), "MESSAGE: "+b.getString("switch"));
          	    	  if(b.getSerializable("switch").equals("ON")){
          	    		 
          	    		  if(hintergrund != null) hintergrund.start();
          	    		  if(buzz != null) buzz.start();
          	    		  soundOn = true;
          	       		} else {
          	       			soundOn = false;
          	       			mSoundManager.stopAllSounds();
          	       			if(hintergrund != null && hintergrund.isPlaying()) hintergrund.pause();
          	       			if(buzz != null && buzz.isPlaying()) buzz.pause();
          	    	  	}
          	   
          	      }
			};
          
          /**
           * On forces the narrator on as well, installs the page-turning completion listener,
           * starts the narration if it is not already playing and lowers music and buzz to 10 %.
           */
          public final Handler autoPlayHandler = new Handler() {
        	      @Override
        	      public void handleMessage(Message msg) {
        	   
        	    	  Bundle b = msg.getData();
        	    	  Log.i(toString(), "MESSAGE: "+b.getString("switch"));
        	    	  if(b.getSerializable("switch").equals("ON")){
        	    		  autoPlay = true;
        	    		  sprecherOn = true;
        	    		  
        	    		  stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			        	            @Override
			        	            public void onCompletion(MediaPlayer mp) {
			        	            	Log.i(toString(), "Erster Text aus");
			        	            	
			        	                Log.i(toString(), "AutoPlay "+autoPlay);
			        	                
			        	            	if(autoPlay){
			        	            		Message msg = gHandler.obtainMessage();
				                    		Bundle b = new Bundle();
				                    		b.putString("direction", "RIGHT2LEFT");
				                    		msg.setData(b);
				                            gHandler.sendMessage(msg);
			        	            	}else{
			        	            		if(inscene && hintergrund != null && buzz !=null){
			        	            			hintergrund.setVolume(1.0f, 1.0f);
					       	            		buzz.setVolume(1.0f, 1.0f);
			        	            		}
			        	            	}
			        	            }
        	        	         });
        	    		  
        	    		  if(!stimme.isPlaying())stimme.start();
        	    		  
        	    		  if(inscene && hintergrund != null && sprecherOn){
        	  	     			hintergrund.setVolume(0.1f, 0.1f);
        	  	     		} 
        					if(inscene && buzz != null){
        		     			buzz.setVolume(0.1f, 0.1f);
        					} 
        	       		} else {
        	       			// Off only clears the flag; the installed listener checks autoPlay
        	       			// when the narration ends and then restores the volumes instead of
        	       			// turning the page.
        	       			autoPlay = false;
        	    	  	}
        	   
        	      }
          };
		 
	}
	
}
