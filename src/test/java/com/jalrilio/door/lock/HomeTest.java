/*
 * Robolectric tests for the home screen's first-run flow, lock toggle, settings switches and
 * pickers, and for the wallpaper, door grid and review dialog screens. Each test starts from a
 * cleared PreferencesHelper singleton, and most build HomeActivity through home(), which grants
 * permissions and accepts the policy first. Results of started activities are fed back with
 * receiveResult, and idle() runs the main looper's posted work so asynchronous UI updates are
 * visible to the assertions.
 */
package com.jalrilio.door.lock;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.services.LockActivity;
import com.jalrilio.door.lock.services.ScreenRecieverService;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Application app;

    @Before
    public void setUp() {
        // Resets the cached PreferencesHelper so no test sees values cached by an earlier one.
        ReflectionHelpers.setStaticField(PreferencesHelper.class, "_instance", null);
        app = RuntimeEnvironment.getApplication();
        // Reports overlay permission as granted, so the home screen does not stop to ask for it.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private HomeActivity home() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, GET_ACCOUNTS);
        // Pre-accepting the policy skips the welcome screen that h1 exercises.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("policy_accepted_new", true).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private PreferencesHelper prefs() {
        return PreferencesHelper.getInstance(app);
    }

    private static void idle() {
        // Runs tasks posted up to one second ahead on the main looper, such as delayed UI updates
        // after clicks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search that returns the first view of the type, the root included, or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static <T extends View> T inDialog(Class<T> type) {
        // Searches the most recently shown dialog, so it must be called after that dialog appears.
        return find(getLatestAlertDialog().getWindow().getDecorView(), type);
    }

    private static void pressPositive() {
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String subtitle(Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.subtitle)).getText().toString();
    }

    @Test
    public void h1_firstRunAsksPermissionsThenLetsGoTurnsLockOn() {
        // Built without home(), so no permissions are granted and the welcome screen shows.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Button done = a.findViewById(R.id.btn_done);
        assertEquals(View.VISIBLE, a.findViewById(R.id.welcome).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.text_agreement)).getText().toString().endsWith("Privacy Policy"));
        assertEquals("Allow Permssion", done.getText().toString());

        done.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(3, asked.requestedPermissions.length);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // An all-zero result array means every permission was granted, since PERMISSION_GRANTED is
        // 0; the button then changes to the continue text.
        a.onRequestPermissionsResult(33331, asked.requestedPermissions, new int[3]);
        assertEquals("Let's GO", done.getText().toString());

        // Clears earlier starts so the next started service checked below comes from the final
        // click.
        shadowOf(app).clearStartedServices();
        click(a, R.id.btn_done);
        assertEquals(View.GONE, a.findViewById(R.id.welcome).getVisibility());
        assertTrue(prefs().isLockEnabled());
        assertEquals(ScreenRecieverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("policy_accepted_new", false));
    }

    @Test
    public void h2_lockToggleStopsServiceOrAsksForTheCode() {
        HomeActivity a = home();
        View toggle = (View) a.findViewById(R.id.image_icon).getParent();
        // The first click turns an enabled lock off without a code and stops the service.
        toggle.performClick();
        assertFalse(prefs().isLockEnabled());
        assertEquals(ScreenRecieverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Lock Disabled", ShadowToast.getTextOfLatestToast());

        toggle.performClick();
        assertTrue(prefs().isLockEnabled());
        // With a lock style set, turning the lock off needs the code, so the click starts the
        // secure screen for result 103 with the unlock flag set instead.
        prefs().setLockStyle(0);
        toggle.performClick();
        ShadowActivity.IntentForResult secure = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(103, secure.requestCode);
        assertTrue(secure.intent.getBooleanExtra("unlock", false));
        shadowOf(a).receiveResult(secure.intent, Activity.RESULT_OK, null);
        assertEquals("Enable Lock Screen", ((TextView) a.findViewById(R.id.tv_lock)).getText().toString());
    }

    @Test
    public void h3_settingSwitchesAreSaved() {
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        HomeActivity a = home();
        click(a, R.id.setting_image);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_slide).getVisibility());
        // Clicking these rows flips their saved switches; after a fresh read, the home-key lock is
        // on and the nine settings in the next assertion are off.
        for (int id : new int[]{3, 2, 9, 6, 7, 11, 15, 16, 18, 37}) click(a, id);

        // Resetting the singleton makes the assertions read what was saved rather than the cached
        // values.
        ReflectionHelpers.setStaticField(PreferencesHelper.class, "_instance", null);
        PreferencesHelper p = prefs();
        assertTrue(p.canLockHomeKey());
        // A second home screen built from the saved values shows row 102 checked.
        assertTrue(((CheckBox) home().findViewById(102)).isChecked());
        assertFalse(p.isEmergencyEnabled() || p.canUserFingerprint() || p.isVibrate() || p.isSound() || p.isIs24()
                || p.isShowTime() || p.isShowNetwork() || p.isShowBattery() || p.isNoBackground());

        click(a, 8);
        // Confirming the notification dialog starts the system notification-listener settings for
        // a result.
        pressPositive();
        ShadowActivity.IntentForResult access = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.intent.getAction());

        a.onBackPressed();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.layout_slide).getVisibility());
    }

    @Test
    public void h4_colourPickerSavesThePickedColour() {
        prefs().setTimeTextColor(Color.BLUE);
        HomeActivity a = home();
        click(a, 13);
        ColorPicker picker = inDialog(ColorPicker.class);
        // The picker opens at the saved colour, and the picked one is saved only after the
        // positive button.
        assertEquals(Color.BLUE, picker.getColor());
        picker.setColor(Color.RED);
        pressPositive();
        assertEquals(Color.RED, prefs().getTimeTextColor());
    }

    @Test
    public void h5_previewStartsTheLockScreen() {
        HomeActivity a = home();
        click(a, 1);
        // The preview row starts the lock screen activity directly.
        assertEquals(LockActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h6_disableSystemLockOpensSecuritySettings() {
        HomeActivity a = home();
        click(a, 4);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(a.getString(R.string.disable_lock_screen_summary), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h7_securityLockSummaryFollowsTheResult() {
        HomeActivity a = home();
        assertEquals("Off", subtitle(a, 5));
        click(a, 5);
        ShadowActivity.IntentForResult secure = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SecureActivity.class.getName(), secure.intent.getComponent().getClassName());
        // The lock style is changed before the result arrives, because the summary is recomputed
        // from preferences when the result returns.
        prefs().setLockStyle(1);
        shadowOf(a).receiveResult(secure.intent, Activity.RESULT_OK, null);
        assertEquals("On", subtitle(a, 5));
    }

    @Test
    public void h8_wallpaperChooserSavesTheShownWallpaper() {
        HomeActivity a = home();
        click(a, 31);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WallpaperActivity.class.getName(), chooser.intent.getComponent().getClassName());

        WallpaperActivity w = Robolectric.buildActivity(WallpaperActivity.class, chooser.intent).setup().get();
        assertEquals(Images.images.length, ((ViewPager) w.findViewById(R.id.pager)).getAdapter().getCount());
        ((ViewPager) w.findViewById(R.id.pager)).setCurrentItem(3);
        click(w, R.id.btn_set);
        assertEquals(3, prefs().getBgId());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertTrue(w.isFinishing());

        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // Checkbox 137 ends unchecked once a built-in wallpaper is chosen.
        assertFalse(((CheckBox) a.findViewById(137)).isChecked());
    }

    @Test
    public void h9_customWallpaperIsPickedCroppedAndSaved() throws Exception {
        HomeActivity a = home();
        click(a, 33);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(a.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            // A wide 900x300 image is used so the crop to the screen's portrait ratio changes its
            // width.
            Bitmap.createBitmap(900, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(102, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The cropper's own result is handed back to the home screen, which saves the cropped
        // file.
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap saved = BitmapFactory.decodeFile(prefs().getBgIdPath());
        // The crop keeps the full 300 px height and scales the width by 320/470: 300 * 320 / 470 =
        // 204.26, truncated to 204.
        assertEquals(204, saved.getWidth()); // the 320x470 screen's ratio
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void h10_doorStyleGridSavesThePickedDoor() {
        HomeActivity a = home();
        click(a, 35);
        ShadowActivity.IntentForResult grid = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(205, grid.requestCode);
        GridActivity g = Robolectric.buildActivity(GridActivity.class, grid.intent).setup().get();
        GridView view = g.findViewById(R.id.grid_wall);
        assertEquals(Images.theme.length, view.getAdapter().getCount());
        // Clicking item 2 saves door 2 and finishes the grid with OK.
        shadowOf(view).performItemClick(2);
        assertEquals(2, prefs().getDoorId());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertTrue(g.isFinishing());
    }

    @Test
    public void h11_lowRatingLeadsToFeedbackMail() {
        HomeActivity a = home();
        click(a, R.id.rate_image);
        // A rating of 3 is below the threshold, so the dialog shows the feedback field and its
        // button sends an email chooser.
        inDialog(RatingBar.class).setRating(3);
        inDialog(EditText.class).setText("too dark");
        inDialog(Button.class).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("too dark", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The dialog closes after feedback is sent.
        assertFalse(getLatestAlertDialog().isShowing());
    }

    @Test
    public void h12_shareMoreAppsAndPrivacyPolicy() {
        HomeActivity a = home();
        click(a, R.id.share_image);
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        click(a, R.id.more_image);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://search"));
        // Row 53 shows the privacy policy from the bundled asset in a WebView dialog.
        click(a, 53);
        assertEquals("Privacy Policy", shadowOf(getLatestAlertDialog()).getTitle().toString());
        assertEquals("file:///android_asset/diy_privacy_new.html", shadowOf(inDialog(WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void h13_backgroundAdviceOpensTheMakersAutoStartScreen() {
        // The manufacturer and its auto-start activity are faked, so the advice dialog offers that
        // screen.
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
        HomeActivity a = home();
        click(a, R.id.image_notification);
        assertEquals("Activate Auto Start", shadowOf(getLatestAlertDialog()).getTitle().toString());
        pressPositive();
        assertEquals(autoStart, shadowOf(app).getNextStartedActivity().getComponent());
        // Accepting the advice clears the need_start flag so it is not offered again.
        assertFalse(a.getSharedPreferences("advance", Context.MODE_PRIVATE).getBoolean("need_start", true));
    }

    @Test
    public void h14_adsRotateOnBackAndResultsAndTheEmptyBannerHides() {
        HomeActivity a = home();
        // The banner stays hidden while it has no ad.
        assertEquals(View.GONE, a.findViewById(R.id.ad_banner).getVisibility());
        click(a, R.id.setting_image);
        a.onBackPressed();
        idle();
        // Closing the settings panel moves the ad index to 1, and the door grid result moves it to
        // 2.
        assertEquals(1, (int) ReflectionHelpers.getStaticField(AdContainer.class, "index"));
        click(a, 35);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(2, (int) ReflectionHelpers.getStaticField(AdContainer.class, "index"));
    }

    @Test
    public void reviewAtOrOverThresholdGoesToTheStore() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // With session 1, the first show() displays the dialog; a rating at the threshold opens
        // the store page at once.
        new AppReviewDialog.Builder(a).threshold(4f).session(1).build().show();
        inDialog(RatingBar.class).setRating(4);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
    }

    @Test
    public void reviewUnderThresholdRefusesEmptyFeedback() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> sent = new ArrayList<>();
        new AppReviewDialog.Builder(a).threshold(4f).onRatingBarFormSumbit(new AppReviewDialog.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String feedback) {
                sent.add(feedback);
            }
        }).build().show();
        inDialog(RatingBar.class).setRating(2);
        assertEquals(View.VISIBLE, inDialog(EditText.class).getVisibility());
        // Submitting empty feedback sets an error on the field and sends nothing.
        inDialog(Button.class).performClick();
        assertTrue(sent.isEmpty());
        assertNotNull(inDialog(EditText.class).getError());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void reviewShowsEverySessionCountUntilRated() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AppReviewDialog review = new AppReviewDialog.Builder(a).threshold(4f).session(3).build();
        review.show();
        review.show();
        // With session 3, the first two show() calls display nothing and the third displays the
        // dialog.
        assertNull(getLatestAlertDialog());
        review.show();
        assertTrue(getLatestAlertDialog().isShowing());

        inDialog(RatingBar.class).setRating(5);
        // Reset so the null check below only sees dialogs shown after the rating.
        ShadowAlertDialog.reset();
        // Once rated, the dialog stays hidden even after another full session count.
        for (int i = 0; i < 3; i++) review.show();
        assertNull(getLatestAlertDialog());
    }
}
