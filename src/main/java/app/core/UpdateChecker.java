/*
 * Throttles remote checks: each method compares the current time with its own last-check
 * timestamp, returns early inside its window, and otherwise passes the time to a callback or task
 * that does the work through HttpHelper or runSafely. Cached values from preferences (last user
 * check, forced update version, CMS text) are read once when the class initializes. checkUpdate
 * skips the network entirely and shows a blocking update dialog when the stored forced version is
 * higher than the built-in one.
 */
package app.core;

import android.app.Activity;
import android.widget.TextView;

import app.network.HttpHelper;

public final class UpdateChecker {
    /**
     * All timestamps start at 0, so the first call of each check in a process is never throttled.
     */
    public static long lastUpdateCheck;
    public static long lastCmsCheck;
    public static long lastAdSkipCheck;
    public static long lastPriceCheck;
    public static long lastAnnounceCheck;
    public static boolean checkingUpdate;
    public static final UpdateChecker INSTANCE = new UpdateChecker();
    public static long userLastCheck = AppConfig.INSTANCE.getSharedPrefs().getLong("PREF_CHECK_USER_LAST", 0L);
    public static int forceUpdateVersion = AppConfig.INSTANCE.getSharedPrefs().getInt("PREF_FORCE_UPDATE_VERSION", 0);
    public static String cmsInfo = AppConfig.INSTANCE.getSharedPrefs().getString("CMS_INFO", null);

    public final void checkAnnouncement() {
        long ts = System.currentTimeMillis();
        // The announcement window is 300000 ms, five minutes; for example, last check at 1000 and
        // now 250000 gives 249000, which is within the window, so the call returns.
        if (ts - lastAnnounceCheck <= 300000) {
            return;
        }
        AppConfig.INSTANCE.runSafely(false, new CheckDomainTask(ts));
    }

    public final void checkPrice() {
        long ts = System.currentTimeMillis();
        // The price, update, CMS and ad-skip checks use a one-minute window of 60000 ms.
        if (ts - lastPriceCheck <= 60000) {
            return;
        }
        HttpHelper.INSTANCE.getWithOptions("https://gitee.com/example-user/shared/raw/master/AutoDroid_ProPrice.md", true,
                new PriceRequestCallback(ts));
    }

    public final void checkInBackground() {
        // Not throttled; each call runs UpdateCheckTask on a new thread, and its exceptions are
        // not logged.
        AppConfig.INSTANCE.runSafely(false, UpdateCheckTask.INSTANCE);
    }

    public final void checkUpdate(Activity activity) {
        // The stored forced version is newer than this build (69)
        if (69 < forceUpdateVersion) {
            showUpdateDialog(activity);
            return;
        }
        // The forced-version path above returns before the throttle, so the dialog appears on
        // every call while that version is stored.
        long ts = System.currentTimeMillis();
        if (ts - lastUpdateCheck <= 60000) {
            return;
        }
        HttpHelper.INSTANCE.getWithOptions("https://gitee.com/example-user/shared/raw/master/AutoDroid_Update.md", true,
                new UpgradeCheckCallback(ts, activity));
    }

    public final void showUpdateDialog(Activity activity) {
        // Posted to the main handler because the dialog must be built on the UI thread, whatever
        // thread calls this.
        AppConfig.INSTANCE.getMainHandler().post(new UpdateDialogTask(activity));
    }

    public final void loadCmsInfo(TextView tv) {
        String info = cmsInfo;
        // The cached text is shown at once so the view is not empty while the refresh runs; tv may
        // be null, and the refresh still goes ahead in that case.
        if (info != null && tv != null) {
            tv.setText(info);
        }
        long ts = System.currentTimeMillis();
        if (ts - lastCmsCheck <= 60000) {
            return;
        }
        HttpHelper.INSTANCE.getWithOptions("https://gitee.com/example-user/shared/raw/master/AutoDroid_CMS.md", true,
                new CmsRequestCallback(ts, tv));
    }

    public final void checkAdSkipCloud() {
        long ts = System.currentTimeMillis();
        if (ts - lastAdSkipCheck <= 60000) {
            return;
        }
        HttpHelper.INSTANCE.getWithOptions("https://github.com/example-user/AutoDroid_Pub/blob/master/AutoDroid_AdSkip_Cloud.md", true,
                new ConfigRequestCallback(ts));
    }
}
