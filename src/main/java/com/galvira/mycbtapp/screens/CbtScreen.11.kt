package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.network.serverUrl
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private fun subjectCode(subject: String): String = when {
    subject.equals("English Language", ignoreCase = true) -> "ENG"
    subject.equals("Mathematics", ignoreCase = true) -> "MAT"
    subject.equals("Chemistry", ignoreCase = true) -> "CHE"
    subject.equals("Physics", ignoreCase = true) -> "PHY"
    subject.equals("Biology", ignoreCase = true) -> "BIO"
    subject.equals("Agricultural Science", ignoreCase = true) -> "AGR"
    subject.equals("Commerce", ignoreCase = true) -> "COM"
    subject.equals("Christian Religious Studies", ignoreCase = true) -> "CRS"
    subject.equals("Islamic Religious Studies", ignoreCase = true) -> "IRS"
    subject.equals("Economics", ignoreCase = true) -> "ECO"
    subject.equals("Government", ignoreCase = true) -> "GOV"
    subject.equals("Literature in English", ignoreCase = true) -> "LIT"
    else -> subject.trim().take(3).uppercase()
}

private fun normalizeSubject(subject: String): String {
    return subject
        .trim()
        .lowercase()
        .replace(Regex("\\s+"), " ")
        .replace("-", " ")
}

// Compares two subject names after normalising them and mapping short forms to full names.
private fun subjectsMatch(registeredSubject: String, serverSubject: String): Boolean {
    var registered = normalizeSubject(registeredSubject)
    var server = normalizeSubject(serverSubject)

    if (registered == server) {
        return true
    }

    registered = when (registered) {
        "agric", "agriculture", "agricscience" -> "agricultural science"
        "bio" -> "biology"
        "chem" -> "chemistry"
        "phys" -> "physics"
        "math" -> "mathematics"
        "english" -> "english language"
        "literature" -> "literature in english"
        "com" -> "commerce"
        "crs", "christian religious" -> "christian religious studies"
        "irs", "islamic religious" -> "islamic religious studies"
        else -> registered
    }

    // The same aliases apply to both sides, so a short form on either side matches the full name.
    server = when (server) {
        "agric", "agriculture", "agricscience" -> "agricultural science"
        "bio" -> "biology"
        "chem" -> "chemistry"
        "phys" -> "physics"
        "math" -> "mathematics"
        "english" -> "english language"
        "literature" -> "literature in english"
        "com" -> "commerce"
        "crs", "christian religious" -> "christian religious studies"
        "irs", "islamic religious" -> "islamic religious studies"
        else -> server
    }

    return registered == server
}

private fun calculateGlobalQuestionNumber(
    questions: List<JambQuestion>,
    subjects: List<String>,
    currentSubjectIndex: Int,
    currentQuestionIndex: Int
): Int {
    var questionNumber = 0
    // Only the first four subjects count, and subjects after the current one add nothing. Example:
    // counts 40 and 60 before index 2, question index 4 gives 40 + 60 + 5 = 105.
    subjects.take(4).forEachIndexed { index, subjectName ->
        val subjectQuestions = questions.filter { question -> subjectsMatch(subjectName, question.subject) }
        if (index < currentSubjectIndex) {
            questionNumber += subjectQuestions.size
        } else if (index == currentSubjectIndex) {
            questionNumber += 1 + currentQuestionIndex
        }
    }

    // The result is 1-based; an empty subject list or an index past the first four would give 0,
    // so it is raised to 1.
    return questionNumber.coerceAtLeast(1)
}

// ============================================================
// STRICT SERVER LOADER
// Loads final CBT, mock CBT or session questions from the questions server.
// ============================================================
private suspend fun loadQuestionsFromServer(
    sessionId: Int,
    isMockCbt: Boolean = false,
    mockId: Int = 0,
    isFinalCbt: Boolean = false,
    finalId: Int = 0
): Triple<Boolean, String, List<JambQuestion>?> = withContext(Dispatchers.IO) {
    // Flags are checked in the same order as the ID and endpoint choice: final wins over mock, and
    // mock over session.
    if (isFinalCbt && finalId <= 0) {
        return@withContext Triple(false, "Invalid Final CBT ID.", null)
    }

    if (isMockCbt && mockId <= 0) {
        return@withContext Triple(false, "Invalid Mock CBT ID.", null)
    }

    if (!isFinalCbt && !isMockCbt && sessionId <= 0) {
        return@withContext Triple(false, "Invalid Session ID.", null)
    }

    var connection: HttpURLConnection? = null
    try {
        val encodedId = URLEncoder.encode(
            when {
                isFinalCbt -> finalId.toString()
                isMockCbt -> mockId.toString()
                else -> sessionId.toString()
            },
            "UTF-8"
        )

        val endpoint = when {
            isFinalCbt -> serverUrl("https://questions.example/Smartlearnapi/questions.php?final_id=$encodedId")
            isMockCbt -> serverUrl("https://questions.example/Smartlearnapi/questions.php?mock_id=$encodedId")
            else -> serverUrl("https://questions.example/Smartlearnapi/questions.php?session_id=$encodedId")
        }

        connection = URL(endpoint).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15000
        connection.readTimeout = 30000
        connection.setRequestProperty("Accept", "application/json")

        val code = connection.responseCode
        // Non-2xx bodies are still parsed, so a JSON error message from the server can reach the
        // caller.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream

        // If there is no body to read, only the status code can be reported.
        if (stream == null) {
            return@withContext Triple(false, "Server returned HTTP $code.", null)
        }

        val json = stream.bufferedReader().use { it.readText() }

        if (json.isBlank()) {
            return@withContext Triple(false, "The questions server returned an empty response.", null)
        }

        val response = Gson().fromJson(json, QuestionsApiResponse::class.java)

        if (!response.success) {
            return@withContext Triple(false, response.message.ifBlank { "Questions could not be loaded." }, null)
        }

        val questions = response.questions

        // An empty list, rather than null, separates "loaded but no questions" from a failed
        // request.
        if (questions.isEmpty()) {
            return@withContext Triple(
                false,
                when {
                    isFinalCbt -> "Final CBT has no questions."
                    isMockCbt -> "Mock CBT $mockId has no questions."
                    else -> "Session $sessionId has no questions."
                },
                emptyList()
            )
        }

        return@withContext Triple(true, "Questions loaded successfully.", questions)
    } catch (e: Exception) {
        Triple(false, e.message ?: "Network error while loading questions.", null)
    } finally {
        // This runs on every return path, including the early validation-free ones after
        // connecting.
        connection?.disconnect()
    }
}
