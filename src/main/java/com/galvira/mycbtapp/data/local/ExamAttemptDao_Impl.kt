/*
 * Stores and reads exam attempt records in the SQLite table `exam_attempts` through a single
 * RoomDatabase. Writes go through two adapters: one inserts a row and returns its row id, the
 * other overwrites a row matched by its id. Reads prepare an SQL statement, bind the student,
 * session and exam type arguments in order, step through the rows and build an ExamAttempt from
 * each row's sixteen columns. Every call runs inside performSuspending, so callers must invoke it
 * from a coroutine, and each statement is closed in a finally block even when binding or reading
 * throws.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ExamAttemptDao_Impl(
  private val __db: RoomDatabase,
) : ExamAttemptDao {
  /**
   * Insert adapter whose bind order must match the column list in its query exactly; parameter
   * indexes are 1-based, so index 1 is `id` and index 16 is `status`.
   */
  private val __insertAdapterOfExamAttempt: EntityInsertAdapter<ExamAttempt> = object :
      EntityInsertAdapter<ExamAttempt>() {
    // `nullif(?, 0)` turns an id of 0 into NULL so SQLite assigns a fresh row id, for example id=0
    // gets the next free rowid. A nonzero id such as 7 is inserted as given, and if row 7 already
    // exists, OR ABORT makes the statement fail with a constraint error instead of replacing the
    // row.
    protected override fun createQuery(): String = "INSERT OR ABORT INTO `exam_attempts` (`id`,`studentId`,`phoneNumber`,`sessionId`,`examType`,`sessionName`,`startedAt`,`completedAt`,`totalQuestions`,`answered`,`correct`,`wrong`,`unanswered`,`score`,`percentage`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ExamAttempt) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.studentId)
      statement.bindText(3, entity.phoneNumber)
      // sessionId is an Int widened to Long because SQLite binds every integer as a 64-bit value.
      statement.bindLong(4, entity.sessionId.toLong())
      statement.bindText(5, entity.examType)
      statement.bindText(6, entity.sessionName)
      statement.bindLong(7, entity.startedAt)
      // completedAt is nullable, so a missing completion time is stored as SQL NULL rather than as
      // a number.
      val _tmpCompletedAt: Long? = entity.completedAt
      if (_tmpCompletedAt == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpCompletedAt)
      }
      statement.bindLong(9, entity.totalQuestions.toLong())
      statement.bindLong(10, entity.answered.toLong())
      statement.bindLong(11, entity.correct.toLong())
      statement.bindLong(12, entity.wrong.toLong())
      statement.bindLong(13, entity.unanswered.toLong())
      statement.bindLong(14, entity.score.toLong())
      // percentage is the only floating-point column; the counts above it are bound as integers.
      statement.bindDouble(15, entity.percentage)
      statement.bindText(16, entity.status)
    }
  }

  /**
   * Update adapter that rewrites every column of the row whose id equals the entity's id.
   */
  private val __updateAdapterOfExamAttempt: EntityDeleteOrUpdateAdapter<ExamAttempt> = object :
      EntityDeleteOrUpdateAdapter<ExamAttempt>() {
    // `id` appears both in SET and in WHERE, and both placeholders receive entity.id, so the key
    // itself never changes. If no row has that id, the statement matches nothing and the table is
    // left unchanged.
    protected override fun createQuery(): String = "UPDATE OR ABORT `exam_attempts` SET `id` = ?,`studentId` = ?,`phoneNumber` = ?,`sessionId` = ?,`examType` = ?,`sessionName` = ?,`startedAt` = ?,`completedAt` = ?,`totalQuestions` = ?,`answered` = ?,`correct` = ?,`wrong` = ?,`unanswered` = ?,`score` = ?,`percentage` = ?,`status` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ExamAttempt) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.studentId)
      statement.bindText(3, entity.phoneNumber)
      statement.bindLong(4, entity.sessionId.toLong())
      statement.bindText(5, entity.examType)
      statement.bindText(6, entity.sessionName)
      statement.bindLong(7, entity.startedAt)
      val _tmpCompletedAt: Long? = entity.completedAt
      if (_tmpCompletedAt == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpCompletedAt)
      }
      statement.bindLong(9, entity.totalQuestions.toLong())
      statement.bindLong(10, entity.answered.toLong())
      statement.bindLong(11, entity.correct.toLong())
      statement.bindLong(12, entity.wrong.toLong())
      statement.bindLong(13, entity.unanswered.toLong())
      statement.bindLong(14, entity.score.toLong())
      statement.bindDouble(15, entity.percentage)
      statement.bindText(16, entity.status)
      // Parameter 17 fills the WHERE clause; dropping it would leave the final placeholder
      // unbound.
      statement.bindLong(17, entity.id)
    }
  }

  /**
   * The flags passed are false for read-only and true for running in a transaction. The returned
   * Long is the row id SQLite assigned, so an attempt passed in with id 0 comes back with its new
   * generated id.
   */
  public override suspend fun insertAttempt(attempt: ExamAttempt): Long = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfExamAttempt.insertAndReturnId(_connection, attempt)
  }

  /**
   * The number of rows changed, which the adapter reports, is discarded here, so callers cannot
   * tell whether a matching row existed.
   */
  public override suspend fun updateAttempt(attempt: ExamAttempt): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfExamAttempt.handle(_connection, attempt)
  }

  /**
   * Picks the attempt with the largest id for the given student and session, or null when there is
   * none. The flags here are read-only and no transaction, the reverse of the write methods.
   */
  public override suspend fun getLatestAttempt(studentId: String, sessionId: Int): ExamAttempt? {
    // trimMargin strips everything up to and including each `|`, leaving plain SQL that starts
    // with a blank line, which SQLite ignores.
    val _sql: String = """
        |
        |        SELECT * FROM exam_attempts
        |        WHERE studentId = ?
        |        AND sessionId = ?
        |        ORDER BY id DESC
        |        LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sessionId.toLong())
        // Column positions are resolved by name once, before stepping, so reordering the table's
        // columns does not break reading; a missing column throws here instead of returning wrong
        // data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfExamType: Int = getColumnIndexOrThrow(_stmt, "examType")
        val _columnIndexOfSessionName: Int = getColumnIndexOrThrow(_stmt, "sessionName")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfAnswered: Int = getColumnIndexOrThrow(_stmt, "answered")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfWrong: Int = getColumnIndexOrThrow(_stmt, "wrong")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: ExamAttempt?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpSessionId: Int
          // Integer columns come back as Long and are narrowed with toInt(), which keeps only the
          // low 32 bits. A stored value above Int.MAX_VALUE would therefore wrap.
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId).toInt()
          val _tmpExamType: String
          _tmpExamType = _stmt.getText(_columnIndexOfExamType)
          val _tmpSessionName: String
          _tmpSessionName = _stmt.getText(_columnIndexOfSessionName)
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpAnswered: Int
          _tmpAnswered = _stmt.getLong(_columnIndexOfAnswered).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(_columnIndexOfCorrect).toInt()
          val _tmpWrong: Int
          _tmpWrong = _stmt.getLong(_columnIndexOfWrong).toInt()
          val _tmpUnanswered: Int
          _tmpUnanswered = _stmt.getLong(_columnIndexOfUnanswered).toInt()
          val _tmpScore: Int
          _tmpScore = _stmt.getLong(_columnIndexOfScore).toInt()
          val _tmpPercentage: Double
          _tmpPercentage = _stmt.getDouble(_columnIndexOfPercentage)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // Arguments are positional, so their order must match ExamAttempt's constructor
          // parameters. Swapping, for example, correct and wrong would silently exchange the two
          // counts.
          _result =
              ExamAttempt(_tmpId,_tmpStudentId,_tmpPhoneNumber,_tmpSessionId,_tmpExamType,_tmpSessionName,_tmpStartedAt,_tmpCompletedAt,_tmpTotalQuestions,_tmpAnswered,_tmpCorrect,_tmpWrong,_tmpUnanswered,_tmpScore,_tmpPercentage,_tmpStatus)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        // Closing in finally releases the prepared statement whether the block returns a value or
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns only rows whose status is exactly the text 'COMPLETED', newest completion first.
   * SQLite sorts NULL as smaller than any value, so under DESC any completed row without a
   * completedAt lands at the end. A student with no such rows gets an empty list.
   */
  public override suspend fun getCompletedAttempts(studentId: String): List<ExamAttempt> {
    val _sql: String = """
        |
        |        SELECT * FROM exam_attempts
        |        WHERE studentId = ?
        |        AND status = 'COMPLETED'
        |        ORDER BY completedAt DESC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder is the student id; the status filter is a literal in the SQL.
        _stmt.bindText(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfExamType: Int = getColumnIndexOrThrow(_stmt, "examType")
        val _columnIndexOfSessionName: Int = getColumnIndexOrThrow(_stmt, "sessionName")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfAnswered: Int = getColumnIndexOrThrow(_stmt, "answered")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfWrong: Int = getColumnIndexOrThrow(_stmt, "wrong")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        // Rows are appended in cursor order, so the list keeps the ORDER BY from the query.
        val _result: MutableList<ExamAttempt> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExamAttempt
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpSessionId: Int
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId).toInt()
          val _tmpExamType: String
          _tmpExamType = _stmt.getText(_columnIndexOfExamType)
          val _tmpSessionName: String
          _tmpSessionName = _stmt.getText(_columnIndexOfSessionName)
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpAnswered: Int
          _tmpAnswered = _stmt.getLong(_columnIndexOfAnswered).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(_columnIndexOfCorrect).toInt()
          val _tmpWrong: Int
          _tmpWrong = _stmt.getLong(_columnIndexOfWrong).toInt()
          val _tmpUnanswered: Int
          _tmpUnanswered = _stmt.getLong(_columnIndexOfUnanswered).toInt()
          val _tmpScore: Int
          _tmpScore = _stmt.getLong(_columnIndexOfScore).toInt()
          val _tmpPercentage: Double
          _tmpPercentage = _stmt.getDouble(_columnIndexOfPercentage)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          _item =
              ExamAttempt(_tmpId,_tmpStudentId,_tmpPhoneNumber,_tmpSessionId,_tmpExamType,_tmpSessionName,_tmpStartedAt,_tmpCompletedAt,_tmpTotalQuestions,_tmpAnswered,_tmpCorrect,_tmpWrong,_tmpUnanswered,_tmpScore,_tmpPercentage,_tmpStatus)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Answers whether at least one COMPLETED attempt exists for the student and session, of any exam
   * type. EXISTS stops at the first match instead of reading every row.
   */
  public override suspend fun hasCompletedSession(studentId: String, sessionId: Int): Boolean {
    val _sql: String = """
        |
        |        SELECT EXISTS(
        |            SELECT 1
        |            FROM exam_attempts
        |            WHERE studentId = ?
        |            AND sessionId = ?
        |            AND status = 'COMPLETED'
        |        )
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sessionId.toLong())
        val _result: Boolean
        // An EXISTS query always produces exactly one row holding 0 or 1, so the false branch is
        // only a fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is read by position because the EXISTS expression has no column name to look
          // up. Any nonzero value counts as true, so 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same check as hasCompletedSession, narrowed further by examType, so a completed attempt of
   * another type in the same session gives false here.
   */
  public override suspend fun hasCompletedExam(
    studentId: String,
    sessionId: Int,
    examType: String,
  ): Boolean {
    val _sql: String = """
        |
        |    SELECT EXISTS(
        |        SELECT 1
        |        FROM exam_attempts
        |        WHERE studentId = ?
        |        AND sessionId = ?
        |        AND examType = ?
        |        AND status = 'COMPLETED'
        |    )
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The three placeholders are filled in the order they appear in the WHERE clause: text,
        // integer, text.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sessionId.toLong())
        _argIndex = 3
        _stmt.bindText(_argIndex, examType)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists a student's completed attempts of one exam type in ascending sessionId order. Several
   * attempts in the same session are all returned, and their relative order is not fixed by the
   * query.
   */
  public override suspend fun getCompletedExams(studentId: String, examType: String):
      List<ExamAttempt> {
    val _sql: String = """
        |
        |    SELECT * FROM exam_attempts
        |    WHERE studentId = ?
        |    AND examType = ?
        |    AND status = 'COMPLETED'
        |    ORDER BY sessionId ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Both arguments are bound as text; binding them in the wrong order would filter by
        // studentId against examType and return nothing.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentId)
        _argIndex = 2
        _stmt.bindText(_argIndex, examType)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfExamType: Int = getColumnIndexOrThrow(_stmt, "examType")
        val _columnIndexOfSessionName: Int = getColumnIndexOrThrow(_stmt, "sessionName")
        val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_stmt, "startedAt")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfAnswered: Int = getColumnIndexOrThrow(_stmt, "answered")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfWrong: Int = getColumnIndexOrThrow(_stmt, "wrong")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<ExamAttempt> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExamAttempt
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpSessionId: Int
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId).toInt()
          val _tmpExamType: String
          _tmpExamType = _stmt.getText(_columnIndexOfExamType)
          val _tmpSessionName: String
          _tmpSessionName = _stmt.getText(_columnIndexOfSessionName)
          val _tmpStartedAt: Long
          _tmpStartedAt = _stmt.getLong(_columnIndexOfStartedAt)
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpTotalQuestions: Int
          _tmpTotalQuestions = _stmt.getLong(_columnIndexOfTotalQuestions).toInt()
          val _tmpAnswered: Int
          _tmpAnswered = _stmt.getLong(_columnIndexOfAnswered).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(_columnIndexOfCorrect).toInt()
          val _tmpWrong: Int
          _tmpWrong = _stmt.getLong(_columnIndexOfWrong).toInt()
          val _tmpUnanswered: Int
          _tmpUnanswered = _stmt.getLong(_columnIndexOfUnanswered).toInt()
          val _tmpScore: Int
          _tmpScore = _stmt.getLong(_columnIndexOfScore).toInt()
          val _tmpPercentage: Double
          _tmpPercentage = _stmt.getDouble(_columnIndexOfPercentage)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          _item =
              ExamAttempt(_tmpId,_tmpStudentId,_tmpPhoneNumber,_tmpSessionId,_tmpExamType,_tmpSessionName,_tmpStartedAt,_tmpCompletedAt,_tmpTotalQuestions,_tmpAnswered,_tmpCorrect,_tmpWrong,_tmpUnanswered,_tmpScore,_tmpPercentage,_tmpStatus)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every attempt row for the student in a write transaction. A student with no rows is
   * not an error; the statement simply deletes nothing.
   */
  public override suspend fun deleteStudentAttempts(studentId: String): Unit {
    val _sql: String = """
        |
        |        DELETE FROM exam_attempts
        |        WHERE studentId = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentId)
        // A single step() executes the DELETE. No rows are produced, so the return value carries
        // no data and is ignored.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exposes the type converters this access object depends on. The list is empty because every
   * mapped field is a Long, Int, Double or String that SQLite binds directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
