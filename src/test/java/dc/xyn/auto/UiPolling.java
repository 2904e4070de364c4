package dc.xyn.auto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Waits for the app's real threads (OkHttp, work thread) while the main looper runs. */
final class UiPolling {
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs main-looper work posted by background threads, such as OkHttp callbacks, for 20
            // ms of Robolectric's clock before each check. Without it, results posted to main
            // would never arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is on the wall clock because idleFor only moves Robolectric's clock;
            // the limit is 15 s of real time.
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for: " + what);
            }
            try {
                // The real sleep gives the background threads time to post.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Clicks a button of the latest alert dialog and lets its handler message run. */
    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All the text the latest dialog shows (title, message, buttons, its own views). */
    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or a dismissed one, gives an empty string, so contains() checks keep waiting.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            // The '|' keeps neighbouring texts from joining into a false match.
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
