/*
 * Forwards a pin checker transaction request to the shared API service and returns the raw
 * Retrofit response, so callers must check status and body themselves.
 */
package com.galvira.mycbtapp.ui.screens

import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.CreatePinCheckerTransactionRequest
import com.galvira.mycbtapp.network.CreatePinCheckerTransactionResponse
import retrofit2.Response

internal suspend fun createPinCheckerTransaction(
    request: CreatePinCheckerTransactionRequest
): Response<CreatePinCheckerTransactionResponse> {
    return ApiClient.apiService.createPinCheckerTransaction(request)
}
