package app.network

import java.io.DataOutputStream

/**
 * Runs commands as root through `su`. Without su, or when root is refused, every call gives false.
 */
object RootShell {

    /** Runs the lines in one su shell; true when it exits with 0. */
    fun exec(vararg commands: String): Boolean = execForOutput(*commands).first

    /** Asks su for root (the su manager shows its prompt here) and checks that root sees the app. */
    fun requestRoot(packageCodePath: String): Boolean = exec("test -e '$packageCodePath'")

    fun hasRoot(): Boolean {
        val (exited, output) = execForOutput("id")
        return exited && output.contains("uid=0")
    }

    private fun execForOutput(vararg commands: String): Pair<Boolean, String> {
        return try {
            val process = Runtime.getRuntime().exec("su")
            DataOutputStream(process.outputStream).use { out ->
                for (command in commands) {
                    out.writeBytes(command + "\n")
                }
                out.writeBytes("exit\n")
                out.flush()
            }
            val output = process.inputStream.bufferedReader().use { it.readText() }
            Pair(process.waitFor() == 0, output)
        } catch (e: Exception) {
            // No su binary, or the shell died: no root.
            Pair(false, "")
        }
    }
}
