/*
 * Kills any running logcat process and clears it, so LogcatReader won't restart it.
 */
package app.network

class LogcatStopper(
    private val state: ProcessHolder
): () -> Unit {
    override fun invoke() {
        if (state.process != null) {
            state.process?.destroy()
            state.process = null
        }
    }
}
