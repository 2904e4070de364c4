/*
 * Failure callback that only clears the in-progress update flag and drops the exception.
 */
package app.core

import java.io.IOException

internal object IgnoreIoExceptionAction:  (IOException) -> Unit{
    override fun invoke(it: IOException) {
        UpdateChecker.checkingUpdate = false
    }

}
