/*
 * Application object that owns the app-wide services and the license-check state. onCreate builds
 * the settings, clock, location tracker and predictor in that order. resume and pause register and
 * unregister their receivers around each foreground period. startLicenseCheck creates the client
 * and starts a check, and the LicenseCallback writes the outcome back into the package-private
 * fields declared here.
 */
package com.qualebex.tidalchronoscope.context;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;

import com.a.a.a.a.i;
import com.a.a.a.a.m;
import com.a.a.a.a.t;
import com.qualebex.tidalchronoscope.AppPreferences;
import com.qualebex.tidalchronoscope.predictor.LocationTracker;
import com.qualebex.tidalchronoscope.predictor.TidePredictor;
import com.qualebex.tidalchronoscope.util.TimeClock;

public class MyContext extends Application {
    private static boolean licenseChecked = false;
    private static final byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final String licenseKey = "LICENSE_PUBLIC_KEY_PLACEHOLDER";
    private boolean enabled;
    private TidePredictor predictor;
    AppPreferences settings;
    private TimeClock clock;
    private LocationTracker store;
    private i licenseClient;
    private boolean active;
    private boolean starting;
    boolean licensed;
    boolean checking;
    boolean showLicenseToast;
    MenuItem menuItem;
    private boolean inactive;
    /**
     * Elapsed-realtime stamp taken in pause, reset to 0 in onCreate; resume compares against it to
     * tell a real return from a quick bounce.
     */
    private long lastResumeTime;
    private m licenseCallback;

    public MyContext() {
        licenseClient = null;
        enabled = true;
        menuItem = null;
        inactive = false;
        // The single callback instance is reused for every check, so each outcome always lands on
        // this object.
        licenseCallback = new LicenseCallback(this);
    }

    public static boolean isLicenseValid() {
        return true;
    }

    /**
     * The client is created lazily and reused. stopLicenseCheck drops it, so the next call builds
     * a fresh one.
     */
    public final void startLicenseCheck() {
        if (licenseClient == null) {
            String android_id = Settings.Secure.getString(getContentResolver(), "android_id");
            licenseClient = new i(this, new t(this, new com.a.a.a.a.a_2(keyBytes, getPackageName(), android_id)), licenseKey);
        }
        checkLicense();
    }

    public final void broadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    public final void setEnabled(boolean flag) {
        enabled = flag;
    }

    public final void stopLicenseCheck() {
        if (licenseClient != null) {
            licenseClient.a();
            licenseClient = null;
        }
    }

    public final TidePredictor getPredictor() {
        return predictor;
    }

    public final TimeClock getClock() {
        return clock;
    }

    public final AppPreferences getSettings() {
        return settings;
    }

    public final LocationTracker getStore() {
        return store;
    }

    public final void flushState() {
        if (active) {
            store.refresh();
            predictor.resumeIfPending();
        }
    }

    public final void resume() {
        long curTime = SystemClock.elapsedRealtime();
        // A gap of more than 1000 ms counts as a new start. For example, a pause at 5000 and a
        // resume at 5800 is ignored, while a resume at 7000 counts. A clock value below the stamp,
        // as after a reboot, also counts.
        if (curTime < lastResumeTime || lastResumeTime + 1000L < curTime) {
            inactive = true;
            int launchCount = settings.getStartedCount();
            // Decrements the started count, but never below zero.
            if (launchCount > 0)
                settings.setStartedCount(launchCount - 1);
        }
        // Receivers are registered before refresh and resumeIfPending so that updates arriving
        // during the refresh are not missed.
        store.registerTimeReceiver();
        store.refresh();
        predictor.registerReceiver();
        predictor.resumeIfPending();
    }

    public final void pause() {
        store.unregisterTimeReceiver();
        store.stopLocating();
        predictor.unregisterReceiver();
        // Stamped after teardown, so the next resume measures from the end of the pause.
        lastResumeTime = SystemClock.elapsedRealtime();
    }

    public final boolean isLicensed() {
        return licensed;
    }

    public final void clearLicensed() {
        licensed = false;
    }

    /**
     * Does nothing until startLicenseCheck has created the client. In that case checking stays
     * false.
     */
    public final void checkLicense() {
        if (licenseClient != null) {
            checking = true;
            licenseClient.a(licenseCallback);
        }
    }

    /**
     * Arms the success toast before rechecking, so only a user-triggered recheck shows it.
     */
    public final void restartLicenseCheck() {
        starting = false;
        showLicenseToast = true;
        checkLicense();
    }

    public final boolean isInactive() {
        return inactive;
    }

    @Override
    public void onCreate() {
        lastResumeTime = 0L;
        super.onCreate();
        // Settings must exist before TimeClock is built, because its constructor reads the time
        // offset through getSettings.
        settings = new AppPreferences(this);
        clock = new TimeClock(this);
        store = new LocationTracker(this);
        predictor = new TidePredictor(this);
    }

    public final void clearInactive() {
        inactive = false;
    }

}
