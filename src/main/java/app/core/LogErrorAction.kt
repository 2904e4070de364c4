/*
 * Error callback that forwards any throwable to AppConfig's background-thread error handler.
 */
package app.core

internal object LogErrorAction: (Throwable)->Unit{
    override fun invoke(it: Throwable) {
        AppConfig.INSTANCE.onBackgroundThreadError(it)
    }

}
