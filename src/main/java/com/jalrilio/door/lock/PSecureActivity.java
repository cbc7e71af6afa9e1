/*
 * Puts the security settings behind the current lock and hosts the screens that create a new one.
 * If a secured lock is enabled, onCreate adds a verification fragment tagged "VERIFY": a passcode
 * screen when lock style is 0 and the stored PIN has four characters, otherwise a pattern screen.
 * Without a secured lock, the settings fragment tagged "SECURITY" is shown at once. remove(true)
 * is the step after verification, while setPattern and setPin swap both tagged fragments out for a
 * creation fragment tagged "CREATE". onLockCreated saves the chosen style and finishes.
 */
package com.jalrilio.door.lock;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.fragment.PassCodeFragment;
import com.jalrilio.door.lock.fragment.PatternLockFragment;
import com.jalrilio.door.lock.fragment.PrivacyFragment;
import com.jalrilio.door.lock.fragment.SetPassCodeFragment;
import com.jalrilio.door.lock.fragment.SetPatternLockFragment;
import com.jalrilio.door.lock.services.ScreenRecieverService;

public abstract class PSecureActivity extends Activity
{
    private PreferencesHelper preferenceHelper;
    private boolean isVerifyUnlock = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        preferenceHelper = PreferencesHelper.getInstance(this);
        // Reloaded so the lock settings checked here are current, even if they changed since the
        // helper was created.
        preferenceHelper.reloadPref();
        // An "unlock" extra of true makes a passed check turn the lock off instead of opening the
        // settings.
        isVerifyUnlock = getIntent().getBooleanExtra("unlock", false);
        
        if (preferenceHelper.isSecuredLockEnabled())
        {
            Fragment fragment = new PatternLockFragment();
            if (preferenceHelper.getLockStyle() == 0 && preferenceHelper.getPinPassword().length() == 4)
                fragment = new PassCodeFragment();
            hide();
            getFragmentManager().beginTransaction().add(R.id.frame_content, fragment, "VERIFY").commit();
        }
        else
        {
            remove(false);
        }
    }
    
    public PreferencesHelper getAppPreference(){
        return preferenceHelper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }
    
    private void hide(){
    }
    
    private void show(){
    }

    public void remove(boolean fromVerify)
    {
        if (fromVerify)
        {
            // With the unlock extra, passing verification broadcasts LOCK_DISABLE within this
            // package only, saves the lock as disabled, returns RESULT_OK and closes without
            // animation.
            if (isVerifyUnlock)
            {
                sendBroadcast(new Intent(ScreenRecieverService.LOCK_DISABLE).setPackage(getPackageName()));
                preferenceHelper.setLockEnabled(false);
                setResult(Activity.RESULT_OK);
                overridePendingTransition(0, 0);
                finish();
                return;
            }
            else
            {
                // Without it, the verification fragment is removed before the settings fragment is
                // added to the same frame.
                Fragment fragment = getFragmentManager().findFragmentByTag("VERIFY");
                if (fragment != null)
                    getFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        show();
        getFragmentManager().beginTransaction().add(R.id.frame_content, new PrivacyFragment(), "SECURITY").commit();
    }

    public void onPinFailedToCreate()
    {
        finish();
    }

    public void setNone()
    {
        // Saves -1. Only style 0 selects the passcode screen in onCreate, so any other value leads
        // to the pattern screen when a secured lock is enabled.
        preferenceHelper.setLockStyle(-1);
    }

    public void setPattern()
    {
        Fragment fragment = getFragmentManager().findFragmentByTag("VERIFY");
        if (fragment != null)
            getFragmentManager().beginTransaction().remove(fragment).commit();
        Fragment securityFragment = getFragmentManager().findFragmentByTag("SECURITY");
        if(securityFragment != null)
            getFragmentManager().beginTransaction().remove(securityFragment).commit();
        SetPatternLockFragment p = new SetPatternLockFragment();
        getFragmentManager().beginTransaction().add(R.id.frame_content, p, "CREATE").commit();
    }

    public void setPin()
    {
        hide();
        Fragment fragment = getFragmentManager().findFragmentByTag("VERIFY");
        if (fragment != null)
            getFragmentManager().beginTransaction().remove(fragment).commit();
        Fragment securityFragment = getFragmentManager().findFragmentByTag("SECURITY");
        if(securityFragment != null)
            getFragmentManager().beginTransaction().remove(securityFragment).commit();
        SetPassCodeFragment setPassCodeFragment = new SetPassCodeFragment();
        getFragmentManager().beginTransaction().add(R.id.frame_content, setPassCodeFragment, "CREATE").commit();
    }

    public void onLockCreated(int lockStyle)
    {
        // Saves the style passed in, which onCreate reads next time; 0 with a four-character PIN
        // gives the passcode screen.
        preferenceHelper.setLockStyle(lockStyle);
        finish();
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
