/*
 * Declares one suspend call that fetches notification updates as an unparsed body.
 */
package com.galvira.mycbtapp.network

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface NotificationApiService {
    /**
     * The path "." resolves to the base URL's own directory.
     */
    @GET(".")
    suspend fun getNotificationUpdates(
        @Query("action") action: String = "getNotificationUpdates"
    ): Response<ResponseBody>
}
