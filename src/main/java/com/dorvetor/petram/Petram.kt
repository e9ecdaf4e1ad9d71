package com.dorvetor.petram

import android.app.Activity
import android.content.Context
import com.dorvetor.petram.diagnostics.Diagnostics
import com.dorvetor.petram.models.Application
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.User
import com.dorvetor.petram.networking.Api
import com.dorvetor.petram.networking.Error
import com.dorvetor.petram.networking.observeOnce

/**
 * The app's shared state and services. config, application, router and assignments are @JvmField
 * so that both the property and the get…() form can be used.
 */
object Petram {
    @JvmField var config: Config? = null
    @JvmField var application: Application? = null
    @JvmField val router = Router()
    @JvmField val assignments = Assignments()

    lateinit var api: Api
    val analytics = Analytics()
    val storage = Storage()
    val messaging = Messaging()
    private val permissionManager = Permissions()
    private val diagnosticsService = Diagnostics()

    var token: Token? = null
    var user: User? = null
    var messagingToken: String? = null
    var customClient = false
    var clientID = ""
    var host = ""

    fun getConfig(): Config? = config
    fun getApplication(): Application? = application
    fun getRouter(): Router = router
    fun getAssignments(): Assignments = assignments
    fun getPermissions(): Permissions = permissionManager
    fun getDiagnostics(): Diagnostics? = diagnosticsService

    /**
     * Safe to call from every screen: a clientID or host set beforehand (e.g. by a test) is kept,
     * and the stored session and the Api are set up only the first time.
     */
    fun setup(context: Context) {
        if (clientID.isEmpty()) clientID = context.getString(R.string.petram_client_id)
        if (host.isEmpty()) host = context.getString(R.string.petram_host)
        if (::api.isInitialized) return
        token = storage.loadToken(context)
        user = storage.loadUser(context)
        api = Api()
    }

    fun isLoggedIn(): Boolean = token != null

    fun logout(context: Context) {
        token = null
        user = null
        storage.clearToken(context)
        storage.clearUser(context)
        messaging.logout(context)
        assignments.clear()
        if (context is Activity) router.reload(context)
    }

    /**
     * Fetches the config, then the application, then (when logged in) the assignments. done gets
     * the first error, or null once everything is set.
     */
    fun load(context: Context, done: (Error?) -> Unit) {
        api.config(context).observeOnce { configResponse ->
            configResponse.error?.let { return@observeOnce done(it) }
            config = configResponse.config
            api.application(context).observeOnce { response ->
                response.error?.let { return@observeOnce done(it) }
                application = response.application
                if (isLoggedIn()) assignments.load(context) { done(null) } else done(null)
            }
        }
    }
}
