/*
 * Stores finished literature test results in one SQLite table and reads them back as
 * LiteratureCbtResult objects. Writes go through saveResult, which maps each model field to a
 * column, and every read passes its rows through cursorToResult. Because of this, the names in the
 * companion object must match both the CREATE TABLE in onCreate and the model. Reads sort by id
 * descending, so the newest attempts come first. Raising DATABASE_VERSION runs onUpgrade, which
 * drops every stored result and then recreates the empty table.
 */
package com.galvira.mycbtapp.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.galvira.mycbtapp.model.LiteratureCbtResult

class LiteratureResultDatabase(context: Context) :
    SQLiteOpenHelper(
        context,
        DATABASE_NAME,
        null,
        DATABASE_VERSION
    ) {

    /**
     * Runs only when the database file does not exist yet. chapterTitle is the only nullable
     * column; a null in any other column makes the insert fail.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE $TABLE_RESULTS (
                $COL_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COL_BOOK_TITLE TEXT NOT NULL,
                $COL_CHAPTER_NO INTEGER NOT NULL,
                $COL_CHAPTER_TITLE TEXT,
                $COL_TOTAL_QUESTIONS INTEGER NOT NULL,
                $COL_ANSWERED INTEGER NOT NULL,
                $COL_CORRECT INTEGER NOT NULL,
                $COL_WRONG INTEGER NOT NULL,
                $COL_UNANSWERED INTEGER NOT NULL,
                $COL_SCORE INTEGER NOT NULL,
                $COL_PERCENTAGE INTEGER NOT NULL,
                $COL_COMPLETED_AT TEXT NOT NULL
            )
            """.trimIndent()
        )
    }

    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Dropping the table instead of altering it discards all saved results on every version
        // upgrade.
        db.execSQL(
            "DROP TABLE IF EXISTS $TABLE_RESULTS"
        )

        onCreate(db)
    }

    /**
     * Returns the new row id, or -1 if the insert fails, for example on a NOT NULL violation.
     * COL_ID is never put, so AUTOINCREMENT assigns the id and any id held in result is ignored.
     */
    fun saveResult(result: LiteratureCbtResult): Long {
        val db = writableDatabase

        val values = ContentValues().apply {
            put(COL_BOOK_TITLE, result.bookTitle)
            put(COL_CHAPTER_NO, result.chapterNo)
            put(COL_CHAPTER_TITLE, result.chapterTitle)
            put(COL_TOTAL_QUESTIONS, result.totalQuestions)
            put(COL_ANSWERED, result.answered)
            put(COL_CORRECT, result.correct)
            put(COL_WRONG, result.wrong)
            put(COL_UNANSWERED, result.unanswered)
            put(COL_SCORE, result.score)
            put(COL_PERCENTAGE, result.percentage)
            put(COL_COMPLETED_AT, result.completedAt)
        }

        return db.insert(
            TABLE_RESULTS,
            null,
            values
        )
    }

    fun getAllResults(): List<LiteratureCbtResult> {
        val results = mutableListOf<LiteratureCbtResult>()

        val db = readableDatabase

        // A null projection selects every column, which cursorToResult needs. Since AUTOINCREMENT
        // ids only grow, sorting by id DESC lists the latest saves first.
        val cursor: Cursor = db.query(
            TABLE_RESULTS,
            null,
            null,
            null,
            null,
            null,
            "$COL_ID DESC"
        )

        // use closes the cursor even if cursorToResult throws. An empty table gives an empty list.
        cursor.use {
            while (it.moveToNext()) {
                results.add(
                    cursorToResult(it)
                )
            }
        }

        return results
    }

    fun getChapterResults(
        chapterNo: Int
    ): List<LiteratureCbtResult> {
        val results = mutableListOf<LiteratureCbtResult>()

        val db = readableDatabase

        // The chapter number is bound as text. SQLite's INTEGER affinity still compares it
        // numerically, so an argument of 3 matches rows whose chapterNo is 3.
        val cursor = db.query(
            TABLE_RESULTS,
            null,
            "$COL_CHAPTER_NO = ?",
            arrayOf(chapterNo.toString()),
            null,
            null,
            "$COL_ID DESC"
        )

        cursor.use {
            while (it.moveToNext()) {
                results.add(
                    cursorToResult(it)
                )
            }
        }

        return results
    }

    fun getLatestChapterResult(
        chapterNo: Int
    ): LiteratureCbtResult? {
        val db = readableDatabase

        // Limit "1" with id DESC keeps only the most recent attempt for the chapter.
        val cursor = db.query(
            TABLE_RESULTS,
            null,
            "$COL_CHAPTER_NO = ?",
            arrayOf(chapterNo.toString()),
            null,
            null,
            "$COL_ID DESC",
            "1"
        )

        cursor.use {
            if (it.moveToFirst()) {
                // Returning from inside use still closes the cursor. A chapter with no rows falls
                // through to null.
                return cursorToResult(it)
            }
        }

        return null
    }

    fun getAttemptCount(
        chapterNo: Int
    ): Int {
        val db = readableDatabase

        // COUNT(*) always yields one row, which is 0 when the chapter has no attempts. The final
        // return 0 runs only if that row cannot be read.
        db.rawQuery(
            """
            SELECT COUNT(*)
            FROM $TABLE_RESULTS
            WHERE $COL_CHAPTER_NO = ?
            """.trimIndent(),
            arrayOf(chapterNo.toString())
        ).use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }

        return 0
    }

    fun deleteResult(resultId: Long): Int {
        val db = writableDatabase

        // Returns the number of rows removed: 1 if the id existed, 0 otherwise.
        return db.delete(
            TABLE_RESULTS,
            "$COL_ID = ?",
            arrayOf(resultId.toString())
        )
    }

    fun deleteAllResults(): Int {
        val db = writableDatabase

        // A null where clause deletes every row and returns the count. AUTOINCREMENT still does
        // not reuse the old ids afterwards.
        return db.delete(
            TABLE_RESULTS,
            null,
            null
        )
    }

    /**
     * Columns are found by name, so their order in the query does not matter.
     * getColumnIndexOrThrow throws if a column is missing from the cursor, and a null chapterTitle
     * comes back as null.
     */
    private fun cursorToResult(
        cursor: Cursor
    ): LiteratureCbtResult {
        return LiteratureCbtResult(
            id = cursor.getLong(
                cursor.getColumnIndexOrThrow(COL_ID)
            ),

            bookTitle = cursor.getString(
                cursor.getColumnIndexOrThrow(COL_BOOK_TITLE)
            ),

            chapterNo = cursor.getInt(
                cursor.getColumnIndexOrThrow(COL_CHAPTER_NO)
            ),

            chapterTitle = cursor.getString(
                cursor.getColumnIndexOrThrow(COL_CHAPTER_TITLE)
            ),

            totalQuestions = cursor.getInt(
                cursor.getColumnIndexOrThrow(COL_TOTAL_QUESTIONS)
            ),

            answered = cursor.getInt(
                cursor.getColumnIndexOrThrow(COL_ANSWERED)
            ),

            correct = cursor.getInt(
                cursor.getColumnIndexOrThrow(COL_CORRECT)
            ),

            wrong = cursor.getInt(
                cursor.getColumnIndexOrThrow(COL_WRONG)
            ),

            unanswered = cursor.getInt(
                cursor.getColumnIndexOrThrow(COL_UNANSWERED)
            ),

            score = cursor.getInt(
                cursor.getColumnIndexOrThrow(COL_SCORE)
            ),

            percentage = cursor.getInt(
                cursor.getColumnIndexOrThrow(COL_PERCENTAGE)
            ),

            completedAt = cursor.getString(
                cursor.getColumnIndexOrThrow(COL_COMPLETED_AT)
            )
        )
    }

    companion object {
        private const val DATABASE_NAME =
            "LiteratureResults.db"

        /**
         * Bump this whenever the schema or any column name below changes. Existing installs only
         * rebuild their table through onUpgrade.
         */
        private const val DATABASE_VERSION =
            1

        private const val TABLE_RESULTS =
            "LiteratureCbtResults"

        /**
         * These names are shared by onCreate, saveResult, the query filters and cursorToResult, so
         * a rename here changes all of them at once.
         */
        private const val COL_ID =
            "id"

        private const val COL_BOOK_TITLE =
            "bookTitle"

        private const val COL_CHAPTER_NO =
            "chapterNo"

        private const val COL_CHAPTER_TITLE =
            "chapterTitle"

        private const val COL_TOTAL_QUESTIONS =
            "totalQuestions"

        private const val COL_ANSWERED =
            "answered"

        private const val COL_CORRECT =
            "correct"

        private const val COL_WRONG =
            "wrong"

        private const val COL_UNANSWERED =
            "unanswered"

        private const val COL_SCORE =
            "score"

        private const val COL_PERCENTAGE =
            "percentage"

        private const val COL_COMPLETED_AT =
            "completedAt"
    }
}
