/*
 * Builds the Retrofit instance that every APIInterface call goes through. It uses OkHttp with
 * 100-second connect, read and write timeouts, and a logging interceptor set to NONE, so nothing
 * is logged. Gson turns JSON bodies into the model classes.
 */
package com.branorex.bollywood.ringtones.songnew.api

import com.branorex.bollywood.ringtones.songnew.activity.App
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds a single Retrofit instance that is built on the first getClient() call and reused afterwards.
 */
object APIClient {
    private var retrofit: Retrofit? = null

    fun getClient(): Retrofit {
            if (retrofit == null) {
                val interceptor= HttpLoggingInterceptor()
                interceptor.level=HttpLoggingInterceptor.Level.NONE
                val client = OkHttpClient.Builder()
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .build()
                // Base URL comes from native code
                val baseurl=App.mInstance?.stringFromJNIeobj1().toString()
                // Retrofit.Builder.baseUrl throws IllegalArgumentException if the string is not a
                // valid HTTP or HTTPS URL, so a bad value from native code fails here, on the
                // first getClient call.
                retrofit = Retrofit.Builder()
                    .baseUrl(baseurl.trim())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
            }
            return retrofit!!
        }
}
