/*
 * Fetches mock sessions through one suspending call on the shared Retrofit API service.
 */
package com.galvira.mycbtapp.navigation

import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.MockSessionsResponse
import retrofit2.Response

internal suspend fun fetchMockSessions(): Response<MockSessionsResponse> {
    return ApiClient.apiService.getMockSessions()
}
