/*
 * A storybook page fragment that scales a background to cover the screen and places three
 * character panels over it, each with two side images, a glow image on top. It plays a looping
 * background track and a narration clip, with tap sounds added on top. newInstance stores size and
 * switches as arguments and onCreate reads them back. onCreateView computes scale and offsets,
 * wires the page buttons and text drawer, and creates the players; onResume starts them. On first
 * start, platziereBilder builds the picture and schedules aniStartHandler, which animates and
 * wires taps; firstSwipeHandler switches to part two. The host must set the gesture and curtain
 * handlers before the view is created and started.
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

public interface Scene4Interface {

  /**
   * State lives in fields shared by the message handlers, the lifecycle methods and the listeners.
   * The Handler fields are built with the no-argument constructor, so they bind to the looper of
   * the thread that constructs the fragment.
   */
  public static class Scene4 extends Fragment {
    /**
     * Each ContainerView is one character panel placed into the R.id.bg layout; the panel
     * animations run on these containers, so the character and both side images inside move
     * together.
     */
    ContainerView niniConScroll;
    ContainerView jakobConScroll;
    ContainerView karlaConScroll;

    /**
     * One layer per panel sits at zero offset inside its container and parents the character image
     * and its two side images.
     */
    RelativeLayout layernini;
    RelativeLayout layerjakob;
    RelativeLayout layerkarla;

    /**
     * Percent scale of the shown background against the reference bitmap, 100 * realWidth / bitmap
     * width; for example 80 means drawn at 80 percent.
     */
    float zoomFaktor;
    /**
     * Half of the scaled picture's overflow beyond the view height (offsetH) and width (offsetB),
     * in whole pixels, used to centre the covering picture.
     */
    int offsetH;
    int offsetB;
    /**
     * Set at the start of platziereBilder so onStart builds the picture and schedules the start
     * animations only once per instance.
     */
    boolean placed = false;

    ImageView bg;
    ImageView szene4_nini;
    ImageView szene4_jakob;
    ImageView szene4_karla;
    ImageView szene4_schein;
    ImageView szene4_nini_links;
    ImageView szene4_nini_rechts;
    ImageView szene4_jakob_links;
    ImageView szene4_jakob_rechts;
    ImageView szene4_karla_links;
    ImageView szene4_karla_rechts;

    ImageManager myImages;
    static final String PACKAGE = "com.belrifen.kb.nini";
    boolean drueck = true;
    boolean autoPlay = false;
    boolean soundOn = true;
    boolean sprecherOn = true;
    /**
     * Starts true and is set false the first time the gesture detector consumes a touch; nothing
     * in this class sets it back, and while false the handlers and listeners leave the background
     * volume alone.
     */
    boolean inscene = true;
    /**
     * Width and height of the bgszene1 bitmap, the reference size given to PictureTools for the
     * panels and the glow image.
     */
    float hgW;
    float hgH;
    View scene;
    GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    SlidingDrawer textDrawer;

    long time = System.currentTimeMillis();
    long period = 0;

    // Zaehlt die Klicks in der Szene
    int clickcount = 0;

    /**
     * Part of the scene: 0 for the first text, 2 after firstSwipeHandler; onResume uses it to pick
     * narration clip szene4a or szene4b.
     */
    int teil = 0;

    /**
     * Gets one empty message when platziereBilder has finished placing the images.
     */
    Handler VorhangAufHandler;
    /**
     * Receives page-turn messages whose bundle key "direction" is "RIGHT2LEFT" or "LEFT2RIGHT";
     * the page buttons and every narration completion listener under autoplay send to it.
     */
    Handler gHandler;
    /* Töne */
    SoundManager mSoundManager;
    MediaPlayer stimme;
    MediaPlayer hintergrund;

    /**
     * Target view size in pixels, read from the arguments in onCreate and used in onCreateView to
     * make the background cover the view.
     */
    int w;
    int h;

    /**
     * Handles the narration switch sent by the host; the bundle must carry the key "switch".
     */
    public final Handler sprecherHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        Bundle b = msg.getData();
        Log.i(this.toString(), "MESSAGE: " + b.getString("switch"));
        // The message needs the key "switch"; only the value "ON" counts as on, and anything else
        // switches off. On ducks the background and restores full volume when the clip finishes,
        // without turning the page unless autoplay's listener is kept. Off pauses the narration
        // only if it is playing.
        if (b.getSerializable("switch").equals("ON")) {
          sprecherOn = true;
          if (stimme != null) {
            stimme.start();
          }
          if (inscene && hintergrund != null && sprecherOn) {
            hintergrund.setVolume(0.1f, 0.1f);
          }
          if (stimme != null && !autoPlay) {
            stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
              public void onCompletion(final MediaPlayer mp) {
                if (inscene && hintergrund != null) {
                  hintergrund.setVolume(1.0f, 1.0f);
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
     * Handles the sound switch. "ON" starts the looping background and allows tap and drawer
     * sounds again; anything else stops all effect sounds and pauses the background only if it is
     * playing. The bundle must carry "switch".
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
          // Set after starting, but effect sounds check this flag only when they are triggered, so
          // the order does not change what plays.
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

    /*
     * Ändert den Zustand, ob die Scene automatisch abgespielt werden soll oder nicht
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
            public void onCompletion(final MediaPlayer mp) {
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
                  hintergrund.setVolume(1.0f, 1.0f);
                }
              }
            }
          });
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
     * Cleared by aniStopHandler.
     */
    boolean nini_run = true;

    /*
     * Start der Animationen
     */
    final Handler aniStartHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {

        Timer t = new Timer();

        Animation scheinAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4schein);
        scheinAni.setFillAfter(true);
        // The glow, the six side images and the Jakob and Karla panels start at once; the Nini
        // panel does not start here.
        szene4_schein.startAnimation(scheinAni);

        /* Setzt die nötigen Animationen der einzelnen Klicka bilder in Gang */
        /*
         * Nini
         */
        Animation ninilinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4ninilinks);
        ninilinksAni.setFillAfter(true);
        szene4_nini_links.startAnimation(ninilinksAni);

        Animation ninirechtsAni = AnimationUtils
            .loadAnimation(getActivity().getBaseContext(), R.anim.szene4ninirechts);
        ninirechtsAni.setFillAfter(true);
        szene4_nini_rechts.startAnimation(ninirechtsAni);
        /*
         * Jakob
         */
        Animation jakoblinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
            R.anim.szene4jakoblinks);
        jakoblinksAni.setFillAfter(true);
        szene4_jakob_links.startAnimation(jakoblinksAni);

        Animation jakobrechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
            R.anim.szene4jakobrechts);
        jakobrechtsAni.setFillAfter(true);
        szene4_jakob_rechts.startAnimation(jakobrechtsAni);
        /*
         * Karla
         */
        Animation karlalinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
            R.anim.szene4karlalinks);
        karlalinksAni.setFillAfter(true);
        szene4_karla_links.startAnimation(karlalinksAni);

        Animation karlarechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
            R.anim.szene4karlarechts);
        karlarechtsAni.setFillAfter(true);
        szene4_karla_rechts.startAnimation(karlarechtsAni);

        /* Setzt die nötigen Animationen der einzelnen Panels in Gang */

        Animation jakobAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4jakob);
        jakobAni.setFillAfter(true);
        jakobConScroll.startAnimation(jakobAni);

        // Final because the tap listeners capture it; it first runs on the third tap and restarts
        // on each tap after that.
        final Animation niniAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4nini);
        niniAni.setFillAfter(true);

        final Animation karlaAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4karla);
        karlaAni.setFillAfter(true);
        // Each tap listener below is attached to a different view, and all four count into the
        // shared clickcount. Tap one plays sound 5, tap two plays sound 6, and tap three and every
        // later tap play the Nini panel animation with sound 4. Example: background, then Jakob,
        // then Karla gives 5, 6, then the jump.
        karlaConScroll.startAnimation(karlaAni);

        szene4_nini.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The count goes up even when sound is off, so the sequence moves on silently and the
            // third tap still animates.
            clickcount++;
            if (clickcount == 1) {
              if (soundOn) {
                mSoundManager.playSound(5);
              }
            } else {
              if (clickcount == 2) {
                if (soundOn) {
                  mSoundManager.playSound(6);
                }
              } else {
                niniConScroll.startAnimation(niniAni);
                if (soundOn) {
                  mSoundManager.playSound(4);
                }
              }
            }
          }
        });

        // A tap on the background counts in the same sequence as a tap on a character. The gesture
        // listener on the background decides first whether a touch is consumed as a gesture.
        bg.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            clickcount++;
            if (clickcount == 1) {
              if (soundOn) {
                mSoundManager.playSound(5);
              }
            } else {
              if (clickcount == 2) {
                if (soundOn) {
                  mSoundManager.playSound(6);
                }
              } else {
                niniConScroll.startAnimation(niniAni);
                if (soundOn) {
                  mSoundManager.playSound(4);
                }
              }
            }
          }
        });

        // A tap on Jakob or Karla also starts the Nini panel animation from the third tap on.
        szene4_jakob.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            clickcount++;
            if (clickcount == 1) {
              if (soundOn) {
                mSoundManager.playSound(5);
              }
            } else {
              if (clickcount == 2) {
                if (soundOn) {
                  mSoundManager.playSound(6);
                }
              } else {
                niniConScroll.startAnimation(niniAni);
                if (soundOn) {
                  mSoundManager.playSound(4);
                }
              }
            }
          }
        });
        szene4_karla.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            clickcount++;
            if (clickcount == 1) {
              if (soundOn) {
                mSoundManager.playSound(5);
              }
            } else {
              if (clickcount == 2) {
                if (soundOn) {
                  mSoundManager.playSound(6);
                }
              } else {
                niniConScroll.startAnimation(niniAni);
                if (soundOn) {
                  mSoundManager.playSound(4);
                }
              }
            }
          }
        });

      }
    };

    /*
     * Stop der Animationen
     */
    final Handler aniStopHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {

        myImages.setActive(false);
        if (nini_run) {
          nini_run = false;
        }
        bg.clearAnimation();
        textalarm.clearAnimation();
        textalarm.clearAnimation();
        textbutton.clearAnimation();
        // Runs after the animations are cleared and the manager is set inactive.
        myImages.recycleBitmaps();
        mSoundManager.stopAllSounds();

      }
    };

    /*
     * Start der Animation nach dem ersten Swipe
     */
    final Handler firstSwipeHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        teil = 2;
        textalarm = (ImageView) scene.findViewById(R.id.textalarm);
        textalarm.setBackgroundResource(R.anim.buttonbg);
        AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
        // Posting defers starting the frame animation until the view's message queue runs it,
        // after this handler returns.
        textalarm.post(new AnimStarter(buttonBg));
        textalarm.setVisibility(View.VISIBLE);

        // Closing fires the drawer's close listener, which plays sound 3 when sound is on and
        // resets the handle label.
        if (textDrawer.isOpened()) {
          textDrawer.close();
        }

        // The narration is swapped only when a player already exists; with a null reference
        // neither this handler nor onResume creates one.
        if (stimme != null) {
          if (stimme.isPlaying()) {
            stimme.stop();
          }
          // The old player is stopped if playing and released before the reference is pointed at
          // the new szene4b player.
          stimme.release();

          stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene4b);
          stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(final MediaPlayer mp) {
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
                  hintergrund.setVolume(1.0f, 1.0f);
                }
              }
            }
          });
          // The new clip starts and the background is ducked to 10 percent only while narration is
          // on; with narration off, the completion listener stays installed for later starts.
          if (sprecherOn) {
            stimme.start();
          }
          if (inscene && hintergrund != null && sprecherOn) {
            hintergrund.setVolume(0.1f, 0.1f);
          }
        }
        // This text view is looked up through the activity, while onCreateView finds the same id
        // through the inflated scene.
        TextView textszene4 = (TextView) getActivity().findViewById(R.id.text);

        Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene4b));
        textszene4.setText(marked_upText);

        RelativeLayout gesamtBild = (RelativeLayout) scene.findViewById(R.id.bg);

        // The camera animation resource is szene3camera1, run on the whole R.id.bg layout so
        // background, panels and glow move together.
        Animation camera1Ani = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene3camera1);
        camera1Ani.setFillAfter(true);
        gesamtBild.startAnimation(camera1Ani);

        /* Setzt die nötigen Animationen der einzelnen Klicka bilder in Gang */

        Animation scheinAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4schein);
        scheinAni.setFillAfter(true);
        szene4_schein.startAnimation(scheinAni);

        /*
         * Nini
         */
        Animation ninilinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4ninilinks);
        ninilinksAni.setFillAfter(true);
        szene4_nini_links.startAnimation(ninilinksAni);

        Animation ninirechtsAni = AnimationUtils
            .loadAnimation(getActivity().getBaseContext(), R.anim.szene4ninirechts);
        ninirechtsAni.setFillAfter(true);
        szene4_nini_rechts.startAnimation(ninirechtsAni);
        /*
         * Jakob
         */
        Animation jakoblinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
            R.anim.szene4jakoblinks);
        jakoblinksAni.setFillAfter(true);
        szene4_jakob_links.startAnimation(jakoblinksAni);

        Animation jakobrechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
            R.anim.szene4jakobrechts);
        jakobrechtsAni.setFillAfter(true);
        szene4_jakob_rechts.startAnimation(jakobrechtsAni);
        /*
         * Karla
         */
        Animation karlalinksAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
            R.anim.szene4karlalinks);
        karlalinksAni.setFillAfter(true);
        szene4_karla_links.startAnimation(karlalinksAni);

        Animation karlarechtsAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(),
            R.anim.szene4karlarechts);
        karlarechtsAni.setFillAfter(true);
        szene4_karla_rechts.startAnimation(karlarechtsAni);

        /* Setzt die nötigen Animationen der einzelnen Panels in Gang */

        Animation jakobAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4jakob);
        jakobAni.setFillAfter(true);
        jakobConScroll.startAnimation(jakobAni);

        // Fresh animation objects are loaded instead of reusing those from aniStartHandler, which
        // are locals of that handler.
        final Animation niniAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4nini);
        niniAni.setFillAfter(true);

        final Animation karlaAni = AnimationUtils.loadAnimation(getActivity().getBaseContext(), R.anim.szene4karla);
        karlaAni.setFillAfter(true);
        karlaConScroll.startAnimation(karlaAni);
        // Resetting the count makes the part-two sequence begin at its first sound; otherwise a
        // count already at 3 or more would go straight to the jump.
        clickcount = 0;
        // Part-two listeners replace the part-one ones on the same four views, using sounds 7 and
        // 8 for the first two taps and sound 4 with the Nini animation from the third tap on.
        szene4_nini.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            clickcount++;
            if (clickcount == 1) {
              if (soundOn) {
                mSoundManager.playSound(7);
              }
            } else {
              if (clickcount == 2) {
                if (soundOn) {
                  mSoundManager.playSound(8);
                }
              } else {
                niniConScroll.startAnimation(niniAni);
                if (soundOn) {
                  mSoundManager.playSound(4);
                }
              }
            }
          }
        });
        bg.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            clickcount++;
            if (clickcount == 1) {
              if (soundOn) {
                mSoundManager.playSound(7);
              }
            } else {
              if (clickcount == 2) {
                if (soundOn) {
                  mSoundManager.playSound(8);
                }
              } else {
                niniConScroll.startAnimation(niniAni);
                if (soundOn) {
                  mSoundManager.playSound(4);
                }
              }
            }
          }
        });
        szene4_jakob.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            clickcount++;
            if (clickcount == 1) {
              if (soundOn) {
                mSoundManager.playSound(7);
              }
            } else {
              if (clickcount == 2) {
                if (soundOn) {
                  mSoundManager.playSound(8);
                }
              } else {
                niniConScroll.startAnimation(niniAni);
                if (soundOn) {
                  mSoundManager.playSound(4);
                }
              }
            }
          }
        });
        szene4_karla.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            clickcount++;
            if (clickcount == 1) {
              if (soundOn) {
                mSoundManager.playSound(7);
              }
            } else {
              if (clickcount == 2) {
                if (soundOn) {
                  mSoundManager.playSound(8);
                }
              } else {
                niniConScroll.startAnimation(niniAni);
                if (soundOn) {
                  mSoundManager.playSound(4);
                }
              }
            }
          }
        });

      }
    };

    /**
     * Packs view size and the three switches into the arguments; the 1 is only an initial
     * capacity, and the bundle grows to hold all five entries.
     */
    public static final Scene4 newInstance(int w, int h, boolean autoPlay, boolean soundOn, boolean sprecherOn) {
      Scene4 fragment = new Scene4();
      Bundle args = new Bundle(1);
      args.putInt("width", w);
      args.putInt("height", h);
      args.putBoolean("autoPlay", autoPlay);
      args.putBoolean("soundOn", soundOn);
      args.putBoolean("sprecherOn", sprecherOn);

      fragment.setArguments(args);
      return fragment;

    }

    /**
     * getArguments is only filled when the fragment was built through newInstance or had arguments
     * set some other way.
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
     * Must be called before onCreateView, which hands the current value to MyGestureDetector. The
     * page buttons and completion listeners read the field when they fire.
     */
    public void setGestureHandler(Handler gestureHandler) {
      this.gHandler = gestureHandler;
    }

    /**
     * Must be set before the first onStart, because platziereBilder sends to it.
     */
    public void setVorhangHandler(Handler vorhangHandler) {
      this.VorhangAufHandler = vorhangHandler;
    }

    /**
     * Returned so the host can send to them from outside; their handleMessage runs on the thread
     * that built the fragment.
     */
    public Handler getAniStopHandler() {
      return aniStopHandler;
    }

    public Handler getFirstSwipeHandler() {
      return firstSwipeHandler;
    }

    /**
     * Sizes the picture to cover the view. Example: bitmap 2000x1000, view 1280x800. The width fit
     * gives 1280x640, which is lower than 800, so the height is fit instead: 800 high, 1600 wide.
     * zoomFaktor = 100/2000*1600 = 80, offsetH = 0 and offsetB = (1600-1280)/2 = 160.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      myImages = new ImageManager(getActivity());
      // The reference size comes from bgszene1, while platziereBilder shows bgszene4 as the
      // background.
      Bitmap hg = myImages.getBitmap(R.drawable.bgszene1);
      hgW = hg.getWidth();
      hgH = hg.getHeight();

      float realWidth = w;
      float realHeight = hg.getHeight() / (float) hg.getWidth() * realWidth;

      if (realHeight < h) {
        realHeight = h;
        realWidth = hg.getWidth() / (float) hg.getHeight() * realHeight;
      }

      gestureDetector = new GestureDetector(new MyGestureDetector(gHandler));
      // Attached to the background image in platziereBilder. Returning true consumes the touch, so
      // the background's click listener does not fire for a gesture, and the first consumed
      // gesture ends inscene.
      gestureListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (gestureDetector.onTouchEvent(event)) {
            inscene = false;
            Log.i(this.toString(), "true");
            return true;
          } else {
            return false;
          }
        }
      };

      zoomFaktor = 100.0f / hg.getWidth() * realWidth;
      Log.d(this.toString(), "ZOOMFAKTOR: " + zoomFaktor);

      // The cast comes before the division, so an odd overflow rounds down: 321 pixels gives 160.
      offsetH = (int) (realHeight - h) / 2;
      offsetB = (int) (realWidth - w) / 2;

      scene = inflater.inflate(R.layout.scene, container, false);

      // The page buttons send a direction message to gHandler when clicked; "LEFT2RIGHT" for left
      // and "RIGHT2LEFT" for right.
      left = (Button) scene.findViewById(R.id.pageLeft);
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

      right = (Button) scene.findViewById(R.id.pageRight);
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

      /* Sound initialisieren */
      mSoundManager = new SoundManager();
      mSoundManager.initSounds(getActivity().getBaseContext());
      loadSounds();

      // Narration is created only when absent and not started here; onResume releases and
      // recreates it and starts it. MediaPlayer.create returns null when the clip cannot be
      // prepared, hence the check.
      if (stimme == null) {
        stimme = MediaPlayer.create(getActivity().getBaseContext(), R.raw.szene4a);
        if (stimme != null) {
          stimme.setLooping(false);
          stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(final MediaPlayer mp) {
              if (autoPlay) {
                Message msg = gHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("direction", "RIGHT2LEFT");
                msg.setData(b);
                gHandler.sendMessage(msg);
              } else {
                if (inscene && hintergrund != null) {
                  hintergrund.setVolume(1.0f, 1.0f);
                }
              }
            }
          });
        }

      }
      // The looping background is also only created here and first started in onResume, which
      // replaces it with a fresh player.
      if (hintergrund == null) {
        hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.nacht);
        if (hintergrund != null) {
          hintergrund.setLooping(true);
        }
      }

      textDrawer = (SlidingDrawer) scene.findViewById(R.id.textDrawer);

      final Button drawerHandler = (Button) scene.findViewById(R.id.handleBtn);

      // Opening plays sound 2, switches the handle to its close label, then stops and hides the
      // text alarm that signals new text.
      textDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
        @Override
        public void onDrawerOpened() {
          if (soundOn) {
            mSoundManager.playSound(2);
          }
          drawerHandler.setText(getResources().getString(R.string.slider_close));

          // The alarm is looked up through the activity and its background cast to
          // AnimationDrawable, which holds once the buttonbg resource has been set on it.
          textalarm = (ImageView) getActivity().findViewById(R.id.textalarm);
          AnimationDrawable alarmani = (AnimationDrawable) textalarm.getBackground();
          alarmani.stop();
          textalarm.setVisibility(View.INVISIBLE);

        }
      });

      // Closing plays sound 3 and restores the handle's text label.
      textDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
        @Override
        public void onDrawerClosed() {
          if (soundOn) {
            mSoundManager.playSound(3);
          }
          drawerHandler.setText(getResources().getString(R.string.slider_text));
        }
      });

      // Die Schriftart
      Typeface tf_bc = Typeface.createFromAsset(getActivity().getAssets(), "fonts/droidserif.ttf");
      TextView textszene4 = (TextView) scene.findViewById(R.id.text);
      textszene4.setTypeface(tf_bc);
      // Die Schriftart des Buttons
      Typeface tf_dr = Typeface.createFromAsset(getActivity().getAssets(), "fonts/robotoslabbold.ttf");
      // The same handle button as drawerHandler above, kept in a field so aniStopHandler can clear
      // its animation.
      textbutton = (Button) scene.findViewById(R.id.handleBtn);
      textbutton.setTypeface(tf_dr);
      textbutton.setTextSize(20);

      Spanned marked_upText = Html.fromHtml(getResources().getString(R.string.textSzene4a));
      textszene4.setText(marked_upText);
      textalarm = (ImageView) scene.findViewById(R.id.textalarm);

      // The alarm gets its frame animation as background and is shown; the post runs the start
      // after this method returns.
      textalarm.setBackgroundResource(R.anim.buttonbg);
      AnimationDrawable buttonBg = (AnimationDrawable) textalarm.getBackground();
      textalarm.post(new AnimStarter(buttonBg));
      textalarm.setVisibility(View.VISIBLE);
      return scene;
    }

    /**
     * Fields set in onCreateView and firstSwipeHandler and read by the drawer listener and
     * aniStopHandler.
     */
    ImageView textalarm;
    Button textbutton;
    Button left;
    Button right;

    /**
     * The native heap logs around platziereBilder show how much native memory loading the scene
     * bitmaps takes.
     */
    @Override
    public void onStart() {
      super.onStart();
      Log.i(this.toString(), "onSTART");
      Log.i(this.toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());
      if (!placed) {
        platziereBilder();
      }
      Log.i(this.toString(), "NATIVE HEAP: " + Debug.getNativeHeapAllocatedSize() + "/" + Debug.getNativeHeapSize());

    }

    /**
     * Only the image manager is set inactive here; the bitmaps are recycled in aniStopHandler, not
     * here.
     */
    @Override
    public void onStop() {
      super.onStop();
      Log.i(this.toString(), "onSTOP");
      myImages.setActive(false);
    }

    /**
     * Ids used by playSound across this class: 1 page turn, 2 and 3 drawer open and close, 4 jump.
     * Ids 5 and 6 are the part-one tap texts and 7 and 8 the part-two tap texts.
     */
    private void loadSounds() {
      mSoundManager.addSound(1, R.raw.turnpage);
      mSoundManager.addSound(2, R.raw.draweropen);
      mSoundManager.addSound(3, R.raw.drawerclose);
      mSoundManager.addSound(4, R.raw.jump);
      mSoundManager.addSound(5, R.raw.textszene4a1);
      mSoundManager.addSound(6, R.raw.textszene4a2);
      mSoundManager.addSound(7, R.raw.textszene4b1);
      mSoundManager.addSound(8, R.raw.textszene4b2);
    }

    @Override
    public void onResume() {
      super.onResume();

      // onPause releases the player but keeps the reference, so this non-null check still passes
      // and a fresh looping player takes the place of the released one. If no player was ever
      // created, resuming does not create one. Each player starts only while its switch is on.
      if (hintergrund != null) {
        hintergrund.release();
        hintergrund = MediaPlayer.create(getActivity().getBaseContext(), R.raw.nacht);
        if (hintergrund != null) {
          hintergrund.setLooping(true);
        }
        if (hintergrund != null && soundOn) {
          hintergrund.start();
        }
      }

      if (stimme != null) {
        // Every resume recreates the part's narration (szene4a, after the first swipe szene4b) with
        // an autoplay-aware completion listener.
        stimme.release();
        stimme = MediaPlayer.create(getActivity().getBaseContext(), teil == 2 ? R.raw.szene4b : R.raw.szene4a);
        if (stimme != null) {
          stimme.setLooping(false);
        }
        if (stimme != null && sprecherOn) {
          stimme.start();
        }

        if (inscene && hintergrund != null && sprecherOn) {
          hintergrund.setVolume(0.1f, 0.1f);
        }
        if (stimme != null) {
          stimme.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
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
                  hintergrund.setVolume(1.0f, 1.0f);
                }
              }
            }
          });
        }
      }
    }

    /**
     * Releases both players and stops all effect sounds, so nothing from this page keeps playing
     * while the fragment is paused.
     */
    @Override
    public void onPause() {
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
     * Builds the picture: the bgszene4 background with the gesture listener, then for Nini, Jakob
     * and Karla a container, a layer, the character image and two side images, then the glow
     * image. Containers and the glow go into R.id.bg with the background reference size, scene
     * offsets and zoomFaktor. Images inside a layer use zero offsets and that character's own
     * bitmap size.
     */
    private void platziereBilder() {
      placed = true;
      bg = (ImageView) scene.findViewById(R.id.szeneBg);
      bg.setOnTouchListener(gestureListener);
      Log.i(this.toString(), "Loading images...");
      /* Den Hintergrund von der Szene laden */
      bg.setImageBitmap(myImages.getBitmap(R.drawable.bgszene4));

      niniConScroll = new ContainerView(getActivity());
      PictureTools.placeImage(niniConScroll, myImages.getBitmap(R.drawable.szene4_nini), 0.4422f, 0.335f, offsetB,
          offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

      layernini = new RelativeLayout(getActivity());
      PictureTools.placeImage(layernini, myImages.getBitmap(R.drawable.szene4_nini), 0, 0, 0, 0, hgW, hgH, false,
          niniConScroll, zoomFaktor);

      // The character bitmap fetched here only supplies the reference width and height for the
      // character and side-image placements in its layer.
      Bitmap nini = myImages.getBitmap(R.drawable.szene4_nini);
      szene4_nini = new ImageView(getActivity());
      PictureTools.placeImage(szene4_nini, myImages.getBitmap(R.drawable.szene4_nini), 0, 0, 0, 0, nini.getWidth(),
          nini.getHeight(), true, layernini, zoomFaktor);

      szene4_nini_links = new ImageView(getActivity());
      PictureTools.placeImage(szene4_nini_links, myImages.getBitmap(R.drawable.szene4_nini_links), 0.078f, 0.12f, 0, 0,
          nini.getWidth(), nini.getHeight(), true, layernini, zoomFaktor);

      szene4_nini_rechts = new ImageView(getActivity());
      PictureTools.placeImage(szene4_nini_rechts, myImages.getBitmap(R.drawable.szene4_nini_rechts), 0.552f, 0.081f, 0,
          0, nini.getWidth(), nini.getHeight(), true, layernini, zoomFaktor);

      jakobConScroll = new ContainerView(getActivity());
      PictureTools.placeImage(jakobConScroll, myImages.getBitmap(R.drawable.szene4_jakob), 0.377f, 0.36360002f,
          offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

      layerjakob = new RelativeLayout(getActivity());
      PictureTools.placeImage(layerjakob, myImages.getBitmap(R.drawable.szene4_jakob), 0, 0, 0, 0, hgW, hgH, false,
          jakobConScroll, zoomFaktor);

      Bitmap jakob = myImages.getBitmap(R.drawable.szene4_jakob);
      szene4_jakob = new ImageView(getActivity());
      PictureTools.placeImage(szene4_jakob, myImages.getBitmap(R.drawable.szene4_jakob), 0, 0, 0, 0, jakob.getWidth(),
          jakob.getHeight(), true, layerjakob, zoomFaktor);

      szene4_jakob_links = new ImageView(getActivity());
      PictureTools.placeImage(szene4_jakob_links, myImages.getBitmap(R.drawable.szene4_jakob_links), 0.14f, 0.205f, 0,
          0, jakob.getWidth(), jakob.getHeight(), true, layerjakob, zoomFaktor);

      szene4_jakob_rechts = new ImageView(getActivity());
      PictureTools.placeImage(szene4_jakob_rechts, myImages.getBitmap(R.drawable.szene4_jakob_rechts), 0.543f, 0.253f,
          0, 0, jakob.getWidth(), jakob.getHeight(), true, layerjakob, zoomFaktor);

      karlaConScroll = new ContainerView(getActivity());
      PictureTools.placeImage(karlaConScroll, myImages.getBitmap(R.drawable.szene4_karla), 0.5211f, 0.41099998f,
          offsetB, offsetH, hgW, hgH, false, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

      layerkarla = new RelativeLayout(getActivity());
      PictureTools.placeImage(layerkarla, myImages.getBitmap(R.drawable.szene4_karla), 0, 0, 0, 0, hgW, hgH, false,
          karlaConScroll, zoomFaktor);

      Bitmap karla = myImages.getBitmap(R.drawable.szene4_karla);
      szene4_karla = new ImageView(getActivity());
      PictureTools.placeImage(szene4_karla, myImages.getBitmap(R.drawable.szene4_karla), 0, 0, 0, 0, karla.getWidth(),
          karla.getHeight(), true, layerkarla, zoomFaktor);

      szene4_karla_links = new ImageView(getActivity());
      PictureTools.placeImage(szene4_karla_links, myImages.getBitmap(R.drawable.szene4_karla_links), 0.12f, 0.07f, 0,
          0, karla.getWidth(), karla.getHeight(), true, layerkarla, zoomFaktor);

      szene4_karla_rechts = new ImageView(getActivity());
      PictureTools.placeImage(szene4_karla_rechts, myImages.getBitmap(R.drawable.szene4_karla_rechts), 0.508f, 0.125f,
          0, 0, karla.getWidth(), karla.getHeight(), true, layerkarla, zoomFaktor);

      szene4_schein = new ImageView(getActivity());
      PictureTools.placeImage(szene4_schein, myImages.getBitmap(R.drawable.szene4_schein), 0.307f, 0.31f, offsetB,
          offsetH, hgW, hgH, true, (RelativeLayout) scene.findViewById(R.id.bg), zoomFaktor);

      // Tells the host the picture is placed; VorhangAufHandler must already be set.
      VorhangAufHandler.sendEmptyMessage(0);

      // Nach 800 ms die Animationen der Szene starten
      Timer aniTimer = new Timer();
      aniTimer.schedule(new TimerTask() {
        public void run() {

          aniStartHandler.sendEmptyMessage(0);
          aniTimer.cancel();
        }
      }, 800L);
    }
  }
}
