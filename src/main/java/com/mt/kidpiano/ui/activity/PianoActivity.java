/*
 * Runs a children's piano screen with three modes: a scrollable keyboard moved by a seek bar, and
 * two alternative key views that are built on demand and swapped into a container. A mode tap goes
 * through onClick, which updates the three mode flags via setBackGroung and then calls
 * AddClickEvent. AddClickEvent reads timestamps from the preference store to decide whether to
 * show the banner, offer a rewarded video or show an interstitial. Closing a rewarded video stores
 * the time that starts an ad-free day. A self-reposting handler also shows the rewarded video on a
 * long fixed interval.
 */
package com.mt.kidpiano.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.chengtao.pianoview.entity.Piano;
import com.chengtao.pianoview.listener.OnLoadAudioListener;
import com.chengtao.pianoview.listener.OnPianoAutoPlayListener;
import com.chengtao.pianoview.listener.OnPianoListener;
import com.chengtao.pianoview.view.PianoView;
import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mt.kidpiano.R;
import com.mt.kidpiano.utils.Constant;
import com.mt.kidpiano.utils.PreferenceUtils;
import com.mt.kidpiano.view.PianoViewOld;

public class PianoActivity extends AppCompatActivity implements OnPianoListener, OnLoadAudioListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, OnPianoAutoPlayListener, RewardedVideoAdListener {

    private ProgressBar progressBar;
    /**
     * Visible share of the keyboard as a percentage, computed lazily on the first mode tap; 0
     * means not yet computed.
     */
    private int scrollProgress = 0;
    private ImageView imgDog, imgFunny, imgPiano;
    private PianoViewOld animalPianoView, funnyPianoView;

    /**
     * Converted to pixels with convertDpToPixel before being used as the seek bar thumb offset.
     */
    private static final float SEEKBAR_OFFSET_SIZE = 12;  // In Dp
    private LinearLayout llPianoView;
    /**
     * Which mode is active; setBackGroung keeps at most one true, and onClick uses them to ignore
     * taps on the mode that is already active.
     */
    private boolean animal = false, piano = false, funny = false;
    private RewardedVideoAd mRewardedVideoAd;
    private Handler mHandler;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Stores the ad timestamps and the ad-free flag; it is obtained in initView, so every ad
     * method assumes initView has already run.
     */
    private PreferenceUtils mPrefrnceUtils;


    private PianoView pianoView;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView adds content, otherwise the
        // window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano);
        initView();
    }

    private void initView() {

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        if (null == mPrefrnceUtils){
            mPrefrnceUtils = PreferenceUtils.getInstance(this);
        }

        // Each launch clears the ad-free flag and restarts both ad timers, so the first video
        // prompt can come no sooner than two minutes after launch and the first interstitial no
        // sooner than one minute. The reward time is kept, so an ad-free day survives a restart.
        mPrefrnceUtils.save(PreferenceUtils.IS_ADD_FREE, false);
        mPrefrnceUtils.save(PreferenceUtils.VIDEO_AD_TIME, getCurrentMiSec());

        mPrefrnceUtils.save(PreferenceUtils.INNTERSTITIAL_AD_TIME, getCurrentMiSec());


        // Banner visibility depends on the stored reward time, not on the flag that was just
        // cleared.
        if (!isAdFreeTimeRunning()) {
            mAdView.setVisibility(View.VISIBLE);
        }else {
            mAdView.setVisibility(View.INVISIBLE);
        }

        Log.d("AAAA", "initView: " + getCurrentMiSec());

        // The listener is set before loading so that onRewardedVideoAdClosed can reload the video
        // and grant the ad-free period.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        mRewardedVideoAd.setRewardedVideoAdListener(this);

        loadRewardedVideoAd();
        addHandlerLoadAd();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertial_ad));
        loadInterstitialAd();

        pianoView = findViewById(R.id.pv);
        progressBar = findViewById(R.id.progress);
        Wave wave = new Wave();
        wave.setColor(getResources().getColor(R.color.black));
        progressBar.setIndeterminateDrawable(wave);
        // Passes 10 as the stream limit of the keyboard's sound pool.
        pianoView.setSoundPollMaxStream(10);
        seekBar = findViewById(R.id.sb);
        seekBar.setThumbOffset((int) convertDpToPixel(SEEKBAR_OFFSET_SIZE));
        imgDog = findViewById(R.id.imgDog);
        llPianoView = findViewById(R.id.llPianoView);
        imgPiano = findViewById(R.id.imgPiano);
        imgFunny = findViewById(R.id.imgFunny);

        imgDog.setBackgroundResource(R.drawable.button_normal);

        pianoView.setPianoListener(this);
        pianoView.setAutoPlayListener(this);
        pianoView.setLoadAudioListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        imgPiano.setOnClickListener(this);
        imgDog.setOnClickListener(this);
        imgFunny.setOnClickListener(this);
        // Starts in keyboard mode, so piano is true and a tap on imgPiano does nothing until
        // another mode has been chosen.
        setBackGroung(true, false, false);
        adLoad();
    }

    // Shows the rewarded video ad periodically, if loaded
    private void addHandlerLoadAd(){
        // The runnable reposts itself every 500000 ms (about 8 minutes 20 seconds) and does not
        // check the ad-free flag; onDestroy removes it from this handler.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                mHandler.postDelayed(this, 500000);
            }
        }, 500000);

    }

    /**
     * AddClickEvent calls this after each show attempt, so a new ad is requested for the next
     * interval.
     */
    private void loadInterstitialAd(){
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);
    }

    /**
     * Also called from onRewardedVideoAdClosed, so a new video starts loading after each one is
     * watched.
     */
    private void loadRewardedVideoAd() {
        AdRequest adRequestVideo = new AdRequest.Builder().build();
        mRewardedVideoAd.loadAd(getResources().getString(R.string.video_ad), adRequestVideo);
    }

    /**
     * Once a banner has loaded, the piano container is given match-parent size with weight 1.0, so
     * a weighted parent shares its space between the container and the banner.
     */
    private void adLoad() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                llPianoView.setLayoutParams(param);
            }
        });
    }

    @Override
    public void onPianoInitFinish() {
    }

    /**
     * The spinner shows while the keyboard's samples load and hides when loading finishes; a load
     * error leaves it as it is.
     */
    @Override
    public void loadPianoAudioStart() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadPianoAudioFinish() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void loadPianoAudioError(Exception e) {
    }

    @Override
    public void loadPianoAudioProgress(int progress) {
        Log.e("TAG", "progress:" + progress);
    }

    @Override
    public void onPianoClick(Piano.PianoKeyType type, Piano.PianoVoice voice, int group, int index) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change, whether from the user or not, scrolls the keyboard to that progress value.
        pianoView.scroll(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    protected void onResume() {
        mRewardedVideoAd.resume(this);
        // Landscape is requested only when it is not already set, which avoids a repeat request on
        // each resume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Computed once. For example, a 1080 px visible layout over a 3600 px keyboard gives
        // 1080*100/3600 = 30. If the keyboard width is still 0, the division throws, the exception
        // is swallowed, and the value stays 0 so the next tap retries.
        if (scrollProgress == 0) {
            try {
                scrollProgress = pianoView.getLayoutWidth() * 100 / pianoView.getPianoWidth();
            } catch (Exception e) {
            }
        }
        LinearLayout.LayoutParams params;
        switch (v.getId()) {
            case R.id.imgPiano:
                // Returning to the keyboard detaches whichever alternative view is attached and
                // re-enables the seek bar.
                if (!piano) {
                    setBackGroung(true, false, false);
                    llPianoView.removeView(animalPianoView);
                    llPianoView.removeView(funnyPianoView);
                    pianoView.setVisibility(View.VISIBLE);
                    seekBar.setEnabled(true);
                    seekBar.setAlpha(1f);

                    AddClickEvent();
                }
                break;
            case R.id.imgDog:
                // Each entry builds a new PianoViewOld instead of reusing the previous one; the
                // funny view is removed first, so only one alternative view sits in the container.
                if (!animal) {
                    if (null != funnyPianoView)
                        llPianoView.removeView(funnyPianoView);

                    setBackGroung(false, true, false);
                    imgDog.setBackgroundResource(R.drawable.button_active);

                    pianoView.setVisibility(View.GONE);
                    animalPianoView = new PianoViewOld(this, Constant.ANIMAL);
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    animalPianoView.setLayoutParams(params);
                    llPianoView.addView(animalPianoView);
                    // Scrolling applies only to the main keyboard, so the bar is disabled and
                    // dimmed to 40% opacity.
                    seekBar.setEnabled(false);
                    seekBar.setAlpha(0.4f);
                    // Every mode change, in each branch, counts as an ad opportunity through
                    // AddClickEvent.
                    AddClickEvent();
                }
                break;
            case R.id.imgFunny:
                if (!funny) {
                    if (null != animalPianoView)
                        llPianoView.removeView(animalPianoView);

                    setBackGroung(false, false, true);

                    pianoView.setVisibility(View.GONE);
                    funnyPianoView = new PianoViewOld(this, Constant.FUNNY);
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    funnyPianoView.setLayoutParams(params);
                    llPianoView.addView(funnyPianoView);
                    seekBar.setEnabled(false);
                    seekBar.setAlpha(0.4f);
                    AddClickEvent();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets each button to active or normal and mirrors that in the mode flags. If several
     * arguments were true, the last one checked (funny) would set the flags, and all false would
     * leave the flags unchanged.
     */
    private void setBackGroung(boolean pianoActive, boolean animalActive, boolean funnyActive) {

        if (pianoActive) {
            imgPiano.setBackgroundResource(R.drawable.button_active);
            piano = true;
            animal = false;
            funny = false;
        } else {
            imgPiano.setBackgroundResource(R.drawable.button_normal);
        }
        if (animalActive) {
            imgDog.setBackgroundResource(R.drawable.button_active);
            piano = false;
            animal = true;
            funny = false;
        } else {
            imgDog.setBackgroundResource(R.drawable.button_normal);
        }
        if (funnyActive) {
            imgFunny.setBackgroundResource(R.drawable.button_active);
            piano = false;
            animal = false;
            funny = true;
        } else {
            imgFunny.setBackgroundResource(R.drawable.button_normal);
        }
    }

    private float convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 160 dpi is the baseline where 1 dp equals 1 px; at 480 dpi the 12 dp offset becomes 12 *
        // 3 = 36 px.
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    public void onPianoAutoPlayStart() {
        Toast.makeText(this, "onPianoAutoPlayStart", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPianoAutoPlayEnd() {
        Toast.makeText(this, "onPianoAutoPlayEnd", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting ad runnable so it no longer fires after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mAdView.destroy();
        mRewardedVideoAd.destroy(this);
        if (pianoView != null) {
            pianoView.releaseAutoPlay();
        }
    }


    @Override
    public void onRewarded(RewardItem reward) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the video, not onRewarded, starts the ad-free period: the banner hides, the
        // reward time is stored for isAdFreeTimeRunning, and a new video begins loading.
        mAdView.setVisibility(View.INVISIBLE);
        loadRewardedVideoAd();
        mPrefrnceUtils.save(PreferenceUtils.VIDEO_REWARD_FREE_TIME, getCurrentMiSec());
        mPrefrnceUtils.save(PreferenceUtils.IS_ADD_FREE, true);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Pause and resume are forwarded so the rewarded video follows the activity lifecycle.
     */
    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    private void AddClickEvent() {
        // The flag is recomputed from the reward time on every call, so it turns false again once
        // the ad-free day has passed.
        mPrefrnceUtils.save(PreferenceUtils.IS_ADD_FREE, isAdFreeTimeRunning());
        Log.d("AAAA", "AddClickEvent: " + mPrefrnceUtils.get(PreferenceUtils.IS_ADD_FREE, false));

        // Outside the ad-free period the banner is shown and two independent timers are checked.
        // The video prompt needs at least 120000 ms (2 minutes) since VIDEO_AD_TIME, and the
        // interstitial needs 60000 ms (1 minute) since INNTERSTITIAL_AD_TIME. Both times are
        // stored in initView, so the Long casts find values.
        if (!mPrefrnceUtils.get(PreferenceUtils.IS_ADD_FREE, false)) {
            mAdView.setVisibility(View.VISIBLE);
            //For video ad

            if ( (getCurrentMiSec() - (Long) mPrefrnceUtils.get(PreferenceUtils.VIDEO_AD_TIME)) >= 120000) {
                AlertShow();
                // The timer restarts as soon as the prompt is shown, whatever the user picks; a
                // prompt at 0 ms blocks the next one until 120000 ms later.
                mPrefrnceUtils.save(PreferenceUtils.VIDEO_AD_TIME, getCurrentMiSec());

            }
            //For interstitial ad
            if ( (getCurrentMiSec() - (Long) mPrefrnceUtils.get(PreferenceUtils.INNTERSTITIAL_AD_TIME)) >= 60000){

                // If no interstitial is ready, this interval is skipped, but the timer below still
                // restarts, so the next try waits another minute.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

                loadInterstitialAd();

                mPrefrnceUtils.save(PreferenceUtils.INNTERSTITIAL_AD_TIME, getCurrentMiSec());

            }
        }
    }

    // True while the 24h ad-free period after a watched video is still running
    private boolean isAdFreeTimeRunning() {
        // No stored reward time means no video has been closed yet; otherwise a reward at time T
        // keeps this true until T + 86400000 ms.
        if (null != mPrefrnceUtils.get(PreferenceUtils.VIDEO_REWARD_FREE_TIME)) {
            return (mPrefrnceUtils.get(PreferenceUtils.VIDEO_REWARD_FREE_TIME, 0L) + 86400000) > getCurrentMiSec();
        }
        return false;
    }

    private void AlertShow() {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.alert_message));
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining also restarts the video timer, which postpones the next prompt
                        // by at least two minutes.
                        mPrefrnceUtils.save(PreferenceUtils.VIDEO_AD_TIME, getCurrentMiSec());
                        dialog.cancel();
                    }
                });

        builder1.setNegativeButton(
                "Watch",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // If the video has not loaded, the tap only writes a log entry, and the
                        // dialog closes without a video.
                        if (mRewardedVideoAd.isLoaded()) {
                            mRewardedVideoAd.show();
                        } else {
                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }
                    }
                });


        builder1.create().show();
    }

    /**
     * Wall-clock time, so the stored timestamps shift if the device clock is changed.
     */
    private long getCurrentMiSec() {
        return System.currentTimeMillis();
    }
}
