/*
 * Response callback that only closes the body and ignores its content.
 */
package app.log

import okhttp3.Response

internal object CloseResponseAction: (Response) -> Unit {
    override fun invoke(response: Response) {
        response.body?.close()
    }

}
