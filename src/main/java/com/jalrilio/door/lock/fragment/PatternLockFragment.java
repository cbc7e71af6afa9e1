package com.jalrilio.door.lock.fragment;

import com.jalrilio.door.lock.R;

/**
 * Same code check as `PassCodeFragment`, drawn with the pattern layout.
 */
public class PatternLockFragment extends PassCodeFragment
{
    @Override
    protected int layout()
    {
        return R.layout.layout_pattern_locker;
    }
}
