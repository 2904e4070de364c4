/*
 * Queries launcher activities, sorts them by display label and builds parallel label and package
 * arrays, plus an optional checked-flag array. Selected entries are pushed to the front of linked
 * lists and the rest are appended, so one pass gives the final order.
 */
package app.network

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.ads.AdManager
import dc.xyn.auto.main.DroidApplication
import java.util.Collections
import java.util.LinkedList

// Lists the launchable apps; those found in startPkgs come first and are marked as checked
fun buildAppList(startPkgs: List<HashMap<String, String>>?):
        Triple<Array<String>, BooleanArray?, Array<String>> {
    val pm = DroidApplication.getInstance().packageManager
    val infos = pm.queryIntentActivities(
        Intent(Intent.ACTION_MAIN, null)
            .addCategory(Intent.CATEGORY_LAUNCHER),
            PackageManager.MATCH_ALL
    )
    Collections.sort(infos, ResolveInfo.DisplayNameComparator(pm))
    // This is null when no selection is given, and only its leading slots are set true.
    val checked = if (startPkgs != null) BooleanArray(infos.size) else null
    val appNames = LinkedList<String>()
    val packages = LinkedList<String>()
    var i = 0
    for (info in infos) {
        val packageName: String = info.activityInfo.packageName
        val text = info.loadLabel(pm)
        // The label is shown with the package name on a second line, and without a label the
        // activity name is used.
        val name = if (text == null) info.activityInfo.name else "$text\n$packageName"
        var selected = false
        if (startPkgs != null) {
            for (e in startPkgs) {
                if (AdManager.equalsNonNull(e["package"], packageName)) {
                    selected = true
                    break
                }
            }
            if (selected) {
                // Example: sorted A, B, C with A and C selected gives C, A, B, and i reaches 2, so
                // the flags are true, true, false, matching the front.
                appNames.addFirst(name)
                packages.addFirst(packageName)
                if (checked != null) {
                    checked[i] = true
                }
                i++
            }
        }
        if (!selected) {
            appNames.addLast(name)
            packages.addLast(packageName)
        }
    }
    val result = appNames.toTypedArray()
    val resultPkgs = packages.toTypedArray()
    if (startPkgs != null) {
        AdManager.refreshPackages(resultPkgs)
    }
    return Triple(result, checked, resultPkgs)
}
