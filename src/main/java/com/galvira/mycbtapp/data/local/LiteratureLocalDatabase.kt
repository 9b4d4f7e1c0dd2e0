/*
 * Keeps literature chapters and their multiple-choice questions in a local SQLite file, using two
 * tables linked only by a shared ChapterNo value, with no foreign key between them. Callers write
 * whole lists through saveChapters and saveQuestions, each inside one transaction, and read them
 * back through query methods that turn cursor rows into LiteratureChapter and LiteratureQuestion
 * objects. Count helpers and hasLiteratureData report whether the store holds anything. Any schema
 * version change drops both tables, so the data has to be saved again before the reads return
 * rows.
 */
package com.galvira.mycbtapp.data.local

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.galvira.mycbtapp.model.LiteratureChapter
import com.galvira.mycbtapp.model.LiteratureQuestion

/**
 * The helper is built with the application context and no cursor factory. It opens or creates the
 * file only when writableDatabase or readableDatabase is first read, and that is also when
 * onCreate or onUpgrade runs.
 */
class LiteratureLocalDatabase(
    context: Context
) : SQLiteOpenHelper(
    context.applicationContext,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, so changes made
     * here reach installed copies only through onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {

        // ChapterNo is the primary key, so a chapter number has at most one row, and the replace
        // insert in saveChapters overwrites it. Text columns default to an empty string and Status
        // defaults to 'Active' when a column is left out of an insert.
        db.execSQL(
            """
            CREATE TABLE $TABLE_CHAPTERS (

                ChapterNo INTEGER PRIMARY KEY,

                Title TEXT NOT NULL,

                Summary TEXT DEFAULT '',

                Characters TEXT DEFAULT '',

                KeyEvents TEXT DEFAULT '',

                Themes TEXT DEFAULT '',

                Lessons TEXT DEFAULT '',

                Status TEXT DEFAULT 'Active'
            )
            """.trimIndent()
        )

        // The key is the pair (ChapterNo, QuestionNo), not QuestionId, so QuestionId may repeat
        // across rows. A replace insert matches rows on the chapter and question number only.
        db.execSQL(
            """
            CREATE TABLE $TABLE_QUESTIONS (

                QuestionId INTEGER NOT NULL,

                ChapterNo INTEGER NOT NULL,

                QuestionNo INTEGER NOT NULL,

                Question TEXT NOT NULL,

                OptionA TEXT DEFAULT '',

                OptionB TEXT DEFAULT '',

                OptionC TEXT DEFAULT '',

                OptionD TEXT DEFAULT '',

                CorrectAnswer TEXT DEFAULT '',

                Explanation TEXT DEFAULT '',

                Status TEXT DEFAULT 'Active',

                PRIMARY KEY (
                    ChapterNo,
                    QuestionNo
                )
            )
            """.trimIndent()
        )

        // Speeds up the ChapterNo filters used by getQuestions, getQuestionsByChapter,
        // getQuestionCount(chapterNo) and the GROUP BY in getChapterQuestionCounts.
        db.execSQL(
            """
            CREATE INDEX idx_literature_questions_chapter
            ON $TABLE_QUESTIONS(ChapterNo)
            """.trimIndent()
        )
    }

    /**
     * Handles every version change the same way and migrates nothing. All chapters and questions
     * are lost, and until they are saved again hasLiteratureData returns false and the lists come
     * back empty.
     */
    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {

        // Both tables are dropped with IF EXISTS, so this step also works when a table is already
        // missing before the schema is rebuilt.
        db.execSQL(
            "DROP TABLE IF EXISTS $TABLE_QUESTIONS"
        )

        db.execSQL(
            "DROP TABLE IF EXISTS $TABLE_CHAPTERS"
        )

        // Reuses onCreate so the rebuilt tables and index match a fresh install exactly.
        onCreate(db)
    }

    /**
     * Empties both tables inside one transaction, so either both end up empty or, if a delete
     * throws, neither changes. A null where clause in delete removes every row, and the table
     * definitions stay in place.
     */
    fun clearAll() {

        val db = writableDatabase

        db.beginTransaction()

        try {

            db.delete(
                TABLE_QUESTIONS,
                null,
                null
            )

            db.delete(
                TABLE_CHAPTERS,
                null,
                null
            )

            // Without this mark, endTransaction rolls back both deletes.
            db.setTransactionSuccessful()

        } finally {

            // The finally block ends the transaction on every path, which releases the database
            // lock even when a delete throws.
            db.endTransaction()
        }
    }

    /**
     * Upserts the given chapters and keeps any stored chapter that is not in the list. Rows are
     * written in list order, so if the list repeats a ChapterNo, the last entry wins.
     */
    fun saveChapters(
        chapters: List<LiteratureChapter>
    ) {

        // An empty list returns before the writable database is opened, so no transaction is
        // started.
        if (chapters.isEmpty()) {
            return
        }

        val db = writableDatabase

        db.beginTransaction()

        try {

            chapters.forEach { chapter ->

                val values =
                    ContentValues().apply {

                        put(
                            "ChapterNo",
                            chapter.chapterNo
                        )

                        put(
                            "Title",
                            chapter.title
                        )

                        put(
                            "Summary",
                            chapter.summary
                        )

                        put(
                            "Characters",
                            chapter.characters
                        )

                        put(
                            "KeyEvents",
                            chapter.keyEvents
                        )

                        put(
                            "Themes",
                            chapter.themes
                        )

                        put(
                            "Lessons",
                            chapter.lessons
                        )

                        // Status is always written as 'Active', whatever status the model carries,
                        // so saved chapters start out active.
                        put(
                            "Status",
                            "Active"
                        )
                    }

                // CONFLICT_REPLACE deletes the existing row with the same ChapterNo and inserts
                // the new one. For example, saving chapter 4 twice leaves a single row with the
                // second set of values. Unlike saveQuestions, this method does not check the
                // returned row id.
                db.insertWithOnConflict(
                    TABLE_CHAPTERS,
                    null,
                    values,
                    SQLiteDatabase
                        .CONFLICT_REPLACE
                )
            }

            // Commits every chapter row together when endTransaction runs in the finally block.
            db.setTransactionSuccessful()

        } finally {

            db.endTransaction()
        }
    }

    /**
     * The annotation declares the checked exception for Java callers. The method stores the whole
     * list or none of it: any failed row stops the loop before the commit.
     */
    @Throws(Exception::class)
    fun saveQuestions(
        questions: List<LiteratureQuestion>
    ) {

        // Like saveChapters, an empty list opens no database and writes nothing.
        if (questions.isEmpty()) {
            return
        }

        val db = writableDatabase

        db.beginTransaction()

        try {

            questions.forEach { question ->

                val values =
                    ContentValues().apply {

                        // QuestionId is stored as data only. It is not part of the key, so two
                        // questions with the same id but different chapter or question numbers
                        // both stay.
                        put(
                            "QuestionId",
                            question.questionId
                        )

                        put(
                            "ChapterNo",
                            question.chapterNo
                        )

                        put(
                            "QuestionNo",
                            question.questionNo
                        )

                        put(
                            "Question",
                            question.question
                        )

                        put(
                            "OptionA",
                            question.optionA
                        )

                        put(
                            "OptionB",
                            question.optionB
                        )

                        put(
                            "OptionC",
                            question.optionC
                        )

                        put(
                            "OptionD",
                            question.optionD
                        )

                        put(
                            "CorrectAnswer",
                            question
                                .correctAnswer
                        )

                        put(
                            "Explanation",
                            question.explanation
                        )

                        // Every saved question is forced to 'Active', which is the value
                        // getQuestionsByChapter filters on.
                        put(
                            "Status",
                            "Active"
                        )
                    }

                // insertWithOnConflict returns -1 when the row cannot be written. With
                // CONFLICT_REPLACE, saving chapter 2 question 5 again replaces the earlier row
                // even if its QuestionId differs.
                val rowId =
                    db.insertWithOnConflict(
                        TABLE_QUESTIONS,
                        null,
                        values,
                        SQLiteDatabase
                            .CONFLICT_REPLACE
                    )

                // A failed insert aborts the whole transaction
                if (rowId == -1L) {

                    // Throwing skips setTransactionSuccessful, so endTransaction in the finally
                    // block rolls back the rows already written by this call. For example, if the
                    // seventh of ten questions fails, none of the ten are stored, and the message
                    // names that question's chapter and question number.
                    throw Exception(

                        "SQLite could not save " +

                                "Chapter " +

                                "${question.chapterNo}, " +

                                "Question " +

                                "${question.questionNo}"
                    )
                }
            }

            // Reached only when every insert returned a valid row id, so all rows commit together.
            db.setTransactionSuccessful()

        } finally {

            db.endTransaction()
        }
    }

    /**
     * Returns every chapter row whatever its Status, in ascending ChapterNo order, or an empty
     * list when the table is empty. Columns are found by name with getColumnIndexOrThrow, so a
     * renamed column throws IllegalArgumentException instead of reading the wrong field.
     */
    fun getAllChapters():
            List<LiteratureChapter> {

        val chapters =
            mutableListOf<LiteratureChapter>()

        val cursor =
            readableDatabase.query(

                TABLE_CHAPTERS,

                null,

                null,

                null,

                null,

                null,

                "ChapterNo ASC"
            )

        // use closes the cursor when the block ends, including when building a model throws
        // partway through.
        cursor.use {

            while (it.moveToNext()) {

                chapters.add(

                    LiteratureChapter(

                        chapterNo =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "ChapterNo"
                                )
                            ),

                        title =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Title"
                                )
                            ),

                        summary =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Summary"
                                )
                            ),

                        characters =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Characters"
                                )
                            ),

                        keyEvents =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "KeyEvents"
                                )
                            ),

                        themes =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Themes"
                                )
                            ),

                        lessons =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Lessons"
                                )
                            ),

                        status =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Status"
                                )
                            )
                    )
                )
            }
        }

        return chapters
    }

    /**
     * Looks up one chapter by its key and returns null when no row has that number. Status is not
     * checked, so any stored chapter with that number is returned. The limit of "1" matches the
     * primary key, which allows at most one row anyway.
     */
    fun getChapter(
        chapterNo: Int
    ):

            LiteratureChapter? {

        val cursor =
            readableDatabase.query(

                TABLE_CHAPTERS,

                null,

                "ChapterNo = ?",

                arrayOf(

                    chapterNo.toString()
                ),

                null,

                null,

                null,

                "1"
            )

        cursor.use {

            // moveToFirst returns false for an empty result, which is how a missing chapter
            // becomes null.
            if (!it.moveToFirst()) {

                return null
            }

            return LiteratureChapter(

                chapterNo =

                    it.getInt(

                        it.getColumnIndexOrThrow(
                            "ChapterNo"
                        )
                    ),

                title =

                    it.getString(

                        it.getColumnIndexOrThrow(
                            "Title"
                        )
                    ),

                summary =

                    it.getString(

                        it.getColumnIndexOrThrow(
                            "Summary"
                        )
                    ),

                characters =

                    it.getString(

                        it.getColumnIndexOrThrow(
                            "Characters"
                        )
                    ),

                keyEvents =

                    it.getString(

                        it.getColumnIndexOrThrow(
                            "KeyEvents"
                        )
                    ),

                themes =

                    it.getString(

                        it.getColumnIndexOrThrow(
                            "Themes"
                        )
                    ),

                lessons =

                    it.getString(

                        it.getColumnIndexOrThrow(
                            "Lessons"
                        )
                    ),

                status =

                    it.getString(

                        it.getColumnIndexOrThrow(
                            "Status"
                        )
                    )
            )
        }
    }

    /**
     * Returns every question stored for the chapter, of any Status, ordered by QuestionNo. Because
     * both save methods write 'Active', this gives the same rows as getQuestionsByChapter for data
     * written by this class. An unknown chapter gives an empty list.
     */
    fun getQuestions(
        chapterNo: Int
    ):

            List<LiteratureQuestion> {

        val questions =
            mutableListOf<LiteratureQuestion>()

        val cursor =
            readableDatabase.query(

                TABLE_QUESTIONS,

                null,

                "ChapterNo = ?",

                arrayOf(

                    chapterNo.toString()
                ),

                null,

                null,

                "QuestionNo ASC"
            )

        cursor.use {

            while (it.moveToNext()) {

                questions.add(

                    LiteratureQuestion(

                        questionId =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "QuestionId"
                                )
                            ),

                        chapterNo =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "ChapterNo"
                                )
                            ),

                        questionNo =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "QuestionNo"
                                )
                            ),

                        question =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Question"
                                )
                            ),

                        optionA =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionA"
                                )
                            ),

                        optionB =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionB"
                                )
                            ),

                        optionC =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionC"
                                )
                            ),

                        optionD =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionD"
                                )
                            ),

                        correctAnswer =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "CorrectAnswer"
                                )
                            ),

                        explanation =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Explanation"
                                )
                            ),

                        status =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Status"
                                )
                            )
                    )
                )
            }
        }

        return questions
    }

    /**
     * COUNT(*) with no GROUP BY always returns exactly one row, so a chapter with no questions
     * gives 0 from the count itself. The else branch covers only a cursor with no rows. Questions
     * of every Status are counted.
     */
    fun getQuestionCount(
        chapterNo: Int
    ): Int {

        val cursor =
            readableDatabase.rawQuery(

                """
                SELECT COUNT(*)
                FROM $TABLE_QUESTIONS
                WHERE ChapterNo = ?
                """.trimIndent(),

                arrayOf(

                    chapterNo.toString()
                )
            )

        cursor.use {

            return if (it.moveToFirst()) {

                it.getInt(0)

            } else {

                0
            }
        }
    }

    /**
     * Counts all question rows across every chapter and every Status, using the same one-row COUNT
     * result as the per-chapter overload.
     */
    fun getQuestionCount(): Int {

        val cursor =
            readableDatabase.rawQuery(

                """
                SELECT COUNT(*)
                FROM $TABLE_QUESTIONS
                """.trimIndent(),

                null
            )

        cursor.use {

            return if (it.moveToFirst()) {

                it.getInt(0)

            } else {

                0
            }
        }
    }

    /**
     * Counts chapter rows regardless of Status. An empty table gives 0.
     */
    fun getChapterCount(): Int {

        val cursor =
            readableDatabase.rawQuery(

                """
                SELECT COUNT(*)
                FROM $TABLE_CHAPTERS
                """.trimIndent(),

                null
            )

        cursor.use {

            return if (it.moveToFirst()) {

                it.getInt(0)

            } else {

                0
            }
        }
    }

    /**
     * True only when both tables have at least one row. It does not check that each chapter has
     * questions: for example, 5 chapters with questions in only one of them still gives true,
     * while 5 chapters and 0 questions gives false.
     */
    fun hasLiteratureData(): Boolean {

        return getChapterCount() > 0 &&
                getQuestionCount() > 0
    }

    /**
     * Loads the full chapter row through getChapter and tests it for null, so it follows the same
     * rule of ignoring Status.
     */
    fun hasChapter(
        chapterNo: Int
    ): Boolean {

        return getChapter(
            chapterNo
        ) != null
    }

    /**
     * Maps each chapter number to its number of questions, built only from the questions table. A
     * chapter with no questions is absent from the map rather than mapped to 0, and a chapter
     * number used only by questions still appears even without a chapter row. mutableMapOf keeps
     * insertion order, so iteration follows the ascending ORDER BY.
     */
    fun getChapterQuestionCounts():
            Map<Int, Int> {

        val counts =
            mutableMapOf<Int, Int>()

        val cursor =
            readableDatabase.rawQuery(

                """
                SELECT
                    ChapterNo,
                    COUNT(*) AS QuestionCount
                FROM $TABLE_QUESTIONS
                GROUP BY ChapterNo
                ORDER BY ChapterNo ASC
                """.trimIndent(),

                null
            )

        cursor.use {

            while (it.moveToNext()) {

                val chapterNo =

                    it.getInt(

                        it.getColumnIndexOrThrow(
                            "ChapterNo"
                        )
                    )

                val questionCount =

                    it.getInt(

                        it.getColumnIndexOrThrow(
                            "QuestionCount"
                        )
                    )

                // GROUP BY makes each ChapterNo arrive once, so no key is overwritten. For
                // example, rows (1,1), (1,2), (3,1) give {1=2, 3=1}.
                counts[
                    chapterNo
                ] =

                    questionCount
            }
        }

        return counts
    }

    /**
     * Returns every question of any Status, sorted first by chapter and then by question number,
     * for example (1,1), (1,2), (2,1). An empty table gives an empty list.
     */
    fun getAllQuestions():
            List<LiteratureQuestion> {

        val questions =
            mutableListOf<LiteratureQuestion>()

        val cursor =
            readableDatabase.query(

                TABLE_QUESTIONS,

                null,

                null,

                null,

                null,

                null,

                "ChapterNo ASC, QuestionNo ASC"
            )

        cursor.use {

            while (it.moveToNext()) {

                questions.add(

                    LiteratureQuestion(

                        questionId =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "QuestionId"
                                )
                            ),

                        chapterNo =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "ChapterNo"
                                )
                            ),

                        questionNo =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "QuestionNo"
                                )
                            ),

                        question =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Question"
                                )
                            ),

                        optionA =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionA"
                                )
                            ),

                        optionB =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionB"
                                )
                            ),

                        optionC =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionC"
                                )
                            ),

                        optionD =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionD"
                                )
                            ),

                        correctAnswer =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "CorrectAnswer"
                                )
                            ),

                        explanation =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Explanation"
                                )
                            ),

                        status =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Status"
                                )
                            )
                    )
                )
            }
        }

        return questions
    }

    /**
     * Like getQuestions, but only rows whose Status is 'Active' are returned. Both the chapter
     * number and the status are bound as arguments, not placed in the SQL text.
     */
    fun getQuestionsByChapter(
        chapterNo: Int
    ):

            List<LiteratureQuestion> {

        val questions =
            mutableListOf<LiteratureQuestion>()

        val cursor =
            readableDatabase.query(

                TABLE_QUESTIONS,

                null,

                "ChapterNo = ? AND Status = ?",

                arrayOf(

                    chapterNo.toString(),

                    "Active"
                ),

                null,

                null,

                "QuestionNo ASC"
            )

        cursor.use {

            while (it.moveToNext()) {

                questions.add(

                    LiteratureQuestion(

                        questionId =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "QuestionId"
                                )
                            ),

                        chapterNo =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "ChapterNo"
                                )
                            ),

                        questionNo =

                            it.getInt(

                                it.getColumnIndexOrThrow(
                                    "QuestionNo"
                                )
                            ),

                        question =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Question"
                                )
                            ),

                        optionA =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionA"
                                )
                            ),

                        optionB =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionB"
                                )
                            ),

                        optionC =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionC"
                                )
                            ),

                        optionD =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "OptionD"
                                )
                            ),

                        correctAnswer =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "CorrectAnswer"
                                )
                            ),

                        explanation =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Explanation"
                                )
                            ),

                        status =

                            it.getString(

                                it.getColumnIndexOrThrow(
                                    "Status"
                                )
                            )
                    )
                )
            }
        }

        return questions
    }

    /**
     * These constants are the only place the file name, schema version and table names are
     * defined, and the SQL strings throughout the class are built from them.
     */
    companion object {

        private const val DATABASE_NAME =
            "LiteratureLocal.db"

        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
         * drops all stored chapters and questions.
         */
        private const val DATABASE_VERSION = 3

        private const val TABLE_CHAPTERS =
            "LiteratureChapters"

        private const val TABLE_QUESTIONS =
            "LiteratureQuestions"
    }
}
