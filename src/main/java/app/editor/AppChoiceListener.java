package app.editor;

import android.content.DialogInterface;

public final class AppChoiceListener implements DialogInterface.OnClickListener {

    public final AppChooserDialog owner;

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // The menu listener is reached through the chooser dialog and then its loader.
        final MenuClickListener menu = this.owner.loader.host;
        // For "com.example" the inserted text is "\nopenApp('com.example')\nwait(5000)\n"; which
        // must index packageNames, parallel to the labels.
        StringBuilder snippet = new StringBuilder("\nopenApp('")
                .append(this.owner.packageNames[which]).append("')\nwait(5000)\n");
        menu.selectedScript.element = snippet.toString();
        EditFragment.insertTextWrapper(menu.host, menu.selectedScript.element);
        // Closes the chooser right after one pick, so each pick inserts only once.
        dlg.dismiss();
    }

    public AppChoiceListener(AppChooserDialog owner) {
        this.owner = owner;
    }
}
