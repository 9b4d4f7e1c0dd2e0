// Stand-in for the app's servers: the results part of the MyCBTApp API
// (sync_result_performance.php, get_ranking.php). Synchronized results live in memory for the life
// of the JVM and are ranked from there.
package com.galvira.mycbtapp.stubs

internal object Results {
    private class Synced(
        val studentId: String,
        val studentName: String,
        val phone: String,
        val email: String,
        val stateOfLocation: String,
        val examType: String,
        val sessionId: Int,
        val sessionName: String,
        val score: Int,
        val percentage: Double
    )

    /** The wire form of model/RankingStudent. */
    private data class RankingStudent(
        val rank: Int,
        val studentId: String,
        val fullName: String,
        val phone: String,
        val email: String,
        val state: String,
        val score: Int,
        val percentage: Double
    )

    private val examTypes = setOf("JAMB", "MOCK", "FINAL")

    /** In the order they arrived, which also breaks ties in the ranking. */
    private val synced = mutableListOf<Synced>()

    /**
     * Stores one student's result for an exam type and session; the same student, type and
     * session again answers alreadyExists and keeps the first. A refusal is success false with its
     * message (HTTP 200), which the sync screen lists.
     */
    fun syncResultPerformance(call: Call): Reply {
        val body = call.body
        body.requireText(200, "studentId" to "Student ID", "studentName" to "Student name", "examType" to "Exam type")
        val examType = body.text("examType").uppercase()
        if (examType !in examTypes) throw Refusal(200, "Exam type must be one of ${examTypes.joinToString()}.")
        val sessionId = body.int("sessionId") ?: 0
        if (sessionId <= 0) throw Refusal(200, "Session ID must be a positive number.")
        val totalQuestions = body.int("totalQuestions") ?: 0
        val score = body.int("score") ?: 0
        if (score < 0 || score > totalQuestions) {
            throw Refusal(200, "Score $score is not possible for $totalQuestions question(s).")
        }
        val studentId = body.text("studentId")
        if (synced.any { it.studentId == studentId && it.examType == examType && it.sessionId == sessionId }) {
            return ok("message" to "This result was already synchronized.", "alreadyExists" to true)
        }
        synced += Synced(
            studentId = studentId,
            studentName = body.text("studentName"),
            phone = body.text("phone"),
            email = body.text("email"),
            stateOfLocation = body.text("stateOfLocation"),
            examType = examType,
            sessionId = sessionId,
            sessionName = body.text("sessionName"),
            score = score,
            percentage = body.number("percentage") ?: 0.0
        )
        return ok("message" to "Result synchronized successfully.", "alreadyExists" to false)
    }

    /** Ranks the stored results of one exam by score, then percentage, then arrival. */
    fun ranking(call: Call): Reply {
        val studentId = call.param("studentId")
        if (studentId.isEmpty()) throw Refusal(400, "The query parameter studentId is required.")
        val examType = call.param("examType").uppercase()
        if (examType.isEmpty()) throw Refusal(400, "The query parameter examType is required.")
        val sessionId = call.intParam("sessionId")

        val ranked = synced
            .filter { it.examType == examType && it.sessionId == sessionId }
            .sortedWith(compareByDescending<Synced> { it.score }.thenByDescending { it.percentage })
            .mapIndexed { index, result ->
                RankingStudent(
                    rank = index + 1,
                    studentId = result.studentId,
                    fullName = result.studentName,
                    phone = result.phone,
                    email = result.email,
                    state = result.stateOfLocation,
                    score = result.score,
                    percentage = result.percentage
                )
            }
        val mine = ranked.firstOrNull { it.studentId == studentId }
        val sessionName = synced.firstOrNull { it.examType == examType && it.sessionId == sessionId }
            ?.sessionName?.takeIf { it.isNotEmpty() }
            ?: when (examType) {
                "MOCK" -> "Mock CBT $sessionId"
                "FINAL" -> "Final CBT $sessionId"
                else -> "Session $sessionId"
            }
        return ok(
            "message" to if (ranked.isEmpty()) "No completed results found for $sessionName." else "Ranking for $sessionName.",
            "examType" to examType,
            "sessionId" to sessionId,
            "sessionName" to sessionName,
            "totalStudents" to ranked.size,
            "myRank" to (mine?.rank ?: 0),
            "myResult" to mine,
            "topStudents" to ranked.take(5)
        )
    }
}
