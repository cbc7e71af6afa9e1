/*
 * Sets a new code by asking for it twice. The first valid entry is held. The second is compared: a
 * match saves the code and reports its lock style to `onLockCreated`, while a mismatch starts
 * over. The forgot button is reused as Cancel and calls `onPinFailedToCreate`. Subclasses override
 * `layout()` and `save()` to set a pattern instead.
 */
package com.jalrilio.door.lock.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrilio.door.lock.PSecureActivity;
import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.common.PreferencesHelper;
import com.jalrilio.door.lock.widget.PasscodeView;

/** A new code entered twice; saved once both agree. */
public class SetPassCodeFragment extends Fragment implements PasscodeView.OnCodeListener
{
    private PasscodeView codeView;
    /**
     * Null means the next entry is the first; otherwise it holds the entry awaiting confirmation.
     */
    private String first;

    protected int layout()
    {
        return R.layout.layout_passcode;
    }

    /** Saves the code and returns its lock style. */
    protected int save(PreferencesHelper prefs, String code)
    {
        prefs.setPinPassword(code);
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        codeView = (PasscodeView) inflater.inflate(layout(), container, false);
        codeView.setListener(this);
        codeView.setMessage("Set a new " + codeView.name());
        codeView.findViewById(R.id.btn_emergency).setVisibility(View.GONE);
        // The forgot button is relabelled and rewired, so cancelling here goes to the host rather
        // than a recovery flow.
        Button cancel = (Button) codeView.findViewById(R.id.btn_forgot);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((PSecureActivity) getActivity()).onPinFailedToCreate();
            }
        });
        return codeView;
    }

    @Override
    public void onCode(String code)
    {
        PSecureActivity activity = (PSecureActivity) getActivity();
        // The length check runs on both entries. For example, "123" is refused and leaves `first`
        // as it was.
        if (code.length() < 4)
            codeView.refuse("Connect at least 4 dots");
        else if (first == null)
        {
            first = code;
            codeView.clear();
            codeView.setMessage("Confirm your " + codeView.name());
        }
        else if (first.equals(code))
            activity.onLockCreated(save(activity.getAppPreference(), code));
        else
        {
            // After a mismatch both entries are needed again, not only the confirmation.
            first = null;
            codeView.refuse("Did not match, set a new " + codeView.name());
        }
    }
}
