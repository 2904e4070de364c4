package app.network

import app.core.AppConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * All HTTP of the app: asynchronous OkHttp calls that send the app's User-Agent, POST params as a
 * form.
 */
object HttpHelper {
    // One client for the whole app, so its connection pool and threads are shared.
    private val client = OkHttpClient()

    private fun newRequest(url: String): Request.Builder =
        Request.Builder().url(url).header("User-Agent", AppConfig.USER_AGENT)

    fun get(url: String, callback: Callback) {
        client.newCall(newRequest(url).build()).enqueue(callback)
    }

    /**
     * With onMainThread the response is handed over on the main thread, so the callback must not
     * read the body there; failures are dropped.
     */
    fun getWithOptions(url: String, onMainThread: Boolean, onResponse: (Response) -> Unit) {
        get(url, HandlerCallback(onMainThread, null, onResponse))
    }

    fun post(url: String, params: HashMap<String, String>, callback: Callback) {
        val form = FormBody.Builder()
        for ((key, value) in params) {
            form.add(key, value)
        }
        client.newCall(newRequest(url).post(form.build()).build()).enqueue(callback)
    }

    fun postWithHandlers(
        url: String,
        params: HashMap<String, String>,
        onMainThread: Boolean = false,
        onFailure: ((IOException) -> Unit)? = null,
        onResponse: ((Response) -> Unit)? = null
    ) {
        post(url, params, HandlerCallback(onMainThread, onFailure, onResponse))
    }

    /** Passes the OkHttp result on to the handlers, on the main thread when asked to. */
    private class HandlerCallback(
        val onMainThread: Boolean,
        val onFailure: ((IOException) -> Unit)?,
        val onResponse: ((Response) -> Unit)?
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            val handler = onFailure ?: return
            if (onMainThread) AppConfig.mainHandler.post { handler(e) } else handler(e)
        }

        override fun onResponse(call: Call, response: Response) {
            // Without a handler nobody reads the body, so the response is closed here.
            val handler = onResponse ?: return response.close()
            if (onMainThread) AppConfig.mainHandler.post { handler(response) } else handler(response)
        }
    }
}
