package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class OverlaySettingsListener implements DialogInterface.OnClickListener {
    public final OverlayPermissionFragment owner;

    public OverlaySettingsListener(OverlayPermissionFragment owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.getContext() != null) {
            // Set before leaving so the resume callback knows to recheck the permission on return.
            OverlayPermissionFragment.setAwaitingOverlayPermission(this.owner, true);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("package:");
            Context context = this.owner.getContext();
            if (context != null) {
                Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
                stringBuilder.append(context.getPackageName());
                Uri uri = Uri.parse(stringBuilder.toString());
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", uri);
                // The flag value is FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.owner.startActivityForResult(intent, 1088, null);
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
