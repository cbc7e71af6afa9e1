/*
 * Checks an entered code against the saved one using a `PasscodeView`, with its emergency and
 * forgot buttons hidden. A match calls `remove(true)` on the host; a miss shows a retry message on
 * the same view. Subclasses change only the layout through `layout()`. The host activity must be a
 * `PSecureActivity`, because both callbacks cast to it.
 */
package com.jalrilio.door.lock.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrilio.door.lock.PSecureActivity;
import com.jalrilio.door.lock.R;
import com.jalrilio.door.lock.widget.PasscodeView;

/** Asks for the saved code before the security settings (or turning the lock off). */
public class PassCodeFragment extends Fragment implements PasscodeView.OnCodeListener
{
    private PasscodeView codeView;

    /**
     * Override hook: the layout must inflate to a `PasscodeView` that contains the emergency and
     * forgot buttons.
     */
    protected int layout()
    {
        return R.layout.layout_passcode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        codeView = (PasscodeView) inflater.inflate(layout(), container, false);
        codeView.setListener(this);
        // `name()` comes from the view, so the same text serves both the PIN and pattern layouts.
        codeView.setMessage("Enter your " + codeView.name());
        codeView.findViewById(R.id.btn_emergency).setVisibility(View.GONE);
        codeView.findViewById(R.id.btn_forgot).setVisibility(View.GONE);
        return codeView;
    }

    @Override
    public void onCode(String code)
    {
        // Comparison is left to the view; a miss keeps this fragment up for another try.
        if (codeView.matches(code))
            ((PSecureActivity) getActivity()).remove(true);
        else
            codeView.refuse("Wrong " + codeView.name() + ", try again");
    }
}
