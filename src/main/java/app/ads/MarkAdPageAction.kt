package app.ads

/**
 * Invoking this object runs AdManager.markAdPage with no arguments, so it can be passed as a plain
 * callback.
 */
object MarkAdPageAction : () -> Unit {
    override fun invoke() {
        AdManager.markAdPage()
    }
}
