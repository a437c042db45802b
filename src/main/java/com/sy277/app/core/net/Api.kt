/*
 * Sends every server request as a form or multipart POST on the IO dispatcher, with the user's
 * token appended. Non-2xx answers become IOExceptions carrying the server's msg, and successful
 * JSON is decoded into the caller's type. ViewModel.request runs such calls and shows their
 * failures as toasts.
 */
package com.sy277.app.core.net

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.hjq.toast.Toaster
import com.sy277.app.AppBuildConfig
import com.sy277.app.model.UserInfoModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/** The app's one way to its server: a form POST to [AppBuildConfig.API_URL] + path, answered in JSON. */
object Api {
    val client = OkHttpClient()
    /**
     * coerceInputValues turns a null for a non-nullable field that has a default into that
     * default.
     */
    val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    /** Posts the form, with the signed-in user's token, and returns the answer's text. */
    suspend fun call(path: String, vararg form: Pair<String, Any?>, file: File? = null): String =
        withContext(Dispatchers.IO) {
            // The token goes last; when no user is signed in it is null and dropped like any other
            // null field.
            val fields = form.toList() + ("token" to UserInfoModel.getInstance().userInfo?.token)
            val body: RequestBody = if (file == null) {
                FormBody.Builder().apply { fields.forEach { (k, v) -> if (v != null) add(k, v.toString()) } }.build()
            } else {
                // With a file the body becomes multipart, and the file goes in a part named
                // "file".
                MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                    fields.forEach { (k, v) -> if (v != null) addFormDataPart(k, v.toString()) }
                    addFormDataPart("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
                }.build()
            }
            // The path is appended as it is, so it must start with a slash, as "/user/login" does.
            client.newCall(Request.Builder().url(AppBuildConfig.API_URL + path).post(body).build()).execute().use {
                val text = it.body?.string() ?: ""
                if (!it.isSuccessful) {
                    // E.g. a 400 with {"msg":"bad"} throws IOException("bad"); a body that is not
                    // JSON gives "HTTP 400".
                    val msg = runCatching { json.parseToJsonElement(text).jsonObject["msg"]?.jsonPrimitive?.content }.getOrNull()
                    throw IOException(msg ?: "HTTP ${it.code}")
                }
                text
            }
        }

    suspend inline fun <reified T> post(path: String, vararg form: Pair<String, Any?>, file: File? = null): T =
        json.decodeFromString(call(path, *form, file = file))
}

/** Runs [block] in the view model's scope; a failure shows as a toast. */
fun ViewModel.request(block: suspend () -> Unit) = viewModelScope.launch {
    try {
        block()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the scope can cancel; every other exception becomes a toast
        // of its message.
        throw e
    } catch (e: Exception) {
        Toaster.show(e.message)
    }
}
