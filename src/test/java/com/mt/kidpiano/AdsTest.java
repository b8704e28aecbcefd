/*
 * Runs PianoActivity in a landscape 800 by 480 dp configuration and checks when its banner,
 * interstitial and rewarded-video ads appear. Shows are counted by the log entries written under
 * each ad's tag. Elapsed time is faked by moving the activity's saved preference stamps into the
 * past with setBack rather than by waiting, and click idles the main looper so posted work runs
 * before each assertion.
 */
package com.mt.kidpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.mt.kidpiano.ui.activity.PianoActivity;
import com.mt.kidpiano.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class AdsTest {
    private PianoActivity activity;
    private PreferenceUtils prefs;

    @Before
    public void noVideoWatchedYet() {
        prefs = PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.delete("video_reward_free_time");
    }

    @Test
    public void loadedBannerLetsThePianoContainerTakeWeightOne() {
        ActivityController<PianoActivity> controller = Robolectric.buildActivity(PianoActivity.class).create();
        LinearLayout container = controller.get().findViewById(R.id.llPianoView);
        // The weight is still 0 right after create because the stub AdView reports its load
        // through a post, which runs only when the looper is idled after resume.
        assertEquals(0f, ((LinearLayout.LayoutParams) container.getLayoutParams()).weight, 0f);
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, ((LinearLayout.LayoutParams) container.getLayoutParams()).weight, 0f);
    }

    @Test
    public void interstitialShowsOnAModeSwitchOnlyAMinuteAfterTheLastOne() {
        start();
        click(R.id.imgDog);
        assertEquals(0, shown("InterstitialAd"));
        // Moving interstitial_ad_time back 60000 ms makes the next switch count as a minute later;
        // this needs the stamp to be saved as a Long already.
        setBack("interstitial_ad_time", 60000);
        click(R.id.imgFunny);
        assertEquals(1, shown("InterstitialAd"));
        // A switch right after a show must leave the count at one, because the minute restarts
        // from that show.
        click(R.id.imgPiano);
        assertEquals(1, shown("InterstitialAd"));
        setBack("interstitial_ad_time", 60000);
        click(R.id.imgDog);
        assertEquals(2, shown("InterstitialAd")); // it was reloaded after the first show
    }

    @Test
    public void videoPromptOffersADayWithoutAds() {
        start();
        click(R.id.imgDog);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Two minutes back on video_ad_time makes the next switch open the prompt; before that, no
        // dialog exists at all.
        setBack("video_ad_time", 120000);
        click(R.id.imgFunny);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_message), shadowOf(prompt).getMessage().toString());
        // Refusing must restamp video_ad_time no earlier than this moment, so the two-minute wait
        // restarts without any video.
        long before = System.currentTimeMillis();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Cancel"
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertTrue((Long) prefs.get("video_ad_time") >= before);
        assertEquals(0, shown("RewardedVideoAd"));

        setBack("video_ad_time", 120000);
        click(R.id.imgDog);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Watch"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shown("RewardedVideoAd"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(true, prefs.get("ad_free"));
        assertNotNull(prefs.get("video_reward_free_time"));

        // With both stamps past their intervals, an ad-free activity opens no new prompt, because
        // the latest dialog is still the same object, and it shows no interstitial.
        setBack("video_ad_time", 120000);
        setBack("interstitial_ad_time", 60000);
        click(R.id.imgPiano);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, shown("InterstitialAd"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void rewardedVideoShowsByItselfEvery500SecondsUntilDestroyed() {
        ActivityController<PianoActivity> controller = Robolectric.buildActivity(PianoActivity.class).setup();
        // idleFor advances Robolectric's clock, so 499 s pass with no video, the 500th second
        // brings the first and 500 s more bring the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(499));
        assertEquals(0, shown("RewardedVideoAd"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shown("RewardedVideoAd"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(500));
        assertEquals(2, shown("RewardedVideoAd"));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // A ZERO next time means the looper has nothing scheduled, so destroy must have cancelled
        // the repeating video timer.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private void start() {
        activity = Robolectric.buildActivity(PianoActivity.class).setup().get();
    }

    private void click(int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, a stamp of 1,000,000 with millis 60000 is saved back as 940,000.
     */
    private void setBack(String stamp, long millis) {
        prefs.save(stamp, (Long) prefs.get(stamp) - millis);
    }

    /**
     * This is a running total of the entries logged under the tag during this test.
     */
    private static int shown(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }
}
