// Stand-in for the app's servers: the literature part of the MyCBTApp API
// (get_literature_chapters.php, get_literature_chapter.php, get_literature_questions.php), serving
// the chapters and questions of stubs/data/literature.json.
package com.galvira.mycbtapp.stubs

import com.google.gson.JsonObject

/**
 * Serves literature.json's chapters and questions, finding a chapter by its chapterNo and
 * answering 404 when none matches.
 */
internal object Literature {
    private val data by lazy { dataFile("literature.json") }

    private fun chapterOf(call: Call): JsonObject {
        val chapterNo = call.intParam("chapterNo")
        return data.list("chapters").firstOrNull { it.int("chapterNo") == chapterNo }
            ?: throw Refusal(404, "Chapter $chapterNo was not found.")
    }

    fun chapters(call: Call): Reply {
        val chapters = data.list("chapters")
        return ok("message" to "${chapters.size} chapter(s) found.", "count" to chapters.size, "chapters" to chapters)
    }

    fun chapter(call: Call): Reply {
        val chapter = chapterOf(call)
        return ok("message" to "Chapter ${chapter.int("chapterNo")} found.", "chapter" to chapter)
    }

    fun questions(call: Call): Reply {
        val chapterNo = chapterOf(call).int("chapterNo")
        val questions = data.list("questions").filter { it.int("chapterNo") == chapterNo }
        return ok(
            "message" to "${questions.size} question(s) for chapter $chapterNo.",
            "count" to questions.size,
            "questions" to questions
        )
    }
}
