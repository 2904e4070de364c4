package dc.xyn.auto;

import static dc.xyn.auto.UiPolling.latestDialogText;
import static dc.xyn.auto.UiPolling.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConfig;
import app.core.LicenseManager;
import app.core.UpdateChecker;
import app.log.LogKt;
import dc.xyn.auto.main.MainActivity;

/** Issue 9 with the stand-in server stopped: each call fails the way its code handles it. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

    @Test
    public void everyServerCallFailsQuietlyOrSaysSo() throws Exception {
        // The notice is cached both in prefs and in UpdateChecker.cmsInfo, so the text view can
        // still show it after the live fetch fails.
        AppConfig.sharedPrefs.edit().clear().putBoolean("PREF_IS_FIRST_OPEN", false)
                .putString("CMS_INFO", "cached notice").commit();
        UpdateChecker.cmsInfo = "cached notice";
        // The default uncaught-exception handler is called directly on a separate thread, so it
        // runs without ending the JVM; the log check after setup expects its message.
        Thread crashed = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("stand-in crash")));
        crashed.start();
        crashed.join();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(LogKt.takeLogText().contains("stand-in crash"));
        // Waits until the check has ended and left userLastCheck at 0.
        waitFor("usage report failed", () -> !UpdateChecker.checkingUpdate && UpdateChecker.userLastCheck == 0);
        assertEquals("cached notice", activity.cmsTV.getText().toString());
        // No price was stored, since no server answer was read.
        assertFalse(AppConfig.sharedPrefs.contains("PRO_PRICE"));

        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.downloadFragment);
        // This toast is the download list's load-failure message.
        waitFor("list failed", () -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.download_rv)).getAdapter().getItemCount());

        LicenseManager.INSTANCE.showProDialog(activity);
        Dialog pro = ShadowDialog.getLatestDialog();
        ((EditText) pro.findViewById(R.id.editText)).setText("ABCDEFGHIJ0123456789");
        pro.findViewById(R.id.check_license).performClick();
        waitFor("network error", () -> latestDialogText().contains("网络错误"));
        // The licence server's refusal must leave pro locked.
        assertFalse(LicenseManager.INSTANCE.isProUnlocked());
    }
}
