/*
 * Helpers for Volley. They build a socket factory that accepts one given certificate, define three
 * request types that send a bearer token as their only header, queue requests under a tag, and
 * turn a failed request into a readable message. The token requests differ from their Volley bases
 * only in getHeaders, which each takes from bearerHeaders. Tagging a request before it is queued
 * is what lets a later cancelAll with the same tag cancel it.
 */
package ca.zalnobex.onestoryaday.util

import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * Builds a socket factory that trusts only the certificate read from [certificate]; the stream is
 * closed once it has been read.
 */
fun getSocketFactory(certificate: InputStream): SSLSocketFactory {
    val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
        // An empty key store must be loaded with null before entries can be added.
        load(null, null)
        setCertificateEntry("osad", certificate.use {
            CertificateFactory.getInstance("X.509").generateCertificate(it)
        })
    }
    // The trust managers are built from this store alone, so the certificate read above is the
    // only anchor they accept.
    val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    trustManagerFactory.init(keyStore)
    return SSLContext.getInstance("TLS").apply {
        // No key managers are passed, so the client presents no certificate of its own; the last
        // null picks the default random source.
        init(null, trustManagerFactory.trustManagers, null)
    }.socketFactory
}

/**
 * The bearer header that every request made with a token sends.
 */
private fun bearerHeaders(token: String?): MutableMap<String, String> =
    mutableMapOf("Authorization" to "Bearer $token")

class JsonObjectRequestWithToken(
    private val token: String?,
    method: Int,
    url: String,
    jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {
    // Replaces the request's headers with the Authorization header alone.
    override fun getHeaders(): MutableMap<String, String> = bearerHeaders(token)
}

class JsonArrayRequestWithToken(
    private val token: String?,
    method: Int,
    url: String,
    jsonRequest: JSONArray?,
    listener: Response.Listener<JSONArray>,
    errorListener: Response.ErrorListener?
) : JsonArrayRequest(method, url, jsonRequest, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> = bearerHeaders(token)
}

class StringRequestWithToken(
    private val token: String?,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> = bearerHeaders(token)
}

/**
 * Queues [request] under [tag], so that cancelAll(tag) can cancel it later.
 */
fun <T> RequestQueue.addToRequestQueue(tag: String, request: Request<T>) {
    request.tag = tag
    add(request)
}

/**
 * Gives Java callers a distinct name for this top-level form, which takes the queue as an
 * argument.
 */
@JvmName("addToGivenRequestQueue")
fun <T> addToRequestQueue(queue: RequestQueue, tag: String, request: Request<T>) =
    queue.addToRequestQueue(tag, request)

/**
 * The server's own message when its answer carries one (WordPress errors hold it under "message"),
 * else a plain text by the kind of error.
 */
fun getVolleyErrorMessage(tag: String, error: VolleyError): String {
    Log.e(tag, "Request failed", error)
    // networkResponse is absent when no answer arrived, as with a timeout, and then only the kind
    // of error decides the text.
    error.networkResponse?.data?.let { data ->
        try {
            val message = JSONObject(String(data)).optString("message")
            // optString returns an empty value when the key is missing, so the code falls through
            // to the kind of error.
            if (message.isNotEmpty()) return message
        } catch (e: JSONException) {
            // Not JSON: fall back to the kind of error
        }
    }
    // NoConnectionError is a subclass of NetworkError in Volley, so it has to be tested first, or
    // its own text would never be shown.
    return when (error) {
        is TimeoutError -> "The server took too long to answer."
        is NoConnectionError -> "Could not connect to the server."
        is AuthFailureError -> "The server refused the credentials."
        is ServerError -> "The server could not handle the request."
        is NetworkError -> "A network error occurred."
        is ParseError -> "The server's answer could not be read."
        else -> "Something went wrong."
    }
}
