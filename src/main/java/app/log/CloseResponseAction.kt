package app.log

import e.I

internal object CloseResponseAction: (I) -> Unit {
    override fun invoke(response: I) {
        response.g?.close()
    }

}
