package app.editor;

import android.content.Context;

import app.dialog.AppAlertDialog;

import dc.xyn.auto.R;

// 选择应用
public final class AppChooserDialog implements Runnable {

    public final AppListLoader loader;
    public final String[] appLabels;
    public final String[] packageNames;

    @Override
    public final void run() {
        // The loader's dialog is closed before the chooser opens, so the two never show together.
        loader.dialog.dismiss();
        Context context = loader.host.host.getContext();
        if (context == null) {
            // A missing context ends in a NullPointerException, so no dialog
            // is built.
            throw null;
        } else {
            (new AppAlertDialog(context))
                    .setTitle("请选择要打开的应用")
                    .setIcon(R.drawable.setup_red)
                    .setPositiveButton(R.string.cancel, NoOpClickListener.instance)
                    .setSingleChoiceItems(appLabels, -1, new AppChoiceListener(this))
                    .show();
        }
    }

    /**
     * appLabels and packageNames must be parallel arrays: the item index shown from appLabels is
     * used to read packageNames.
     */
    public AppChooserDialog(AppListLoader loader, String[] appLabels, String[] packageNames) {
        this.loader = loader;
        this.appLabels = appLabels;
        this.packageNames = packageNames;
    }

}
