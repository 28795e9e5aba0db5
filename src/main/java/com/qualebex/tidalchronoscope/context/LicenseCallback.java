/*
 * Callback for a license check that records the outcome on the shared MyContext. On success it
 * re-enables the context, hides the menu item, shows a toast at most once and may flush state. On
 * failure it disables the context and sends a broadcast.
 */
package com.qualebex.tidalchronoscope.context;

import android.widget.Toast;

import com.a.a.a.a.m;
import com.qualebex.tidalchronoscope.R;
import com.qualebex.tidalchronoscope.predictor.communicator.ConnectionHelper;

final class LicenseCallback implements m {
    final MyContext context;

    LicenseCallback(MyContext context) {
        this.context = context;
    }

    /**
     * Called when the license check succeeds.
     */
    @Override
    public final void a() {
        context.setEnabled(true);
        // Clears the flag that checkLicense set before starting the check, so the context no
        // longer reports a check in progress.
        context.checking = false;
        if (context.menuItem != null)
            context.menuItem.setVisible(false);
        if (context.showLicenseToast) {
            // The toast is one-shot: restartLicenseCheck arms the flag and this clears it before
            // showing the toast.
            context.showLicenseToast = false;
            Toast.makeText(context, R.string.license_check_ok, Toast.LENGTH_LONG).show();
        }
        // flushState itself does nothing unless the context is active.
        if (context.settings.hasAgreedToTerms())
            context.flushState();
    }

    /**
     * Called when the license check fails.
     */
    @Override
    public final void b() {
        // With no network, the failure still sets licensed to true, so isLicensed reports true
        // even though the context is disabled below.
        if (!ConnectionHelper.isNetworkAvailable(context.getApplicationContext())) {
            context.licensed = true;
        }
        context.setEnabled(false);
        context.checking = false;
        context.broadcast("com.qualebex.tidalchronoscope2.LICENSE_CHECK_FAILED");
    }
}
