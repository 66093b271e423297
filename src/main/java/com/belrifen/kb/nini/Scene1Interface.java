/*
 * Runs one animated picture-book scene as a support Fragment, with looping background music, a
 * narration track, short effect sounds, a text drawer and tappable pictures. The host builds it
 * with newInstance and must inject a gesture Handler and a curtain Handler before the view is
 * shown, because buttons, narration completion and image placement send messages to them.
 * onCreateView computes how the background is scaled, inflates the layout and prepares sounds and
 * players. onStart places the pictures once, signals the curtain and, 800 ms later, wires the tap
 * listeners. Public handlers take "switch" ON/OFF messages for narration, music and auto-play, and
 * onPause/onResume release and rebuild both players.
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
import android.view.LayoutInflater;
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
 * Holds the scene fragment as a nested static class; the interface itself declares no methods.
 */
public interface Scene1Interface {

    /**
     * All state below is read and written from the handlers, listeners and lifecycle callbacks of
     * this one fragment instance.
     */
    static class Scene1 extends Fragment {

        static final String PACKAGE = "com.belrifen.kb.nini";

        /**
         * Supplies bitmaps by resource id; it is deactivated in onStop and aniStopHandler, and
         * aniStopHandler also asks it to recycle its bitmaps.
         */
        ImageManager myImages;

        /**
         * Pixel size of the background bitmap, passed to every placeImage call as the reference
         * frame for the fractional coordinates.
         */
        float hgW;
        float hgH;
        boolean drueck = true;

        /*media pipeline*/
        MediaPlayer hintergrund;
        /**
         * Narration player for R.raw.szene1a; it is recreated in firstSwipeHandler and onResume,
         * and its completion listener chooses between turning the page and restoring the music
         * volume.
         */
        MediaPlayer stimme;
        /**
         * Plays short effects by the integer ids registered in loadSounds, so an id passed to
         * playSound must have been added there.
         */
        SoundManager mSoundManager;

        /**
         * Receives Bundles with a "direction" string; it must be set before a page button is
         * tapped or narration ends, since those paths call it directly.
         */
        Handler gHandler;
        /**
         * Gets one empty message from platziereBilder, so it must be set before onStart runs.
         */
        Handler VorhangAufHandler;

        /**
         * Screen size in pixels from the arguments, used to scale the background so it covers the
         * screen.
         */
        int w;
        int h;

        /**
         * Root of the inflated layout; most view lookups go through it.
         */
        View scene;


        /*OPTIONEN & EINSTELLUNGEN*/
        boolean autoPlay = false;
        /**
         * soundOn gates music and effects, sprecherOn gates narration, and every volume change on
         * the music player is guarded by inscene.
         */
        boolean soundOn = true;
        boolean sprecherOn = true;
        boolean inscene = true;
        boolean lichtcount = false;
        boolean glascount = false;
        boolean drinkcount=true;
        /**
         * Set by platziereBilder so onStart places the pictures only once, even if the fragment is
         * started again.
         */
        boolean placed = false;
        /**
         * kaefercount picks which beetle sound plays, while splashcount counts beetle taps across
         * all five beetles and stops reacting after five.
         */
        int kaefercount = 0;
        int splashcount = 0;
        SlidingDrawer textDrawer;

        /**
         * Set to 2 by firstSwipeHandler.
         */
        int teil = 0;
        /**
         * Same view as the drawer handle (R.id.handleBtn); its animation is cleared in
         * aniStopHandler.
         */
        Button textbutton;

        /*Bilder*/
        ImageView bg;
        /**
         * Created in platziereBilder; szene1_nini is visible from the start and szene1_nini2 stays
         * hidden until szene1_nini is tapped.
         */
        ImageView szene1_kaefer1, szene1_kaefer2, szene1_kaefer3, szene1_kaefer4, szene1_kaefer5, szene1_nini, szene1_nini2;
        /**
         * Blinking hint on the drawer handle; opening the drawer stops and hides it, and
         * firstSwipeHandler shows it again.
         */
        ImageView textalarm;
        /**
         * Outer container that receives the niniraus animation; it holds layernini2, which holds
         * szene1_nini2, so the inner raufrunter animation plays inside the moving container.
         */
        ContainerView nini2ConScroll;
        RelativeLayout layernini2;
        /**
         * Each splash is placed at the same fractions as the matching beetle and starts invisible.
         */
        ImageView splash1, splash2, splash3, splash4, splash5;

        /**
         * Half the amount the scaled background overflows the screen horizontally and vertically,
         * plus the scaled width as a percentage of the bitmap width; all three are computed in
         * onCreateView.
         */
        int offsetB;
        int offsetH;
        float zoomFaktor;


        /**
         * Packs screen size and the three switches into the argument Bundle; onCreate reads them
         * back under the same keys, so a renamed key must change in both places. The Bundle's size
         * argument is only an initial capacity.
         */
        public static final Scene1 newInstance(int w, int h, boolean autoPlay, boolean soundOn,boolean sprecherOn) {
            Scene1 f = new Scene1();
            Bundle bundle = new Bundle(1);
            bundle.putInt("width", w);
            bundle.putInt("height", h);
            bundle.putBoolean("autoPlay", autoPlay);
            bundle.putBoolean("soundOn", soundOn);
            bundle.putBoolean("sprecherOn", sprecherOn);
            f.setArguments(bundle);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // getArguments is null unless setArguments was called, so the fragment must be created
            // through newInstance.
            w = getArguments().getInt("width");
            h = getArguments().getInt("height");

            autoPlay = getArguments().getBoolean("autoPlay");

            soundOn = getArguments().getBoolean("soundOn");
            sprecherOn = getArguments().getBoolean("sprecherOn");
        }

        /**
         * Both setters just store the Handler; call them before the view is shown.
         */
        public void setGestureHandler(Handler gestureHandler) {
            gHandler = gestureHandler;
        }

        public void setVorhangHandler(Handler vorhangHandler) {
            VorhangAufHandler = vorhangHandler;
        }


        /**
         * Reacts to the "switch" value in the message Bundle; "ON" turns narration on and any
         * other value turns it off.
         */
        public final Handler sprecherHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle mBundle = msg.getData();
                Log.i(this.toString(), "MESSAGE: " + mBundle.getString("switch"));

                // The music is ducked to 10 % so the narration is audible over it.
                if (mBundle.getSerializable("switch").equals("ON")) {
                    sprecherOn = true;

                    stimme.start();
                    if (inscene) {
                        if (hintergrund != null && sprecherOn) {
                            hintergrund.setVolume(0.1F, 0.1F);
                        }

                    }
                    // The listener is replaced only when auto-play is off, so an auto-play
                    // listener that turns the page on completion is kept; this one only brings the
                    // music back to full volume.
                    if (stimme != null && !autoPlay) {
                        stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (inscene) {
                                    if (hintergrund != null) {
                                        hintergrund.setVolume(1F, 1F);
                                    }

                                }
                            }
                        });
                    }


                } else {
                    // Pausing rather than stopping lets a later ON resume the narration where it
                    // left off.
                    sprecherOn = false;
                    if (stimme.isPlaying()) {
                        stimme.pause();
                    }

                }


            }
        };


        /**
         * ON starts the looping music, while OFF stops all effects and pauses the music so it
         * resumes from the same point.
         */
        public final Handler tonHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle mBundle = msg.getData();
                Log.i(this.toString(), "MESSAGE: " + mBundle.getString("switch"));

                if (mBundle.getSerializable("switch").equals("ON")) {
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
         * ON also forces narration on, because auto-play turns the page when the narration
         * finishes: completion sends RIGHT2LEFT to the gesture handler.
         */
        public final Handler autoPlayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle mBundle = msg.getData();
                Log.i(this.toString(), "MESSAGE: " + mBundle.getString("switch"));

                if (mBundle.getSerializable("switch").equals("ON")) {
                    autoPlay = true;
                    sprecherOn = true;

                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer mediaPlayer) {
                            Log.i(this.toString(), "Erster Text aus");
                            Log.i(this.toString(), "AutoPlay " + autoPlay);
                            if (autoPlay) {
                                Message msg = gHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putString("direction", "RIGHT2LEFT");
                                msg.setData(b);
                                gHandler.sendMessage(msg);
                            } else {
                                if (inscene) {
                                    if (hintergrund != null) {
                                        hintergrund.setVolume(1F, 1F);
                                    }

                                }

                            }
                        }
                    });

                    // Starts the narration only if it is not already running.
                    if (!stimme.isPlaying()) {
                        stimme.start();
                    }
                    if (inscene) {
                        if (hintergrund != null && sprecherOn) {
                            hintergrund.setVolume(0.1F, 0.1F);
                        }

                    }

                } else {
                    // OFF only clears the flag; the installed listener stays, but its autoPlay
                    // check then restores the music volume instead of turning the page.
                    autoPlay = false;
                }
            }
        };

        /**
         * Sent from the Timer in platziereBilder; the Handler runs on the looper of the thread
         * that built the fragment, which moves the listener wiring off the Timer thread. It must
         * run after the pictures exist, since it uses their fields.
         */
        final Handler aniStartHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                final Animation kaeferbounce = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene1bounce);
                // setFillAfter keeps each animation's final frame on screen after it ends.
                kaeferbounce.setFillAfter(true);

                final Animation niniraus = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene1raus);
                niniraus.setFillAfter(true);

                final Animation niniraufrunter = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.nini_szene1raufrunter);
                niniraufrunter.setFillAfter(true);

                // Trace of a tap: kaefercount goes 1 and 2 to sound 6, 3 to sound 7, and 4 to
                // sound 8 with a reset to 1, so the next taps give 6, 7, 8 again. Because
                // splashcount stops at five taps, the full run is 6, 6, 7, 8, 6.
                szene1_kaefer1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (splashcount < 5) {



                            kaefercount++;
                            splashcount++;
                            // The bounce object is shared by all beetles, so the others are
                            // cleared and only the tapped beetle bounces.
                            szene1_kaefer1.startAnimation(kaeferbounce);
                            szene1_kaefer2.clearAnimation();
                            szene1_kaefer3.clearAnimation();
                            szene1_kaefer4.clearAnimation();
                            szene1_kaefer5.clearAnimation();
                            if (kaefercount == 1 || kaefercount == 2) {
                                if (soundOn) {
                                    mSoundManager.playSound(6);
                                }
                            } else if (kaefercount == 3) {
                                if (soundOn) {
                                    mSoundManager.playSound(7);
                                }
                            } else if (kaefercount == 4 || kaefercount == 5) {
                                if (soundOn) {
                                    mSoundManager.playSound(8);
                                }
                                kaefercount = 1;
                            }
                        }
                    }
                });


                // Same counting and sounds as the first beetle; only the beetle that bounces
                // differs.
                szene1_kaefer2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (splashcount < 5) {


                            kaefercount++;
                            splashcount++;
                            szene1_kaefer2.startAnimation(kaeferbounce);
                            szene1_kaefer1.clearAnimation();
                            szene1_kaefer3.clearAnimation();
                            szene1_kaefer4.clearAnimation();
                            szene1_kaefer5.clearAnimation();
                            if (kaefercount == 1 || kaefercount == 2) {
                                if (soundOn) {
                                    mSoundManager.playSound(6);
                                }
                            } else if (kaefercount == 3) {
                                if (soundOn) {
                                    mSoundManager.playSound(7);
                                }

                            } else if (kaefercount == 4 || kaefercount == 5) {
                                if (soundOn) {
                                    mSoundManager.playSound(8);
                                }

                                kaefercount = 1;
                            }
                        }
                    }
                });


                // Same logic as the first beetle, for the third one.
                szene1_kaefer3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (splashcount < 5) {


                            kaefercount++;
                            splashcount++;
                            szene1_kaefer3.startAnimation(kaeferbounce);
                            szene1_kaefer1.clearAnimation();
                            szene1_kaefer2.clearAnimation();
                            szene1_kaefer4.clearAnimation();
                            szene1_kaefer5.clearAnimation();
                            if (kaefercount == 1 || kaefercount == 2) {
                                if (soundOn) {
                                    mSoundManager.playSound(6);
                                }

                            } else if (kaefercount == 3) {
                                if (soundOn) {
                                    mSoundManager.playSound(7);
                                }

                            } else if (kaefercount == 4 || kaefercount == 5) {
                                if (soundOn) {
                                    mSoundManager.playSound(8);
                                }

                                kaefercount = 1;
                            }
                        }
                    }
                });


                // Same logic as the first beetle, for the fourth one.
                szene1_kaefer4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (splashcount < 5) {


                            kaefercount++;
                            splashcount++;
                            szene1_kaefer4.startAnimation(kaeferbounce);
                            szene1_kaefer1.clearAnimation();
                            szene1_kaefer2.clearAnimation();
                            szene1_kaefer3.clearAnimation();
                            szene1_kaefer5.clearAnimation();
                            if (kaefercount == 1 || kaefercount == 2) {
                                if (soundOn) {
                                    mSoundManager.playSound(6);
                                }

                            } else if (kaefercount == 3) {
                                if (soundOn) {
                                    mSoundManager.playSound(7);
                                }

                            } else if (kaefercount == 4 || kaefercount == 5) {
                                if (soundOn) {
                                    mSoundManager.playSound(8);
                                }

                                kaefercount = 1;
                            }
                        }
                    }
                });



                // Same logic as the first beetle, for the fifth one.
                szene1_kaefer5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (splashcount < 5) {


                            kaefercount++;
                            splashcount++;
                            szene1_kaefer5.startAnimation(kaeferbounce);
                            szene1_kaefer1.clearAnimation();
                            szene1_kaefer2.clearAnimation();
                            szene1_kaefer3.clearAnimation();
                            szene1_kaefer4.clearAnimation();
                            if (kaefercount == 1 || kaefercount == 2) {
                                if (soundOn) {
                                    mSoundManager.playSound(6);
                                }

                            } else if (kaefercount == 3) {
                                if (soundOn) {
                                    mSoundManager.playSound(7);
                                }

                            } else if (kaefercount == 4 || kaefercount == 5) {
                                if (soundOn) {
                                    mSoundManager.playSound(8);
                                }

                                kaefercount = 1;
                            }
                        }
                    }
                });

                // Swaps the still picture for the animated one, moves the container out while the
                // inner picture bobs, and plays effects 5 and 9. When the outer animation ends,
                // RIGHT2LEFT goes to the gesture handler, so this tap leads to the next page.
                szene1_nini.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        szene1_nini.setVisibility(View.INVISIBLE);
                        szene1_nini2.setVisibility(View.VISIBLE);

                        nini2ConScroll.startAnimation(niniraus);
                        szene1_nini2.startAnimation(niniraufrunter);
                        if (soundOn) {
                            mSoundManager.playSound(5);
                        }

                        if (soundOn) {
                            mSoundManager.playSound(9);
                        }

                        // The listener is attached inside the same click callback, before the next
                        // frame draws, so it still receives the end of the animation just started.
                        niniraus.setAnimationListener(new Animation.AnimationListener() {


                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            public void onAnimationRepeat(Animation arg0) {
                            }

                            public void onAnimationEnd(Animation arg0) {
                                Message msg = gHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putString("direction", "RIGHT2LEFT");
                                msg.setData(b);
                                gHandler.sendMessage(msg);
                            }
                        });
                    }
                });

            }
        };



        /**
         * Stops image use and animations, asks the image manager to recycle its bitmaps and
         * silences effects; bg comes from platziereBilder, so this must run after onStart has
         * placed the pictures.
         */
        final Handler aniStopHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                myImages.setActive(false);
                bg.clearAnimation();
                textalarm.clearAnimation();
                textbutton.clearAnimation();

                myImages.recycleBitmaps();
                mSoundManager.stopAllSounds();


            }

        };



        /**
         * Puts the scene back to its first text: shows the hint again, closes the drawer, restarts
         * the narration from the beginning and resets the drawer text.
         */
        final Handler firstSwipeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                Log.i(this.toString(), "FIRST SWIPE");
                teil = 2;

                textalarm = (ImageView) scene.findViewById(R.id.textalarm);
                textalarm.setBackgroundResource(R.anim.buttonbg);
                AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
                textalarm.post(new AnimStarter(buttonBg));
                textalarm.setVisibility(View.VISIBLE);

                if (textDrawer.isOpened()) {
                    textDrawer.close();
                }

                // Releasing and creating a new player restarts the narration from the start; its
                // completion listener is installed again because the new player has none.
                if (stimme != null) {

                    if (stimme.isPlaying()) {
                        stimme.stop();
                    }
                    stimme.release();
                    stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene1a);

                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            Log.i(this.toString(), "Erster Text aus JETZT");
                            Log.i(this.toString(), "AutoPlay " + autoPlay);
                            if (autoPlay) {
                                Message msg = gHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putString("direction", "RIGHT2LEFT");
                                msg.setData(b);
                                gHandler.sendMessage(msg);
                            } else {
                                if (inscene) {
                                    if (hintergrund != null) {
                                        hintergrund.setVolume(1F, 1F);
                                    }

                                }
                            }

                        }
                    });

                    // Narration starts only when its switch is on, and the music is ducked only in
                    // that case.
                    if (sprecherOn) {
                        stimme.start();
                    }


                    if (inscene) {
                        if (hintergrund != null && sprecherOn) {
                            hintergrund.setVolume(0.1F, 0.1F);
                        }

                    }

                }


                // This lookup goes through the activity instead of the scene root, so it finds the
                // first view with this id in the whole activity.
                TextView textszene1 = (TextView) getActivity().findViewById(R.id.text);

                // Html.fromHtml turns the markup in the string resource into styled text.
                Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene1a));
                textszene1.setText(marked_upText);


            }

        };


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Only the background's dimensions are used here; platziereBilder loads the same
            // bitmap again to display it.
            myImages = new ImageManager(getActivity());

            Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);

            hgW = hg.getWidth();
            hgH = hg.getHeight();

            // Scale the background so it covers the whole screen. First fit it to the screen
            // width, and if that leaves it shorter than the screen, fit it to the height instead.
            // Example: a 1024x768 bitmap on w=800, h=1280 first gives height=600, which is under
            // 1280, so height=1280 and width=1024/768*1280≈1706.7.
            float width = w;
            float height = ((float) hg.getHeight() / (float) hg.getWidth()) * w;

            if (height < h) {
                height = h;
                width = ((float) hg.getWidth() / (float) hg.getHeight()) * h;
            }

            // With the example above, zoomFaktor = 100/1024 × 1706.7 ≈ 166.7.
            zoomFaktor = (100F / hg.getWidth()) * width;
            Log.d(this.toString(), "ZOOMFAKTOR: " + zoomFaktor);

            // The int cast applies before the division: (int)(1706.7 − 800) = 906, then 906/2 =
            // 453 for offsetB, while offsetH = 0/2 = 0.
            offsetH = (int) (height - h) / 2;
            offsetB = (int) (width - w) / 2;

            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            scene = inflater.inflate(R.layout.scene1, container, false);

            // The listener set just below is removed again and the background cleared. This leaves
            // the button without a click action or background on this scene.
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
            left.setOnClickListener(null);
            left.setBackgroundDrawable(null);


            // Asks the gesture handler for the next page.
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



            //Ton Initialisieren
            mSoundManager = new SoundManager();
            // initSounds must run before loadSounds adds any effect.
            mSoundManager.initSounds(getActivity().getBaseContext());
            loadSounds();


            // Created only on the first onCreateView; this first listener acts only in auto-play
            // and merely logs otherwise.
            if (stimme == null) {

                stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene1a);
                if (stimme != null) {

                    stimme.setLooping(false);

                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (autoPlay) {
                                Message msg = gHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putString("direction", "RIGHT2LEFT");
                                msg.setData(b);
                                gHandler.sendMessage(msg);
                            } else {
                                Log.i(this.toString(), "Sound10");

                            }
                        }
                    });

                }

            }


            // The looping music player is created but not started here; onResume starts it when
            // sound is on.
            if (hintergrund == null) {

                hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene1bg);
                if (hintergrund != null) {

                    hintergrund.setLooping(true);

                }

            }


            /*drawer*/
            textDrawer = (SlidingDrawer) scene.findViewById(R.id.textDrawer);

            final Button drawerHandler = (Button) scene.findViewById(R.id.handleBtn);

            // Plays effect 2, switches the handle label and stops and hides the hint.
            textDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                public void onDrawerOpened() {


                    if (soundOn) {
                        mSoundManager.playSound(2);
                    }

                    drawerHandler.setText(getResources().getString(R.string.slider_close));



                    // The cast works because textalarm's background was set from R.anim.buttonbg
                    // further down in onCreateView.
                    textalarm = (ImageView) getActivity().findViewById(R.id.textalarm);
                    AnimationDrawable alarmani = (AnimationDrawable) textalarm.getBackground();
                    alarmani.stop();
                    textalarm.setVisibility(View.INVISIBLE);
                }
            });

            // Plays effect 3 and puts the original handle label back.
            textDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                public void onDrawerClosed() {

                    if (soundOn) {
                        mSoundManager.playSound(3);
                    }

                    drawerHandler.setText(getResources().getString(R.string.slider_text));

                }
            });


            // Fonts are loaded from the app's assets; drawer text and handle get different faces.
            Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droidserif.ttf");

            TextView textszene1 = (TextView) scene.findViewById(R.id.text);
            textszene1.setTypeface(tf_bc);

            Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotoslabbold.ttf");

            textbutton = (Button) scene.findViewById(R.id.handleBtn);
            textbutton.setTypeface(tf_dr);
            textbutton.setTextSize(20F);

            // Fills the drawer with the first scene text before anything is shown.
            Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene1a));
            textszene1.setText(marked_upText);


            textalarm = (ImageView) scene.findViewById(R.id.textalarm);
            textalarm.setBackgroundResource(R.anim.buttonbg);
            AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
            // Posting the start defers it to the view's message queue, so it runs after this
            // method has returned the view.
            textalarm.post(new AnimStarter(buttonBg));
            textalarm.setVisibility(View.VISIBLE);


            return scene;
        }


        /**
         * Lets the caller send messages to aniStopHandler.
         */
        public Handler getAniStopHandler() {

            return aniStopHandler;
        }

        /**
         * Lets the caller send messages to firstSwipeHandler.
         */
        public Handler getFirstSwipeHandler() {

            return firstSwipeHandler;
        }

        /**
         * Places the pictures on the first start only and logs native heap use before and after.
         */
        @Override
        public void onStart() {

            super.onStart();
            Log.i(this.toString(), "onSTART");
            Log.i(this.toString(), "NATIVE HEAP: " + android.os.Debug.getNativeHeapAllocatedSize() + "/" + android.os.Debug.getNativeHeapSize());

            if (!placed) {
                //PLATZIEREN DER BILDER NUR EINMAL
                platziereBilder();
            }


            Log.i(this.toString(), "NATIVE HEAP: " + android.os.Debug.getNativeHeapAllocatedSize() + "/" + android.os.Debug.getNativeHeapSize());
        }

        /**
         * Only the image manager is deactivated here; the players are already released in onPause.
         */
        @Override
        public void onStop() {
            super.onStop();
            Log.i(this.toString(), "onSTOP");
            myImages.setActive(false);

        }


        /**
         * Registers effect ids 1 to 9; the ids passed to playSound elsewhere in this class must
         * match these.
         */
        private void loadSounds() {

            mSoundManager.addSound(1, R.raw.turnpage);
            mSoundManager.addSound(2, R.raw.draweropen);
            mSoundManager.addSound(3, R.raw.drawerclose);
            mSoundManager.addSound(4, R.raw.crush);
            mSoundManager.addSound(5, R.raw.flug);
            mSoundManager.addSound(6, R.raw.textszene11);
            mSoundManager.addSound(7, R.raw.textszene12);
            mSoundManager.addSound(8, R.raw.textszene13);
            mSoundManager.addSound(9, R.raw.textszene14);

        }

        /**
         * Both players were released in onPause, so they are recreated here if a player existed
         * before. Each starts only while its switch is on; the switch's ON starts it later.
         */
        @Override
        public void onResume() {
            super.onResume();


            if (hintergrund != null) {
                hintergrund.release();
                hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene1bg);
                if (hintergrund != null) {

                    hintergrund.setLooping(true);

                }

                if (hintergrund != null && soundOn) {
                    hintergrund.start();
                }

            }


            if (stimme != null) {

                stimme.release();
                stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene1a);
                if (stimme != null) {

                    stimme.setLooping(false);

                }


                if (stimme != null && sprecherOn) {
                    stimme.start();
                }


                // The music is ducked only when narration will play over it.
                if (inscene) {
                    if (hintergrund != null && sprecherOn) {
                        hintergrund.setVolume(0.1F, 0.1F);
                    }

                }
                // The rebuilt player has no listener, so the same page-turn-or-restore-volume
                // listener as in firstSwipeHandler is attached.
                if (stimme != null) {
                    stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            Log.i(this.toString(), "Erster Text aus");
                            Log.i(this.toString(), "AutoPlay " + autoPlay);
                            if (autoPlay) {
                                Message msg = gHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putString("direction", "RIGHT2LEFT");
                                msg.setData(b);
                                gHandler.sendMessage(msg);
                            } else {
                                if (inscene) {
                                    if (hintergrund != null) {
                                        hintergrund.setVolume(1F, 1F);
                                    }

                                }

                            }
                        }
                    });


                }

            }



        }

        @Override
        public void onPause() {
            // Both players are released, and all effects are stopped.
            super.onPause();


            if (hintergrund != null) {
                hintergrund.release();
            }
            if (stimme != null) {
                stimme.release();
            }


            Log.d(this.toString(), "CLEAN UP SOUND");

            mSoundManager.stopAllSounds();

        }


        /**
         * Each picture is placed at fractional coordinates of the background, shifted by the
         * overflow offsets and scaled by zoomFaktor. Each beetle and its splash share one
         * coordinate pair, so a splash covers its beetle exactly.
         */
        private void platziereBilder() {

            placed = true;

            bg = (ImageView) scene.findViewById(R.id.szeneBg);
            bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene1));

            szene1_kaefer1 = new ImageView(getActivity());

            PictureTools.placeImage(szene1_kaefer1, myImages.getBitmap(R.drawable.szene1_kaefer1), 0.18200001F, 0.53099996F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

            splash1 = new ImageView(getActivity());
            PictureTools.placeImage(splash1, myImages.getBitmap(R.drawable.szene1_spalsh), 0.18200001F, 0.53099996F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            splash1.setVisibility(View.INVISIBLE);

            szene1_kaefer2 = new ImageView(getActivity());
            PictureTools.placeImage(szene1_kaefer2, myImages.getBitmap(R.drawable.szene1_kaefer2), 0.8164F, 0.7572F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

            splash2 = new ImageView(getActivity());
            PictureTools.placeImage(splash2, myImages.getBitmap(R.drawable.szene1_spalsh), 0.8164F, 0.7572F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            splash2.setVisibility(View.INVISIBLE);

            szene1_kaefer3 = new ImageView(getActivity());
            PictureTools.placeImage(szene1_kaefer3, myImages.getBitmap(R.drawable.szene1_kaefer3), 0.38509998F, 0.66620004F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

            splash3 = new ImageView(getActivity());
            PictureTools.placeImage(splash3, myImages.getBitmap(R.drawable.szene1_spalsh), 0.38509998F, 0.66620004F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            splash3.setVisibility(View.INVISIBLE);

            szene1_kaefer4 = new ImageView(getActivity());
            PictureTools.placeImage(szene1_kaefer4, myImages.getBitmap(R.drawable.szene1_kaefer4), 0.1883F, 0.31309998F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

            splash4 = new ImageView(getActivity());
            PictureTools.placeImage(splash4, myImages.getBitmap(R.drawable.szene1_spalsh), 0.1883F, 0.31309998F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            splash4.setVisibility(View.INVISIBLE);

            szene1_kaefer5 = new ImageView(getActivity());
            PictureTools.placeImage(szene1_kaefer5, myImages.getBitmap(R.drawable.szene1_kaefer5), 0.5633F, 0.6207F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

            splash5 = new ImageView(getActivity());
            PictureTools.placeImage(splash5, myImages.getBitmap(R.drawable.szene1_spalsh), 0.5633F, 0.6207F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);
            splash5.setVisibility(View.INVISIBLE);

            nini2ConScroll = new ContainerView(getActivity());
            PictureTools.placeImage(nini2ConScroll, myImages.getBitmap(R.drawable.szene1_nini2), 0.597656F, 0.253F, offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

            layernini2 = new RelativeLayout(getActivity());
            // The layer sits at 0,0 with zero offsets inside the container, and the animated
            // picture inside it uses its own bitmap size as the reference frame instead of the
            // background's.
            PictureTools.placeImage(layernini2, myImages.getBitmap(R.drawable.szene1_nini2), 0F, 0F, 0, 0, hgW, hgH, false, nini2ConScroll, zoomFaktor);

            Bitmap nini2 = myImages.getBitmap(R.drawable.szene1_nini2);
            szene1_nini2 = new ImageView(getActivity());
            PictureTools.placeImage(szene1_nini2, myImages.getBitmap(R.drawable.szene1_nini2), 0.0F, 0.0F, 0, 0, nini2.getWidth(), nini2.getHeight(), true, layernini2, zoomFaktor);
            szene1_nini2.setVisibility(View.INVISIBLE);

            szene1_nini = new ImageView(getActivity());

            PictureTools.placeImage(szene1_nini, myImages.getBitmap(R.drawable.szene1_nini), 0.597656F, 0.283F, offsetB, offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

            // Tells the curtain handler that the pictures are in place.
            VorhangAufHandler.sendEmptyMessage(0);

            // The Timer fires once after 800 ms on its own thread; sending to aniStartHandler
            // moves the listener wiring back to the handler's thread, and cancel ends the Timer
            // after that single run.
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
