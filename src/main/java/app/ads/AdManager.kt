package app.ads

import a.v.FileUtils
import android.content.pm.PackageManager
import app.core.AppConfig
import app.log.LogKt
import app.trigger.TouchInjector
import app.trigger.ViewFinder
import dc.xyn.auto.bean.ViewListObj
import dc.xyn.auto.bean.ViewObj
import dc.xyn.auto.main.DroidApplication
import kotlin.jvm.internal.Ref
import unnamed.ViewLookupDelayTask
import unnamed.ViewLookupTask

/**
 * Skips splash ads. A record names an app ("package", "label") and may name its ad page ("page")
 * and its skip view ("path", "id"). When such a page shows, the skip view (a recorded path or id,
 * or a view with a skip word) is looked up and clicked.
 */
object AdManager {
    @Suppress("UNCHECKED_CAST")
    val adList: MutableList<HashMap<String, String>> =
            (FileUtils.readObject(AppConfig.adListFile) as? ArrayList<HashMap<String, String>>) ?: ArrayList()

    /** Results of markings and searches, sent with the usage report and then cleared. */
    var logBuilder: StringBuilder? = StringBuilder()

    /** The window shown last, as reported by the accessibility service. */
    @Volatile
    var currentPackage: String? = null
    @Volatile
    var currentPage: String? = null

    fun saveAdList() {
        synchronized(adList) {
            FileUtils.writeFile(AppConfig.adListFile, adList, false)
        }
    }

    /** Merges the record into the record of the same app, or adds it; the caller saves. */
    fun updateAdRecord(record: HashMap<String, String>) {
        synchronized(adList) {
            val old = findAdByPackage(record["package"])
            if (old != null) {
                old.putAll(record)
            } else {
                adList.add(record)
            }
        }
        AdListFragment.needsRefresh = true
    }

    fun removeAdByPackage(pkg: String) {
        val removed = synchronized(adList) {
            adList.removeAll { equalsNonNull(it["package"], pkg) }
        }
        if (removed) {
            saveAdList()
        }
    }

    fun findAdByPackage(pkg: String?): HashMap<String, String>? {
        synchronized(adList) {
            return adList.firstOrNull { equalsNonNull(it["package"], pkg) }
        }
    }

    /** Null matches nothing. */
    fun equalsNonNull(a: String?, b: String?): Boolean = a != null && a == b

    /** Drops the records of apps that are not among the given packages. */
    fun refreshPackages(packages: Array<String>) {
        synchronized(adList) {
            FilterAdListAction(packages).invoke()
        }
        saveAdList()
    }

    /** Called for every window change; the check runs on the work thread. */
    fun postPageEvent(className: String, pkg: String) {
        AppConfig.workHandler.post(PackageCheckRunnable(pkg, className))
    }

    /**
     * Looks for the recorded skip view (path, id) and, when none is recorded or forceSkip is set,
     * for a skip word; each lookup runs on its own thread and the first view found is clicked.
     */
    fun runAdActions(record: HashMap<String, String>, forceSkip: Boolean) {
        val found = Ref.ObjectRef<ViewObj>()
        val path = record["path"]
        val id = record["id"]
        @Suppress("UNCHECKED_CAST")
        val cache = record as HashMap<String, Any>
        if (path != null) {
            AppConfig.INSTANCE.runSafely(false, ViewLookupDelayTask(0, path, found, cache))
        }
        if (id != null) {
            AppConfig.INSTANCE.runSafely(false, ViewLookupDelayTask(1, id, found, cache))
        }
        if (forceSkip || (path == null && id == null)) {
            AppConfig.INSTANCE.runSafely(false, FindSkipViewAction(found, record))
        }
    }

    /** Searches the app just opened for a skip word, up to retries more times, and clicks it. */
    fun processAd(record: HashMap<String, String>, retries: Int) {
        lookUpSkipView(record, retries, false)
    }

    /** Marks the page shown last as an ad page, with a view that shows a skip word. */
    fun markAdPage() {
        markPage(null)
    }

    /**
     * Marks the page shown last as an ad page, with the view at (x, y) as its skip view (a view
     * with a skip word when there is none). The record is saved and the view clicked; a toast tells
     * the result.
     */
    fun markAdPage(x: Int, y: Int) {
        markPage(intArrayOf(x, y))
    }

    private fun markPage(xy: IntArray?) {
        val pkg = currentPackage
        if (pkg == null) {
            AppConfig.INSTANCE.toast("请先打开要标记的广告页")
            return
        }
        val record = HashMap<String, String>()
        record["package"] = pkg
        currentPage?.let { record["page"] = it }
        record["label"] = appLabel(pkg)
        lookUpSkipView(record, 3, true, xy)
    }

    private fun lookUpSkipView(record: HashMap<String, String>, retries: Int, mark: Boolean, xy: IntArray? = null) {
        val found = Ref.ObjectRef<ViewObj?>()
        val views = Ref.ObjectRef<ViewListObj>()
        AppConfig.INSTANCE.runSafely(false) {
            // A marking keeps the small views of the page, logged when no skip view is found.
            if (mark) {
                CreateViewListAction(views).invoke()
            }
            val path = if (xy != null) ViewFinder.findViewByXY(xy[0], xy[1], 0, 0L, false)?.opt("path")?.toString() else null
            if (path != null) {
                val withPath = HashMap(record)
                withPath["path"] = path
                ViewLookupTask(1, retries, 300L, path, found, withPath, mark).invoke()
            }
            if (found.element == null) {
                ViewLookupTask(0, retries, 300L, found, record, views, mark).invoke()
            }
        }
    }

    /** Clicks the skip view, by its node or else by a tap on its centre. */
    fun onAdSkipped(view: ViewObj, record: Map<String, Any?>) {
        TouchInjector.tapView(view, 100L, false)
        if (AppConfig.isLogRuntime) {
            LogKt.appendLog("跳过广告: " + (record["label"] ?: record["package"]))
        }
    }

    /**
     * A skip view counts only inside the record's app (not in a notification or another window).
     * With mark the record is saved first.
     */
    fun checkAdPackage(view: ViewObj, record: Map<String, Any?>, mark: Boolean) {
        val success = equalsNonNull(view.opt("packageName")?.toString(), record["package"]?.toString())
        if (success) {
            if (mark) {
                // A marking replaces the app's old record.
                val marked = HashMap<String, String>()
                for ((key, value) in record) {
                    if (value != null) marked[key] = value.toString()
                }
                removeAdByPackage(marked["package"] ?: "")
                updateAdRecord(marked)
                saveAdList()
            }
            onAdSkipped(view, record)
        }
        logMarkResult(success, mark, null, record)
    }

    fun logMarkResult(success: Boolean, mark: Boolean, viewList: ViewListObj?, record: Map<String, Any?>) {
        synchronized(this) {
            logBuilder?.append(if (mark) "mark " else "skip ")?.append(if (success) "ok " else "fail ")
                    ?.append(record)?.append('\n')
            if (!success && viewList != null) {
                logBuilder?.append(viewList)?.append('\n')
            }
        }
        if (mark) {
            AppConfig.INSTANCE.toast(if (success) "已记录广告页: " + record["label"]
                    else "没有找到跳过按钮，未能记录广告页")
        }
    }

    private fun appLabel(pkg: String): String {
        val pm = DroidApplication.getInstance().packageManager
        return try {
            pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            pkg
        }
    }
}
