/*
 * Runs a full-screen fingerprint-style lock in which the user must hold a touch pad for an exact
 * number of timer ticks. Pressing starts a repeating scan animation, each repeat of which
 * vibrates, and starts the TickTimer that was created with this activity's handler. Releasing
 * compares the timer's tick count with the "unlock_times" preference. A match hides the pad, plays
 * the finger-open frame animation, lets Back through and posts message 0 to the handler after 1625
 * ms. A mismatch shakes a view, plays the wrong sound and may show a tip. onStart decodes the
 * frame bitmaps and onStop recycles them, so the two must stay paired.
 */
package mobi.evnevik.android.fingerscanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mobi.evnevik.android.fingerscanner.util.BitmapRecycler;
import mobi.evnevik.android.fingerscanner.util.TickTimer;
import mobi.evnevik.android.fingerscanner.util.UnlockLabels;

public class FingerprintActivity extends Activity implements OnTouchListener,
        AnimationListener {
    Vibrator vibrator;
    private TickTimer tickTimer;
    MediaPlayer tickSound;
    private MediaPlayer wrongSound;
    /**
     * Loaded in onResume, which runs before any touch reaches onTouch, so the reads in onTouch see
     * the settings as of the last resume.
     */
    SharedPreferences prefs;
    private boolean statusBarVisible;
    private boolean showTip;
    private int unlockTimes;
    /**
     * Beep volume is the "vol_beep" preference times 0.03 and is used for both channels; the
     * default of 5 gives 0.15.
     */
    float volume;
    /**
     * Starts at -1 and is only ever set to 2, when a release matches the required tick count;
     * onKeyDown lets Back through only in state 2.
     */
    private int state = -1;
    private Animation scanAnimation;

    /**
     * A freshly loaded Animation reports hasStarted() as false, and that is what lets the next
     * press in onTouch start the scan again. This therefore runs lazily on the first touch and
     * again after every release.
     */
    private void initAnimation() {
        this.scanAnimation = AnimationUtils.loadAnimation(this,
                R.anim.scan);
        this.scanAnimation.setAnimationListener(this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Gives a 40 ms buzz on each repeat of the scan animation, so the phone buzzes once per
        // scan cycle while the pad is held.
        vibrator.vibrate(40);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    // 计时器Handler
    private Handler handler = new FingerprintHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature above must come before setContentView, or Android throws an
        // exception.
        setContentView(R.layout.fingerprint);
        findViewById(R.id.touch_pad).setOnTouchListener(this);
        TextView unlockText = (TextView) findViewById(R.id.unlock_text);
        unlockText.setTypeface(Typeface.createFromAsset(getAssets(),
                "DS-DIGIB.TTF"));

        MaskedTextView textView = (MaskedTextView) findViewById(R.id.masked_text);
        textView.setTypeface(Typeface.createFromAsset(getAssets(),
                "DS-DIGI.TTF"));
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The timer is given this activity's handler, which is set by its field initializer before
        // onCreate runs, so it is not null here.
        tickTimer = TickTimer.getInstance(handler);
        // Both players are created once, reused for every release, and released in onDestroy.
        tickSound = MediaPlayer.create(this, R.raw.tick);
        wrongSound = MediaPlayer.create(this, R.raw.wrong);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued ticks would play the released sounds.
        handler.removeCallbacksAndMessages(null);
        tickSound.release();
        wrongSound.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, Back included, until state becomes 2 after an unlock; only then does
        // Back get the default Activity handling.
        return (state == 2 && keyCode == KeyEvent.KEYCODE_BACK) ? super
                .onKeyDown(keyCode, event) : true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Settings are reread on every resume, so changes made on the settings screen apply the
        // next time this screen comes up.
        super.onResume();

        ((MaskedTextView) findViewById(R.id.masked_text)).setAnimating(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Required tick count, 3 when unset. It is also used as an index into UnlockLabels.labels
        // when the tip is built.
        unlockTimes = prefs.getInt("unlock_times", 3);
        statusBarVisible = prefs.getBoolean("cb_status_bar", true);
        ((TextView) findViewById(R.id.masked_text)).setText(prefs.getString(
                "text_text", getResources().getString(R.string.default_lock_text)));
        showTip = prefs.getBoolean("cb_tipshow", true);

        // Only the hidden case is acted on; a true value leaves the status bar view as the layout
        // set it.
        if (statusBarVisible == false) {
            // 启用状态栏隐藏
            findViewById(R.id.status_bar).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a one-shot animation of 15 frames: the base finger for 50 ms, five scan frames at 200
     * ms each and nine open frames at 75 ms each, for a total of 50 + 1000 + 675 = 1725 ms.
     */
    @Override
    protected void onStart() {
        super.onStart();

        Resources r = getResources();
        AnimationDrawable fingerAnimation = new AnimationDrawable();
        fingerAnimation.setOneShot(true);
        // The same base bitmap backs both the ImageView background and the first frame, through
        // two separate BitmapDrawables.
        Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.finger_base);
        fingerAnimation.addFrame(new BitmapDrawable(r, bitmap), 50);

        ((ImageView) findViewById(R.id.finger_image)).setBackgroundDrawable(new BitmapDrawable(
                r, bitmap));

        // Relies on finger_scan_1 to finger_scan_5 having consecutive resource ids; i runs from 0
        // to 4, giving five frames.
        for (int i = 0; i <= 4; i++) {
            bitmap = BitmapFactory.decodeResource(r,
                    R.drawable.finger_scan_1 + i);
            fingerAnimation
                    .addFrame(new BitmapDrawable(r, bitmap), 200);
        }
        // The same rule holds for the open frames: i from 0 to 8 reads nine consecutive ids
        // starting at finger_open_1.
        for (int i = 0; i <= 8; i++) {
            bitmap = BitmapFactory.decodeResource(r, R.drawable.finger_open_1 + i);
            fingerAnimation.addFrame(new BitmapDrawable(r, bitmap), 75);
        }
        ((ImageView) findViewById(R.id.finger_image)).setImageDrawable(fingerAnimation);
        // Kept stopped so the image shows the first frame until a matching release starts the
        // animation.
        fingerAnimation.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Recycles the bitmap of every frame built in onStart; the next onStart decodes fresh ones
        // before the activity is visible again.
        AnimationDrawable fingerAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.finger_image))
                .getDrawable();
        int count = fingerAnimation.getNumberOfFrames();
        BitmapDrawable frame;
        for (int i = 0; i < count; i++) {
            frame = (BitmapDrawable) fingerAnimation.getFrame(i);
            BitmapRecycler.recycle(frame);
        }
        System.gc();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the touch pad is handled and consumed; events for any other view return false.
        switch (v.getId()) {
            case R.id.touch_pad:
                ((TextView) findViewById(R.id.hint_text)).setText("");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // DOWN and MOVE both land here, but hasStarted() stays true after the
                        // first start, so the scan and the timer start only once per press.
                        if (scanAnimation == null) {
                            initAnimation();
                        }
                        // 判断当前动画状态
                        if (!scanAnimation.hasStarted()) {
                            findViewById(R.id.scan_view).startAnimation(
                                    scanAnimation);
                            tickTimer.start();
                            tickTimer.setSending(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        findViewById(R.id.scan_view).clearAnimation();
                        // 停止发送消息
                        tickTimer.setSending(false);
                        // 重置动画为初始图片（按下状态）
                        initAnimation();
                        // 显示解锁界面
                        if (tickTimer.getTickCount() == unlockTimes) {
                            // 隐藏按钮
                            v.setVisibility(View.INVISIBLE);
                            // Setting state to 2 is what lets the Back key through in onKeyDown.
                            state = 2;
                            ((AnimationDrawable) ((ImageView) findViewById(R.id.finger_image))
                                    .getDrawable()).start();
                            // Message 0 reaches FingerprintHandler after 1625 ms, which is 100 ms
                            // before the 1725 ms finger animation ends.
                            handler.sendEmptyMessageDelayed(0, 1625);
                        } else {
                            // 次数不符，抖动提示并播放提示音
                            Animation shakeAnimation = AnimationUtils.loadAnimation(
                                    this, R.anim.shake);
                            findViewById(R.id.shake_view).startAnimation(
                                    shakeAnimation);
                            // setVolume takes values from 0 to 1, so vol_beep values up to 33 stay
                            // in range, and 0 mutes the sound.
                            volume = 0.03f * prefs.getInt("vol_beep", 5);
                            wrongSound.setVolume(volume, volume);
                            // The same player is reused, so it is rewound to play from the start
                            // on every wrong release.
                            wrongSound.seekTo(0);
                            wrongSound.start();
                            if (showTip) {
                                String tipText = "";
                                // With the custom tip enabled, its text is used unless it trims to
                                // empty. In that case the tip is built from the prefix, the label
                                // for unlockTimes and the suffix, the same as when custom tips are
                                // off.
                                if (prefs.getBoolean("cb_use_custom_tip", false)) {
                                    tipText = prefs.getString(
                                            "tip_custom_text",
                                            getResources().getString(
                                                    R.string.default_custom_tip));
                                    if ("".equals(tipText.trim()))
                                        tipText = getString(R.string.tip_prefix)
                                                + " "
                                                + UnlockLabels.labels[unlockTimes]
                                                + " "
                                                + getString(R.string.tip_suffix);
                                } else {
                                    tipText = getString(R.string.tip_prefix)
                                            + " "
                                            + UnlockLabels.labels[unlockTimes]
                                            + " "
                                            + getString(R.string.tip_suffix);
                                }
                                Toast.makeText(this, tipText, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                        // 停止发送消息
                        tickTimer.setSending(false);
                        // Stopping the timer and zeroing its count after either outcome makes
                        // every press count from zero.
                        tickTimer.stop();
                        tickTimer.resetTickCount();
                        break;
                }
                // Returning true for every pad event keeps the later MOVE and UP events of the
                // same gesture coming to this listener.
                return true;
        }
        return false;
    }
}
