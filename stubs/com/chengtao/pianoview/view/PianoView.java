// Stand-in for the piano view library (com.chengtao.pianoview), which no registry here serves:
// a small working replacement written from PianoActivity's calls.
package com.chengtao.pianoview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A keyboard of GROUPS octaves, wider than the view, scrolled by {@link #scroll(int)}. Each key's
 * note is a computed tone, prepared off the main thread once the view is laid out.
 */
public class PianoView extends View {
    private static final int GROUPS = 4;
    private static final int[] WHITE_SEMITONES = {0, 2, 4, 5, 7, 9, 11};
    private static final boolean[] BLACK_AFTER = {true, true, false, true, true, true, false};
    private static final int RATE = 44100;
    private static final double LOWEST_HZ = 130.81; // C3

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private final List<Key> keys = new ArrayList<>(); // white keys first, so black ones draw on top
    private final SparseArray<Key> pressed = new SparseArray<>(); // by pointer id
    private final byte[][] tones = new byte[GROUPS * 12][];
    private ExecutorService players = Executors.newFixedThreadPool(1);
    private OnPianoListener pianoListener;
    private OnLoadAudioListener loadListener;
    private boolean loading;
    private int pianoWidth;

    private static class Key {
        final RectF rect;
        final Piano.PianoKeyType type;
        final Piano.PianoVoice voice;
        final int group, index, note;

        Key(RectF rect, Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int index, int note) {
            this.rect = rect;
            this.type = type;
            this.voice = voice;
            this.group = group;
            this.index = index;
            this.note = note;
        }
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** At most this many notes sound at once; further notes wait for one to end. */
    public void setSoundPollMaxStream(int max) {
        players.shutdown();
        players = Executors.newFixedThreadPool(max);
    }

    public void setPianoListener(OnPianoListener listener) {
        pianoListener = listener;
    }

    /** This view has no auto-play, so the listener is never called. */
    public void setAutoPlayListener(OnPianoAutoPlayListener listener) {
    }

    public void setLoadAudioListener(OnLoadAudioListener listener) {
        loadListener = listener;
    }

    /** Scrolls to progress percent (0 to 100) of the part of the keyboard that does not fit. */
    public void scroll(int progress) {
        scrollTo(Math.max(0, pianoWidth - getLayoutWidth()) * progress / 100, 0);
    }

    public int getLayoutWidth() {
        return getWidth();
    }

    public int getPianoWidth() {
        return pianoWidth;
    }

    public void releaseAutoPlay() {
        players.shutdownNow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        keys.clear();
        List<Key> blacks = new ArrayList<>();
        float white = h / 5f;
        Piano.PianoVoice[] voices = Piano.PianoVoice.values();
        for (int group = 0, black = 0; group < GROUPS; group++, black = 0) {
            for (int i = 0; i < 7; i++) {
                float x = (group * 7 + i) * white;
                int note = group * 12 + WHITE_SEMITONES[i];
                keys.add(new Key(new RectF(x, 0, x + white, h), Piano.PianoKeyType.WHITE, voices[i], group, i, note));
                if (BLACK_AFTER[i]) {
                    RectF rect = new RectF(x + white * 0.7f, 0, x + white * 1.3f, h * 0.6f);
                    blacks.add(new Key(rect, Piano.PianoKeyType.BLACK, voices[i], group, black++, note + 1));
                }
            }
        }
        keys.addAll(blacks);
        pianoWidth = (int) (GROUPS * 7 * white);
        if (!loading) {
            loading = true;
            if (pianoListener != null) {
                pianoListener.onPianoInitFinish();
            }
            new Thread(this::loadTones).start();
        }
    }

    private void loadTones() {
        tell(() -> loadListener.loadPianoAudioStart());
        try {
            for (int n = 0; n < tones.length; n++) {
                tones[n] = tone(LOWEST_HZ * Math.pow(2, n / 12.0));
                final int percent = (n + 1) * 100 / tones.length;
                tell(() -> loadListener.loadPianoAudioProgress(percent));
            }
            tell(() -> loadListener.loadPianoAudioFinish());
        } catch (RuntimeException e) {
            tell(() -> loadListener.loadPianoAudioError(e));
        }
    }

    private void tell(Runnable call) {
        if (loadListener != null) {
            main.post(call);
        }
    }

    /** Half a second of a fading sine wave, as 16-bit little-endian mono PCM. */
    private static byte[] tone(double hz) {
        int samples = RATE / 2;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * 12000 * (samples - i) / samples);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private void play(final byte[] pcm) {
        if (pcm == null || players.isShutdown()) {
            return; // not loaded yet, or released
        }
        players.execute(() -> {
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
            try {
                track.write(pcm, 0, pcm.length);
                track.play();
                Thread.sleep(pcm.length * 500L / RATE);
            } catch (InterruptedException ignored) {
            } finally {
                track.release();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int i = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                Key key = keyAt(event.getX(i) + getScrollX(), event.getY(i));
                if (key != null) {
                    pressed.put(event.getPointerId(i), key);
                    play(tones[key.note]);
                    if (pianoListener != null) {
                        pianoListener.onPianoClick(key.type, key.voice, key.group, key.index);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                pressed.remove(event.getPointerId(i));
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed.clear();
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    private Key keyAt(float x, float y) {
        for (int k = keys.size() - 1; k >= 0; k--) {
            if (keys.get(k).rect.contains(x, y)) {
                return keys.get(k);
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Key key : keys) {
            boolean down = pressed.indexOfValue(key) >= 0;
            boolean white = key.type == Piano.PianoKeyType.WHITE;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(white ? (down ? 0xFFC8C8C8 : Color.WHITE) : (down ? 0xFF606060 : Color.BLACK));
            canvas.drawRect(key.rect, paint);
            if (white) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GRAY);
                canvas.drawRect(key.rect, paint);
            }
        }
    }
}
