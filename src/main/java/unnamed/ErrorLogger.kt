package unnamed

import app.core.AppSettings

class ErrorLogger(val kind: Int) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        if (kind == 0) {
            AppSettings.logAndPostError(throwable)
        } else {
            AppSettings.logAndPostFatal(throwable)
        }
    }

    companion object {
        val logError = ErrorLogger(0)
        val reportError = ErrorLogger(1)
    }
}
