package app.core

internal object ReportErrorAction: (Throwable)->Unit{
    override fun invoke(it: Throwable) {
        AppSettings.logAndPostError(it)
    }
}
