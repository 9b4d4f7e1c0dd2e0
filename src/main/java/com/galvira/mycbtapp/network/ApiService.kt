/*
 * Declares the app's HTTP endpoints as suspend Retrofit methods resolved against the client's base
 * URL. Each returns the raw Response, so callers can check the status code and error body before
 * reading the Gson-parsed body, which is null for non-2xx replies. POST methods send their request
 * object as a JSON body, and GET methods pass their arguments as query parameters. Payment flows
 * come in pairs: a create call starts a transaction, and a verify call later looks it up by
 * transaction id.
 */
package com.galvira.mycbtapp.network

import com.galvira.mycbtapp.model.LiteratureChapterResponse
import com.galvira.mycbtapp.model.LiteratureChaptersResponse
import com.galvira.mycbtapp.model.LiteratureQuestionsResponse
import com.galvira.mycbtapp.model.MaterialPaymentRequest
import com.galvira.mycbtapp.model.MaterialPaymentResult
import com.galvira.mycbtapp.model.NotificationResponse
import com.galvira.mycbtapp.model.RankingResponse
import com.galvira.mycbtapp.model.SessionsResponse
import com.galvira.mycbtapp.model.SyncResultPerformanceRequest
import com.galvira.mycbtapp.model.SyncResultPerformanceResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("login_student.php")
    suspend fun loginStudent(@Body request: LoginStudentRequest): Response<LoginStudentResponse>

    @POST("check_activation.php")
    suspend fun checkActivation(@Body request: CheckActivationRequest): Response<CheckActivationResponse>

    @POST("create_student.php")
    suspend fun createStudent(@Body request: CreateStudentRequest): Response<CreateStudentResponse>

    @GET("sessions.php")
    suspend fun getSessions(): Response<SessionsResponse>

    /**
     * The id is sent as ?sessionId= and must be an Int, so a caller holding a string route
     * argument has to convert it first.
     */
    @GET("get_session_topics.php")
    suspend fun getSessionTopics(
        @Query("sessionId") sessionId: Int
    ): Response<SessionTopicsResponse>

    @POST("material_initialize.php")
    suspend fun initializeMaterialPayment(
        @Body request: MaterialPaymentRequest
    ): Response<MaterialPaymentResult>

    @GET("get_literature_chapters.php")
    suspend fun getLiteratureChapters(): Response<LiteratureChaptersResponse>

    @GET("get_literature_chapter.php")
    suspend fun getLiteratureChapter(
        @Query("chapterNo") chapterNo: Int
    ): Response<LiteratureChapterResponse>

    @GET("get_literature_questions.php")
    suspend fun getLiteratureQuestions(
        @Query("chapterNo") chapterNo: Int
    ): Response<LiteratureQuestionsResponse>

    @GET("get_pin_checker_prices.php")
    suspend fun getPinCheckerPrices(): Response<PinCheckerPricesResponse>

    @GET("utme_prices.php")
    suspend fun getUtmePrices(): Response<UtmePricesResponse>

    @GET("final_sessions.php")
    suspend fun getFinalCbt(): Response<FinalCbtResponse>

    @GET("mock_sessions.php")
    suspend fun getMockSessions(): Response<MockSessionsResponse>

    /**
     * "." resolves to the base URL directory itself, because the base ends in a slash. By default
     * this sends a GET to that path with ?action=getNotificationUpdates, and passing another
     * action reuses the same endpoint.
     */
    @GET(".")
    suspend fun getNotificationUpdates(
        @Query("action") action: String = "getNotificationUpdates"
    ): Response<NotificationResponse>

    @POST("create_utme_transaction.php")
    suspend fun createUtmeTransaction(
        @Body request: CreateUtmeTransactionRequest
    ): Response<CreateUtmeTransactionResponse>

    /**
     * The transaction id is URL-encoded into the query string. The id should be the one the create
     * call produced, so a verify always follows a create.
     */
    @GET("verify_utme_transaction.php")
    suspend fun verifyUtmeTransaction(
        @Query("transactionId") transactionId: String
    ): Response<VerifyUtmeTransactionResponse>

    @POST("create_pin_checker_transaction.php")
    suspend fun createPinCheckerTransaction(
        @Body request: CreatePinCheckerTransactionRequest
    ): Response<CreatePinCheckerTransactionResponse>

    /**
     * Mirrors the UTME verify call for the result-checker PIN flow and takes the id from the
     * matching create call.
     */
    @GET("verify_pin_checker_transaction.php")
    suspend fun verifyPinCheckerTransaction(
        @Query("transactionId") transactionId: String
    ): Response<VerifyPinCheckerTransactionResponse>

    @POST("sync_result_performance.php")
    suspend fun syncResultPerformance(
        @Body request: SyncResultPerformanceRequest
    ): Response<SyncResultPerformanceResponse>

    /**
     * All three parameters are non-null and always appended, as studentId, examType and sessionId,
     * with the strings URL-encoded by Retrofit.
     */
    @GET("get_ranking.php")
    suspend fun getRanking(
        @Query("studentId") studentId: String,
        @Query("examType") examType: String,
        @Query("sessionId") sessionId: Int
    ): Response<RankingResponse>

    /**
     * Sends phone number, PIN, device id and student id together in one JSON body.
     */
    @POST("activate_pin.php")
    suspend fun activatePin(
        @Body request: ActivatePinRequest
    ): Response<ActivatePinResponse>
}
