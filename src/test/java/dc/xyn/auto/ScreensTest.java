package dc.xyn.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.core.AppConfig;
import app.dialog.AppAlertDialog;
import app.log.LogKt;
import dc.xyn.auto.automation.edit.EditActivity;
import dc.xyn.auto.help.HelpFragment;
import dc.xyn.auto.main.MainActivity;

/** Issue 10: first open, the drawer's screens and the dark theme, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void reset() {
        AppConfig.INSTANCE.setDarkMode(false);
        AppConfig.sharedPrefs.edit().putBoolean("PREF_IS_FIRST_OPEN", false).commit();
        LogKt.getLogEnabled().setValue(true);
        LogKt.clearLog();
    }

    @Test
    public void firstOpenAgreeTwiceThenHomeAndRestartGoesHome() {
        // The key is removed rather than set to true. The later check reads it with a default of
        // true, so it passes only after the app itself writes false once both dialogs are agreed.
        AppConfig.sharedPrefs.edit().remove("PREF_IS_FIRST_OPEN").commit();
        MainActivity activity = start().get();
        AlertDialog agreement = latest();
        // Shown on first open, the agreement has a decline button. Opened from the about screen,
        // that button is GONE.
        assertEquals(View.VISIBLE, agreement.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog privacy = latest();
        assertTrue(privacy != agreement && privacy.isShowing());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AppConfig.sharedPrefs.getBoolean("PREF_IS_FIRST_OPEN", true));
        activity.onBackPressed();
        idle();
        assertEquals(R.id.autoDroidFragment, nav(activity).getCurrentDestination().getId());

        // Clears Robolectric's dialog record so the null check below sees only dialogs from the
        // second launch.
        ShadowDialog.reset();
        MainActivity again = start().get();
        assertEquals(R.id.autoDroidFragment, nav(again).getCurrentDestination().getId());
        assertNull(ShadowDialog.getLatestDialog());
        // after the first open, onStart starts the service path (no root: nothing opened)
        assertFalse(again.isFinishing());
    }

    @Test
    public void disagreeFinishesAndAboutButtonsWork() {
        AppConfig.sharedPrefs.edit().remove("PREF_IS_FIRST_OPEN").commit();
        MainActivity activity = start().get();
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());

        // Second launch: agree to the first dialog, then decline the privacy dialog. That also
        // finishes the activity, and the first-open flag stays unset.
        activity = start().get();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(AppConfig.sharedPrefs.getBoolean("PREF_IS_FIRST_OPEN", true));

        // The flag is written directly, so the third launch skips both dialogs.
        AppConfig.sharedPrefs.edit().putBoolean("PREF_IS_FIRST_OPEN", false).commit();
        activity = start().get();
        open(activity, R.id.aboutFragment);
        activity.findViewById(R.id.user_agreement_button).performClick();
        idle();
        assertEquals(View.GONE, latest().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.privacy_button).performClick();
        idle();
        assertEquals("隐私协议", shadowOf(latest()).getTitle().toString());
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.about_go_back_button).performClick();
        idle();
        assertEquals(R.id.autoDroidFragment, nav(activity).getCurrentDestination().getId());
    }

    @Test
    public void drawerOpensEveryScreenBackAndLandscape() {
        MainActivity activity = start().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // autoDroidFragment comes last so the loop ends on home, which the back presses below rely
        // on.
        int[] items = {R.id.logFragment, R.id.downloadFragment, R.id.keepAliveFragment,
                R.id.donateFragment, R.id.helpFragment, R.id.aboutFragment, R.id.autoDroidFragment};
        for (int id : items) {
            drawer.getMenu().performIdentifierAction(id, 0);
            idle();
            // The resource entry name is the failure message, so a failure names the item that did
            // not navigate.
            assertEquals(activity.getResources().getResourceEntryName(id), id, nav(activity).getCurrentDestination().getId());
        }
        // help in the drawer shows logo and name; the editor's tab does not
        open(activity, R.id.helpFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logo).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.help_doc)).getText().length() > 0);
        // false builds the editor-tab variant. It is attached with commitNow so it has a host
        // before onCreateView is called by hand.
        HelpFragment tab = new HelpFragment(false);
        activity.getSupportFragmentManager().beginTransaction().add(tab, "tab").commitNow();
        View tabView = tab.onCreateView(activity.getLayoutInflater(), null, null);
        assertEquals(View.GONE, tabView.findViewById(R.id.logo).getVisibility());

        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is fully open at once.
        layout.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and leaves the destination unchanged.
        activity.onBackPressed();
        // Closing the drawer animates. Each of the 100 rounds advances the looper 16 ms, about 1.6
        // s in all, and calls computeScroll by hand so the drawer's scroller moves on to fully
        // closed.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            layout.computeScroll();
        }
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertEquals(R.id.helpFragment, nav(activity).getCurrentDestination().getId());
        activity.onBackPressed();
        idle();
        assertEquals(R.id.autoDroidFragment, nav(activity).getCurrentDestination().getId());
        assertFalse(activity.isFinishing());

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Called directly with no recreation, so the same views are checked afterwards. Landscape
        // hides the toolbar.
        activity.onConfigurationChanged(landscape);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logShowsNewLinesHidesWhenOffAndClears() {
        MainActivity activity = start().get();
        open(activity, R.id.logFragment);
        TextView text = activity.findViewById(R.id.text_view_log);
        LogKt.appendLog("hello log");
        idle();
        assertTrue(text.getText().toString(), text.getText().toString().contains("hello log"));

        // Turning logging off hides the view at once, without idling. Lines appended meanwhile
        // never reach the buffer.
        LogKt.getLogEnabled().setValue(false);
        assertEquals(View.INVISIBLE, text.getVisibility());
        LogKt.appendLog("dropped");
        assertFalse(LogKt.logBuffer.toString().contains("dropped"));
        LogKt.getLogEnabled().setValue(true);
        assertEquals(View.VISIBLE, text.getVisibility());

        activity.findViewById(R.id.button_log_clear).performClick();
        idle();
        // Negative on the clear confirmation keeps the text; positive empties it.
        latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(text.getText().toString().contains("hello log"));
        activity.findViewById(R.id.button_log_clear).performClick();
        idle();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", text.getText().toString());
    }

    @Test
    public void keepAliveAsksForTheExemptionThenOpensSettings() {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        open(activity, R.id.keepAliveFragment);
        activity.findViewById(R.id.help).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", request.getAction());
        assertEquals("package:" + activity.getPackageName(), request.getDataString());

        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        // pause and resume make the screen re-read the exemption state. After that, the button
        // opens the app details settings.
        controller.pause().resume();
        idle();
        Button button = activity.findViewById(R.id.help);
        assertEquals("前往本应用设置页面", button.getText().toString());
        button.performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void donateStartsPaymentOrToasts() {
        MainActivity activity = start().get();
        open(activity, R.id.donateFragment);
        // With checking on, starting an intent that nothing resolves throws, so the first click
        // takes the failure-toast path.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.alipay_qrcode).performClick();
        idle();
        assertEquals("跳转失败，请大侠手动打开支付宝吧～", ShadowToast.getTextOfLatestToast());

        Intent pay = new Intent(Intent.ACTION_VIEW);
        pay.setData(android.net.Uri.parse("alipayqr://platformapi/startapp"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.pay";
        info.activityInfo.name = "com.pay.Main";
        // Registers a handler for the payment scheme and turns checking off, so the next click
        // starts the intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pay, info);
        shadowOf(activity.getApplication()).checkActivities(false);
        activity.findViewById(R.id.alipay_qrcode).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getDataString().startsWith("alipayqr://platformapi/startapp"));
    }

    @Test
    public void darkModeUsesTheDarkThemes() throws Exception {
        AppConfig.INSTANCE.setDarkMode(true);
        MainActivity activity = start().get();
        assertEquals(R.style.AppTheme_Dark, themeOf(activity));
        AlertDialog dialog = new AppAlertDialog(activity).setTitle("t").create();
        assertEquals(R.style.dialog_blur, themeOf((ContextThemeWrapper) dialog.getContext()));

        Intent edit = new Intent(activity, EditActivity.class).putExtra("DC_AUTO_KEY_TASK_NAME", "x");
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertEquals(R.style.Theme_Base_Dark, themeOf(editor));
        // No script has run in this process yet: the editor opens with Run shown and Stop hidden.
        idle();
        assertEquals(View.VISIBLE, editor.editFragment.btnRun.getVisibility());
        assertEquals(View.INVISIBLE, editor.editFragment.btnStop.getVisibility());
        // Reset here as well, so the editor and later tests do not inherit dark mode.
        AppConfig.INSTANCE.setDarkMode(false);
    }

    // ---- helpers ----

    private static ActivityController<MainActivity> start() {
        // setup() drives the activity to resumed. idle then runs work posted during startup, such
        // as the first-open dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NavController nav(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    private static void open(MainActivity activity, int id) {
        nav(activity).navigate(id);
        idle();
    }

    /**
     * Null when no dialog has been shown since ShadowDialog.reset. The cast fails if the latest
     * dialog is not an AlertDialog.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * mThemeResource is a private field of ContextThemeWrapper and is read by reflection. If it is
     * absent, getDeclaredField throws NoSuchFieldException and the dark-mode test fails.
     */
    private static int themeOf(ContextThemeWrapper context) throws Exception {
        Field field = ContextThemeWrapper.class.getDeclaredField("mThemeResource");
        field.setAccessible(true);
        return field.getInt(context);
    }
}
