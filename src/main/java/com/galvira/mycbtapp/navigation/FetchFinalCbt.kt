/*
 * Fetches the final CBT data through one suspending call on the shared Retrofit API service.
 */
package com.galvira.mycbtapp.navigation

import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.FinalCbtResponse
import retrofit2.Response

internal suspend fun fetchFinalCbt(): Response<FinalCbtResponse> {
    return ApiClient.apiService.getFinalCbt()
}
