package dc.xyn.auto;

import static dc.xyn.auto.UiPolling.clickDialogButton;
import static dc.xyn.auto.UiPolling.latestDialogText;
import static dc.xyn.auto.UiPolling.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ads.AdManager;
import app.core.AppConfig;
import app.core.LicenseManager;
import app.core.UpdateChecker;
import app.log.LogKt;
import dc.xyn.auto.main.MainActivity;
import stubs.StandInServer;

/** Issue 9: the app's server calls against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private static final String GITEE = "gitee.com/example-user/shared/raw/master/";
    private static final String CLOUD = "github.com/example-user/AutoDroid_Pub/blob/master/AutoDroid_AdSkip_Cloud.md";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void reset() {
        StandInServer.overrides.clear();
        StandInServer.posts.clear();
        // Each check is skipped within its interval after the last check time. Zeroing them lets
        // every test reach the server.
        UpdateChecker.lastUpdateCheck = UpdateChecker.lastCmsCheck = UpdateChecker.lastPriceCheck = 0;
        UpdateChecker.lastAnnounceCheck = UpdateChecker.lastAdSkipCheck = UpdateChecker.userLastCheck = 0;
        UpdateChecker.forceUpdateVersion = 0;
        UpdateChecker.checkingUpdate = false;
        UpdateChecker.cmsInfo = null;
        // Clears all prefs but keeps first open false, so the agreement dialog does not cover the
        // dialogs under test.
        AppConfig.sharedPrefs.edit().clear().putBoolean("PREF_IS_FIRST_OPEN", false).commit();
        File dir = AppConfig.INSTANCE.getScriptFolder();
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("start", () -> true);
        return activity;
    }

    private static String posted(String path) {
        synchronized (StandInServer.posts) {
            // Joins every recorded post to exactly this path, one per line; an empty string when
            // there are none. The "?" keeps one path from matching a longer one.
            return StandInServer.posts.stream().filter(p -> p.startsWith(path + "?")).reduce("", (a, b) -> a + b + "\n");
        }
    }

    @Test
    public void downloadListsTheTwoScriptsAndWritesOneAskingBeforeOverwrite() throws Exception {
        MainActivity activity = start();
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.downloadFragment);
        waitFor("download screen", () -> activity.findViewById(R.id.download_rv) != null);
        RecyclerView list = activity.findViewById(R.id.download_rv);
        waitFor("list of two", () -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("demo1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        File script = new File(AppConfig.INSTANCE.getScriptDir() + "demo1");
        waitFor("demo1 written", script::exists);
        assertEquals("openApp(\"com.android.settings\")\nwait(1000)", new String(Files.readAllBytes(script.toPath()), "UTF-8"));

        // A second click on the same item must ask before overwriting the existing file.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        waitFor("overwrite question", () -> latestDialogText().contains("本地已存在同名脚本"));
    }

    @Test
    public void downloadRefusesAPathOutsideTheFolderAndKeepsTheFreeCap() throws Exception {
        // The first entry's name climbs out of the script folder. It must be refused before any
        // download starts or any file is written.
        StandInServer.overrides.put(GITEE + "AutoDroid_Download_Repo/Download_List.md", "<p>DC_CONTENT=../outside::x--demo2::y</p>");
        MainActivity activity = start();
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.downloadFragment);
        waitFor("download screen", () -> activity.findViewById(R.id.download_rv) != null);
        RecyclerView list = activity.findViewById(R.id.download_rv);
        waitFor("list", () -> list.findViewHolderForAdapterPosition(1) != null);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        waitFor("idle", () -> true);
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("开始下载"));
        assertFalse(new File(AppConfig.INSTANCE.getScriptDir() + "../outside").exists());

        // Six local scripts put the folder at the free limit, so demo2 is refused and the licence
        // dialog opens instead.
        for (int i = 0; i < 6; i++) {
            new File(AppConfig.INSTANCE.getScriptDir() + "s" + i).createNewFile();
        }
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon).performClick();
        waitFor("free cap", () -> "脚本数量已达到免费上限".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("licence dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.check_license) != null);
        assertFalse(new File(AppConfig.INSTANCE.getScriptDir() + "demo2").exists());
    }

    @Test
    public void startShowsTheServersNoticeAndItsUpdateInfo() {
        StandInServer.overrides.put(GITEE + "AutoDroid_Update.md", "<p>DC_CONTENT=I新版本即将发布</p>");
        MainActivity activity = start();
        waitFor("notice in the drawer header", () -> "Stand-in notice\nserved by stubs/server".equals(activity.cmsTV.getText().toString()));
        waitFor("info dialog", () -> latestDialogText().contains("新版本即将发布"));
        assertEquals("Stand-in notice\nserved by stubs/server", AppConfig.sharedPrefs.getString("CMS_INFO", null));
    }

    @Test
    public void aForcedUpdateShowsTheBlockingDialogThatClosesTheApp() {
        // F followed by 70 records 70 as the forced-update version, and the dialog's button closes
        // the app.
        StandInServer.overrides.put(GITEE + "AutoDroid_Update.md", "<p>DC_CONTENT=F70</p>");
        MainActivity activity = start();
        waitFor("update dialog", () -> latestDialogText().contains("应用需要更新"));
        assertEquals(70, AppConfig.sharedPrefs.getInt("PREF_FORCE_UPDATE_VERSION", 0));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor("closed", activity::isFinishing);
    }

    @Test
    public void serviceChecksReadTheDomainAndPriceAndReportUsageOnceIn12Hours() {
        UpdateChecker.INSTANCE.checkAnnouncement();
        UpdateChecker.INSTANCE.checkPrice();
        UpdateChecker.INSTANCE.checkInBackground();
        waitFor("domain", () -> "https://api.example:53878".equals(AppConfig.sharedPrefs.getString("PREF_DOMAIN", null)));
        waitFor("price", () -> "8".equals(AppConfig.sharedPrefs.getString("PRO_PRICE", null)));
        waitFor("usage report", () -> AppConfig.sharedPrefs.getLong("PREF_CHECK_USER_LAST", 0) > 0);
        assertTrue(posted("/check"), posted("/check").contains("versionCode=69"));
        assertFalse(LicenseManager.INSTANCE.isProUnlocked());

        // Posts are cleared first. A second background check soon after the first must post
        // nothing to /check.
        StandInServer.posts.clear();
        UpdateChecker.INSTANCE.checkInBackground();
        // A price of 0 unlocks pro. The flag is reset afterwards so later tests start locked.
        StandInServer.overrides.put(GITEE + "AutoDroid_ProPrice.md", "<p>DC_CONTENT=PRO_PRICE0PRO_PRICE</p>");
        UpdateChecker.lastPriceCheck = 0;
        UpdateChecker.INSTANCE.checkPrice();
        waitFor("a price of 0 unlocks", LicenseManager.INSTANCE::isProUnlocked);
        LicenseManager.INSTANCE.setProUnlocked(false);
        assertEquals("", posted("/check"));
    }

    @Test
    public void errorPagesChangeNeitherTheDomainNorTheNoticeNorTheAdRules() {
        // README gets a bare "Not Found", and the others get an HTML error page. None of this may
        // reach prefs, the notice, the ad list or the crash store.
        String page = "<html><body><p class=\"error\">Not Found</p></body></html>";
        StandInServer.overrides.put(GITEE + "README.md", "Not Found");
        StandInServer.overrides.put(GITEE + "AutoDroid_CMS.md", page);
        StandInServer.overrides.put(CLOUD, page);
        SharedPreferences crash = RuntimeEnvironment.getApplication().getSharedPreferences("PREF_KEY_Crash_Info", 0);
        crash.edit().clear().commit();
        List<String> written = new CopyOnWriteArrayList<>();
        // Records every pref written together with its value, so error text stored by any path
        // shows up.
        SharedPreferences.OnSharedPreferenceChangeListener writes = (prefs, key) -> written.add(key + "=" + prefs.getAll().get(key));
        AppConfig.sharedPrefs.registerOnSharedPreferenceChangeListener(writes);
        synchronized (AdManager.INSTANCE.getAdList()) {
            AdManager.INSTANCE.getAdList().clear();
        }
        start();
        UpdateChecker.INSTANCE.checkAnnouncement();
        // Non-zero check times show that the error pages were fetched and handled.
        waitFor("error pages read", () -> UpdateChecker.lastAnnounceCheck != 0 && UpdateChecker.lastCmsCheck != 0 && UpdateChecker.lastAdSkipCheck != 0);

        // Normal pages then prove the same calls do write the domain, the notice and an ad rule.
        StandInServer.overrides.clear();
        UpdateChecker.lastAnnounceCheck = UpdateChecker.lastCmsCheck = UpdateChecker.lastAdSkipCheck = 0;
        UpdateChecker.INSTANCE.checkAnnouncement();
        UpdateChecker.INSTANCE.loadCmsInfo(null);
        UpdateChecker.INSTANCE.checkAdSkipCloud();
        waitFor("real pages read", () -> written.contains("PREF_DOMAIN=https://api.example:53878")
                && written.contains("CMS_INFO=Stand-in notice\nserved by stubs/server") && AdManager.INSTANCE.findAdByPackage("com.example.cloud") != null);
        assertFalse(written.toString(), written.toString().contains("Not Found"));
        // Exactly one rule, so the error page added none.
        assertEquals(1, AdManager.INSTANCE.getAdList().size());
        assertFalse(crash.getString("PREF_KEY_Crash_Info", ""), crash.contains("PREF_KEY_Crash_Info"));
        AppConfig.sharedPrefs.unregisterOnSharedPreferenceChangeListener(writes);
    }

    @Test
    public void aCrashIsLoggedAndPostedOnTheNextStart() throws Exception {
        // Calls the installed default handler on a separate thread, as an uncaught exception
        // would, without ending the test thread.
        Thread crashed = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("stand-in crash")));
        crashed.start();
        crashed.join();
        assertTrue(new File(AppConfig.INSTANCE.getCrashLogDir()).list().length > 0);

        start();
        assertTrue(LogKt.takeLogText().toString().contains("stand-in crash"));
        // The crash is posted to /check on the next start.
        waitFor("crash posted", () -> posted("/check").contains("crash=") && posted("/check").contains("stand-in crash"));
    }

    @Test
    public void freshInstallIsLockedAndTheServerRefusesAnActivationCode() {
        assertFalse(LicenseManager.INSTANCE.isProUnlocked());
        MainActivity activity = start();
        waitFor("price from the server", () -> "8".equals(AppConfig.sharedPrefs.getString("PRO_PRICE", null)));
        LicenseManager.INSTANCE.showProDialog(activity);
        Dialog pro = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) pro.findViewById(R.id.notice_text)).getText().toString().contains("8"));

        pro.findViewById(R.id.purchase_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alipay).performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("alipayqr", pay.getData().getScheme());

        ((EditText) pro.findViewById(R.id.editText)).setText("ABCDEFGHIJ0123456789");
        pro.findViewById(R.id.check_license).performClick();
        waitFor("refusal", () -> latestDialogText().contains("未查询到订单信息"));
        assertTrue(posted("/pro").contains("d=ABCDEFGHIJ0123456789"));
        assertFalse(LicenseManager.INSTANCE.isProUnlocked());
        assertFalse(AppConfig.sharedPrefs.contains("PREF_D"));
    }
}
