/*
 * Pattern variant of `SetPassCodeFragment`: pattern layout, code saved as characters through
 * `setPattern`, style 1.
 */
package com.jalrilio.door.lock.fragment;

import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.PreferencesHelper;

public class SetPatternLockFragment extends SetPassCodeFragment
{
    @Override
    protected int layout()
    {
        return R.layout.layout_pattern_locker;
    }

    @Override
    protected int save(PreferencesHelper prefs, String code)
    {
        prefs.setPattern(code.toCharArray());
        // `PrivacyFragment` displays style 1 as Pattern.
        return 1;
    }
}
