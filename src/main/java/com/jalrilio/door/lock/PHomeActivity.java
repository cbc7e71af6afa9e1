/*
 * Runs the app's home screen. It builds a settings slider whose row view ids double as action
 * codes, copies stored preferences into each row's checkbox and subtitle, and starts or stops the
 * screen-receiver service to turn the lock on and off. On first use it shows a welcome overlay
 * that collects runtime permissions, the draw-over-other-apps grant and agreement to the policy
 * before the lock is enabled. Rows are inflated in initSlider with ids such as 2 or 31, and each
 * switch row's checkbox gets that id plus 100, so onClick dispatches on row ids while
 * onCheckedChanged dispatches on checkbox ids. Settings screens, the image picker, the cropper and
 * the secure-lock screen all report back through onActivityResult, keyed by request code, and
 * subclasses supply the wallpaper, grid and secure-lock intents.
 */
package com.jalrilio.door.lock;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.jalrilio.door.lock.common.BlurTransform;
import com.jalrilio.door.lock.common.ColorPickerDialog;
import com.jalrilio.door.lock.common.FingerPrintManager;
import com.jalrilio.door.lock.common.ImageHelper;
import com.jalrilio.door.lock.common.LockUtils;
import com.jalrilio.door.lock.common.MobileInfoUtils;
import com.jalrilio.door.lock.common.PermissionHelper;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.lockscreen.NotificationView;
import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.services.RebootReceiver;
import com.jalrilio.door.lock.services.ScreenRecieverService;
import com.jalrilio.door.lock.views.AppNextBanner;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.yalantis.ucrop.Crop;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is both the click listener for every inflated row and the checked-change listener
 * for every row checkbox, so all slider input comes through onClick and onCheckedChanged.
 */
public abstract class PHomeActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the notification-listener settings screen; when that screen returns,
     * onActivityResult re-reads listener access and syncs row 8 to it.
     */
    private final int REQUEST_OPEN_NOTIFICATIONSETTINGS = 267;
    /**
     * Section containers for the slider rows; changeCheck and changeSummary look a row up by id
     * inside one of these, so a row must be addressed through the section it was added to.
     */
    private LinearLayout linLock;
    private LinearLayout linClock;
    private LinearLayout linTheme;
    private LinearLayout linStatus;
    private LinearLayout linOther;

    /**
     * Alert icon whose visibility and tint initPref sets from the MobileInfoUtils.isAdvance
     * result; the text_notification label copies its visibility.
     */
    private ImageButton imageNotification;
    /**
     * Settings icon whose image onSlider replaces once the slider has been opened.
     */
    private ImageView ibSettings;

    /**
     * Assigned at the start of initSlider; every preference read or write in this class runs after
     * that.
     */
    private PreferencesHelper preferenceHelper;
    private ImageView image;
    private TextView tvLock;
    /**
     * Permissions that can still be requested through the system dialog; askablePermission
     * rebuilds this list on each call.
     */
    private final List<String> ask = new ArrayList<>();
    /**
     * Permissions in the DISABLE state, which the flow below sends to the app details screen
     * instead of the system dialog.
     */
    private final List<String> disabled = new ArrayList<>();
    /**
     * Set only in initPref, when isAdvance is positive and the need_start flag is still true;
     * onNotification reads it to pick which alert content to show.
     */
    boolean isAdvance = false;
    /**
     * Starts true so that below Android M, where askablePermission returns before checking
     * overlays, the overlay grant never blocks the welcome flow.
     */
    private boolean hasWindowPermission = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The ad SDK is initialised with the app id before the layout is set and before
        // AdContainer.init runs.
        StartAppSDK.init(this, AdContainer.STARTAPPID, false);
        super.onCreate(savedInstanceState);
        // Lollipop and later get a translucent status bar so the layout can draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_home);
        AdContainer.init(this);
        // These two views are found before initSlider because initPref, called at its end, sets
        // their image and label from the lock state.
        image = ((ImageView) findViewById(R.id.image_icon));
        tvLock = ((TextView) findViewById(R.id.tv_lock));
        // Builds every slider row and then runs initPref, which also starts the lock service when
        // the lock is already enabled.
        initSlider();
        RebootReceiver.initNotification(getApplicationContext());

        // Fills ask and disabled and refreshes hasWindowPermission; the next lines read all three.
        askablePermission();

        // True only when both lists are empty, for example when every listed permission is already
        // granted or the device is below Android M.
        boolean allPermission = ask.size() <= 0 && disabled.size() <= 0;
        boolean welcomeAgree = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("policy_accepted_new", false);

        // The overlay is skipped only if the policy was accepted before and nothing is
        // outstanding; an earlier acceptance with storage still in ASK state shows the overlay
        // again with the permission text.
        boolean needPermissionGuide = !allPermission || !hasWindowPermission;
        if (welcomeAgree && !needPermissionGuide) {
            findViewById(R.id.welcome).setVisibility(View.GONE);
            // The review dialog is built with threshold 4 and session 5, and any submitted
            // feedback goes to onFeedback to open a mail composer.
            new AppReviewDialog.Builder(this).threshold(4f)
                    .session(5)
                    .onRatingBarFormSumbit(new AppReviewDialog.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String feedback) {
                            onFeedback(PHomeActivity.this, feedback);
                        }
                    }).build().show();

        } else {
            // Builds the agreement text with its tappable policy link before the overlay is shown.
            setText();

            findViewById(R.id.permission_text).setVisibility(needPermissionGuide ? View.VISIBLE : View.GONE);
            ((Button) findViewById(R.id.btn_done)).setText(needPermissionGuide ? "Allow Permssion" : "Let's GO");
            findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is recomputed on every tap because the user may have granted something
                    // in system settings since the last check.
                    askablePermission();
                    // The checks run in a fixed order: disabled permissions first, then
                    // requestable ones, then the overlay grant, and onAgreed only when all three
                    // pass. With storage disabled and the overlay also refused, the tap opens the
                    // settings alert, and later taps move down the chain.
                    if (disabled.size() > 0) {
                        showPermissionAlert();
                    } else if (ask.size() > 0) {
                        PermissionHelper.firstTimeAskingPermission(PHomeActivity.this, false);
                        // Request code 33331 routes the answer to onRequestPermissionsResult,
                        // which relabels this same button.
                        ActivityCompat.requestPermissions(PHomeActivity.this, ask.toArray(new String[0]), 33331);
                    } else if (!hasWindowPermission) {
                        showAlertWindow();
                    } else {
                        onAgreed(v);
                    }
                }
            });
            findViewById(R.id.welcome).setVisibility(View.VISIBLE);


            // The welcome overlay gets a blurred copy of the bundled wallpaper, loaded as a bitmap
            // through Glide with BlurTransform; onAgreed clears this image again.
            ImageView imageView = (ImageView) findViewById(R.id.blur_image_guide);

            Glide.with(this).load(R.drawable.lock_wallpaper_1).asBitmap()
                    .transform(new BlurTransform(getApplicationContext())).into(imageView);
        }
    }

    /**
     * Sends the user to this app's details screen in system settings, where permissions in DISABLE
     * state can still be granted. Cancel finishes the activity, so declining leaves the home
     * screen.
     */
    private void showPermissionAlert() {
        new AlertDialog.Builder(PHomeActivity.this)
                .setTitle("Requires Permission!!")
                .setMessage("This Lock Screen App requires permissions that is only used for app functions,We do not save or store any personal data,Proceed to allow Permission from Settings.")
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any failure to open the details screen is ignored and the dialog simply
                        // closes.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Opens the system overlay-permission screen for this package with request code 12;
     * onActivityResult re-checks canDrawOverlays when it returns. Cancel finishes the activity.
     */
    private void showAlertWindow() {
        new AlertDialog.Builder(PHomeActivity.this)
                .setTitle("Need \"Draw over other Apps\" Permission")
                .setMessage("You also need to permit drawing over other apps to show Lock Screen,Please proceed by allow")
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent settingsIntent = new Intent(
                                    "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                    Uri.parse("package:" + getPackageName()));
                            startActivityForResult(settingsIntent, 12);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Clearing both lists first keeps repeated calls from piling up duplicate entries. Below
     * Android M it returns with both lists empty and hasWindowPermission untouched, so callers see
     * every permission as granted.
     */
    private void askablePermission() {
        ask.clear();
        disabled.clear();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        hasWindowPermission = Settings.canDrawOverlays(getApplicationContext());
        // Three runtime permissions are checked, and each lands in at most one of the two lists.
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS}) {
            PermissionHelper.PermissionState state = PermissionHelper.checkPermission(this, permission);

            // ASK and DENY both count as requestable through the system dialog; a GRANTED or other
            // state adds nothing.
            if (state == PermissionHelper.PermissionState.ASK || state == PermissionHelper.PermissionState.DENY) {
                ask.add(permission);
            } else if (state == PermissionHelper.PermissionState.DISABLE) {
                disabled.add(permission);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the welcome-flow request is handled. It re-runs askablePermission rather than
        // reading grantResults, so the label also reflects the overlay grant: all three granted
        // but no overlay still shows the not-done text.
        if (33331 == requestCode) {
            askablePermission();
            boolean allPermission = ask.size() <= 0 && disabled.size() <= 0 && hasWindowPermission;
            ((Button) findViewById(R.id.btn_done)).setText(allPermission ? "Let's GO" : "Still Needs Permssion");
        }
    }

    @Override
    protected void onResume() {
        // The banner is reloaded each time the activity comes to the foreground.
        super.onResume();
        ((AppNextBanner) findViewById(R.id.banner)).reload();
    }

    public void onCross(View view) {
        // Routes through onBackPressed, so an open slider is closed before the activity itself is
        // left.
        onBackPressed();
    }

    public void onRateApp(View view) {
        // Compared with the dialog from onCreate, this one uses threshold 5, session 1 and its own
        // title and positive text, and forwards feedback the same way.
        animateView(findViewById(R.id.rate_image));
        new AppReviewDialog.Builder(this).title("How is your experience, Does this app deserve a 5-star?")
                .positiveButtonText("Later")
                .threshold(5f)
                .session(1)
                .onRatingBarFormSumbit(new AppReviewDialog.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        onFeedback(PHomeActivity.this, feedback);
                    }
                }).build().show();
    }

    public void onShareApp(View view) {
        animateView(findViewById(R.id.share_image));
        share(this);
    }

    public void onMoreApp(View view) {
        moreApps(this);
    }

    public void animateView(View view) {
        // A linear interpolator keeps the loaded rotation at a constant speed with no easing.
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.roteteview);
        rotation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotation);
    }

    public void onSlider(View view) {
        // The flag is written with commit, which stores it before returning; the settings icon is
        // swapped right after.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("settings_clicked", true).commit();
        ibSettings.setImageResource(R.drawable.setting_icon);

        animateView(findViewById(R.id.setting_image));
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_up);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The slider is made visible before the slide-up starts so it can be seen while it
        // animates; the animation listener does nothing.
        findViewById(R.id.layout_slide).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_slide).startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open slider with a slide-down animation instead of leaving the activity;
        // only when the slider is hidden does the default back handling run.
        final View view = findViewById(R.id.layout_slide);
        if (view.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding waits for the end of the animation so the panel stays on screen while
                    // it slides out, and an ad is shown once it is gone.
                    view.setVisibility(View.GONE);
                    AdContainer.showAd(PHomeActivity.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animation);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Turns the lock off or on depending on the stored flag. With a secure lock set, turning off
     * opens the secure screen with the unlock extra and request code 103 instead of changing
     * anything here; the 103 result branch then only swaps the button image and label.
     */
    public void onLockToggle(View view) {
        boolean enableLock = preferenceHelper.isLockEnabled();
        Intent intent = new Intent(this, ScreenRecieverService.class);

        if (enableLock) {
            if (preferenceHelper.isSecuredLockEnabled()) {
                Intent secureIntent = getSecureIntent();
                secureIntent.putExtra("unlock", true);
                startActivityForResult(secureIntent, 103);
                showMessage("Verify Passcode/Pattern to disable lock");
            } else {
                // Without a secure lock, disabling stores the flag, stops the receiver service and
                // updates the button and label right away.
                preferenceHelper.setLockEnabled(false);
                stopService(intent);
                showMessage("Lock Disabled");
                image.setImageResource(R.drawable.unlock_btn);
                tvLock.setText("Enable Lock Screen");
            }
        } else {
            // Enabling stores the flag first and then starts the receiver service.
            preferenceHelper.setLockEnabled(true);

            // From Android O the service is started with startForegroundService; older versions
            // use startService.
            if (LockUtils.API >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            showMessage("Lock Enabled");
            tvLock.setText("Lock Screen Enabled");
            image.setImageResource(R.drawable.lock_btn);
            // The enable broadcast is limited to this app's own package through setPackage.
            sendBroadcast(new Intent(ScreenRecieverService.LOCK_ENABLE).setPackage(getPackageName()));
        }
    }

    /**
     * Opens a mail chooser prefilled with the support address, an app-name subject and the given
     * body; a null activity does nothing. The message/rfc822 type narrows the chooser to
     * mail-capable apps, and any failure is ignored.
     */
    public static void onFeedback(Activity activity, String body) {

        if (activity == null) {
            return;
        }

        try {

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The send intent carries FLAG_ACTIVITY_NEW_TASK so the chosen app starts in its own
            // task.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("message/rfc822");

            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + activity.getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);

            // Request code 200 matches no branch in onActivityResult, so coming back from the
            // chooser falls through to showing an ad.
            activity.startActivityForResult(Intent.createChooser(sendIntent, "Share via"), 200);
        } catch (Exception e) {
        }
    }

    /**
     * Launched with request code 333, which matches no result branch, so returning from it also
     * shows an ad.
     */
    protected abstract Intent getWallpaperIntent();

    /**
     * Used by startAct with request code position plus 205.
     */
    protected abstract Intent getGridIntent();

    /**
     * Opened with request code 101 from the security row and 103, with the unlock extra, from
     * onLockToggle.
     */
    protected abstract Intent getSecureIntent();

    /**
     * Inflates every slider row into its section. The order of addView calls fixes the on-screen
     * order, and the id given to each row is the code that onClick, changeCheck and changeSummary
     * use for it.
     */
    private void initSlider() {
        preferenceHelper = PreferencesHelper.getInstance(this);

        imageNotification = ((ImageButton) findViewById(R.id.image_notification));
        ibSettings = ((ImageView) findViewById(R.id.setting_image));

        linLock = (LinearLayout) findViewById(R.id.general_list);
        linClock = (LinearLayout) findViewById(R.id.clock_list);
        linStatus = (LinearLayout) findViewById(R.id.status_list);

        linTheme = (LinearLayout) findViewById(R.id.theme_list);
        linOther = (LinearLayout) findViewById(R.id.other_list);
        // Row 1 is a plain row that opens the lock screen in preview mode.
        linLock.addView(initItem(1, R.string.preview));
        linLock.addView(initItemSwitch(3, R.string.quick_unlock));
        linLock.addView(initItemSwitch(2, R.string.home_key));
        // The summary is set right after the row is added because changeSummary finds rows only
        // once they are inside linLock.
        changeSummary(linLock, 2, getString(R.string.home_key_summary));
        boolean fingerprintCapabale = FingerPrintManager.canUseFingerprint(this);
        // The fingerprint row exists only on capable devices; elsewhere a changeCheck or
        // changeSummary on id 9 finds no row and returns early.
        if (fingerprintCapabale) {
            linLock.addView(initItemSwitch(9, R.string.user_finger_key));
            changeSummary(linLock, 9, getString(R.string.user_finger_key_summary));
            changeCheck(linLock, 9, preferenceHelper.canUserFingerprint());
        }
        linLock.addView(initItem(4, R.string.disable_lock_sreen));
        changeSummary(linLock, 4, "Disable other lock to avoid multiple LockScreen");
        linLock.addView(initItem(5, R.string.security_lock_title));
        linLock.addView(initItemSwitch(6, R.string.vibrater));
        linLock.addView(initItemSwitch(7, R.string.sound));
        // The notification row exists only on Jelly Bean MR2 and later, the same check initPref
        // uses before syncing it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            linLock.addView(initItemSwitch(8, R.string.notification));

        linClock.addView(initItemSwitch(11, R.string.hr_format));
        linClock.addView(initItemSwitch(15, R.string.show_time));
        linClock.addView(initItem(13, R.string.time_color));
        linClock.addView(initItem(14, R.string.date_color));

        linStatus.addView(initItemSwitch(16, R.string.show_network));
        linStatus.addView(initItem(17, R.string.network_color));
        linStatus.addView(initItemSwitch(18, R.string.show_battery));
        linStatus.addView(initItem(19, R.string.battery_color));

        // Theme rows: 31 opens the wallpaper screen, 33 the image picker, 37 is the no-wallpaper
        // switch and 35 the grid screen.
        linTheme.addView(initItem(31, R.string.wallpaper));
        linTheme.addView(initItem(33, R.string.custom_wallpaper));
        linTheme.addView(initItemSwitch(37, R.string.no_wallpaper));
        linTheme.addView(initItem(35, R.string.pendant));


        // Rows 51 to 53 reuse the rate, share and read-only privacy-policy actions.
        linOther.addView(initItem(51, R.string.rate_app));
        linOther.addView(initItem(52, R.string.share_app));
        linOther.addView(initItem(53, R.string.title_privacy));


        // Preferences are applied only after all rows exist, because changeCheck and changeSummary
        // return without effect for rows that are not yet present.
        initPref();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch returns after handling its request code, and any code not matched below
        // shows an ad. For example, returning from the wallpaper screen with code 333 or the grid
        // screen with code 205 goes straight to AdContainer.showAd.
        if (12 == requestCode) {

                // Overlay grant screen: canDrawOverlays is re-checked and the welcome button
                // relabelled, independent of resultCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hasWindowPermission = Settings.canDrawOverlays(getApplicationContext());
                    ((Button) findViewById(R.id.btn_done)).setText(hasWindowPermission ? "Let's GO" :
                            "Still Needs Permssion");
                }


            return;
        }

        // The secure-lock screen may have changed stored settings, so preferences are reloaded
        // before row 5's On/Off summary is refreshed.
        if (requestCode == 101) {
            preferenceHelper.reloadPref();
            boolean securedLockEnabled = preferenceHelper.isSecuredLockEnabled();
            changeSummary(linLock, 5, securedLockEnabled);
            return;
        }
        // A picked image is cropped to the screen's aspect ratio, using the first entry of the
        // screen size as x and the second as y, into a new file from ImageHelper, and the cropper
        // reports back with request code 102.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            int[] screensize = LockUtils.ScreenUtil.getScreenSize(this);

            Uri data1 = data.getData();

            Crop.of(data1, Uri.fromFile(ImageHelper.createNewFile(this)))
                    .withAspectRatio(screensize[0], screensize[1])
                    .useInvertStatusBar()
                    .start(this, 102);
            return;
        }
        if (requestCode == 102 && resultCode == RESULT_OK) {

            // The cropped file's URI is read from the cropper's output extra, its path is stored
            // as the background, and ImageHelper.loadCache is given the absolute path returned by
            // createNewFile.
            Uri uri = Uri.parse(data.getExtras().get("com.yalantis.ucrop.OutputUri").toString());
            preferenceHelper.setBgPath(uri.getPath());
            ImageHelper.loadCache(PHomeActivity.this, ImageHelper.createNewFile(this).getAbsolutePath());
            return;
        }
        // Verification on the secure screen succeeded, so the button and label switch to the
        // unlocked state.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            image.setImageResource(R.drawable.unlock_btn);
            tvLock.setText("Enable Lock Screen");

            return;
        }
        if (requestCode == REQUEST_OPEN_NOTIFICATIONSETTINGS) {
            // Returning from listener settings stores the real access state and syncs row 8, so a
            // user who declined there sees the switch go off.
            boolean enabled = NotificationView.isEnabled(getApplicationContext());
            preferenceHelper.setNotification(enabled);
            changeCheck(linLock, 8, enabled);
            return;
        }

        AdContainer.showAd(this);

    }

    /**
     * Runs on every onCreate: it starts the receiver service when the lock is enabled, then pushes
     * stored values into the button, label and each row. Setting a checkbox here fires
     * onCheckedChanged when its state changes, which writes the same value back.
     */
    private void initPref() {
        Intent intent = new Intent(this, ScreenRecieverService.class);
        boolean enabled = preferenceHelper.isLockEnabled();
        if (enabled) {
            if (LockUtils.API >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        image.setImageResource(enabled ? R.drawable.lock_btn : R.drawable.unlock_btn);
        tvLock.setText(enabled ? "Lock Screen Enabled" : "Enable Lock Screen");
        // Row 2's summary stays fixed, because changeCheck skips id 2 when writing Enabled or
        // Disabled.
        changeCheck(linLock, 2, preferenceHelper.canLockHomeKey());
        changeCheck(linLock, 3, preferenceHelper.isEmergencyEnabled());
        changeCheck(linLock, 6, preferenceHelper.isVibrate());
        changeCheck(linLock, 7, preferenceHelper.isSound());

        // The checkbox is on only when the preference is on and listener access exists. The
        // listener for checkbox 108 therefore never sees it checked without access, so the access
        // alert is never opened from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            changeCheck(linLock, 8, preferenceHelper.isNotificationEnabled()
                    && NotificationView.isEnabled(getApplicationContext()));
        changeCheck(linClock, 11, preferenceHelper.isIs24());
        changeCheck(linClock, 15, preferenceHelper.isShowTime());

        changeCheck(linStatus, 16, preferenceHelper.isShowNetwork());
        changeCheck(linStatus, 18, preferenceHelper.isShowBattery());

        changeCheck(linTheme, 37, preferenceHelper.isNoBackground());


        // The secure-lock row shows On or Off, unlike the Enabled or Disabled text of the switch
        // rows.
        changeSummary(linLock, 5, preferenceHelper.isSecuredLockEnabled());


        // A three-way result: positive with need_start still true marks the alert as pending and
        // shows the icon untinted, negative hides the icon and its label, and anything else shows
        // it tinted with a fixed color. A positive result after the alert was dismissed, when
        // need_start is false, falls into the tinted case.
        int isAdvance = MobileInfoUtils.isAdvance(this, false);

        imageNotification.setImageResource(R.drawable.alert);
        imageNotification.setVisibility(View.VISIBLE);
        if (isAdvance > 0 && getSharedPreferences("advance", Context.MODE_PRIVATE).getBoolean("need_start", true)) {
            this.isAdvance = true;
            imageNotification.clearColorFilter();
        } else if (isAdvance < 0) {
            imageNotification.setVisibility(View.INVISIBLE);
        } else {
            imageNotification.setColorFilter(0xFF00FFFF, PorterDuff.Mode.SRC_ATOP);

        }
        findViewById(R.id.text_notification).setVisibility(imageNotification.getVisibility());

    }

    public void onNotification(View view) {

        // When the pending flag is set, the alert gets a fresh isAdvance result; otherwise it is
        // built for value 0.
        if (isAdvance) {
            showAdvnaceAlert(MobileInfoUtils.isAdvance(this, false));
        } else {
            showAdvnaceAlert(0);
        }

    }


    /**
     * The dialog text comes from MobileInfoUtils for the given value, but whether the positive
     * button reads Allow is decided by a fresh isAdvance call. So a call with 0 on a device that
     * returns a positive result still offers Allow.
     */
    private void showAdvnaceAlert(final int isAdvance) {


        boolean allow = MobileInfoUtils.isAdvance(this, false) > 0;

        new AlertDialog.Builder(this)
                .setTitle(MobileInfoUtils.getTitle(isAdvance))
                .setMessage(MobileInfoUtils.getMessage(isAdvance))
                .setPositiveButton(allow ? "Allow" : "Got it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Clearing need_start with commit makes the next initPref take the
                            // tinted branch. When allowed, isAdvance is then called again with
                            // true.
                            getSharedPreferences("advance", Context.MODE_PRIVATE).edit().putBoolean("need_start", false).commit();

                            if (allow)
                                MobileInfoUtils.isAdvance(PHomeActivity.this, true);
                        } catch (Exception ex) {
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void startAct(int position) {
        // The request code is the position plus 205, so the grid row's position 0 gives 205. That
        // code matches no branch, so returning from the grid shows an ad.
        startActivityForResult(getGridIntent(), position + 205);
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches on the row id set in initItem or initItemSwitch. Switch rows only flip their
     * checkbox here, and the checkbox listener then stores the new value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                // Row 1 opens the lock screen with true as its second argument.
                LockActivity.startLock(this, true);
                break;
            case 2:
                changeCheckState(linLock, 2);
                break;
            case 3:
                changeCheckState(linLock, 3);
                break;
            case 6:
                changeCheckState(linLock, 6);
                break;
            case 7:
                changeCheckState(linLock, 7);
                break;
            case 4:
                try {
                    // Opens the system security settings with a toast pointing to the disable
                    // option; if no screen can open, nothing is shown.
                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    Toast.makeText(this, R.string.disable_lock_screen_summary, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
                break;
            case 5:
                // Request code 101 makes onActivityResult reload preferences and refresh row 5's
                // summary.
                startActivityForResult(getSecureIntent(), 101);
                break;
            case 11:
                changeCheckState(linClock, 11);
                break;
            case 31:
                startActivityForResult(getWallpaperIntent(), 333);
                break;
            case 14:
                // Rows 13, 14, 17 and 19 open the color dialog, which picks the preference to edit
                // from the same id.
                changeColor(14);
                break;
            case 13:
                changeColor(13);
                break;
            case 17:
                changeColor(17);
                break;

            case 19:
                changeColor(19);
                break;

            case 32:
                changeCheckState(linTheme, 32);
                break;

            case 16:
                changeCheckState(linStatus, 16);
                break;

            case 18:
                changeCheckState(linStatus, 18);
                break;

            case 15:
                changeCheckState(linClock, 15);
                break;
            case 33:
                try {
                    // Starts the system picker for any image type; its result arrives under
                    // request code 100 and feeds the cropper.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Launch the Pick Image Intent
                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 37:
                changeCheckState(linTheme, 37);
                break;
            case 9:
                changeCheckState(linLock, 9);
                break;
            case 8:
                changeCheckState(linLock, 8);
                break;
            case 35:
                startAct(0);
                break;
            case 51:
                onRateApp(v);
                break;
            case 52:
                onShareApp(v);
                break;
            case 53:
                // Passing true shows the policy read-only, with a Got It button that does not call
                // onAgreed.
                showAlert(true);
                break;

        }
    }

    /**
     * Fires both for user taps and for programmatic setChecked calls in changeCheck, and writes
     * each change straight to the matching preference.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checkbox ids are the setting item id plus 100
        switch (buttonView.getId()) {
            case 137:
                preferenceHelper.setNoBackground(isChecked);
                break;

            case 118:
                preferenceHelper.setShowBattery(isChecked);
                break;

            case 116:
                preferenceHelper.setShowNetwork(isChecked);
                break;

            case 103:
                preferenceHelper.setEmergencyEnabled(isChecked);
                // Switches 103, 106, 107 and 108 also refresh their row's Enabled or Disabled
                // subtitle; the rest only store the value.
                changeSummary(linLock, 3, isChecked ? "Enabled" : "Disabled");
                break;

            case 111:
                preferenceHelper.setIs24(isChecked);
                break;
            case 115:
                preferenceHelper.setShowTime(isChecked);
                break;

            case 108:
                // Turning on without listener access opens the access alert and leaves both the
                // preference and the checked box as they are until that alert or the settings
                // screen resolves it. Otherwise it stores isChecked combined with access, so
                // unchecking always stores false.
                boolean isEnabled = NotificationView.isEnabled(getApplicationContext());
                if (!isEnabled && isChecked) {
                    handlerNotificationAlert();
                } else {
                    isChecked = isChecked && isEnabled;
                    preferenceHelper.setNotification(isChecked);
                    changeSummary(linLock, 8, isChecked ? "Enabled" : "Disabled");


                }
                break;


            case 106:
                preferenceHelper.setVibrate(isChecked);
                changeSummary(linLock, 6, isChecked ? "Enabled" : "Disabled");
                break;

            case 109:
                preferenceHelper.setCanUserFingerprint(isChecked);
                break;

            case 107:
                preferenceHelper.setSound(isChecked);
                changeSummary(linLock, 7, isChecked ? "Enabled" : "Disabled");
                break;
            case 102:
                preferenceHelper.setCanLockHomeKey(isChecked);
                break;
        }

    }

    /**
     * Enables the lock, starts the receiver service, releases the blurred guide image and fades
     * the welcome overlay from alpha 1 to 0 over 300 ms. The view argument is not read, which is
     * why showAlert can pass null.
     */
    public void onAgreed(View view) {
        Intent intent = new Intent(PHomeActivity.this, ScreenRecieverService.class);

        preferenceHelper.setLockEnabled(true);
        if (LockUtils.API >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }


        image.setImageResource(R.drawable.lock_btn);
        showMessage("Lock Enabled");
        ((ImageView) findViewById(R.id.blur_image_guide)).setImageResource(0);
        final View view2 = findViewById(R.id.welcome);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view2, "alpha", 1, 0);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The overlay is set to GONE only when the fade ends, so it stays visible while
                // fading but no longer takes touches afterwards.
                view2.setVisibility(View.GONE);
            }
        });
        animator.start();
        // Storing the policy flag lets the next onCreate skip the overlay, provided no permission
        // is outstanding.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("policy_accepted_new", true).commit();
    }

    /**
     * Appends a 15-character " Privacy Policy" to the agreement text. The whole appended part is
     * bold italic, while only its last 14 characters, without the leading space, are tappable. For
     * a 40-character resource string the builder is 55 long: bold covers 40 to 55 and the link 41
     * to 55.
     */
    private void setText() {
        final String resourceString = getString(R.string.welcome_agreement_text);
        TextView textView = (TextView) findViewById(R.id.text_agreement);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAlert(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in a fixed color after the default link styling is applied.
                ds.setColor(0xffcfcfcf);
            }
        };
        SpannableStringBuilder builder = new SpannableStringBuilder(resourceString);
        builder.append(" Privacy Policy");

        builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), resourceString.length(), builder.length(), 0);
        int length2 = builder.length();
        builder.setSpan(clickableSpan, length2 - 14, length2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what delivers taps on the TextView to the ClickableSpan; without
        // it the link text would not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows the bundled policy page in a WebView inside a dialog. With alredy false the positive
     * button reads I Agree and completes setup through onAgreed, otherwise it only closes. The
     * dialog is created and shown on the UI thread through runOnUiThread.
     */
    protected void showAlert(final boolean alredy) {
        final AlertDialog.Builder doalog = new AlertDialog.Builder(this);
        doalog.setTitle("Privacy Policy");
        WebView webView = new WebView(this);
        doalog.setView(webView);
        webView.setWebChromeClient(new WebChromeClient());

        webView.loadUrl("file:///android_asset/diy_privacy_new.html");
        doalog.setPositiveButton(alredy ? "Got It" : "I Agree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (!alredy)
                    onAgreed(null);

            }
        });
        doalog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                doalog.create().show();
            }
        };
        runOnUiThread(runnable);
    }

    private void handlerNotificationAlert() {
        // Returns at once if listener access already exists. The dialog cannot be cancelled, so
        // one of its two buttons must be chosen.
        if (NotificationView.isEnabled(getApplicationContext()))
            return;
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_notification_title)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.dialog_notification_message))
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            // Opens the notification-listener settings; the result code routes
                            // back to the branch that syncs row 8.
                            PHomeActivity.this.startActivityForResult(intent, REQUEST_OPEN_NOTIFICATIONSETTINGS);
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Later re-reads access and syncs the row. Without access the checkbox is
                        // set to off, which also fires checkbox 108's listener and stores false
                        // again with a Disabled subtitle.
                        boolean enabled = NotificationView.isEnabled(getApplicationContext());
                        preferenceHelper.setNotification(enabled);
                        changeCheck(linLock, 8, enabled);
                    }
                }).create().show();
    }

    /**
     * Sets a row's checkbox and shows it. For rows from initItemSwitch the checkbox id has already
     * been changed to id plus 100, so the cb_item lookup misses and the activity-wide id plus 100
     * lookup finds it. If the row or checkbox is absent, nothing happens.
     */
    private void changeCheck(LinearLayout root, int id, boolean checked) {
        View view = root.findViewById(id);
        if (view == null) return;
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item);
        if (checkBox == null) checkBox = (CheckBox) findViewById(id + 100);
        if (checkBox == null) return;
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(checked);
        // Only ids 3 to 8 get an Enabled or Disabled subtitle here; id 2 and ids from 9 up keep
        // their own. For example, id 6 checked shows Enabled, while id 11 gets no subtitle.
        if (id != 2) {
            if (id <= 8) {
                changeSummary(root, id, checked ? "Enabled" : "Disabled");
            }
        }
    }

    /**
     * Same lookup as changeCheck, but it flips the current state; the checkbox listener then
     * persists the new value.
     */
    private void changeCheckState(LinearLayout root, int id) {
        View view = root.findViewById(id);
        if (view == null) return;
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item);
        if (checkBox == null) checkBox = (CheckBox) findViewById(id + 100);
        if (checkBox == null) return;
        checkBox.setVisibility(View.VISIBLE);
        checkBox.toggle();
    }

    private View initItem(int id, int name) {
        return initItem(id, getString(name));
    }

    /**
     * Boolean form shows On or Off, used for the secure-lock row 5.
     */
    private void changeSummary(LinearLayout root, int id, boolean value) {
        View view = root.findViewById(id);
        if (view == null) return;
        TextView textView = (TextView) view.findViewById(R.id.subtitle);
        if (textView == null) return;
        textView.setVisibility(View.VISIBLE);
        textView.setText(value ? "On" : "Off");
    }

    private void changeSummary(LinearLayout root, int id, String text) {
        View view = root.findViewById(id);
        // If the row is not in the given section, an error is logged with a tag built from the id
        // and the text that would have been shown.
        if (view == null) {
            Log.e("NULL:" + id, text);
            return;
        }
        TextView textView = (TextView) view.findViewById(R.id.subtitle);
        if (textView == null) return;
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }

    private View initItem(int id, String name) {
        // Inflated without a parent, so the row takes default layout params from the section it is
        // added to. The id it receives is the action code onClick switches on.
        View view = getLayoutInflater().inflate(R.layout.item_setting, null);

        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(name);
        view.setId(id);
        view.setOnClickListener(this);
        return view;
    }

    private View initItemSwitch(int id, int name) {
        return initItemSwitch(id, getString(name));
    }

    /**
     * Like initItem, but the row's checkbox gets the id plus 100 and reports to onCheckedChanged.
     * For example, row 16 has checkbox 116, whose change calls setShowNetwork. Row and checkbox
     * ids differ so both listeners can be told apart.
     */
    private View initItemSwitch(int id, String name) {
        View view = getLayoutInflater().inflate(R.layout.item_setting_switch, null);

        TextView textView = (TextView) view.findViewById(R.id.title);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item);
        if (checkBox != null) {
            checkBox.setId(id + 100);
            checkBox.setOnCheckedChangeListener(this);
        }
        textView.setText(name);
        view.setId(id);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Opens a color dialog preset with the stored color for the row and writes the chosen color
     * back to that preference. Row 13 keeps the default time-color title, and an id outside the
     * four cases keeps the default title and color, with the listener writing nothing.
     */
    public void changeColor(final int id) {
        ColorPicker.OnColorSelectedListener onColorSelectedListener = new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                switch (id) {
                    case 14:
                        preferenceHelper.setDateTextColor(color);
                        break;

                    case 13:
                        preferenceHelper.setTimeTextColor(color);
                        break;

                    case 17:
                        preferenceHelper.setNetworkColor(color);
                        break;

                    case 19:
                        preferenceHelper.setBatteryColor(color);
                        break;
                }
            }
        };

        int title = R.string.time_color;
        // Fixed default color, used only when the id matches none of the cases below.
        int color = 0xFFFFFFFF;
        switch (id) {
            case 14:
                title = R.string.date_color;
                color = preferenceHelper.getDateTextColor();
                break;

            case 13:
                color = preferenceHelper.getTimeTextColor();
                break;

            case 17:
                title = R.string.color_network;
                color = preferenceHelper.getNetworkColor();
                break;

            case 19:
                title = R.string.color_battery;
                color = preferenceHelper.getBatteryColor();
                break;
        }
        showColorDialog(color, title, onColorSelectedListener);
    }

    /**
     * The picker starts from the given color, and the selection listener is attached to the
     * positive button only.
     */
    private void showColorDialog(int color, int title, ColorPicker.OnColorSelectedListener
            onColorSelectedListener) {
        ColorPickerDialog colorPickerDialog = ColorPickerDialog
                .with(PHomeActivity.this);
        colorPickerDialog.builder(color);
        colorPickerDialog.setTitle(getString(title));
        colorPickerDialog.setPositiveButton(getString(R.string.btn_set), onColorSelectedListener);
        colorPickerDialog.setNegativeButton(getString(R.string.keypad_cancel), null);
        colorPickerDialog.show();
    }

    /**
     * Opens the app's page in the store app through the market scheme; if starting that intent
     * throws, the web store page for the same package is opened instead.
     */
    public static void rate(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /**
     * Does nothing for a null activity; otherwise it tries a market-scheme publisher search and
     * falls back to the store's web developer page if that throws.
     */
    public static void moreApps(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio")));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("https://play.google.com/store/apps/developer?id=Sample Studio")));
        }
    }

    /**
     * Shares a plain-text message with the app name and a store link built from the package name.
     * Request code 200 returns to onActivityResult with no matching branch, which shows an ad, and
     * any failure is ignored.
     */
    public static void share(Activity activity) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Have a look a new Lock Screen ");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey Check out this new Lock Screen App - "
                    + activity.getString(R.string.app_name)
                    + " \nAvailable on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\"");
            activity.startActivityForResult(Intent.createChooser(sendIntent, "Share via"), 200);
        } catch (Exception e) {
        }
    }


}
