package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.network.serverUrl
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Posts the finished examination to the server and turns the reply, or any network
// failure, into a success flag, a message and the parsed server response.
private suspend fun submitExamToServer(
    request: SubmitExamRequest
): Triple<Boolean, String, SubmitExamServerResponse?> = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    try {
        val url = URL(serverUrl("https://exam-server.example/api/submit_result.php"))
        connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 20000
            readTimeout = 60000
            doInput = true
            doOutput = true
            useCaches = false
            setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Connection", "close")
        }

        val jsonBody = Gson().toJson(request)
        val bodyBytes = jsonBody.toByteArray(Charsets.UTF_8)

        // Must be set before outputStream is opened. It sends the byte count, not the character
        // count, as Content-Length, so multi-byte UTF-8 text is measured correctly and the body is
        // streamed rather than buffered.
        connection.setFixedLengthStreamingMode(bodyBytes.size)
        connection.outputStream.use { outputStream ->
            outputStream.write(bodyBytes)
            outputStream.flush()
        }

        val responseCode = connection.responseCode

        val responseStream = if (responseCode in 200..299) {
            connection.inputStream
        } else {
            // errorStream can be null when the server sends no body, so the read below is
            // null-safe and falls back to an empty string.
            connection.errorStream
        }

        val responseBody = responseStream?.let { stream ->
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                reader.readText()
            }
        }.orEmpty()

        // The blank-body check comes first, so an error status with no body reports the missing
        // body instead of the status text.
        when {
            responseBody.isBlank() -> {
                Triple(false, "Server returned HTTP $responseCode but no response body.", null)
            }

            responseCode !in 200..299 -> {
                // Only the first 500 characters are shown, so a large error page stays readable.
                Triple(false, "Server returned HTTP $responseCode:\n${responseBody.take(500)}", null)
            }

            else -> {
                val parsedResponse = try {
                    Gson().fromJson(responseBody, SubmitExamServerResponse::class.java)
                } catch (e: Exception) {
                    // Leaves the whole withContext block with a failure; the finally block still
                    // disconnects.
                    return@withContext Triple(false, "Invalid server response:\n${responseBody.take(500)}", null)
                }

                when {
                    parsedResponse.success -> {
                        val message = parsedResponse.message
                            ?.takeIf { it.isNotBlank() }
                            ?: "Examination submitted successfully."
                        Triple(true, message, parsedResponse)
                    }

                    else -> {
                        val message = parsedResponse.message
                            ?.takeIf { it.isNotBlank() }
                            ?: "The server could not validate your examination."
                        Triple(false, message, parsedResponse)
                    }
                }
            }
        }
    } catch (error: UnknownHostException) {
        Triple(
            false,
            "Cannot reach the examination server.\n\nPlease check your internet connection.\n\nDetails: ${error.message ?: "Unknown host"}",
            null
        )
    } catch (error: ConnectException) {
        Triple(
            false,
            "Could not connect to the examination server.\n\nDetails: ${error.message ?: "Connection failed"}",
            null
        )
    } catch (error: SocketTimeoutException) {
        Triple(
            false,
            "The examination server took too long to respond.\n\nDetails: ${error.message ?: "Timeout"}",
            null
        )
    } catch (error: SSLException) {
        Triple(
            false,
            "Secure connection to the examination server failed.\n\nDetails: ${error.message ?: "SSL error"}",
            null
        )
    } catch (error: Exception) {
        Triple(
            false,
            "Network error while submitting examination.\n\nError: ${error.javaClass.simpleName}\nDetails: ${error.message ?: "Unknown error"}",
            null
        )
    } finally {
        // Runs on every path, including the early return, so the connection is always released.
        connection?.disconnect()
    }
}


private fun ReviewQuestion.toAnswerScriptQuestion(): AnswerScriptQuestion {
    return AnswerScriptQuestion(
        displayNumber = displayNumber,
        questionId = question.questionId,
        questionText = question.question,
        passage = shortText(question.passage),
        selectedAnswerLabel = selectedAnswerOf(question)?.letter,
        selectedAnswerText = selectedAnswerOf(question)?.text,
        correctAnswerLabel = question.answers.firstOrNull { it.correct == "1" }?.letter,
        correctAnswerText = question.answers.firstOrNull { it.correct == "1" }?.text,
        isCorrect = isCorrect,
        isSkipped = isSkipped,
        marks = if (isCorrect) 1 else 0
    )
}

/**
 * Removes the fixed instruction phrase and keeps at most 140 characters. A passage holding only
 * that phrase yields null.
 */
private fun shortText(value: String): String? {
    val cleaned = value.replace("Read the passage once.", "")
    return cleaned.take(140).takeIf { it.isNotBlank() }
}
