/*
 * Application singleton that the activity reaches through getInstance and that records start,
 * attach and exit events. onCreate calls init, which stores this object in the static instance;
 * getInstance throws while it is unset. onAppExit sets exited, and the next onAppStart runs init
 * again and clears both flags. The next onActivityAttached then logs the start once more.
 */
package group.werdoes.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class UserApp extends Application {
    protected static UserApp instance = null;

    private static Resources appResources = null;
    private static String hostPackage = "";
    public static String TAG = "Android DCE";
    protected boolean exited = false;
    protected boolean started = false;
    protected Context currentActivity = null;

    public static UserApp getInstance() {
        return getInstance(null);
    }

    /**
     * A non-null context fills instance only when it is empty. The public overload passes null, so
     * it returns the stored object or throws.
     */
    private static UserApp getInstance(Context appContext) {
        if (appContext != null) {
            if (instance == null) {
                instance = (UserApp) appContext.getApplicationContext();
            }
        }
        if (instance == null) {
            throw new RuntimeException("");
        } else {
            return instance;
        }
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Finishes the most recently attached activity when the package name does not start with this
     * class's package; currentActivity must be an Activity or the cast throws.
     */
    private void checkPackageOrFinish() {
        UserApp instance = UserApp.getInstance();
        String packPre = this.getClass().getPackage().getName();
        if (!instance.getPackageName().startsWith(packPre)) {
            ((Activity) currentActivity).finish();
        }
    }

    /**
     * Stores the activity first because checkPackageOrFinish, run right after, finishes whatever
     * is stored.
     */
    public void onActivityAttached(Context activity) {
        if (!this.started) {
            logDebug("app started...");
            this.started = true;
        }
        this.currentActivity = activity;

        checkPackageOrFinish();
    }

    public void onAppStart() {
        logDebug("app on start...");
        if (this.exited) {
            this.init();
        }

        this.exited = false;
        this.started = false;
    }

    public void init() {
        logDebug("app init...");
        instance = this;
    }

    public void onAppExit() {
        logDebug("app exit..");
        this.exited = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logDebug("app create");
        this.init();
    }

    @Override
    public void onLowMemory() {
        logDebug("");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // Treated like an explicit exit, so a later onAppStart re-runs init.
        logDebug("app term");
        this.onAppExit();
        super.onTerminate();
    }
}
