/*
 * Draws a keyboard of ten white and seven black keys from bitmaps and plays a sound for each
 * touched key through AudioSoundPlayer. onSizeChanged scales the bitmaps and rebuilds the Key
 * lists, numbering white keys 1 to 10 and black keys 11 to 17; before it runs the lists are empty
 * and nothing is drawn or hit. Each number is both the key's position in onDraw and the note
 * passed to the player. onTouchEvent marks keys down, starts notes and posts releases that clear
 * the flag after 100 ms and redraw through handler.
 */
package com.mt.kidpiano.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mt.kidpiano.R;
import com.mt.kidpiano.model.Key;
import com.mt.kidpiano.utils.AudioSoundPlayer;

import java.util.ArrayList;

public class PianoViewOld extends View {

    /**
     * Number of white keys; each is w / NB pixels wide.
     */
    public static final int NB = 10;
    Bitmap whitePress = null;
    Bitmap blackKey = null;
    Bitmap whiteKey = null;
    Bitmap blackPress = null;
    Bitmap whiteu,whitep,blacku,blackp;
    Canvas canvas;
    private int height;
    private int keyWidth;
    private ArrayList<Key> whites = new ArrayList<Key>();
    private ArrayList<Key> blacks = new ArrayList<Key>();
    Paint paint = new Paint();
    boolean isFirst = false;
    private boolean isPiano;

    private Paint black, white, yellow;

    /**
     * Any message just redraws. releaseKey sends one after clearing a key's down flag so the
     * change reaches the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
    private AudioSoundPlayer soundPlayer;


    /**
     * Both constructors decode the key bitmaps that onSizeChanged scales.
     */
    public PianoViewOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        whitePress = BitmapFactory.decodeResource(getResources(), R.drawable.white_down);
        blackKey = BitmapFactory.decodeResource(getResources(), R.drawable.black_up);
        whiteKey = BitmapFactory.decodeResource(getResources(), R.drawable.white_up);
        blackPress = BitmapFactory.decodeResource(getResources(), R.drawable.black_down);
        black = new Paint();
        black.setColor(Color.BLACK);

        white = new Paint();
        white.setColor(Color.WHITE);
        white.setStyle(Paint.Style.FILL);

        yellow = new Paint();
        yellow.setColor(getResources().getColor(R.color.colorPrimary));
        yellow.setStyle(Paint.Style.FILL);
        soundPlayer = new AudioSoundPlayer(context);
    }

    public PianoViewOld(Context context,String typePiano) {
        super(context);

        if (whitePress == null) {
            whitePress = BitmapFactory.decodeResource(getResources(), R.drawable.white_down);
        }
        if (blackKey == null) {
            blackKey = BitmapFactory.decodeResource(getResources(), R.drawable.black_up);
        }
        if (whiteKey == null) {
            whiteKey = BitmapFactory.decodeResource(getResources(), R.drawable.white_up);
        }
        if (blackPress == null) {
            blackPress = BitmapFactory.decodeResource(getResources(), R.drawable.black_down);
        }

        black = new Paint();
        black.setColor(Color.BLACK);

        white = new Paint();
        white.setColor(Color.WHITE);
        white.setStyle(Paint.Style.FILL);

        yellow = new Paint();
        yellow.setColor(getResources().getColor(R.color.colorPrimary));
        yellow.setStyle(Paint.Style.FILL);

        // The player uses this string to choose the animal or funny sound table.
        soundPlayer = new AudioSoundPlayer(context,typePiano);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);



        // Integer division leaves a remainder that the last white key absorbs below: w = 1005
        // gives keyWidth 100 and a last key from 900 to 1005.
        keyWidth = w / NB;
        this.height = h;
        int piano_height;
        // White bitmaps fill 98% of the height on large or larger screens and 96% otherwise.
        if (isTablet(getContext())) {
             piano_height = (int) (h * 0.98);
        }else {
             piano_height = (int) (h * 0.96);
        }

        whitep = Bitmap.createScaledBitmap(whitePress, keyWidth,piano_height,true);
        whiteu = Bitmap.createScaledBitmap(whiteKey, keyWidth,piano_height,true);
        // Black bitmaps are 0.7 of a white key wide and 0.6 of the view high, the same size as the
        // black touch rectangles built below.
        int key_width = (int) (keyWidth *0.7);
        int key_height = (int) (h *0.6);
        Log.d("AAAA", "onSizeChanged: " +key_width +"   "+ key_height);
         blackp = Bitmap.createScaledBitmap(blackPress, key_width,key_height,true);
         blacku = Bitmap.createScaledBitmap(blackKey, key_width, key_height,true);
        Log.d("AAAA", "onSizeChanged: " +h);
        // Black key numbers start at 11, after the ten white keys, and rise left to right to 17.
        int j = 11;
        // The keys are built afresh for the new size.
        whites.clear();
        blacks.clear();
        for (int i = 0; i < NB; i++) {
            int x1 = (i * keyWidth);
            int x2 = (i * keyWidth) + keyWidth;
            if (i == NB-1) {
                x2 = w;
            }
            // White rectangles span the full height, so the area under a black key also lies
            // inside a white key.
            RectF rect = new RectF(x1, 0, x2, h);
            whites.add(new Key(rect, i + 1));

            // no black key before the 1st, 4th and 8th white key
            if (i == 0 || i == 3 || i == 7) {
            } else {
                // The touch area matches the drawn image, from 0.7 of the previous white key to 0.4
                // into this one; keyWidth 100 at i = 1 gives 70 to 140.
                float blackX1 = (i - 1) * keyWidth + keyWidth * 0.5f + keyWidth * 0.2f;
                float blackX2 = i * keyWidth + keyWidth * 0.4f;
                float y2 = 0.6f * this.height;
                RectF rectBlackKey = new RectF(blackX1, 0, blackX2, y2);
                blacks.add(new Key(rectBlackKey, j));
                j++;
            }
        }
    }

    /**
     * True for large and extra-large screen size classes, read from the masked size bits of
     * screenLayout.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        for (Key whiteKeyDrawer :
                whites) {

            for (int i = 0; i < NB; i++) {
                if(whiteKeyDrawer.down){
                    // Each white bitmap is placed by its note number, so note 1 is at x 0 and note
                    // 10 at 9 * keyWidth.
                    canvas.drawBitmap(whitep, (whiteKeyDrawer.sound-1) * keyWidth, 0, white);
                }else {
                    canvas.drawBitmap(whiteu, (whiteKeyDrawer.sound -1) * keyWidth, 0, yellow);
                }
            }
        }


        for (Key blackKeyDrawer :
                blacks) {

            // Black keys are drawn after the whites so they sit on top. Each branch places the
            // bitmap 0.7 keyWidth into the white key before it, using the same index as its touch
            // rectangle: note 13 came from white key 4 and is drawn at 3 * keyWidth + 0.7 *
            // keyWidth.
            if (blackKeyDrawer.down) {
                if (blackKeyDrawer.sound == 11) {
                    canvas.drawBitmap(blackp, (0 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                } else if (blackKeyDrawer.sound == 12) {
                    canvas.drawBitmap(blackp, (1 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                } else if (blackKeyDrawer.sound == 13) {
                    canvas.drawBitmap(blackp, (3 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }else if (blackKeyDrawer.sound == 14) {
                    canvas.drawBitmap(blackp, (4 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }else if (blackKeyDrawer.sound == 15) {
                    canvas.drawBitmap(blackp, (5 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }else if (blackKeyDrawer.sound == 16) {
                    canvas.drawBitmap(blackp, (7 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }else if (blackKeyDrawer.sound == 17) {
                    canvas.drawBitmap(blackp, (8 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }
            } else {
                if (blackKeyDrawer.sound == 11) {
                    canvas.drawBitmap(blacku, (0 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                } else if (blackKeyDrawer.sound == 12) {
                    canvas.drawBitmap(blacku, (1 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                } else if (blackKeyDrawer.sound == 13) {
                    canvas.drawBitmap(blacku, (3 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }else if (blackKeyDrawer.sound == 14) {
                    canvas.drawBitmap(blacku, (4 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }else if (blackKeyDrawer.sound == 15) {
                    canvas.drawBitmap(blacku, (5 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }else if (blackKeyDrawer.sound == 16) {
                    canvas.drawBitmap(blacku, (7 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }else if (blackKeyDrawer.sound == 17) {
                    canvas.drawBitmap(blacku, (8 * keyWidth) + (keyWidth * 0.5f) + (keyWidth * 0.2f), 0, yellow);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // getAction is compared whole, so only a primary down or a move counts as pressing. Up,
        // cancel and pointer-down or pointer-up actions mark the keys under every pointer as
        // released.
        boolean touched = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;

        // Every pointer is checked, so several fingers can hold several keys at once.
        for (int i = 0; i < event.getPointerCount(); i++) {
            Key key = keyForCoords(event.getX(i), event.getY(i));

            if (key != null) {
                key.down = touched;
            }
        }
        ArrayList<Key> combined = new ArrayList<Key>(whites);
        combined.addAll(blacks);

        // A down key not yet playing starts its note. A down key already playing gets a delayed
        // release, so it returns to the up image about 100 ms later. A key that is not down loses
        // its player entry, so its next press starts the sound again.
        for (final Key key : combined) {
            if (key.down) {
                if (!soundPlayer.isNotePlaying(key.sound)) {
                    soundPlayer.playNote(key.sound);
                    invalidate();
                } else {
                    releaseKey(key);
                }
            } else {
                soundPlayer.stopNote(key.sound);
                releaseKey(key);
            }

        }

        // Returning true claims the gesture, so the view keeps receiving the move and up events
        // that drive this logic.
        return true;
    }

    private Key keyForCoords(float x, float y) {
        // Black keys are tested first because their rectangles lie inside the white ones. A point
        // outside every key gives null and is ignored.
        for (Key key : blacks) {
            if (key.rect.contains(x, y)) {
                return key;
            }
        }

        for (Key key : whites) {
            if (key.rect.contains(x, y)) {
                return key;
            }
        }

        return null;
    }

    private void releaseKey(final Key key) {
        // The 100 ms delay keeps the pressed bitmap visible briefly before the key is cleared and
        // redrawn.
        handler.postDelayed(new Runnable() {
            public void run() {
                key.down = false;
                handler.sendEmptyMessage(0);

            }
        }, 100);
    }



}
