/*
 * Searches the accessibility node tree of the active window for views that match one of several
 * criteria (text, description, resource id, class name, dotted path, bounds, size, screen point,
 * skip words, or an existing ViewObj). Every public finder picks a numeric match type and hands it
 * either to findViewAtIndex, which returns one hit and rescans after a sleep while nothing
 * matches, or straight to collectMatchingViews, which scans once and returns every hit.
 * collectMatchingViews walks depth-first, gives each node a dotted path such as "1.0.2", and stops
 * once index+1 hits are collected. Retry settings, a pending view and a view list are shared
 * object-wide state set by callers.
 */
package app.trigger

import android.graphics.Rect
import android.util.Size
import android.view.accessibility.AccessibilityNodeInfo
import app.core.AppConfig
import app.log.LogKt.appendLog
import dc.xyn.auto.bean.ViewListObj
import dc.xyn.auto.bean.ViewObj
import dc.xyn.auto.main.AutoDroidService
import dc.xyn.auto.main.DroidApplication
import java.util.ArrayList

/**
 * Accessibility View Finder
 * 无障碍界面元素查找器
 *
 * Provides methods to find UI elements in the current screen
 * using various search criteria: text, content-desc, resource ID, class name,
 * path, bounds, size, and coordinates.
 *
 * 提供通过多种条件查找当前屏幕UI元素的方法：文本、描述、资源ID、类名、
 * 路径、边界、尺寸和坐标。
 */
object ViewFinder {
    // 要跳过的文字列表
    val skipWords = arrayOf("跳过", "skip")

    /**
     * Only read by describeViewList; it stays null until setViewList is called.
     */
    private var viewList: ArrayList<ViewObj>? = null
    /**
     * Each failed scan consumes one retry, so 3 means up to 4 scans in all. A value of 0 or below
     * gives a single scan with no waiting.
     */
    var retryCount = 3 // default retry count when finding views
        private set
    var retryIntervalMs = 1000L // default retry interval in milliseconds
        private set
    /**
     * Holds a view until consumePendingView reads it, which also clears it.
     */
    private var pendingView: ViewObj? = null

    /**
     * The value is stored as given with no range check; negative counts act like 0 in
     * findViewAtIndex.
     */
    fun setRetryCount(times: Int) {
        if (AppConfig.isLogRuntime) appendLog("设置查找View失败时重试次数为: ${times}次")
        retryCount = times
    }

    fun setRetryInterval(intervalMs: Long) {
        if (AppConfig.isLogRuntime) appendLog("设置查找View失败时重试间隔为: ${intervalMs}ms")
        retryIntervalMs = intervalMs
    }

    /**
     * Passing null clears any view that is still pending.
     */
    fun setPendingView(view: ViewObj?) {
        pendingView = view
    }

    /**
     * Read-and-clear. With nothing pending, Kotlin's toString on a null reference yields the text
     * "null", and a second call in a row always gives "null".
     */
    fun consumePendingView(): String {
        val result = pendingView?.toString()
        pendingView = null
        return result.toString()
    }

    fun setViewList(list: ArrayList<ViewObj>) {
        viewList = list
    }

    /**
     * Wraps the stored list in ViewListObj for printing; when no list has been set, the result is
     * the text "null".
     */
    fun describeViewList(): String {
        return if (viewList != null) {
            ViewListObj(viewList!!).toString()
        } else {
            viewList.toString()
        }
    }


    /**
     * Type 0 matches text, resource id or content description by substring, or the exact dotted
     * path; for example, "1.0" finds the root's first child by path.
     */
    fun findView(str: String, retry: Int = retryCount, interval: Long = retryIntervalMs, index: Int = 0, log: Boolean = true): ViewObj? {
        if (AppConfig.isLogRuntime && log) {
            appendLog("findView: $str")
        }
        // The log flag is passed on, so it also silences the "found" and "not found" messages
        // inside the search.
        return findViewAtIndex(0, str, retry, interval, index, log)
    }

    fun findViewById(str: String, retry: Int = retryCount, interval: Long = retryIntervalMs, index: Int = 0, log: Boolean = true): ViewObj? {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewById: ${str}")
        }
        return findViewAtIndex(3, str, retry, interval, index, log)
    }

    fun findViewByText(str: String, retry: Int = retryCount, interval: Long = retryIntervalMs, index: Int = 0): ViewObj? {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewByText: $str")
        }
        return findViewAtIndex(1, str, retry, interval, index)
    }

    fun findViewByDesc(str: String, retry: Int = retryCount, interval: Long = retryIntervalMs, index: Int = 0): ViewObj? {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewByDesc: $str")
        }
        return findViewAtIndex(2, str, retry, interval, index)
    }

    fun findViewByClassName(str: String, retry: Int = retryCount, interval: Long = retryIntervalMs, index: Int = 0, log: Boolean = true): ViewObj? {
        if (AppConfig.isLogRuntime && log) {
            appendLog("findViewByClassName: $str")
        }
        return findViewAtIndex(6, str, retry, interval, index, log)
    }

    /**
     * The index is fixed at 0. A path names at most one node, so any further hit would not matter.
     */
    fun findViewByPath(str: String, retry: Int = retryCount, interval: Long = retryIntervalMs, log: Boolean = true): ViewObj? {
        if (AppConfig.isLogRuntime && log) {
            appendLog("findViewByPath: $str")
        }
        return findViewAtIndex(4, str, retry, interval, log = log)
    }

    /**
     * The list finders return every match in one pass with no retry. Int.MAX_VALUE as the index
     * means the early stop in collectMatchingViews is never reached. T is cast unchecked; the
     * elements are ViewObj instances.
     */
    fun <T> findViewList(what: String): ArrayList<T> {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewList: $what")
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        // The search starts at the root with path "1", which is never tested itself.
        result = collectMatchingViews(rootNodeInfo, 0, what, Int.MAX_VALUE, result, "1")
        if (result.isEmpty()) {
            appendLog("No view found for $what")
        }
        return result
    }

    fun <T> findViewListByText(what: String): ArrayList<T> {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewListByText: $what")
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        result = collectMatchingViews(rootNodeInfo, 1, what, Int.MAX_VALUE, result, "1")
        if (result.isEmpty()) {
            appendLog("No view found for $what")
        }
        return result
    }

    fun <T> findViewListByDesc(what: String): ArrayList<T> {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewListByDesc: $what")
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        result = collectMatchingViews(rootNodeInfo, 2, what, Int.MAX_VALUE, result, "1")
        if (result.isEmpty()) {
            appendLog("No view found for $what")
        }
        return result
    }

    fun <T> findViewListById(what: String): ArrayList<T> {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewListById: $what")
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        result = collectMatchingViews(rootNodeInfo, 3, what, Int.MAX_VALUE, result, "1")
        if (result.isEmpty()) {
            appendLog("No view found for $what")
        }
        return result
    }

    fun <T> findViewListByClassName(what: String): ArrayList<T> {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewListByClassName: $what")
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        result = collectMatchingViews(rootNodeInfo, 6, what, Int.MAX_VALUE, result, "1")
        if (result.isEmpty()) {
            appendLog("No view found for $what")
        }
        return result
    }

    /**
     * Matches views whose width and height are both no larger than the given size, so a 100x50
     * limit also returns a 10x10 icon.
     */
    fun <T> findViewListBySize(width: Int, height: Int, log: Boolean = true): ArrayList<T> {
        val size = Size(width, height)
        if (AppConfig.isLogRuntime) {
            if (log) appendLog("findViewListBySize: $size")
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        result = collectMatchingViews(rootNodeInfo, 10, size, Int.MAX_VALUE, result, "1", log)
        if (result.isEmpty()) {
            if (log) appendLog("No view found for $size")
        }
        return result
    }

    /**
     * Uses the same point test as findViewByXY, including the limit to views no taller than half
     * the portrait height.
     */
    fun <T> findViewListByXY(x: Int, y: Int, log: Boolean = true): ArrayList<T> {
        if (AppConfig.isLogRuntime) {
            if (log) appendLog("findViewListByXY: $x, $y")
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        result = collectMatchingViews(rootNodeInfo, 8, intArrayOf(x, y), Int.MAX_VALUE, result, "1", log)
        if (result.isEmpty()) {
            if (log) appendLog("No view found for $x, $y")
        }
        return result
    }

    fun <T> findViewListByRect(what: Rect): ArrayList<T> {
        if (AppConfig.isLogRuntime) {
            appendLog("findViewListByRect: ${what.toShortString()}")
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        result = collectMatchingViews(rootNodeInfo, 5, what, Int.MAX_VALUE, result, "1")
        if (result.isEmpty()) {
            appendLog("No view found for ${what.toShortString()}")
        }
        return result
    }

    /**
     * Returns the last matching node in traversal order, not the first. Deeper nodes come after
     * their ancestors, so this favors the innermost view under the point.
     */
    fun findViewByXY(x: Int, y: Int, retry: Int = retryCount, interval: Long = retryIntervalMs, log: Boolean = true): ViewObj? {
        if (AppConfig.isLogRuntime) {
            if (log) appendLog("findViewByXY: $x, $y")
        }
        // Int.MAX_VALUE as the index forces a full scan. findViewAtIndex then sees that the index
        // is past the end and returns the last hit without its usual warning, because the type is
        // 8.
        return findViewAtIndex(8, intArrayOf(x, y), retry, interval, Int.MAX_VALUE, log)
    }

    /**
     * Finds the live AccessibilityNodeInfo for a ViewObj captured earlier. Type 7 compares nodes
     * through ViewObj.equals and collects the raw node instead of a new ViewObj.
     */
    fun findNode(obj: ViewObj, retry: Int = retryCount, interval: Long = retryIntervalMs, index: Int = 0): AccessibilityNodeInfo? {
        if (AppConfig.isLogRuntime) {
            appendLog("findNode")
        }
        return findViewAtIndex(7, obj, retry, interval, index)
    }

    fun printAllViews() {
        appendLog("——————打印全部View——————")
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        val parentPath = "1"
        appendLog(dumpTree(rootNodeInfo, parentPath, StringBuilder()))
    }

    /**
     * If the node cannot be found after the retries, dumpTree gets null and an empty string is
     * logged.
     */
    fun printSubViews(view: ViewObj) {
        appendLog("——————打印子View——————")
        val info = findNode(view)
        val parentPath = view.opt("path")?.toString()
        appendLog(dumpTree(info, parentPath, StringBuilder()))
    }

    /**
     * Type 9 ignores the value passed and tests the skipWords field directly; skipWords is passed
     * only so that a failed search logs something readable.
     */
    fun findSkipView(
        retry: Int = retryCount, interval: Long = retryIntervalMs, index: Int = 0, log: Boolean = false
    ): ViewObj? {
        return findViewAtIndex(9, skipWords, retry, interval, index, log)
    }

    /**
     * Scans the whole tree for at least index+1 hits, rescanning recursively after a sleep while
     * nothing is found. The recursion depth equals retry, and the total wait is at most retry ×
     * interval.
     */
    private fun <T> findViewAtIndex(
        type: Int, value: Any, retry: Int, interval: Long, index: Int = 0, log: Boolean = true
    ): T? {
        // A negative index could never satisfy the early-stop checks or the final list access, so
        // it is rejected here.
        if (index < 0) {
            appendLog("index should be positive")
            throw Exception()
        }
        var result = ArrayList<T>()
        val rootNodeInfo = AutoDroidService.getInstance().rootInActiveWindow
        result = collectMatchingViews(rootNodeInfo, type, value, index, result, "1", log);
        if (result.isEmpty()) {
            // The tree is read fresh on every attempt, so views that appear during the sleep are
            // found on the next scan.
            if (retry >= 1) {
                if (interval > 0) {
                    Thread.sleep(interval)
                }
                return findViewAtIndex(type, value, retry - 1, interval, index, log)
            } else {
                if (log) appendLog("找不到View: $value")
                return null
            }
        } else if (index > result.size - 1) {
            if (type != 8) {
                appendLog("只找到'${result.size}'个View, 找不到序号'${index}'的View(序号从0开始)")
            }
            return result[result.size - 1]
        }
        return result[index]
    }

    /**
     * 收集具有相同文本、内容描述和从根节点树开始的资源ID的节点信息.
     *
     * @param rootInfo 以这个根节点开始搜索
     * @param type 0匹配值, 1匹配文本, 2匹配描述, 3匹配资源id, 4匹配Path, 5匹配Rect坐标, 6匹配类名, 7匹配节点, 8匹配XY坐标, 9匹配跳过文字, 10匹配尺寸
     */
    private fun <T> collectMatchingViews(
        rootInfo: AccessibilityNodeInfo?, type: Int, value: Any?, index: Int, results: ArrayList<T>, parentPath: String? = "1", log: Boolean = true
    ): ArrayList<T> {
        // A null root, for example when no window is active or a child could not be fetched,
        // simply adds nothing.
        if (rootInfo == null) {
            return results
        }
        rootInfo.let {
            // An invisible node cuts off its whole subtree, so visible children of a hidden parent
            // are never collected.
            if (!it.isVisibleToUser) {
                return results
            }
            // The root carries path "1" and is never tested itself; only its descendants can
            // match. Paths grow by appending "." and the child position, so the third child of the
            // root's first child is "1.0.2".
            if (parentPath != "1") {
                var matched = false
                // The four tests are joined with short-circuit "or", so the first test that holds
                // decides the match.
                if (type == 0) { // 类型为Value
                    // 文本、路径、id、内容依次判断
                    matched = it.text?.contains(value as String) == true
                            || value as String == parentPath
                            || it.viewIdResourceName?.contains(value as String) == true
                            || it.contentDescription?.contains(value as String) == true
                }
                if (type == 1) { // 类型为Text
                    // 文本判断
                    if (it.text?.contains(value as String) == true) {
                        matched = true
                    }
                }
                if (type == 2) { // 类型为ContentDescription
                    // 内容判断
                    if (it.contentDescription?.contains(value as String) == true) {
                        matched = true
                    }
                }
                if (type == 3) { // 类型为ViewIdResourceName
                    // id判断
                    if (it.viewIdResourceName?.contains(value as String) == true) {
                        matched = true
                    }
                }
                // Exact-path search that prunes while it walks: only branches whose path is a
                // string prefix of the target are entered.
                if (type == 4) { // 类型为Path
                    // 不在目标路径上的子树不再搜索
                    if (!(value as String).startsWith(parentPath.toString())) {
                        return results
                    }
                    if (value == parentPath) {
                        matched = true
                    }
                }
                // Suffix match, so "Button" matches both "android.widget.Button" and
                // "android.widget.ImageButton".
                if (type == 6) { // 类型为ClassName
                    // 类名判断
                    if (it.className?.endsWith(value as String) == true) {
                        matched = true
                    }
                }
                // Substring match against either the text or the description, so "跳过 5s" counts as
                // a skip view.
                if (type == 9) { // 类型为Skip
                    // 文本及内容判断
                    if (skipWords.any { skipWord ->
                            it.text?.contains(skipWord) == true || it.contentDescription?.contains(skipWord) == true
                        }) {
                        matched = true
                    }
                }
                // The node counts only if its screen bounds lie fully inside the given rectangle.
                if (type == 5) { // 类型为Rect
                    // 尺寸判断
                    val rect = value as Rect
                    val r2 = Rect()
                    it.getBoundsInScreen(r2)
                    if (rect.contains(r2)) {
                        matched = true
                    }
                }
                if (type == 10) { // 类型为Size
                    // 尺寸判断
                    val size = value as Size
                    val r2 = Rect()
                    it.getBoundsInScreen(r2)
                    if (r2.width() <= size.width && r2.height() <= size.height) {
                        matched = true
                    }
                }
                // The point must lie inside the node's screen bounds.
                if (type == 8) { // 类型为XY
                    // 坐标判断
                    val value = value as IntArray
                    val rect = Rect()
                    it.getBoundsInScreen(rect)
                    // Nodes taller than half the portrait height are left out, so full-screen
                    // containers under the point are not returned.
                    if (rect.height() <= DroidApplication.getInstance().getPortraitHeight() / 2 && rect.contains(value[0], value[1])) {
                        matched = true
                    }
                }
                // This branch never sets matched, so the ViewObj filter and logging below do not
                // apply to it. A hit adds the node itself and can end the walk right away.
                if (type == 7) { // 类型为ViewObj
                    val obj = value as ViewObj
                    if (obj.equals(it)) {
                        results.add(it as T)
                        if (index <= results.size - 1) {
                            return results
                        }
                    }
                }
                // Views from this app whose id contains "droid_filter_id" are never collected,
                // even when they match.
                if (matched) {
                    // 本应用中id含droid_filter_id的View不收集
                    val viewId = it.viewIdResourceName
                    if (!(viewId != null && viewId.startsWith(DroidApplication.getInstance().packageName) && viewId.contains("droid_filter_id"))) {
                        val obj = ViewObj(it, parentPath)
                        results.add(obj as T)
                        // XY lookups log each hit even when runtime logging is off, unless log is
                        // false.
                        if ((AppConfig.isLogRuntime || type == 8) && log) {
                            appendLog("找到View: \n${obj}")
                        }
                        // The list is shared by the whole recursion, so once it holds index+1
                        // entries the search can stop. Index 0 stops at the first hit.
                        if (index <= results.size - 1) {
                            return results
                        }
                    }
                }
            }
            val childCount = it.childCount
            for (i in 0 until childCount) {
                // Positions are separated by ".", so "1.10" and "1.1.0" stay apart.
                val childPath = if (parentPath == null) null else "${parentPath}.${i}"
                // The same results list is passed down and filled in place, so subtreeResults is
                // that same list.
                val subtreeResults = collectMatchingViews(it.getChild(i), type, value, index, results, childPath, log)
                // This repeats the size check after each child, so a hit deep in the tree also
                // stops the loops of every ancestor.
                if (index <= subtreeResults.size - 1) {
                    return subtreeResults
                }
            }
        }
        return results
    }

    /**
     * 递归遍历节点树并将其转储到StringBuilder中
     */
    private fun dumpTree(node: AccessibilityNodeInfo?, parentPath: String?, log: StringBuilder): StringBuilder {
        // Logs nodes in pre-order, each parent before its children, one ViewObj line per node.
        // Unlike collectMatchingViews, it includes the starting node and has no filter apart from
        // visibility.
        if (node != null) {
            if (!node.isVisibleToUser) {
                return log
            }
            log.appendLine(ViewObj(node, parentPath).toString())

            val childCount = node.childCount
            for (i in 0 until childCount) {
                val child = node.getChild(i)
                // A null parent path stays null for the whole subtree instead of becoming
                // "null.0".
                val initParentPath = if (parentPath == null) null else parentPath + "." + i
                dumpTree(child, initParentPath, log)
            }
        }
        return log
    }
}
