package app.core

internal object LogErrorAction: (Throwable)->Unit{
    override fun invoke(it: Throwable) {
        AppSettings.logAndPostFatal(it)
    }

}
