/*
 * Builds the Retrofit service for ApplicationService by combining JSON parsing with HTTP settings.
 * Gson turns each component's "type" field into the matching Component subclass. It also maps
 * snake_case JSON keys to camelCase properties and parses dates with DateDeserializer. An OkHttp
 * client adds the client id to every request, plus a bearer token when one exists. Retrofit joins
 * both against Petram.host. Each call builds a fresh Gson, client and service.
 */
package com.dorvetor.petram.networking

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.components.AnalyticsComponent
import com.dorvetor.petram.models.components.CalendarEventComponent
import com.dorvetor.petram.models.components.CardComponent
import com.dorvetor.petram.models.components.CarouselComponent
import com.dorvetor.petram.models.components.CarouselItemComponent
import com.dorvetor.petram.models.components.ContactComponent
import com.dorvetor.petram.models.components.EmailComponent
import com.dorvetor.petram.models.components.FileComponent
import com.dorvetor.petram.models.components.FooterComponent
import com.dorvetor.petram.models.components.HTMLComponent
import com.dorvetor.petram.models.components.ImageComponent
import com.dorvetor.petram.models.components.InboxComponent
import com.dorvetor.petram.models.components.LinkComponent
import com.dorvetor.petram.models.components.MapComponent
import com.dorvetor.petram.models.components.MarkdownComponent
import com.dorvetor.petram.models.components.MenuChildrenComponent
import com.dorvetor.petram.models.components.OnboardingComponent
import com.dorvetor.petram.models.components.PhoneComponent
import com.dorvetor.petram.models.components.RecentMessagesComponent
import com.dorvetor.petram.models.components.SectionComponent
import com.dorvetor.petram.models.components.VideoComponent
import com.dorvetor.petram.util.DateDeserializer

import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun applicationService(): ApplicationService {

    // The type value picks the subclass, so {"type": "Map", ...} becomes a MapComponent. A label
    // that is not registered here makes deserialization throw.
    val componentTypeAdapter = RuntimeTypeAdapterFactory.of(Component::class.java, "type")
        .registerSubtype(CarouselComponent::class.java, "Carousel")
        .registerSubtype(CarouselItemComponent::class.java, "CarouselItem")
        .registerSubtype(MarkdownComponent::class.java, "Markdown")
        .registerSubtype(HTMLComponent::class.java, "HTML")
        .registerSubtype(LinkComponent::class.java, "Link")
        .registerSubtype(ImageComponent::class.java, "Image")
        .registerSubtype(PhoneComponent::class.java, "Phone")
        .registerSubtype(VideoComponent::class.java, "Video")
        .registerSubtype(OnboardingComponent::class.java, "Onboarding")
        .registerSubtype(MenuChildrenComponent::class.java, "MenuChildren")
        .registerSubtype(SectionComponent::class.java, "Section")
        .registerSubtype(FileComponent::class.java, "File")
        .registerSubtype(EmailComponent::class.java, "Email")
        .registerSubtype(ContactComponent::class.java, "Contact")
        .registerSubtype(CalendarEventComponent::class.java, "CalendarEvent")
        .registerSubtype(InboxComponent::class.java, "Inbox")
        .registerSubtype(CardComponent::class.java, "Card")
        .registerSubtype(AnalyticsComponent::class.java, "Analytics")
        .registerSubtype(MapComponent::class.java, "Map")
        .registerSubtype(FooterComponent::class.java, "Footer")
        .registerSubtype(RecentMessagesComponent::class.java, "RecentMessages")

    // LOWER_CASE_WITH_UNDERSCORES maps a property such as displayAddress to the key
    // display_address. A @SerializedName annotation overrides this for its field, as with layout.
    val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapterFactory(componentTypeAdapter)
        .registerTypeAdapter(Date::class.java, DateDeserializer())
        .create()

    // The interceptor reads Petram.clientID and Petram.token for each network request, so a login
    // or logout applies without rebuilding the service.
    val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .addNetworkInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("X-Client-Id", Petram.clientID)

            // Without a token, the request carries only the client id header.
            Petram.token?.let {
                request.header("Authorization", "Bearer ${it.accessToken}")
            }

            chain.proceed(request.build())
        }
        .build()

    // Relative endpoint paths in ApplicationService resolve against Petram.host.
    val retrofit = Retrofit.Builder()
        .baseUrl(Petram.host)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(okHttpClient)
        .build()

    return retrofit.create(ApplicationService::class.java)
}
