package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import app.core.AppConfig;

import dc.xyn.auto.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AppAlertDialog extends AlertDialog.Builder {
    public static final AppAlertDialogFactory helper = new AppAlertDialogFactory();

    public static final class AppAlertDialogFactory {
        public AppAlertDialogFactory() {
        }

        // Bits of mask mark the arguments that take their default value
        public static void showDialog$default(AppAlertDialogFactory factory, Context context, CharSequence title, CharSequence message, int buttonTextId, View view, Function0 actionCallback, int mask) {
            // Mask 4, 8, 0x10 and 0x20 default message, button label, view and callback; for
            // example mask 24 defaults label and view but keeps message and callback.
            factory.showDialog(context, title, (mask & 4) != 0 ? null : message, (mask & 8) != 0 ? R.string.comm_ok : buttonTextId, (mask & 0x10) != 0 ? null : view, (mask & 0x20) != 0 ? null : actionCallback);
        }

        public final void showDialog(Context context, CharSequence title, CharSequence message, int buttonTextId, View view, Function0<Unit> actionCallback) {
            if (title == null) {
                Intrinsics.throwNpe("title");
                throw null;
            } else if (context != null) {
                // Showing a dialog on a finishing or destroyed activity would fail, so such calls
                // are silently skipped.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                }
                AlertDialog.Builder builder = new AppAlertDialog(context);
                builder.setTitle(title);
                builder.setIcon(R.mipmap.ic_launcher);
                // The positive button is always added here, unlike in createDialog.
                builder.setPositiveButton(buttonTextId, new CallbackClickListener(title, buttonTextId, actionCallback, message, view));
                if (message != null) {
                    builder.setMessage(message);
                }
                if (view != null) {
                    builder.setView(view);
                }
                builder.show();
            }
        }

        // Bits of mask mark the arguments that take their default value
        public static AppAlertDialog createDialog$default(AppAlertDialogFactory factory, Context context, CharSequence title, CharSequence message, Integer buttonTextId, View view, Function0 actionCallback, int mask) {
            // Same mask layout as showDialog, with the label boxed so a null can mean no button.
            return factory.createDialog(context, title, (mask & 4) != 0 ? null : message, (mask & 8) != 0 ? Integer.valueOf(R.string.comm_ok) : buttonTextId, (mask & 0x10) != 0 ? null : view, (mask & 0x20) != 0 ? null : actionCallback);
        }

        /**
         * Returns null for a null context or a dead activity; the caller must show the result
         * itself.
         */
        public final AppAlertDialog createDialog(Context context, CharSequence title, CharSequence message, Integer buttonTextId, View view, Function0<Unit> actionCallback) {
            if (title == null) {
                Intrinsics.throwNpe("title");
                throw null;
            }
            AppAlertDialog appAlertDialog = null;
            if (context != null) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        return null;
                    }
                }
                appAlertDialog = new AppAlertDialog(context);
                appAlertDialog.setTitle(title);
                appAlertDialog.setIcon(R.mipmap.ic_launcher);
                // A null label leaves the dialog without a positive button.
                if (buttonTextId != null) {
                    appAlertDialog.setPositiveButton(buttonTextId.intValue(), new ActionClickListener(appAlertDialog, title, buttonTextId, actionCallback, view, message));
                }
                if (view != null) {
                    appAlertDialog.setView(view);
                }
                if (message != null) {
                    appAlertDialog.setMessage(message);
                }
            }
            return appAlertDialog;
        }
    }

    public AppAlertDialog(Context context) {
        // Dark mode uses the blurred dialog style; 0 keeps the theme default.
        super(checkContext(context), AppConfig.INSTANCE.isDarkMode() ? R.style.dialog_blur : 0);
    }

    // The null check has to run before the superclass constructor
    private static Context checkContext(Context context) {
        if (context == null) {
            Intrinsics.throwNpe("context");
            throw null;
        }
        return context;
    }
}
