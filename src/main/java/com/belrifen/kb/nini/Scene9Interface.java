/*
 * Runs scene 9 of an illustrated story as a support Fragment: it scales a background to cover the
 * screen, builds four flying character images, plays narration and looping music, and turns pages
 * by sending direction messages to an outside handler. newInstance packs the screen size and the
 * three switches, onCreate reads them back, and onCreateView derives scale and offsets, inflates
 * the layout and prepares sounds, players, drawer and text. onStart then calls platziereBilder
 * once; it builds the image layers and, 800 ms later, arms a background tap that cycles through
 * four flights. Outside code must call setGestureHandler and setVorhangHandler before the view is
 * created and started, and it drives the scene through the public handlers.
 */
package com.belrifen.kb.nini;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
 * Only encloses the nested fragment and declares nothing else of its own.
 */
public interface Scene9Interface {
    /**
     * Keeps its view, audio and animation state in package-private fields that the handlers and
     * lifecycle methods share, all used on the thread that created the handlers.
     */
    public static class Scene9 extends Fragment {
        static final String PACKAGE = "com.belrifen.kb.nini";
        /**
         * Target width and height in pixels, read from the arguments and used in onCreateView to
         * fit the background.
         */
        int w;
        int h;
        /**
         * These defaults only last until onCreate overwrites them from the arguments.
         */
        boolean autoPlay = false;
        boolean soundOn = true;
        boolean sprecherOn = true;
        boolean drueck = true;
        /**
         * Holds the scene text; opening or closing it plays a sound and relabels the handle
         * button.
         */
        SlidingDrawer textDrawer;
        RelativeLayout layernini1;
        RelativeLayout layernini2;
        RelativeLayout layerkarla1;
        RelativeLayout layerkarla2;

        /**
         * Each flight uses an outer container and an inner layer, and each runs its own animation,
         * so the two movements add up on screen.
         */
        ContainerView nini1ConScroll;
        ContainerView karla1ConScroll;
        ContainerView nini2ConScroll;
        ContainerView karla2ConScroll;

        ImageView bg;
        ImageView szene9_nini1;
        ImageView szene9_nini2;
        ImageView szene9_karla1;
        ImageView szene9_karla2;
        ImageView textalarm;

        /**
         * Cleared once the gesture detector consumes a touch; after that, narration no longer
         * lowers or restores the music volume.
         */
        boolean inscene = true;
        boolean schwanz = false;

        Button textbutton;

        ImageManager myImages;
        GestureDetector gestureDetector;
        Handler gHandler;
        Handler VorhangAufHandler;

        boolean _run = true;
        /**
         * Makes platziereBilder run at most once per fragment instance, even though onStart can
         * run many times.
         */
        boolean placed = false;
        /**
         * Half of the scaled background's overflow past the screen, vertically and horizontally,
         * so the crop is centred.
         */
        int offsetH;
        int offsetB;
        /**
         * Scaled width per 100 source pixels of the background; handed to every placeImage call.
         */
        float zoomFaktor;
        float hgW;
        float hgH;
        /**
         * Narration player; hintergrund is the looping music. Both stay null if MediaPlayer.create
         * fails, and the code checks for null before most uses.
         */
        MediaPlayer stimme;
        MediaPlayer hintergrund;

        //Scene 9
        int flugcount = 0;
        /**
         * Set by the first swipe; from then on taps play sound 8 instead of 7, and onResume loads
         * narration szene9b instead of szene9a.
         */
        boolean klicked = false;
        boolean klickcount = true;
        /**
         * Busy guards: false while that character's flight is running and set back to true in
         * onAnimationEnd. A tap that would start a character already in flight is ignored.
         */
        boolean ninicount = true;
        boolean karlacount = true;
        int teil = 0;
        /**
         * Inflated root view; platziereBilder and firstSwipeHandler look up their views through
         * it.
         */
        View scene;

        View.OnTouchListener gestureListener;

        /**
         * The values travel as fragment arguments, so onCreate can read them again after the
         * fragment is recreated.
         */
        public static final Scene9 newInstance(int width, int height, boolean autoPlay, boolean soundOn, boolean sprecherOn) {
            Scene9 szene9 = new Scene9();
            Bundle b = new Bundle(1);
            b.putInt("width", width);
            b.putInt("height", height);
            b.putBoolean("autoPlay", autoPlay);
            b.putBoolean("soundOn", soundOn);
            b.putBoolean("sprecherOn", sprecherOn);
            szene9.setArguments(b);
            return szene9;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // getArguments is only filled when the fragment comes from newInstance; a fragment
            // made any other way has no arguments here.
            w = getArguments().getInt("width");
            h = getArguments().getInt("height");
            autoPlay = getArguments().getBoolean("autoPlay");
            soundOn = getArguments().getBoolean("soundOn");
            sprecherOn = getArguments().getBoolean("sprecherOn");
        }

        /**
         * Must be set before onCreateView, which passes this handler to the gesture detector; the
         * page buttons and the completion listeners also send to it.
         */
        public void setGestureHandler(Handler gHandler) {
            this.gHandler = gHandler;
        }

        /**
         * Must be set before onStart, because platziereBilder sends message 0 to it once the
         * background bitmap is in place.
         */
        public void setVorhangHandler(Handler vorhangHandler) {
            this.VorhangAufHandler = vorhangHandler;
        }

        /**
         * Expects the message data to hold a switch entry; the string ON turns narration on, and
         * any other value turns it off.
         */
        public final Handler sprecherHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                Log.i(this.toString(), "MESSAGE: " + b.getString("switch"));
                if (b.getSerializable("switch").equals("ON")) {
                    sprecherOn = true;
                    // Lowers the music to 0.1 while the voice plays; the completion listener sets
                    // it back to 1.0.
                    stimme.start();
                    if (inscene && hintergrund != null && sprecherOn) {
                        hintergrund.setVolume(0.1f, 0.1f);
                    }
                    // In autoplay the listener is left unchanged, so the one that turns the page
                    // at the end of narration stays in place.
                    if (stimme != null && !autoPlay) {
                        stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                if (inscene && hintergrund != null) {
                                    hintergrund.setVolume(1.0f, 1.0f);
                                }
                            }
                        });
                    }
                } else {
                    sprecherOn = false;
                    // Pausing rather than stopping lets a later ON resume with start() from the
                    // same position.
                    if (stimme.isPlaying()) {
                        stimme.pause();
                    }
                }
            }
        };

        /**
         * ON restarts the music if a player exists; any other value stops every sound effect and
         * pauses the music.
         */
        public final Handler tonHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                Log.i(this.toString(), "MESSAGE: " + b.getString("switch"));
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

        /**
         * ON also forces narration on and installs a completion listener that sends RIGHT2LEFT to
         * gHandler, so the page turns when the voice ends. OFF only clears the flag; the listener
         * checks autoPlay when narration completes and restores the music volume instead.
         */
        public final Handler autoPlayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                Log.i(this.toString(), "MESSAGE: " + b.getString("switch"));
                if (b.getSerializable("switch").equals("ON")) {
                    autoPlay = true;
                    sprecherOn = true;

                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer mp) {

                            Log.i(this.toString(), "Erster Text aus");
                            Log.i(this.toString(), "AutoPlay " + autoPlay);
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

                    // Starts the voice only if it is not already playing, so a narration in
                    // progress is not restarted.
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

        //SCENE9 handler.
        final Handler aniStartHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each background tap starts the next flight in the cycle nini1, karla1, nini2,
                // karla2, and then wraps. For example, with flugcount 0 the first tap flies nini1
                // and sets flugcount to 1. A second tap during that flight starts karla1, because
                // only karlacount is checked. A third tap while nini1 is still flying finds
                // ninicount false and does nothing.
                bg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (flugcount == 0 && ninicount) {
                            ninicount = false;
                            flugcount = 1;
                            Animation nini1raufAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9nini1rauf);
                            // Without fill-after, the views jump back to their laid-out position
                            // when the animation ends, and the end listener then hides the image.
                            nini1raufAni.setFillAfter(false);
                            Animation nini1linksrechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9ninilinksrechts);
                            nini1linksrechtsAni.setFillAfter(false);
                            // The character image is visible only for the length of its flight.
                            szene9_nini1.setVisibility(View.VISIBLE);

                            nini1ConScroll.startAnimation(nini1raufAni);
                            layernini1.startAnimation(nini1linksrechtsAni);
                            if (soundOn) {
                                mSoundManager.playSound(4);
                            }
                            // Picks the second spoken clip by story part: sound 8 (textszene9b1)
                            // after the first swipe, otherwise sound 7 (textszene9a2).
                            if (klicked) {
                                if (soundOn) {
                                    mSoundManager.playSound(8);
                                }
                            } else if (soundOn) {
                                mSoundManager.playSound(7);
                            }
                            // Registered right after startAnimation, on the same thread that runs
                            // the animation, so it is in place before the animation can end.
                            nini1raufAni.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    // Frees the guard, which lets the next nini flight start from
                                    // a tap.
                                    ninicount = true;
                                    nini1ConScroll.clearAnimation();
                                    layernini1.clearAnimation();
                                    szene9_nini1.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else if (flugcount == 1 && karlacount) {
                            // The karla flights play sounds 5 and 6 (whoosh2 and textszene9a1),
                            // whatever the value of klicked.
                            karlacount = false;
                            flugcount = 2;
                            Animation karla1r2lAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9karla1r2l);
                            karla1r2lAni.setFillAfter(false);
                            Animation karla1raufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9karlaraufrunter);
                            karla1raufrunterAni.setFillAfter(false);
                            szene9_karla1.setVisibility(View.VISIBLE);

                            karla1ConScroll.startAnimation(karla1r2lAni);
                            layerkarla1.startAnimation(karla1raufrunterAni);
                            if (soundOn) {
                                mSoundManager.playSound(5);
                            }
                            if (soundOn) {
                                mSoundManager.playSound(6);
                            }
                            karla1r2lAni.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    karlacount = true;
                                    karla1ConScroll.clearAnimation();
                                    layerkarla1.clearAnimation();
                                    szene9_karla1.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else if (flugcount == 2 && ninicount) {
                            ninicount = false;
                            flugcount = 3;
                            Animation nini2runterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9nini2runter);
                            nini2runterAni.setFillAfter(false);
                            Animation nini2linksrechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9ninilinksrechts);
                            nini2linksrechtsAni.setFillAfter(false);
                            szene9_nini2.setVisibility(View.VISIBLE);

                            nini2ConScroll.startAnimation(nini2runterAni);
                            layernini2.startAnimation(nini2linksrechtsAni);
                            if (soundOn) {
                                mSoundManager.playSound(4);
                            }
                            if (klicked) {
                                if (soundOn) {
                                    mSoundManager.playSound(8);
                                }
                            } else if (soundOn) {
                                mSoundManager.playSound(7);
                            }
                            nini2runterAni.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    ninicount = true;
                                    nini2ConScroll.clearAnimation();
                                    layernini2.clearAnimation();
                                    szene9_nini2.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else if (flugcount == 3 && karlacount) {
                            // Resets the cycle so the next tap starts nini1 again.
                            flugcount = 0;
                            karlacount = false;
                            Animation karla2r2lAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9karla2l2r);
                            karla2r2lAni.setFillAfter(false);
                            Animation karla2raufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9karlaraufrunter);
                            karla2raufrunterAni.setFillAfter(false);
                            szene9_karla2.setVisibility(View.VISIBLE);

                            karla2ConScroll.startAnimation(karla2r2lAni);
                            layerkarla2.startAnimation(karla2raufrunterAni);
                            if (soundOn) {
                                mSoundManager.playSound(5);
                            }
                            if (soundOn) {
                                mSoundManager.playSound(6);
                            }
                            karla2r2lAni.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    karlacount = true;
                                    karla2ConScroll.clearAnimation();
                                    layerkarla2.clearAnimation();
                                    szene9_karla2.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }
                });
            }
        };

        final Handler aniStopHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Tears the scene down: it marks the images inactive, clears the running view
                // animations, recycles the bitmaps through the image manager and stops every sound
                // effect.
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
         * Handles the first swipe: it re-arms the text alarm, closes the drawer, switches
         * narration and text to part b, and flies nini1 and karla1 together.
         */
        final Handler firstSwipeHandler = new Handler() {
            public void handleMessage(Message msg) {
                Log.i(this.toString(), "FIRST SWIPE");
                klicked = true;

                textalarm = (ImageView) scene.findViewById(R.id.textalarm);
                // The background is reset to a new AnimationDrawable, and it is started through a
                // posted runnable rather than right away.
                textalarm.setBackgroundResource(R.anim.buttonbg);
                AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
                textalarm.post(new AnimStarter(buttonBg));
                textalarm.setVisibility(View.VISIBLE);

                if (textDrawer.isOpened()) {
                    textDrawer.close();
                }
                // If narration was never created, this part stays silent, but the text and
                // animations still change.
                if (stimme != null) {

                    if (stimme.isPlaying()) {
                        stimme.stop();
                    }
                    // The old player is released because a MediaPlayer cannot switch to a
                    // different resource here; a new one is created for szene9b.
                    stimme.release();
                    stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene9b);
                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer mp) {

                            Log.i(this.toString(), "Erster Text aus JETZT");
                            Log.i(this.toString(), "AutoPlay " + autoPlay);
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

                    // With narration off, the new player waits; a later ON from sprecherHandler
                    // calls start().
                    if (sprecherOn) {
                        stimme.start();
                    }

                    if (inscene && hintergrund != null && sprecherOn) {
                        hintergrund.setVolume(0.1f, 0.1f);
                    }
                }

                // Found through the activity, not through scene, so the fragment's view must
                // already be attached.
                TextView textszene9 = (TextView) getActivity().findViewById(R.id.text);
                Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene9b));
                textszene9.setText(marked_upText);

                // These two flights leave flugcount and the busy guards unchanged, so a tap during
                // them can still start the next flight in the cycle.
                Animation nini1raufAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9nini1rauf);
                nini1raufAni.setFillAfter(false);
                Animation nini1linksrechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9ninilinksrechts);
                nini1linksrechtsAni.setFillAfter(false);
                szene9_nini1.setVisibility(View.VISIBLE);
                nini1ConScroll.startAnimation(nini1raufAni);
                layernini1.startAnimation(nini1linksrechtsAni);
                if (soundOn) {
                    mSoundManager.playSound(4);
                }
                if (soundOn) {
                    mSoundManager.playSound(5);
                }

                nini1raufAni.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        nini1ConScroll.clearAnimation();
                        layernini1.clearAnimation();
                        szene9_nini1.setVisibility(View.INVISIBLE);
                    }
                });

                Animation karla1r2lAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9karla1r2l);
                karla1r2lAni.setFillAfter(false);
                Animation karla1raufrunterAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene9karlaraufrunter);
                karla1raufrunterAni.setFillAfter(false);
                szene9_karla1.setVisibility(View.VISIBLE);

                karla1ConScroll.startAnimation(karla1r2lAni);
                layerkarla1.startAnimation(karla1raufrunterAni);

                karla1r2lAni.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        karla1ConScroll.clearAnimation();
                        layerkarla1.clearAnimation();
                        szene9_karla1.setVisibility(View.INVISIBLE);
                    }
                });
            }
        };

        /**
         * Lets the hosting code send the stop message when it leaves the scene.
         */
        public Handler getAniStopHandler() {
            return aniStopHandler;
        }

        public Handler getFirstSwipeHandler() {
            return firstSwipeHandler;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup parent,
                Bundle savedInstanceState) {

            // Only the size of the bgszene1 bitmap is used here, to derive the scale and offsets
            // for this scene's layers.
            myImages = new ImageManager(getActivity());
            Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);

            hgW = hg.getWidth();
            hgH = hg.getHeight();

            // Fits to the width first and switches to fitting the height if the image would fall
            // short. For example, a 2000×1500 image on a 1024×800 screen gives height 768, which
            // is less than 800, so the height becomes 800 and the width 1066.67.
            float realWidth = w;
            float realHeight = ((float) hg.getHeight() / (float) hg.getWidth()) * realWidth;


            if (realHeight < h) {
                realHeight = h;
                realWidth = ((float) hg.getWidth() / (float) hg.getHeight()) * realHeight;
            }

            //SCROLLING
            gestureDetector = new GestureDetector(new MyGestureDetector(gHandler));

            // Touches the detector consumes end the in-scene state. Other touches return false, so
            // the background's click listener still receives taps.
            gestureListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    if (gestureDetector.onTouchEvent(event)) {
                        inscene = false;
                        Log.i(this.toString(), "true");
                        return true;
                    }
                    return false;
                }
            };

            // In the example above, 100 / 2000 × 1066.67 gives a zoomFaktor of about 53.33.
            zoomFaktor = ((100f) / ((float) hg.getWidth())) * realWidth;
            Log.d(this.toString(), "ZOOMFAKTOR: " + zoomFaktor);

            // The cast applies before the division. Overflow 42.67 becomes 42, and then 42 / 2
            // gives offsetB 21; offsetH is 0.
            offsetH = (int) (realHeight - h) / 2;
            offsetB = (int) (realWidth - w) / 2;

            // Inflate the layout
            scene = inflater.inflate(
                    R.layout.scene,
                    parent, false);

            // Both page buttons use the same message shape as the completion listeners: a
            // direction string in the data bundle.
            Button left = (Button) scene.findViewById(R.id.pageLeft);
            left.setOnClickListener(new View.OnClickListener() {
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
                public void onClick(View v) {
                    Message msg = gHandler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString("direction", "RIGHT2LEFT");
                    msg.setData(b);
                    gHandler.sendMessage(msg);
                }
            });

            // PHASE SOUND ALLOCATION
            mSoundManager = new SoundManager();
            // The sound manager must be initialised before loadSounds registers ids in it.
            mSoundManager.initSounds(getActivity().getBaseContext());
            loadSounds();

            // Created only once; MediaPlayer.create returns null on failure, so the setup is
            // skipped when it fails.
            if (stimme == null) {
                stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene9a);
                if (stimme != null) {
                    stimme.setLooping(false);
                    // At the end of the narration, autoplay turns the page; otherwise the music
                    // goes back to full volume while the reader is still in the scene.
                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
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

            // The music loops but is not started here; onResume starts it when sound is on.
            if (hintergrund == null) {
                hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.musik4);
                if (hintergrund != null) {
                    hintergrund.setLooping(true);
                }
            }

            textDrawer = (SlidingDrawer) scene.findViewById(R.id.textDrawer);
            final Button drawerHandler = (Button) scene.findViewById(R.id.handleBtn);
            // Opening the drawer also stops and hides the alarm animation that draws the reader to
            // the text.
            textDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                public void onDrawerOpened() {
                    if (soundOn) {
                        mSoundManager.playSound(2);
                    }
                    drawerHandler.setText(getResources().getString(R.string.slider_close));
                    textalarm = (ImageView) getActivity().findViewById(R.id.textalarm);
                    AnimationDrawable alarmani = (AnimationDrawable) textalarm.getBackground();
                    alarmani.stop();
                    textalarm.setVisibility(View.INVISIBLE);
                }
            });

            textDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

                public void onDrawerClosed() {
                    if (soundOn) {
                        mSoundManager.playSound(3);
                    }
                    drawerHandler.setText(getResources().getString(R.string.slider_text));
                }
            });

            // FONT

            Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droidserif.ttf");
            // The scene text uses the serif asset, and the drawer handle uses the bold slab font
            // at size 20.
            TextView textszene9 = (TextView) scene.findViewById(R.id.text);
            textszene9.setTypeface(tf_bc);

            Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotoslabbold.ttf");
            textbutton = (Button) scene.findViewById(R.id.handleBtn);
            textbutton.setTypeface(tf_dr);
            textbutton.setTextSize(20);

            // The text is stored as HTML, so it is converted to styled text before it is shown.
            Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene9a));
            textszene9.setText(marked_upText);

            // Starts the alarm animation when the view is created; it keeps running until the
            // drawer opens.
            textalarm = (ImageView) scene.findViewById(R.id.textalarm);
            textalarm.setBackgroundResource(R.anim.buttonbg);
            AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
            textalarm.post(new AnimStarter(buttonBg));
            textalarm.setVisibility(View.VISIBLE);

            return scene;
        }

        @Override
        public void onStart() {
            super.onStart();
            Log.i(this.toString(), "onSTART");
            Log.i(this.toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());
            // Placement needs the inflated view and the values from onCreateView, so it runs here
            // and only once; the heap is logged before and after.
            if (!placed) {
                platziereBilder();
            }
            Log.i(this.toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());
        }

        @Override
        public void onStop() {
            super.onStop();
            Log.i(this.toString(), "onSTOP");
            // Marks the images inactive but keeps the bitmaps; aniStopHandler does the recycling.
            myImages.setActive(false);
        }

        /**
         * These ids are the numbers passed to playSound throughout the class; for example, 4 and 5
         * are the whooshes of the flights.
         */
        private void loadSounds() {
            mSoundManager.addSound(1, R.raw.turnpage);
            mSoundManager.addSound(2, R.raw.draweropen);
            mSoundManager.addSound(3, R.raw.drawerclose);
            mSoundManager.addSound(4, R.raw.whoosh1);
            mSoundManager.addSound(5, R.raw.whoosh2);
            mSoundManager.addSound(6, R.raw.textszene9a1);
            mSoundManager.addSound(7, R.raw.textszene9a2);
            mSoundManager.addSound(8, R.raw.textszene9b1);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The players are rebuilt only if one existed before, and start only while their
            // switch is on. If creation failed earlier, the scene stays silent.
            if (hintergrund != null) {
                // onPause released this player, so a new one is built for it; a released
                // MediaPlayer cannot be started again.
                hintergrund.release();
                hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.musik4);
                if (hintergrund != null) {
                    hintergrund.setLooping(true);
                }
                if (hintergrund != null && soundOn) {
                    hintergrund.start();
                }
            }

            if (stimme != null) {

                // Resuming recreates the part's narration: szene9a, or szene9b once the first swipe
                // has switched to it.
                stimme.release();
                stimme = MediaPlayer.create(getActivity().getBaseContext(), klicked ? R.raw.szene9b : R.raw.szene9a);
                if (stimme != null) {
                    stimme.setLooping(false);
                }
                if (stimme != null && sprecherOn) {
                    stimme.start();
                }

                // Lowers the music while the resumed narration plays.
                if (inscene && hintergrund != null && sprecherOn) {
                    hintergrund.setVolume(0.1f, 0.1f);
                }
                // setOnCompletionListener keeps one listener, so the one set next, which can also
                // turn the page, is what runs at the end.
                if (stimme != null) {
                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            if (inscene && hintergrund != null) {
                                hintergrund.setVolume(1.0f, 1.0f);
                            }
                        }
                    });
                }
                if (stimme != null) {
                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer mp) {
                            Log.i(this.toString(), "Erster Text aus");
                            Log.i(this.toString(), "AutoPlay " + autoPlay);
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

        @Override
        public void onPause() {
            // The released players stay referenced, and onResume relies on those non-null
            // references to decide which players to rebuild.
            super.onPause();
            if (hintergrund != null) {
                hintergrund.release();
            }
            if (stimme != null) {
                stimme.release();
            }
            Log.d(this.toString(), "CLEAN UP SOUND");
            // Also stops the short effects, which belong to the sound manager and not to the two
            // players.
            mSoundManager.stopAllSounds();
        }
        //######################
        // SCENE9

        private void platziereBilder() {
            // Set first so that a later onStart cannot run the placement again.
            placed = true;
            bg = (ImageView) scene.findViewById(R.id.szeneBg);
            // The gesture listener goes on the background, the same view that later gets the
            // tap-to-fly click listener.
            bg.setOnTouchListener(gestureListener);
            bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene9));

            // Sent once the scene background bitmap is in place.
            VorhangAufHandler.sendEmptyMessage(0);

            //NINI1 zusammenbauen
            nini1ConScroll = new ContainerView(getActivity());
            // Each character is built in three layers: a container placed with the background
            // offsets into the bg layout, a RelativeLayout at zero inside it, and the ImageView
            // sized to its own bitmap. Those layers are the targets of the paired animations.
            PictureTools.placeImage(nini1ConScroll, myImages.getBitmap(R.drawable.szene9_nini1), 0.6f, 0.1f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            layernini1 = new RelativeLayout(getActivity());
            PictureTools.placeImage(layernini1, myImages.getBitmap(R.drawable.szene9_nini1), 0f, 0f, 0, 0, hgW, hgH, false, nini1ConScroll, zoomFaktor);
            Bitmap nini1 = myImages.getBitmap(R.drawable.szene9_nini1);
            szene9_nini1 = new ImageView(getActivity());
            PictureTools.placeImage(szene9_nini1, myImages.getBitmap(R.drawable.szene9_nini1), 0f, 0f, 0, 0, nini1.getWidth(), nini1.getHeight(), true, layernini1, zoomFaktor);
            // Kept hidden until a flight shows it.
            szene9_nini1.setVisibility(View.INVISIBLE);

            //KARLA1 zusammenbauen
            karla1ConScroll = new ContainerView(getActivity());
            PictureTools.placeImage(karla1ConScroll, myImages.getBitmap(R.drawable.szene9_karla1), 0.6f, 0.1f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            layerkarla1 = new RelativeLayout(getActivity());
            PictureTools.placeImage(layerkarla1, myImages.getBitmap(R.drawable.szene9_karla1), 0f, 0f, 0, 0, hgW, hgH, false, karla1ConScroll, zoomFaktor);
            Bitmap karla1 = myImages.getBitmap(R.drawable.szene9_karla1);
            szene9_karla1 = new ImageView(getActivity());
            PictureTools.placeImage(szene9_karla1, myImages.getBitmap(R.drawable.szene9_karla1), 0f, 0f, 0, 0, karla1.getWidth(), karla1.getHeight(), true, layerkarla1, zoomFaktor);
            szene9_karla1.setVisibility(View.INVISIBLE);

            //NINI2 zusammenbauen
            nini2ConScroll = new ContainerView(getActivity());
            PictureTools.placeImage(nini2ConScroll, myImages.getBitmap(R.drawable.szene9_nini2), 0.6f, 0.1f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            layernini2 = new RelativeLayout(getActivity());
            PictureTools.placeImage(layernini2, myImages.getBitmap(R.drawable.szene9_nini2), 0f, 0f, 0, 0, hgW, hgH, false, nini2ConScroll, zoomFaktor);
            Bitmap nini2 = myImages.getBitmap(R.drawable.szene9_nini2);
            szene9_nini2 = new ImageView(getActivity());
            PictureTools.placeImage(szene9_nini2, myImages.getBitmap(R.drawable.szene9_nini2), 0f, 0f, 0, 0, nini2.getWidth(), nini2.getHeight(), true, layernini2, zoomFaktor);
            szene9_nini2.setVisibility(View.INVISIBLE);

            //KARLA2 zusammenbauen
            karla2ConScroll = new ContainerView(getActivity());
            PictureTools.placeImage(karla2ConScroll, myImages.getBitmap(R.drawable.szene9_karla2), 0.6f, 0.1f, offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            layerkarla2 = new RelativeLayout(getActivity());
            PictureTools.placeImage(layerkarla2, myImages.getBitmap(R.drawable.szene9_karla2), 0f, 0f, 0, 0, hgW, hgH, false, karla2ConScroll, zoomFaktor);
            Bitmap karla2 = myImages.getBitmap(R.drawable.szene9_karla2);
            szene9_karla2 = new ImageView(getActivity());
            PictureTools.placeImage(szene9_karla2, myImages.getBitmap(R.drawable.szene9_karla2), 0f, 0f, 0, 0, karla2.getWidth(), karla2.getHeight(), true, layerkarla2, zoomFaktor);
            szene9_karla2.setVisibility(View.INVISIBLE);

            // TimerTask runs on the timer's own thread, so it only sends a message; the handler
            // was created with the fragment, and the click listener is set up on that handler's
            // thread. The timer cancels itself after this one run.
            Timer aniTimer = new Timer();
            aniTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    aniStartHandler.sendEmptyMessage(0);
                    aniTimer.cancel();
                }
            }, 800);

        }

        /**
         * Created in onCreateView; tonHandler, aniStopHandler and onPause use it, so they must not
         * run before the view exists.
         */
        SoundManager mSoundManager;
    }
}
