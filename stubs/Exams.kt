// Stand-in for the app's servers: the CBT part of the MyCBTApp API (sessions.php,
// get_session_topics.php, mock_sessions.php, final_sessions.php), the questions server
// (Smartlearnapi/questions.php) and the results server (api/submit_result.php), which scores the
// answers against the correct options kept in stubs/data/questions.json.
package com.galvira.mycbtapp.stubs

import com.google.gson.JsonObject
import java.time.ZoneId
import kotlin.math.roundToLong

internal object Exams {
    private val sessionData by lazy { dataFile("sessions.json") }
    private val mockData by lazy { dataFile("mocks.json") }
    private val finalData by lazy { dataFile("final.json") }
    private val allQuestions by lazy { dataFile("questions.json").list("questions") }

    private var submissions = 0

    /** One exam: a JAMB session, a mock or the final, with its listing from the data files. */
    private class Exam(val type: String, val id: Int, val listing: JsonObject) {
        val label = label(type, id)
    }

    private fun examsOf(type: String): List<Exam> {
        val (listings, idField) = when (type) {
            "FINAL" -> listOfNotNull(finalData.getAsJsonObject("final")) to "finalId"
            "MOCK" -> mockData.list("mocks") to "mockId"
            else -> sessionData.list("sessions") to "sessionNumber"
        }
        return listings.map { Exam(type, it.int(idField) ?: 0, it) }
    }

    private fun find(type: String, id: Int): Exam? = examsOf(type).firstOrNull { it.id == id }

    private fun questionsOf(exam: Exam) =
        allQuestions.filter { it.text("examType") == exam.type && it.int("examId") == exam.id }

    /** The listing of the data file, with totalQuestions counted from the questions held. */
    private fun listed(exam: Exam): JsonObject =
        exam.listing.deepCopy().apply { addProperty("totalQuestions", questionsOf(exam).size) }

    fun sessions(call: Call): Reply {
        val sessions = examsOf("JAMB").map(::listed)
        return ok("message" to "${sessions.size} session(s) found.", "sessions" to sessions)
    }

    fun sessionTopics(call: Call): Reply {
        val sessionId = call.intParam("sessionId")
        find("JAMB", sessionId) ?: throw Refusal(404, "Session $sessionId was not found.")
        val topics = sessionData.list("topics").filter { it.int("sessionId") == sessionId }
        return ok("message" to "${topics.size} topic(s) for session $sessionId.", "topics" to topics)
    }

    fun mockSessions(call: Call): Reply {
        val mocks = examsOf("MOCK").map(::listed)
        return ok(
            "message" to "${mocks.size} mock CBT(s) found.",
            "count" to mocks.size,
            "serverTime" to now(),
            "timezone" to ZoneId.systemDefault().id,
            "mocks" to mocks
        )
    }

    fun finalSessions(call: Call): Reply {
        val final = examsOf("FINAL").firstOrNull()?.let(::listed)
            ?: throw Refusal(404, "No Final CBT has been set.")
        return ok("message" to "Final CBT found.", "final" to final)
    }

    /** The exam a request names, in the app's order: final_id, then mock_id, then session_id. */
    private fun examOf(call: Call): Exam {
        val (type, id) = when {
            call.param("final_id").isNotEmpty() -> "FINAL" to call.intParam("final_id")
            call.param("mock_id").isNotEmpty() -> "MOCK" to call.intParam("mock_id")
            else -> "JAMB" to call.intParam("session_id")
        }
        return find(type, id) ?: throw Refusal(404, "${label(type, id)} was not found.")
    }

    private fun label(type: String, id: Int): String = when (type) {
        "FINAL" -> "Final CBT $id"
        "MOCK" -> "Mock CBT $id"
        else -> "Session $id"
    }

    /** The exam's questions as JambQuestion reads them; the correct option stays here. */
    fun questions(call: Call): Reply {
        val exam = examOf(call)
        val questions = questionsOf(exam).map { stored ->
            JsonObject().apply {
                for (name in listOf("id", "subject", "question", "optionA", "optionB", "optionC", "optionD")) {
                    addProperty(name, stored.text(name))
                }
            }
        }
        return ok(
            "message" to "${questions.size} question(s) for ${exam.label}.",
            "sessionId" to exam.id.toString(),
            "totalQuestions" to questions.size,
            "questions" to questions
        )
    }

    /** The counts of SubmitExamServerResponse and of each of its subjects. */
    private data class Score(
        val subject: String,
        val totalQuestions: Int,
        val answered: Int,
        val correct: Int,
        val wrong: Int,
        val unanswered: Int,
        val score: Int,
        val percentage: Double
    )

    private fun score(subject: String, questions: List<JsonObject>, answers: Map<String, String>): Score {
        val given = questions.mapNotNull { question -> answers[question.text("id")]?.let { question to it } }
        val correct = given.count { (question, answer) -> answer == question.text("correctOption").uppercase() }
        val percentage = if (questions.isEmpty()) 0.0 else (correct * 10000.0 / questions.size).roundToLong() / 100.0
        return Score(
            subject = subject,
            totalQuestions = questions.size,
            answered = given.size,
            correct = correct,
            wrong = given.size - correct,
            unanswered = questions.size - given.size,
            score = correct,
            percentage = percentage
        )
    }

    /**
     * Scores the answers ([{questionId, answer}], answer a letter) over the exam's questions of the
     * registered subjects (all of them when none is sent), per subject and overall.
     */
    fun submitResult(call: Call): Reply {
        val body = call.body
        body.requireText(400, "studentId" to "Student ID", "phoneNumber" to "Phone number")
        val exam = when {
            body.int("finalId") != null -> "FINAL" to body.int("finalId")!!
            body.int("mockId") != null -> "MOCK" to body.int("mockId")!!
            body.int("sessionId") != null -> "JAMB" to body.int("sessionId")!!
            else -> throw Refusal(400, "One of sessionId, mockId or finalId is required.")
        }.let { (type, id) -> find(type, id) ?: throw Refusal(404, "${label(type, id)} was not found.") }

        val registered = body.texts("subjects")
        val questions = questionsOf(exam).filter { question ->
            registered.isEmpty() || registered.any { sameSubject(it, question.text("subject")) }
        }
        if (questions.isEmpty()) {
            val which = if (registered.isEmpty()) "" else " in the registered subjects"
            throw Refusal(200, "${exam.label} has no questions$which.")
        }
        // A blank answer is no answer; a later answer to the same question replaces an earlier one.
        val answers = body.list("answers")
            .filter { it.text("answer").isNotEmpty() }
            .associate { it.text("questionId") to it.text("answer").uppercase() }

        val subjects = questions.groupBy { it.text("subject") }.map { (subject, ofSubject) -> score(subject, ofSubject, answers) }
        val overall = score("", questions, answers)
        submissions += 1
        return ok(
            "message" to "${exam.label} submitted: ${overall.correct} of ${overall.totalQuestions} correct.",
            "resultId" to "RES%06d".format(submissions),
            "studentId" to body.text("studentId"),
            "phoneNumber" to body.text("phoneNumber"),
            // Echoed as sent: a mock or the final sends no sessionId.
            "sessionId" to (body.int("sessionId") ?: 0),
            "totalQuestions" to overall.totalQuestions,
            "answered" to overall.answered,
            "correct" to overall.correct,
            "wrong" to overall.wrong,
            "unanswered" to overall.unanswered,
            "score" to overall.score,
            "percentage" to overall.percentage,
            "completedAt" to now(),
            "subjects" to subjects
        )
    }

    private val subjectAliases = mapOf(
        "english" to "english language",
        "use of english" to "english language",
        "math" to "mathematics",
        "maths" to "mathematics",
        "phys" to "physics",
        "chem" to "chemistry",
        "bio" to "biology"
    )

    private fun subjectKey(subject: String): String {
        val key = subject.trim().lowercase().replace('-', ' ').replace(Regex("\\s+"), " ")
        return subjectAliases[key] ?: key
    }

    private fun sameSubject(a: String, b: String) = subjectKey(a) == subjectKey(b)
}
