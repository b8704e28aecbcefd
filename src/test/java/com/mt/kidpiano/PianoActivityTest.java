/*
 * Drives PianoActivity in landscape and checks its three modes: the scrolling main piano, and the
 * animal and funny pianos that switchTo swaps in as a PianoViewOld. A Robolectric listener copies
 * every byte that any AudioTrack receives into written. Because notes are written from background
 * threads, awaitSound polls that buffer, and tests compare the result with an asset's samples from
 * asset. Tests in native graphics mode read real pixels through pixel to see pressed keys drawn.
 */
package com.mt.kidpiano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.chengtao.pianoview.view.PianoView;
import com.mt.kidpiano.ui.activity.PianoActivity;
import com.mt.kidpiano.view.PianoViewOld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class PianoActivityTest {
    /**
     * This buffer is shared by the player threads and the test thread; ByteArrayOutputStream's
     * write, size and toByteArray are synchronized.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private PianoActivity activity;

    @Before
    public void start() {
        // The listener is registered before setup so that the bytes of the very first note are
        // caught.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
        activity = Robolectric.buildActivity(PianoActivity.class).setup().get();
    }

    @Test
    public void startsInPianoModeInLandscape() {
        assertEquals(R.drawable.button_active, backgroundOf(R.id.imgPiano));
        assertEquals(R.drawable.button_normal, backgroundOf(R.id.imgDog));
        assertEquals(R.drawable.button_normal, backgroundOf(R.id.imgFunny));
        assertTrue(activity.findViewById(R.id.sb).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pv).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void progressBarIsGoneOnceTheNotesHaveLoaded() throws Exception {
        awaitLoaded();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void touchingAKeyOfTheMainPianoSoundsANote() throws Exception {
        awaitLoaded();
        View pv = activity.findViewById(R.id.pv);
        // A touch at x 10 and 10 px above the bottom lands on the first white key, below the black
        // keys; only some sound is required here.
        touch(pv, MotionEvent.ACTION_DOWN, 10, pv.getHeight() - 10);
        assertTrue(awaitSound(1).length > 0);
    }

    @Test
    public void seekBarScrollsTheMainPiano() {
        PianoView pv = activity.findViewById(R.id.pv);
        assertTrue(pv.getPianoWidth() > pv.getLayoutWidth());
        ((SeekBar) activity.findViewById(R.id.sb)).setProgress(50);
        // Progress 50 must scroll to half of the part that does not fit: for a keyboard 1800 px
        // wide in an 800 px view, scrollX is 500.
        assertEquals((pv.getPianoWidth() - pv.getLayoutWidth()) / 2, pv.getScrollX());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void animalPianoPlaysItsSoundsAndShowsPressedKeys() throws Exception {
        PianoViewOld old = switchTo(R.id.imgDog);
        assertEquals(View.GONE, activity.findViewById(R.id.pv).getVisibility());
        assertFalse(activity.findViewById(R.id.sb).isEnabled());
        // The animal mode disables the seek bar and also dims it to alpha 0.4.
        assertEquals(0.4f, activity.findViewById(R.id.sb).getAlpha(), 0.001f);
        assertEquals(R.drawable.button_active, backgroundOf(R.id.imgDog));
        assertEquals(R.drawable.button_normal, backgroundOf(R.id.imgPiano));

        // The test takes key as one white key's width, a tenth of the view, and bottom as 80%
        // down, below the black keys.
        int key = old.getWidth() / 10, bottom = old.getHeight() * 4 / 5;
        // The pixel in the first white key must change while the key is pressed, and return to its
        // old colour once released and after 100 ms of looper time.
        int up = pixel(old, key / 2, bottom);
        touch(old, MotionEvent.ACTION_DOWN, key / 2, bottom);
        assertNotEquals(up, pixel(old, key / 2, bottom));
        // Comparing against the whole payload also catches surplus bytes, because awaitSound waits
        // 50 ms more after reaching the length.
        assertArrayEquals(asset("tortoies.wav"), awaitSound(asset("tortoies.wav").length));
        touch(old, MotionEvent.ACTION_UP, key / 2, bottom);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(up, pixel(old, key / 2, bottom));

        // The buffer is emptied before each note so that each comparison sees only that note's
        // bytes.
        written.reset();
        touch(old, MotionEvent.ACTION_DOWN, key, 5); // the first black key, note 11
        assertArrayEquals(asset("crow.wav"), awaitSound(asset("crow.wav").length));

        written.reset();
        touch(old, MotionEvent.ACTION_DOWN, key * 2.3f, 5); // the right part of the second black key, note 12
        assertArrayEquals(asset("donkey.wav"), awaitSound(asset("donkey.wav").length));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void oldPianoInflatedFromALayoutDrawsItsKeys() {
        // The view is built with the two-argument constructor that inflation uses, then laid out
        // by hand at 800 by 400 without a parent.
        PianoViewOld old = new PianoViewOld(activity, (AttributeSet) null);
        old.layout(0, 0, 800, 400);
        // A fresh bitmap is all 0, fully transparent, so a non-zero pixel at (40, 300) shows that
        // something was drawn there.
        assertNotEquals(0, pixel(old, 40, 300));
    }

    @Test
    public void funnyPianoReplacesTheAnimalOneAndPlaysFunnySounds() throws Exception {
        switchTo(R.id.imgDog);
        // switchTo asserts exactly one PianoViewOld, so going from animal to funny must replace
        // the view rather than add a second one.
        PianoViewOld old = switchTo(R.id.imgFunny);
        assertEquals(R.drawable.button_active, backgroundOf(R.id.imgFunny));
        assertEquals(R.drawable.button_normal, backgroundOf(R.id.imgDog));
        touch(old, MotionEvent.ACTION_DOWN, 5, old.getHeight() - 5);
        assertArrayEquals(asset("funny_1.wav"), awaitSound(asset("funny_1.wav").length));
    }

    @Test
    public void pianoButtonBringsBackTheMainPiano() {
        switchTo(R.id.imgDog);
        // There is no idle after this click: the container must already hold only the main piano
        // when performClick returns.
        activity.findViewById(R.id.imgPiano).performClick();
        LinearLayout container = activity.findViewById(R.id.llPianoView);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pv).getVisibility());
        assertTrue(activity.findViewById(R.id.sb).isEnabled());
        assertEquals(1f, activity.findViewById(R.id.sb).getAlpha(), 0.001f);
    }

    @Test
    public void afterAResizeATouchMapsToTheKeyOfTheNewSize() throws Exception {
        PianoViewOld old = switchTo(R.id.imgDog);
        int key = old.getWidth() / 10, height = old.getHeight() / 2;
        // For example, with a 400 px view the new height is 200 and the touch is at y 160; the old
        // black keys ended at 240 and the new ones end at 120, so only rebuilt keys give
        // tortoies.wav.
        old.layout(0, 0, old.getWidth(), height);
        // Below the new black keys (60% of the height) but within the old ones: the first white key.
        touch(old, MotionEvent.ACTION_DOWN, key * 0.9f, height * 0.8f);
        assertArrayEquals(asset("tortoies.wav"), awaitSound(asset("tortoies.wav").length));
    }

    private PianoViewOld switchTo(int button) {
        activity.findViewById(button).performClick();
        // Idling lets the click's posted work run; the new piano is expected to be the container's
        // last child.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout container = activity.findViewById(R.id.llPianoView);
        int old = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            old += container.getChildAt(i) instanceof PianoViewOld ? 1 : 0;
        }
        assertEquals(1, old);
        return (PianoViewOld) container.getChildAt(container.getChildCount() - 1);
    }

    private int backgroundOf(int id) {
        // getCreatedFromResId gives the drawable resource the background came from, so modes are
        // compared by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    private void awaitLoaded() throws InterruptedException {
        // This polls up to 500 times, about 5 s, and idles the main looper each time so that
        // posted load callbacks run. A timeout does not fail here; the caller's assertion does.
        for (int i = 0; i < 500 && activity.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private byte[] awaitSound(int bytes) throws InterruptedException {
        // Waits up to about 5 s for at least the given number of bytes, without idling, because
        // the writes come from player threads. The extra 50 ms lets any surplus arrive so that a
        // too-long sound fails the equality.
        for (int i = 0; i < 500 && written.size() < bytes; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        return written.toByteArray();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Builds a single-pointer event whose down time and event time are both now, with meta
        // state 0, and sends it through the view's normal dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int pixel(View view, int x, int y) {
        // Draws the whole view into a new bitmap on each call; the colours reflect the drawing
        // only under native graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** The sound samples of an asset, after the 44-byte WAV header. */
    private byte[] asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            // This assumes a plain 44-byte header; a WAV with extra chunks before its data would
            // keep those bytes and fail to match.
            byte[] wav = in.readAllBytes();
            return Arrays.copyOfRange(wav, 44, wav.length);
        }
    }
}
