/*
 * Error callback that forwards any throwable to AppConfig's work-thread error handler.
 */
package app.core

internal object ReportErrorAction: (Throwable)->Unit{
    override fun invoke(it: Throwable) {
        AppConfig.INSTANCE.onWorkThreadError(it)
    }
}
