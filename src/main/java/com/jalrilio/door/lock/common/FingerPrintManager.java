/*
 * Static helpers around the platform `FingerprintManager`. `canUseFingerprint` reports whether
 * hardware exists and fingerprints are enrolled, and any exception counts as false. `listen`
 * starts authentication without a crypto object and runs the callback on a match. The caller keeps
 * the returned signal and passes it to `cancel` to stop listening.
 */
package com.jalrilio.door.lock.common;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class FingerPrintManager
{
    private static FingerprintManager get(Context context)
    {
        // `M` is API 23, the first level with this service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return null;
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean canUseFingerprint(Context context)
    {
        try
        {
            FingerprintManager manager = get(context);
            // Short-circuits, so the hardware and enrolment checks are never called on a null
            // manager.
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /** Listens for a finger; runs onSuccess when it matches. Returns the signal to cancel, or null. */
    public static CancellationSignal listen(Context context, final Runnable onSuccess)
    {
        // Null covers every case where listening did not start: old API, no hardware, nothing
        // enrolled, or a thrown exception.
        if (!canUseFingerprint(context))
            return null;
        try
        {
            CancellationSignal signal = new CancellationSignal();
            get(context).authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback()
            {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
                {
                    // Only success is overridden; failed and error callbacks keep the base class's
                    // empty handling.
                    onSuccess.run();
                }
            }, null);
            return signal;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static void cancel(CancellationSignal signal)
    {
        // Accepts null and an already cancelled signal, so it can be called on any result of
        // `listen`.
        if (signal != null && !signal.isCanceled())
            signal.cancel();
    }
}
