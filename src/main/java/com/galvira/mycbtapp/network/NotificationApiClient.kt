/*
 * Lazily builds one Retrofit instance and exposes the NotificationApiService created from it.
 */
package com.galvira.mycbtapp.network

import retrofit2.Retrofit

object NotificationApiClient {
    private const val BASE_URL = "https://script.google.com/macros/s/YOUR_DEPLOYMENT_ID/"

    private val retrofit by lazy {
        // No converter factory is added, so service methods must return raw types such as
        // ResponseBody.
        Retrofit.Builder()
            .baseUrl(serverUrl(BASE_URL))
            .build()
    }

    val apiService: NotificationApiService by lazy {
        retrofit.create(NotificationApiService::class.java)
    }
}
