/*
 * Wraps each backend call in a LiveData. Api builds the request body. Retrofit sends it
 * asynchronously. send turns the success body or the failure into a typed response object and sets
 * it on the main thread. error parses an HTTP error body with Gson into an ErrorType. Each
 * returned LiveData receives one value, from whichever callback fires. observeOnce lets a caller
 * take that single answer without a lifecycle owner.
 */
package com.dorvetor.petram.networking

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AppUser
import com.dorvetor.petram.models.NewUser
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback

/**
 * The backend calls. Each one is sent at once and its answer arrives in the returned LiveData, set
 * on the main thread. An HTTP error body {"type", "detail"} becomes an Error of that type (Unknown
 * when the type is not known); a failed connection becomes a Network error.
 */
class Api {
    /**
     * Built once per Api and shared by all its calls.
     */
    private val service = applicationService()

    /**
     * Only the error matters here; a success gives Response(null).
     */
    fun forgot(context: Context, usernameOrEmail: String): LiveData<Response> =
        send(service.forgot(mapOf("username_or_email" to usernameOrEmail))) { _, error -> Response(error) }

    fun login(context: Context, username: String, password: String, passcode: String? = null): LiveData<LoginResponse> {
        val credentials = hashMapOf("username" to username, "password" to password)
        // The passcode key is added only when a passcode is given. For example, login(c, "ana",
        // "pw") sends {username, password}, and passing "123456" as the passcode adds a third key.
        passcode?.let { credentials["passcode"] = it }
        return send(service.login(credentials)) { token, error -> LoginResponse(token, error) }
    }

    fun currentUser(context: Context, userId: String): LiveData<UserResponse> =
        send(service.user(userId)) { user, error -> UserResponse(user, error) }

    fun registerToken(context: Context, token: String) {
        // The returned LiveData is dropped, so no caller sees the outcome.
        send(service.registerToken(mapOf("token" to token))) { _, error -> Response(error) }
    }

    fun onboardingLookup(context: Context, lastName: String, dob: String, secret: String): LiveData<OnboardingLookupResponse> =
        send(service.onboardingLookup(mapOf("last_name" to lastName, "dob" to dob, "secret" to secret))) { user, error ->
            OnboardingLookupResponse(user, error)
        }

    fun completeAppOnboarding(user: AppUser): LiveData<Response> =
        send(service.completeAppOnboarding(user)) { _, error -> Response(error) }

    fun completeOnboarding(newUser: NewUser): LiveData<Response> =
        send(service.completeOnboarding(newUser)) { _, error -> Response(error) }

    fun config(context: Context): LiveData<ConfigResponse> =
        send(service.config()) { config, error -> ConfigResponse(config, error) }

    fun application(context: Context): LiveData<ApplicationResponse> =
        send(service.application()) { application, error -> ApplicationResponse(application, error) }

    fun page(context: Context, pageId: String): LiveData<PageResponse> =
        send(service.page(pageId)) { page, error -> PageResponse(page, error) }

    fun assignments(context: Context): LiveData<AssignmentsResponse> =
        send(service.assignments()) { assignments, error -> AssignmentsResponse(assignments, error) }

    fun completeTask(context: Context, taskId: String): LiveData<AssignmentsResponse> =
        send(service.completeTask(taskId)) { assignments, error -> AssignmentsResponse(assignments, error) }

    fun track(event: AnalyticEvent) {
        // The outcome is ignored, in the same way as registerToken.
        send(service.track(event)) { _, error -> Response(error) }
    }

    /**
     * Creates one MutableLiveData per call, enqueues the call and returns the LiveData at once.
     * Its value is set later, by either onResponse or onFailure.
     */
    private fun <T, R> send(call: Call<T>, answer: (T?, Error?) -> R): LiveData<R> {
        val data = MutableLiveData<R>()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
                // A 2xx status passes the body, which may be null for an empty body, with no
                // error. Any other status is turned into an Error by error().
                data.setOnMain(if (response.isSuccessful) answer(response.body(), null) else answer(null, error(response)))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // For example, with no connection the type is Network and the detail is the
                // exception's message, which may be null.
                data.setOnMain(answer(null, Error(ErrorType.Network, t.message)))
            }
        })
        return data
    }

    /**
     * The shape of the backend's error JSON; both fields are nullable because either may be
     * missing.
     */
    private class ErrorBody(val type: String?, val detail: String?)

    private fun error(response: retrofit2.Response<*>): Error {
        /**
         * A missing, empty or malformed body yields a null body instead of throwing, because the
         * exception is caught here.
         */
        val body = try {
            Gson().fromJson(response.errorBody()?.string(), ErrorBody::class.java)
        } catch (e: Exception) {
            null
        }
        /**
         * The type name must match exactly, case included. "Conflict" gives Conflict; "conflict",
         * an unknown name or a missing type gives Unknown.
         */
        val type = ErrorType.values().firstOrNull { it.name == body?.type } ?: ErrorType.Unknown
        /**
         * Falls back to the HTTP status message, such as "Not Found", when the body has no detail.
         */
        return Error(type, body?.detail ?: response.message())
    }

    // Retrofit calls back on the main thread on Android, and on its own thread on a plain JVM.
    private fun <R> MutableLiveData<R>.setOnMain(answer: R) {
        // LiveData's value setter throws when called off the main thread, so other threads post
        // the assignment to the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) value = answer
        else Handler(Looper.getMainLooper()).post { value = answer }
    }
}

/**
 * Observes only the first value, without a lifecycle owner. Call on the main thread.
 */
internal fun <T> LiveData<T>.observeOnce(block: (T) -> Unit) {
    // If the LiveData already holds a value, observeForever delivers it at once.
    observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            // Removing the observer before running block means a value set inside block is not
            // delivered to it again.
            removeObserver(this)
            block(value)
        }
    })
}
