package unnamed

import app.core.AppConfig

class ErrorLogger(val kind: Int) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        if (kind == 0) {
            AppConfig.INSTANCE.onWorkThreadError(throwable)
        } else {
            AppConfig.INSTANCE.onBackgroundThreadError(throwable)
        }
    }

    companion object {
        @JvmField val onWorkThreadError = ErrorLogger(0)
        @JvmField val onBackgroundThreadError = ErrorLogger(1)
    }
}
