/*
 * Builds one shared API service lazily in three steps: the OkHttp client, then Retrofit with a
 * Gson converter, then the ApiService proxy. Each step is created on first access.
 */
package com.galvira.mycbtapp.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private const val BASE_URL = "https://www.cbt-portal.example/MyCBTAppapi/"

    /**
     * Connect, read and write limits apply per phase, while callTimeout caps the whole call at 150
     * s, so a slow connect plus a long read can end the call before either phase limit is reached.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .callTimeout(150, TimeUnit.SECONDS)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(serverUrl(BASE_URL))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
}
