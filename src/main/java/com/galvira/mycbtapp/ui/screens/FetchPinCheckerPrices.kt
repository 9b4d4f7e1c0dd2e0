/*
 * Fetches pin checker prices from the shared API service and returns the raw Retrofit response for
 * the caller to inspect.
 */
package com.galvira.mycbtapp.ui.screens

import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.PinCheckerPricesResponse
import retrofit2.Response

internal suspend fun fetchPinCheckerPrices(): Response<PinCheckerPricesResponse> {
    return ApiClient.apiService.getPinCheckerPrices()
}
