/*
 * Carries out the answer-table queries against SQLite through Room's connection helpers. Both
 * insert methods share one adapter that binds an ExamAnswer to a prepared INSERT. Each read
 * prepares its own SQL, binds arguments by position, steps through the rows, rebuilds ExamAnswer
 * values (turning the stored 0/1 back into isCorrect) and closes the statement in a finally block.
 * Inserts and the delete run as writes inside a transaction, while lists and counts run read-only
 * outside one.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class ExamAnswerDao_Impl(
  __db: RoomDatabase,
) : ExamAnswerDao {
  /**
   * Database handle that every method passes to performSuspending to get a connection.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insertAnswer and insertAnswers, so the INSERT text and the
   * binding order live in one place.
   */
  private val __insertAdapterOfExamAnswer: EntityInsertAdapter<ExamAnswer>
  init {
    this.__db = __db
    this.__insertAdapterOfExamAnswer = object : EntityInsertAdapter<ExamAnswer>() {
      // nullif(?, 0) turns the default id of 0 into NULL so SQLite picks the next row id; an
      // answer built with id = 12 is inserted as given and, under OR ABORT, fails if row 12
      // already exists.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `exam_answers` (`id`,`attemptId`,`studentId`,`sessionId`,`questionId`,`subject`,`selectedAnswer`,`correctAnswer`,`isCorrect`,`answeredAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ExamAnswer) {
        // Positions 1 to 10 must match the column list in createQuery exactly; reordering one side
        // alone stores values in the wrong columns.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attemptId)
        statement.bindText(3, entity.studentId)
        statement.bindLong(4, entity.sessionId.toLong())
        statement.bindText(5, entity.questionId)
        statement.bindText(6, entity.subject)
        statement.bindText(7, entity.selectedAnswer)
        statement.bindText(8, entity.correctAnswer)
        // isCorrect is kept as 1 or 0, which is what the isCorrect = 1 and isCorrect = 0 filters
        // in the count queries match.
        val _tmp: Int = if (entity.isCorrect) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindLong(10, entity.answeredAt)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction; insertAndReturnId yields the row
   * id SQLite assigned, so a caller that passed id = 0 learns the real key here.
   */
  public override suspend fun insertAnswer(answer: ExamAnswer): Long = performSuspending(__db,
      false, true) { _connection ->
    return@performSuspending __insertAdapterOfExamAnswer.insertAndReturnId(_connection, answer)
  }

  /**
   * Rows are inserted in list order in one transactional call, so their generated ids rise in that
   * order; an empty list inserts nothing.
   */
  public override suspend fun insertAnswers(answers: List<ExamAnswer>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfExamAnswer.insert(_connection, answers)
  }

  public override suspend fun getAnswersForAttempt(attemptId: Long): List<ExamAnswer> {
    // trimMargin strips up to each | and leaves a leading newline and trailing spaces, which
    // SQLite ignores.
    val _sql: String = """
        |
        |        SELECT * FROM exam_answers
        |        WHERE attemptId = ?
        |        ORDER BY id ASC
        |        
        """.trimMargin()
    // Read-only and outside a transaction; the block's last expression becomes the returned list.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptId)
        // Columns are found by name, so SELECT * order does not matter, but a column missing from
        // the result makes this throw before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAttemptId: Int = getColumnIndexOrThrow(_stmt, "attemptId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfQuestionId: Int = getColumnIndexOrThrow(_stmt, "questionId")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfSelectedAnswer: Int = getColumnIndexOrThrow(_stmt, "selectedAnswer")
        val _columnIndexOfCorrectAnswer: Int = getColumnIndexOrThrow(_stmt, "correctAnswer")
        val _columnIndexOfIsCorrect: Int = getColumnIndexOrThrow(_stmt, "isCorrect")
        val _columnIndexOfAnsweredAt: Int = getColumnIndexOrThrow(_stmt, "answeredAt")
        val _result: MutableList<ExamAnswer> = mutableListOf()
        // step() returns false after the last row, so an attempt with no answers gives an empty
        // list rather than null.
        while (_stmt.step()) {
          val _item: ExamAnswer
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttemptId: Long
          _tmpAttemptId = _stmt.getLong(_columnIndexOfAttemptId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpSessionId: Int
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId).toInt()
          val _tmpQuestionId: String
          _tmpQuestionId = _stmt.getText(_columnIndexOfQuestionId)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpSelectedAnswer: String
          _tmpSelectedAnswer = _stmt.getText(_columnIndexOfSelectedAnswer)
          val _tmpCorrectAnswer: String
          _tmpCorrectAnswer = _stmt.getText(_columnIndexOfCorrectAnswer)
          val _tmpIsCorrect: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCorrect).toInt()
          // Any non-zero stored value reads back as true, not only 1.
          _tmpIsCorrect = _tmp != 0
          val _tmpAnsweredAt: Long
          _tmpAnsweredAt = _stmt.getLong(_columnIndexOfAnsweredAt)
          _item =
              ExamAnswer(_tmpId,_tmpAttemptId,_tmpStudentId,_tmpSessionId,_tmpQuestionId,_tmpSubject,_tmpSelectedAnswer,_tmpCorrectAnswer,_tmpIsCorrect,_tmpAnsweredAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally so the statement is released even when a lookup or read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as getAnswersForAttempt with a second argument bound after attemptId; subject
   * is compared with = against the stored text.
   */
  public override suspend fun getAnswersForSubject(attemptId: Long, subject: String): List<ExamAnswer> {
    val _sql: String = """
        |
        |        SELECT * FROM exam_answers
        |        WHERE attemptId = ?
        |        AND subject = ?
        |        ORDER BY id ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptId)
        _argIndex = 2
        _stmt.bindText(_argIndex, subject)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAttemptId: Int = getColumnIndexOrThrow(_stmt, "attemptId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfQuestionId: Int = getColumnIndexOrThrow(_stmt, "questionId")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfSelectedAnswer: Int = getColumnIndexOrThrow(_stmt, "selectedAnswer")
        val _columnIndexOfCorrectAnswer: Int = getColumnIndexOrThrow(_stmt, "correctAnswer")
        val _columnIndexOfIsCorrect: Int = getColumnIndexOrThrow(_stmt, "isCorrect")
        val _columnIndexOfAnsweredAt: Int = getColumnIndexOrThrow(_stmt, "answeredAt")
        val _result: MutableList<ExamAnswer> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExamAnswer
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttemptId: Long
          _tmpAttemptId = _stmt.getLong(_columnIndexOfAttemptId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpSessionId: Int
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId).toInt()
          val _tmpQuestionId: String
          _tmpQuestionId = _stmt.getText(_columnIndexOfQuestionId)
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
          val _tmpSelectedAnswer: String
          _tmpSelectedAnswer = _stmt.getText(_columnIndexOfSelectedAnswer)
          val _tmpCorrectAnswer: String
          _tmpCorrectAnswer = _stmt.getText(_columnIndexOfCorrectAnswer)
          val _tmpIsCorrect: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCorrect).toInt()
          _tmpIsCorrect = _tmp != 0
          val _tmpAnsweredAt: Long
          _tmpAnsweredAt = _stmt.getLong(_columnIndexOfAnsweredAt)
          _item =
              ExamAnswer(_tmpId,_tmpAttemptId,_tmpStudentId,_tmpSessionId,_tmpQuestionId,_tmpSubject,_tmpSelectedAnswer,_tmpCorrectAnswer,_tmpIsCorrect,_tmpAnsweredAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) without GROUP BY always yields one row, so the else branch returning 0 is only a
   * fallback; an attempt with no correct answers reads 0 from that row.
   */
  public override suspend fun getCorrectCount(attemptId: Long): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*)
        |        FROM exam_answers
        |        WHERE attemptId = ?
        |        AND isCorrect = 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Mirrors getCorrectCount with isCorrect = 0, so for rows written through this class the two
   * counts add up to the attempt's row count.
   */
  public override suspend fun getWrongCount(attemptId: Long): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*)
        |        FROM exam_answers
        |        WHERE attemptId = ?
        |        AND isCorrect = 0
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write inside a transaction and removes every answer of the attempt; an unknown
   * attemptId deletes nothing and does not fail.
   */
  public override suspend fun deleteAnswersForAttempt(attemptId: Long): Unit {
    val _sql: String = """
        |
        |        DELETE FROM exam_answers
        |        WHERE attemptId = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptId)
        // One step executes the DELETE; the number of removed rows is not read or returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every ExamAnswer field maps straight to a SQLite type, with Boolean handled
     * inline as 0/1.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
