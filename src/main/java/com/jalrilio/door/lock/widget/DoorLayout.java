/*
 * Builds a lock screen view where touching a lock handle rotates it away and two door panels swing
 * open. The same view shows time, date, battery and carrier readouts, an optional sliding
 * notification panel, and an optional passcode or pattern view over a blurred wallpaper.
 * getDoorLayout inflates it, onFinishInflate wires the views from Locker's preferences, and
 * openLayout must then run to register broadcasts, colour the readouts and load the wallpaper.
 * Broadcasts pass through mReceiver to mHandler and on to the handle methods on the main thread.
 * The isRunning flag is shared by the handle, door and reset animations, and unRegister tears
 * everything down.
 */
package com.jalrilio.door.lock.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.BlurTransform;
import com.jalrilio.door.lock.common.ImageHelper;
import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.common.ReverseInterpolator;
import com.jalrilio.door.lock.lockscreen.Locker;
import com.jalrilio.door.lock.lockscreen.NotificationView;
import com.jalrilio.lockscreen.action.ActionLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DoorLayout extends FrameLayout {

    /**
     * Message codes that mReceiver posts to mHandler; handleMessage switches on them to pick the
     * readout to refresh.
     */
    private static final int MSG_BATTERY_UPDATE = 101;
    private static final int MSG_NETWORK_CHANGE = 102;
    private static final int MSG_TIME_UPDATE = 100;
    /**
     * Replaced by each getDoorLayout call, so it holds only the most recently inflated layout.
     */
    private static DoorLayout _instance;
    private static final Canvas sCanvas = new Canvas();

    private Animation animation;
    /**
     * Length of the current run of quick volume presses counted by hit().
     */
    private int count;
    PreferencesHelper preferenceHelper;
    private FrameLayout frameLock;
    /**
     * Cached badge bitmap, rebuilt only when the notification count changes.
     */
    Bitmap iconNotification;
    private ActionLayout mActionLayout;
    private Handler mHandler;
    private ImageView mImgArrow;
    RotateAnimation mRotateAnimation;
    private MediaPlayer mediaPlayer;
    private ImageButton pending;
    private View pendingBg;
    private View relZip;
    private TextView tvDate;
    private TextView tvNetwork = null;
    private ImageView imNetwork = null;
    private ImageView imBattery = null;
    private TextView tvBatteryStat = null;
    private TextView tvBatteryPerc = null;
    private TextView tvTime1;
    private TextView tvTime2;
    private TextView tvTimea;
    private boolean is24 = false;
    private String dateFormat = "EEE, MMM dd ";
    /**
     * Last notification count drawn; it starts at 0, so a first update of 0 builds no bitmap.
     */
    private int count1 = 0;
    /**
     * Time of the last counted volume press, in milliseconds, compared against the 1000 ms window
     * in hit().
     */
    private long hitTime = 0;
    boolean isDownFromStart = false;
    private View vDoor1;
    private View vDoor2;
    /**
     * Set when the handle rotation or the closing animation starts, and cleared by resetLayout or
     * when reset's animation ends; while it is set the handle ignores touches and the unlock
     * action.
     */
    private boolean isRunning = false;
    /**
     * Result of NotificationView init; every panel, badge and shake step is gated on it.
     */
    boolean notificationVisible;
    public SlidingUpPanelLayout mSlidingUpLayout;
    /**
     * True while the notification panel is expanded; it decides whether touches collapse the panel
     * or expand it.
     */
    boolean touch = false;
    private TelephonyManager mTelephonyManager;

    static {
        // The draw filter clears dithering and turns on bitmap filtering for anything drawn
        // through this shared canvas.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    public DoorLayout(Context context) {
        super(context);
    }

    public DoorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DoorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Every call inflates a fresh layout with no parent and stores it in _instance, replacing any
     * earlier one.
     */
    public static DoorLayout getDoorLayout(Context context) {
        _instance = (DoorLayout) LayoutInflater.from(context).inflate(R.layout.layout_door, null ,false);
        return _instance;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are wired only outside the layout editor, because initViews needs Locker and live
        // preferences.
        if (!isInEditMode())
            initViews();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Volume keys are intercepted only when a Locker exists and emergency mode is enabled;
        // otherwise every key takes the normal path.
        if (Locker.getInsntance() == null || !Locker.getInsntance().getPreferenceHelper().isEmergencyEnabled())
            return super.dispatchKeyEvent(event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Only ACTION_DOWN counts as a press, but the up event is consumed as well, so the
                // volume does not change while emergency mode is on.
                if(action == KeyEvent.ACTION_DOWN){
                    return hit();
                }else{
                    return true;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(action == KeyEvent.ACTION_DOWN){
                    return hit();
                }else{
                    return true;
                }

            // Home is passed through the same way as any other key.
            case KeyEvent.KEYCODE_HOME:

                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }

    }

    /**
     * Two presses less than 1000 ms apart unlock. For example, a press at 0 ms sets count to 1,
     * and a press at 600 ms makes it 2 and calls unlockScreen if secured lock is off. A press at
     * 1700 ms instead starts over at 1. Each counted press moves hitTime forward, so the chain can
     * go on, and the key is always reported as consumed.
     */
    private boolean hit() {
        if(System.currentTimeMillis()-hitTime<1000){
            count = count + 1;
            hitTime=System.currentTimeMillis();
            if(count>1){
                if(Locker.getInsntance()!=null && !preferenceHelper.isSecuredLockEnabled()) {
                    Locker.getInsntance().unlockScreen(true);
                }
            }
            return true;
        }
        count = 1;
        hitTime=System.currentTimeMillis();
        return true;
    }

    private void initViews() {
        mSlidingUpLayout = (SlidingUpPanelLayout) findViewById(R.id.sp_unlock);
        mImgArrow = (ImageView) findViewById(R.id.img_layout_unlock_slideup);
        pending = (ImageButton) findViewById(R.id.img_pending_notification);
        pendingBg = findViewById(R.id.bg_pending_notification);

        tvDate = ((TextView) findViewById(R.id.tv_date));

        tvTime1 = ((TextView) findViewById(R.id.tv_time_1));
        tvTime2 = ((TextView) findViewById(R.id.tv_time_2));
        tvTimea = ((TextView) findViewById(R.id.tv_time_a));
        tvNetwork = ((TextView) findViewById(R.id.tv_network));
        imNetwork = ((ImageView) findViewById(R.id.im_network));
        imBattery = ((ImageView) findViewById(R.id.im_battery));

        // Locker.getInsntance() must already return an instance at inflation time, because its
        // result is used here without a null check.
        preferenceHelper = Locker.getInsntance().getPreferenceHelper();

        vDoor1 = findViewById(R.id.door1);
        vDoor2 = findViewById(R.id.door2);

        // The preference selects a door drawable, and the second door gets a flipped copy of it so
        // the two panels mirror each other.
        int doorres = ImageHelper.doors[preferenceHelper.getDoorId()];

        vDoor1.setBackgroundResource(doorres);
        Drawable bmp = ImageHelper.flipBitmapRes(getContext(), doorres);

        // setBackground exists only from API 16; older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            vDoor2.setBackground(bmp);
        else
            vDoor2.setBackgroundDrawable(bmp);

        mActionLayout = ((ActionLayout) findViewById(R.id.action_layout));
        mActionLayout.load();
        tvBatteryStat = ((TextView) findViewById(R.id.tv_battery_stat));
        tvBatteryPerc = ((TextView) findViewById(R.id.tv_battery_per));
        frameLock = ((FrameLayout) findViewById(R.id.passcodeview));
        relZip = findViewById(R.id.relZiper);

        mTelephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        is24 = preferenceHelper.isIs24();

        // Turns the handle 60 degrees over one second about a pivot at its left edge, 70% of the
        // way down, and fillAfter keeps it at the final angle.
        mRotateAnimation = new RotateAnimation(0, 60, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.7f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setFillEnabled(true);
        mRotateAnimation.setFillAfter(true);

        mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRunning = true;
                // Hides the notification panel so it does not show over the doors while they open.
                if (notificationVisible) {
                    mSlidingUpLayout.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The handle is cleared and removed first, and started() runs 50 ms later through
                // a Handler on the current thread, which starts the door animations.
                findViewById(R.id.lock).clearAnimation();
                findViewById(R.id.lock).setVisibility(GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        started();
                    }
                }, 50L);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mActionLayout.setListener(ActionLayout.ACTION_UNLOCK,
                new ActionLayout.IOnAction() {
                    @Override
                    public void onAction() {
                        // Ignored while an animation is running, so a repeated unlock action
                        // cannot restart the rotation.
                        if (isRunning)
                            return;
                        findViewById(R.id.lock).startAnimation(mRotateAnimation);
                    }
                });
        // The panel listeners below are attached only when NotificationView reports it is shown.
        notificationVisible = NotificationView.getInstance().init(getContext(), this, Locker.getInsntance());
        if (notificationVisible) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.icon_shake);
            findViewById(R.id.view_click).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // While the panel is expanded, any touch on this view collapses it and is
                    // consumed; otherwise the touch passes through.
                    if (touch) {
                        mSlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        return true;
                    }
                    return false;
                }
            });
            pending.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // The bell expands the panel only when it is collapsed.
                    if (!touch)
                        mSlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            });
            mSlidingUpLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // Collapsing brings the handle back and shows the down arrow, while expanding
                    // hides the handle so it cannot be touched behind the list.
                    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        touch = false;
                        findViewById(R.id.lock).setVisibility(VISIBLE);
                        mImgArrow.setImageResource(R.drawable.ic_slidedown);
                    } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        touch = true;
                        findViewById(R.id.lock).setVisibility(GONE);
                        mImgArrow.setImageResource(R.drawable.ic_slideup);
                        return;
                    }
                }

                // slideOffset runs from 0 when collapsed to 1 when expanded and crossfades the two
                // layers; at 0.25 the handle, badge background and actions sit at alpha 0.75 and
                // the list at 0.25.
                public void onPanelSlide(View view, float slideOffset) {

                    findViewById(R.id.lock).setAlpha(1.0f - slideOffset);
                    findViewById(R.id.linnotification).setAlpha(slideOffset);
                    pendingBg.setAlpha(1.0f - slideOffset);
                    mActionLayout.setAlpha(1.0f - slideOffset);
                    mImgArrow.setImageResource(R.drawable.ic_slide_scroll);
                }
            });
        }
    }

    /**
     * The bitmap and badge background change only when the count differs from count1. The shake
     * replays on every call while the panel is collapsed and the count is above 0. For example, 0
     * then 3 builds a "3" badge, and 3 again reuses it but shakes once more. A first call with 0
     * leaves iconNotification null, so nothing is set.
     */
    public void updateCount(int count2) {
        if (notificationVisible) {
            if (count1 != count2) {
                count1 = count2;
                pendingBg.setVisibility(count2 == 0 ? INVISIBLE : VISIBLE);
                pending.clearAnimation();
                iconNotification = createIconBitmap(getContext(), count2);
            }
            if (!touch && iconNotification != null) {
                pending.setImageBitmap(iconNotification);
                if (animation != null && count2 > 0) {
                    pending.startAnimation(animation);
                }
            }
        }
    }

    /**
     * A count of 0 or less returns the plain bell. Otherwise the bell is copied onto an ARGB
     * canvas with a red rounded badge in its top-right corner.
     */
    private static Bitmap createIconBitmap(Context context, int count) {
        Bitmap iconNotification = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notifications_white);
        if (count <= 0) {
            return iconNotification;
        }
        int width = iconNotification.getWidth();

        Bitmap bgBitmap = Bitmap.createBitmap(width, iconNotification.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvasBg = new Canvas(bgBitmap);

        float number_size = LockUtils.DpiUtil.dipToPx(context, 12);

        Paint number_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        number_paint.setColor(Color.WHITE);
        number_paint.setTextSize(number_size);
        String countStr = String.valueOf(count);
        // Counts of 100 or more show "99+", which keeps the badge width bounded.
        if (count >= 100) {
            countStr = "99+";
        }

        float height = LockUtils.DpiUtil.dipToPx(context, 18);
        float paddingHorizontal = LockUtils.DpiUtil.dipToPx(context, 6);
        float cornerRadius = LockUtils.DpiUtil.dipToPx(context, 9);
        // The text width gets 1 added and is then cut to a whole number; 7.4 becomes 8.
        float textWidth = (int) (number_paint.measureText(countStr) + 1);

        // The badge is the text width plus padding on both sides, but never narrower than its 18
        // dp height. If dipToPx gave 12 for 6 dp and 36 for 18 dp, 8 px of text would give max(8 +
        // 24, 36) = 36.
        float textContainerWidth = Math.max(textWidth + paddingHorizontal * 2, LockUtils.DpiUtil.dipToPx(context, 18));

        // The rectangle sits 1 px in from the top and right edges and is 18 dp tall.
        RectF badgeRect = new RectF(width - textContainerWidth - 1, 1, width - 1, (1 + height));
        Paint badgePaint = new Paint();
        badgePaint.setAntiAlias(true);
        badgePaint.setColor(Color.RED);
        canvasBg.drawBitmap(iconNotification, 0.0f, 0.0f, null);
        canvasBg.drawRoundRect(badgeRect, cornerRadius, cornerRadius, badgePaint);
        // The badge centre is width - C/2 - 1 for badge width C, so starting the text half of
        // textWidth T to the left of it gives width - (C + T)/2 - 1. The baseline is placed at the
        // text size.
        canvasBg.drawText(countStr, width - (textContainerWidth + textWidth) / 2 - 1.0f, number_size, number_paint);
        return bgBitmap;
    }

    /**
     * Any previous player is reset and released before a new one is made, so repeated unlocks
     * never hold more than one player.
     */
    private void started() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (preferenceHelper.isSound()) {
            // MediaPlayer.create returns null when it fails, which the start callback checks
            // before playing.
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.doorsound);
        }
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.imgclick);
        Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.animation2);
        // Only the first door's animation has a listener, so its end alone decides when exit runs.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                if (mediaPlayer != null && preferenceHelper.isSound()) {
                    mediaPlayer.start();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                exit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vDoor1.startAnimation(animation);
        vDoor2.startAnimation(animation2);
    }

    /**
     * With secured lock enabled, only relZip is hidden and the screen stays locked behind
     * frameLock.
     */
    void exit() {
        relZip.setVisibility(GONE);
        if (!preferenceHelper.isSecuredLockEnabled() && Locker.getInsntance() != null) {
            Locker.getInsntance().unlockScreen(true);
        }
    }

    public void openLayout() {

        // Created here, so broadcasts reach the handle methods only after openLayout has run, and
        // always on the thread that called it.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TIME_UPDATE:
                        handleTimeUpdate();
                        break;
                    case MSG_BATTERY_UPDATE:
                        handleBatteryUpdate(msg.arg1, msg.arg2);
                        break;
                    case MSG_NETWORK_CHANGE:
                        handleNetworkChanges();
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();

        // Broadcasts are requested only for the readouts the preferences turn on.
        if (preferenceHelper.isShowTime()) {
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
        }

        if (preferenceHelper.isShowBattery())
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);


        if (preferenceHelper.isShowNetwork())
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // With no actions nothing is registered, and mReceiver is set to null so unRegister skips
        // unregistering.
        if (filter.countActions() > 0)
            getContext().registerReceiver(mReceiver, filter);
        else mReceiver = null;

        // Resets the date pattern before the first handleTimeUpdate call below.
        dateFormat = "EEE, MMM dd";

        tvTime1.setTextColor(preferenceHelper.getTimeTextColor());
        tvTime2.setTextColor(preferenceHelper.getTimeTextColor());
        tvTimea.setTextColor(preferenceHelper.getTimeTextColor());
        tvDate.setTextColor(preferenceHelper.getDateTextColor());
        tvNetwork.setTextColor(preferenceHelper.getNetworkColor());
        tvBatteryStat.setTextColor(preferenceHelper.getBatteryColor());
        tvBatteryPerc.setTextColor(preferenceHelper.getBatteryColor());
        // MULTIPLY tints the network and battery icons with the user's chosen colours.
        imNetwork.setColorFilter(preferenceHelper.getNetworkColor(), PorterDuff.Mode.MULTIPLY);
        imBattery.setColorFilter(preferenceHelper.getBatteryColor(), PorterDuff.Mode.MULTIPLY);

        // Hidden blocks are set invisible rather than gone, so the layout keeps their space.
        // Visible time and network readouts are filled at once instead of waiting for the first
        // broadcast; battery has no call here.
        if (!preferenceHelper.isShowBattery())
            findViewById(R.id.lin_batteryInfo).setVisibility(INVISIBLE);
        if (!preferenceHelper.isShowNetwork())
            findViewById(R.id.lin_networkInfo).setVisibility(INVISIBLE);
        else
            handleNetworkChanges();
        if (!preferenceHelper.isShowTime())
            findViewById(R.id.lin_timeinfo).setVisibility(INVISIBLE);
        else
            handleTimeUpdate();

        // May be null, in which case the fallback colour or visibility below applies.
        BitmapRequestBuilder bitmapRequestBuilder = ImageHelper.loadImageWithPlaceHolder(getContext(), preferenceHelper);

        if (preferenceHelper.isSecuredLockEnabled()) {
            frameLock.setVisibility(VISIBLE);
            frameLock.setBackgroundColor(0xff1E1E1E);
            // Style 0 adds a passcode view and style 1 a pattern view; any other style adds
            // neither.
            if (preferenceHelper.getLockStyle() == 0) {

                PasscodeView passcodeView = PasscodeView.fromXml(getContext(), frameLock);
                frameLock.addView(passcodeView);
            } else if (preferenceHelper.getLockStyle() == 1) {
                PatternLocker patternLocker = PatternLocker.fromXml(getContext(), null);
                frameLock.addView(patternLocker);
            }

            // The secured view gets a blurred wallpaper, and black is used when there is no
            // request or no bitmap.
            if (bitmapRequestBuilder != null)
                bitmapRequestBuilder.transform(new BlurTransform(getContext())).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            ImageView imgbackImage = (ImageView) findViewById(R.id.back_image);
                            imgbackImage.setImageBitmap(resource);
                        } else {
                            frameLock.setBackgroundColor(Color.BLACK);
                        }
                    }
                });
            else frameLock.setBackgroundColor(Color.BLACK);
        } else {
            // Without a secured lock, the wallpaper is shown unblurred; with no request or no
            // bitmap, frameLock is hidden.
            if (bitmapRequestBuilder != null)
                bitmapRequestBuilder.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            ImageView imgbackImage = (ImageView) findViewById(R.id.back_image);
                            imgbackImage.setImageBitmap(resource);
                        } else frameLock.setVisibility(GONE);
                    }
                });
            else frameLock.setVisibility(GONE);
        }

        // Any touch on the handle starts the rotation and is consumed, unless an animation is
        // already running.
        findViewById(R.id.lock).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isRunning) {
                    return false;
                }
                view.startAnimation(mRotateAnimation);
                return true;
            }
        });
    }

    /**
     * With a ready SIM, the network operator name is shown, falling back to the SIM operator name
     * when it is null; "Unknown" appears only if both are null. Any other SIM state shows the
     * no-service text and icon.
     */
    protected void handleNetworkChanges() {
        if (tvNetwork == null || mTelephonyManager == null)
            return;
        if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String networkName = mTelephonyManager.getNetworkOperatorName();

            if (networkName == null)
                networkName = mTelephonyManager.getSimOperatorName();

            if (networkName != null) {
                tvNetwork.setText(networkName);
                imNetwork.setImageResource(R.drawable.network);
            } else {
                tvNetwork.setText("Unknown");
                imNetwork.setImageResource(R.drawable.no_network);
            }
        } else if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            imNetwork.setImageResource(R.drawable.no_network);
            tvNetwork.setText(R.string.no_service);
        } else {
            imNetwork.setImageResource(R.drawable.no_network);
            tvNetwork.setText(R.string.no_service);
        }
    }

    /**
     * status and level come from arg1 and arg2 of the battery message. Level is used directly as a
     * percent, without EXTRA_SCALE.
     */
    private void handleBatteryUpdate(int status, int level) {
        if (tvBatteryPerc == null)
            return;

        tvBatteryPerc.setText(String.valueOf(level) + "%");

        final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

        if (isCharging) {
            tvBatteryStat.setText("Charging");
            imBattery.setImageResource(R.drawable.charging);
        } else {
            tvBatteryStat.setText(level < 100 ? "Battery" : "Battery Full");
            // Level 12 or below uses battery_10; levels 13 to 24 battery_25; 25 to 49 battery_50;
            // 50 to 74 battery_75; and 75 or more battery_100. For example, 30 shows battery_50.
            int res = level <= 12 ? R.drawable.battery_10 :
                    level < 25 ? R.drawable.battery_25 :
                            level < 50 ? R.drawable.battery_50 :
                                    level < 75 ? R.drawable.battery_75 :
                                            R.drawable.battery_100;

            imBattery.setImageResource(res);
        }
    }

    private void handleTimeUpdate() {
        if (tvTime1 != null) {
            // The three strings from getTimes are written, in order, to the three time views.
            String[] time = LockUtils.TimeUtils.getTimes(is24);
            tvTime1.setText(time[0]);
            tvTime2.setText(time[1]);
            tvTimea.setText(time[2]);
        }
        // Uses the US locale, so day and month names stay in English whatever the device language.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(this.dateFormat, Locale.US);
        final String s = simpleDateFormat.format(new Date());
        if (tvDate != null) tvDate.setText(s);
    }

    /**
     * Restores the closed state immediately, without animation: it reloads the actions, shows the
     * doors and handle, collapses the panel and clears isRunning.
     */
    public void resetLayout() {

        mActionLayout.load();
        relZip.setVisibility(VISIBLE);
        vDoor1.clearAnimation();
        vDoor2.clearAnimation();
        isRunning = false;
        if (notificationVisible) {
            mSlidingUpLayout.setVisibility(VISIBLE);
            if (touch)
                mSlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            touch = false;
        }
        // Clears any pending intent held by the Locker so it is not launched after a later unlock.
        if (Locker.getInsntance() != null)
            Locker.getInsntance().setPendingIntent(null);
        findViewById(R.id.lock).setVisibility(VISIBLE);
    }

    /**
     * Closes the doors with an animation, using the opening animations shortened to 700 ms and
     * driven by ReverseInterpolator. Unlike resetLayout, it does not reload the actions.
     */
    public void reset() {
        if (notificationVisible) {
            mSlidingUpLayout.setVisibility(VISIBLE);
            if (touch)
                mSlidingUpLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            touch = false;
        }
        relZip.setVisibility(VISIBLE);
        vDoor1.clearAnimation();
        vDoor2.clearAnimation();
        final Animation animation2 = AnimationUtils.loadAnimation(getContext(), R.anim.imgclick);
        final Animation animation3 = AnimationUtils.loadAnimation(getContext(), R.anim.animation2);
        animation3.setDuration(700);
        animation2.setDuration(700);

        animation2.setInterpolator(new ReverseInterpolator());
        animation3.setInterpolator(new ReverseInterpolator());
        // isRunning stays set for the whole closing animation, and the handle reappears only once
        // it ends.
        animation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isRunning = false;
                findViewById(R.id.lock).setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (Locker.getInsntance() != null)
            Locker.getInsntance().setPendingIntent(null);
        vDoor1.startAnimation(animation2);
        vDoor2.startAnimation(animation3);
    }


    /**
     * Runs on the main thread and only posts messages, so every view update happens in mHandler.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Intents with no action are ignored.
            if (action == null)
                return;

            if (Intent.ACTION_TIME_TICK.equals(action) ||
                    Intent.ACTION_TIME_CHANGED.equals(action) ||
                    Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TIME_UPDATE));

            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing status counts as unknown, which is not charging, and a missing level
                // counts as 0.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                Message msg = mHandler.obtainMessage(MSG_BATTERY_UPDATE, status, level);
                mHandler.sendMessage(msg);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_NETWORK_CHANGE));
            }
        }
    };

    /**
     * Call once after openLayout; unregistering a receiver that is no longer registered throws
     * IllegalArgumentException.
     */
    public void unRegister() {
        mActionLayout.destroy();
        NotificationView.getInstance().unregister(getContext());
        // A null mReceiver means nothing was registered in openLayout.
        if (getContext() != null && mReceiver != null)
            getContext().unregisterReceiver(mReceiver);
    }

}
