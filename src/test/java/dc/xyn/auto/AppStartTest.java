package dc.xyn.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.core.AppConfig;
import dc.xyn.auto.main.MainActivity;

/**
 * The README's start command: launches MainActivity with the real DroidApplication, prints what
 * the screen shows and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstOpenShowsAboutWithTheUserAgreement() {
        // Removing the flag, rather than setting it to true, covers a preference that was never
        // written. That case must also land on the about screen with the agreement dialog.
        AppConfig.sharedPrefs.edit().remove("PREF_IS_FIRST_OPEN").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the posted navigation and the dialog show, so the assertions below see them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.aboutFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull(agreement);
        assertTrue(agreement.isShowing());
        System.out.println("== First open: About screen, dialog showing ==");
        print(agreement.getWindow().getDecorView(), "");
    }

    @Test
    public void laterOpenShowsHomeWithTwoTabsAndTheDrawer() throws Exception {
        AppConfig.sharedPrefs.edit().putBoolean("PREF_IS_FIRST_OPEN", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.autoDroidFragment, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        TabLayout tabs = activity.findViewById(R.id.nav_tab);
        assertEquals(2, tabs.getTabCount());
        // Tab titles come from string resources. The two tabs may appear in either order, and both
        // orders pass.
        String scripts = activity.getString(0x7f100070);
        String ads = activity.getString(0x7f10006f);
        String titles = tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText();
        assertTrue(titles, titles.equals(scripts + "|" + ads) || titles.equals(ads + "|" + scripts));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The check is "at least six", so adding drawer items does not break it.
        assertTrue(drawer.size() >= 6);

        System.out.println("== Home screen ==");
        System.out.println("Tabs: " + titles);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < drawer.size(); i++) {
            items.append(i == 0 ? "" : ", ").append(drawer.getItem(i).getTitle());
        }
        System.out.println("Drawer: " + items);
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Relies on setup() having laid out the decor view. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // This path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Prints visible text views depth-first, indenting two spaces per level. A hidden view hides
     * its whole subtree, and empty texts are skipped.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
