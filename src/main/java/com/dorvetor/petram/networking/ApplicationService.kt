/*
 * Declares the backend endpoints as Retrofit calls, which Api enqueues. Each annotation gives the
 * HTTP verb and a path relative to the base URL. @Path fills {id} from the argument, and @Body is
 * serialised as the request body. @JvmSuppressWildcards keeps Map and List parameter types free of
 * Java wildcards, which Retrofit needs when it looks up converters.
 */
package com.dorvetor.petram.networking

import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AppUser
import com.dorvetor.petram.models.Application
import com.dorvetor.petram.models.Assignment
import com.dorvetor.petram.models.Config
import com.dorvetor.petram.models.NewUser
import com.dorvetor.petram.models.OnboardingUser
import com.dorvetor.petram.models.Page
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.User
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The backend's HTTP calls. Request maps are sent as they are (their keys already snake_case);
 * calls answered with an empty object return the raw body.
 */
@JvmSuppressWildcards
interface ApplicationService {
    @GET("config")
    fun config(): Call<Config>

    @GET("application")
    fun application(): Call<Application>

    /**
     * For example, page("home") requests pages/home.
     */
    @GET("pages/{id}")
    fun page(@Path("id") pageId: String): Call<Page>

    @POST("login")
    fun login(@Body credentials: Map<String, String>): Call<Token>

    /**
     * The ResponseBody is never parsed; Api only checks whether the call succeeded.
     */
    @POST("forgot")
    fun forgot(@Body body: Map<String, String>): Call<ResponseBody>

    @GET("users/{id}")
    fun user(@Path("id") userId: String): Call<User>

    @POST("push_tokens")
    fun registerToken(@Body body: Map<String, String>): Call<ResponseBody>

    @POST("onboarding/lookup")
    fun onboardingLookup(@Body body: Map<String, String>): Call<OnboardingUser>

    @POST("onboarding/complete")
    fun completeOnboarding(@Body newUser: NewUser): Call<ResponseBody>

    @POST("onboarding/app_users")
    fun completeAppOnboarding(@Body user: AppUser): Call<ResponseBody>

    @GET("assignments")
    fun assignments(): Call<List<Assignment>>

    /**
     * Answers with a list of assignments, read the same way as assignments().
     */
    @POST("assignments/tasks/{id}/complete")
    fun completeTask(@Path("id") taskId: String): Call<List<Assignment>>

    /**
     * The event object is serialised as the request body.
     */
    @POST("events")
    fun track(@Body event: AnalyticEvent): Call<ResponseBody>
}
