/*
 * Lists the lock style choices and shows the current one. PIN and pattern taps go to
 * `PSecureActivity`'s `setPin` and `setPattern`. The "none" tap calls `setNone` and refreshes the
 * label at once. The host must be a `PSecureActivity`.
 */
package com.jalrilio.door.lock.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrilio.door.lock.PSecureActivity;
import com.jalrilio.door.lock.R;

public class PrivacyFragment extends Fragment implements View.OnClickListener
{
    private TextView tvCurrent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        tvCurrent = (TextView) view.findViewById(R.id.tv_current);
        view.findViewById(R.id.btn_none).setOnClickListener(this);
        view.findViewById(R.id.btn_pin).setOnClickListener(this);
        view.findViewById(R.id.btn_pattern).setOnClickListener(this);
        showCurrent();
        return view;
    }

    private void showCurrent()
    {
        int style = ((PSecureActivity) getActivity()).getAppPreference().getLockStyle();
        // 0 shows as PIN and 1 as Pattern, the values the set-code fragments return from `save`.
        // Any other value shows as None.
        tvCurrent.setText("Security lock: " + (style == 0 ? "PIN" : style == 1 ? "Pattern" : "None"));
    }

    @Override
    public void onClick(View v)
    {
        PSecureActivity activity = (PSecureActivity) getActivity();
        if (v.getId() == R.id.btn_pin)
            activity.setPin();
        else if (v.getId() == R.id.btn_pattern)
            activity.setPattern();
        else
        {
            activity.setNone();
            // Only this branch refreshes the label, because the PIN and pattern choices finish in
            // a later step.
            showCurrent();
        }
    }
}
