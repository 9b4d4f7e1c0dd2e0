/*
 * Implements ExamSubjectResultDao over a Room database by running SQLite statements directly
 * against the exam_subject_results table. It inserts per-subject result rows and reads or deletes
 * them by attempt, by student, or by student and session. Both insert methods share one
 * EntityInsertAdapter, built in init, whose SQL column list and bind positions must stay in the
 * same order. Every method runs its work through performSuspending on the same database handle,
 * with flags that mark it either read-only or a write inside a transaction. Each read prepares a
 * statement, binds its arguments, looks up column indexes by name, turns each row into an
 * ExamSubjectResult, and closes the statement in a finally block.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ExamSubjectResultDao_Impl(
  __db: RoomDatabase,
) : ExamSubjectResultDao {
  /**
   * Assigned once in init and passed to every performSuspending call, so all queries and writes go
   * through this one database.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and reused by both insert methods, so the insert SQL and its bind logic
   * live in one place.
   */
  private val __insertAdapterOfExamSubjectResult: EntityInsertAdapter<ExamSubjectResult>
  init {
    this.__db = __db
    this.__insertAdapterOfExamSubjectResult = object : EntityInsertAdapter<ExamSubjectResult>() {
      // INSERT OR ABORT makes a constraint conflict, such as a duplicate id, abort the statement
      // so the insert call throws. nullif(?, 0) stores an id of 0 as NULL, which lets the database
      // pick the key: an entity with id 0 gets a new key, while one with id 7 is stored as 7.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `exam_subject_results` (`id`,`attemptId`,`studentId`,`sessionId`,`subject`,`totalQuestions`,`answered`,`correct`,`wrong`,`unanswered`,`score`,`percentage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // Bind positions 1 to 12 follow the column list in createQuery one for one, so adding or
      // reordering a column means changing both. Int fields are widened with toLong because SQLite
      // integers are bound as 64-bit values.
      protected override fun bind(statement: SQLiteStatement, entity: ExamSubjectResult) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.attemptId)
        statement.bindText(3, entity.studentId)
        statement.bindLong(4, entity.sessionId.toLong())
        statement.bindText(5, entity.subject)
        statement.bindLong(6, entity.totalQuestions.toLong())
        statement.bindLong(7, entity.answered.toLong())
        statement.bindLong(8, entity.correct.toLong())
        statement.bindLong(9, entity.wrong.toLong())
        statement.bindLong(10, entity.unanswered.toLong())
        statement.bindLong(11, entity.score.toLong())
        statement.bindDouble(12, entity.percentage)
      }
    }
  }

  /**
   * The flags request a writable connection inside a transaction, so the list is written as one
   * unit, and a row that aborts rolls the batch back. An empty list inserts nothing.
   */
  public override suspend fun insertSubjectResults(results: List<ExamSubjectResult>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExamSubjectResult.insert(_connection, results)
  }

  /**
   * Runs in a write transaction like the batch insert and returns the row id that
   * insertAndReturnId reports for the new row.
   */
  public override suspend fun insertSubjectResult(result: ExamSubjectResult): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfExamSubjectResult.insertAndReturnId(_connection, result)
    _result
  }

  /**
   * Returns every subject row of one attempt in ascending id order. An attempt with no rows gives
   * an empty list, not null.
   */
  public override suspend fun getSubjectResultsForAttempt(attemptId: Long): List<ExamSubjectResult> {
    val _sql: String = """
        |
        |        SELECT * FROM exam_subject_results
        |        WHERE attemptId = ?
        |        ORDER BY id ASC
        |        
        """.trimMargin()
    // The flags mark this as a read-only call with no transaction, unlike the insert and delete
    // methods.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptId)
        // Indexes are resolved by column name once, before the loop, so the mapping does not
        // depend on the column order of SELECT *. getColumnIndexOrThrow throws if a named column
        // is absent.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAttemptId: Int = getColumnIndexOrThrow(_stmt, "attemptId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfAnswered: Int = getColumnIndexOrThrow(_stmt, "answered")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfWrong: Int = getColumnIndexOrThrow(_stmt, "wrong")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
        val _result: MutableList<ExamSubjectResult> = mutableListOf()
        // step returns true while a row is available, and each row adds exactly one
        // ExamSubjectResult to the list.
        while (_stmt.step()) {
          val _item: ExamSubjectResult
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttemptId: Long
          _tmpAttemptId = _stmt.getLong(_columnIndexOfAttemptId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpSessionId: Int
          // Integer columns are read as Long and narrowed with toInt, which keeps only the low 32
          // bits; for example 4294967297 becomes 1.
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId).toInt()
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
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
          // Read as Double to match the bindDouble used for this column on insert.
          _tmpPercentage = _stmt.getDouble(_columnIndexOfPercentage)
          // Constructor arguments are positional, so their order must follow ExamSubjectResult's
          // parameter order, not the column order.
          _item = ExamSubjectResult(_tmpId,_tmpAttemptId,_tmpStudentId,_tmpSessionId,_tmpSubject,_tmpTotalQuestions,_tmpAnswered,_tmpCorrect,_tmpWrong,_tmpUnanswered,_tmpScore,_tmpPercentage)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when binding, a column lookup
        // or a row read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns all of one student's rows, sorted first by sessionId and then by id. For example, rows
   * (session 2, id 5), (1, 9) and (1, 3) come back as (1, 3), (1, 9), (2, 5), which groups them by
   * session and keeps insertion order within each session.
   */
  public override suspend fun getAllSubjectResultsForStudent(studentId: String): List<ExamSubjectResult> {
    val _sql: String = """
        |
        |        SELECT * FROM exam_subject_results
        |        WHERE studentId = ?
        |        ORDER BY sessionId ASC, id ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The student id is bound as text, so only rows whose stored studentId is exactly equal to
        // it match.
        _stmt.bindText(_argIndex, studentId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAttemptId: Int = getColumnIndexOrThrow(_stmt, "attemptId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfAnswered: Int = getColumnIndexOrThrow(_stmt, "answered")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfWrong: Int = getColumnIndexOrThrow(_stmt, "wrong")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
        val _result: MutableList<ExamSubjectResult> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExamSubjectResult
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttemptId: Long
          _tmpAttemptId = _stmt.getLong(_columnIndexOfAttemptId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpSessionId: Int
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId).toInt()
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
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
          _item = ExamSubjectResult(_tmpId,_tmpAttemptId,_tmpStudentId,_tmpSessionId,_tmpSubject,_tmpTotalQuestions,_tmpAnswered,_tmpCorrect,_tmpWrong,_tmpUnanswered,_tmpScore,_tmpPercentage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Narrows the rows to one student and one session, in ascending id order, and returns an empty
   * list when nothing matches.
   */
  public override suspend fun getSubjectResultsForSession(studentId: String, sessionId: Int): List<ExamSubjectResult> {
    val _sql: String = """
        |
        |        SELECT * FROM exam_subject_results
        |        WHERE studentId = ?
        |        AND sessionId = ?
        |        ORDER BY id ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentId)
        // Position 2 is the sessionId placeholder. Positions follow the order of the question
        // marks in the SQL, so studentId has to stay at 1.
        _argIndex = 2
        _stmt.bindLong(_argIndex, sessionId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAttemptId: Int = getColumnIndexOrThrow(_stmt, "attemptId")
        val _columnIndexOfStudentId: Int = getColumnIndexOrThrow(_stmt, "studentId")
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
        val _columnIndexOfTotalQuestions: Int = getColumnIndexOrThrow(_stmt, "totalQuestions")
        val _columnIndexOfAnswered: Int = getColumnIndexOrThrow(_stmt, "answered")
        val _columnIndexOfCorrect: Int = getColumnIndexOrThrow(_stmt, "correct")
        val _columnIndexOfWrong: Int = getColumnIndexOrThrow(_stmt, "wrong")
        val _columnIndexOfUnanswered: Int = getColumnIndexOrThrow(_stmt, "unanswered")
        val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
        val _columnIndexOfPercentage: Int = getColumnIndexOrThrow(_stmt, "percentage")
        val _result: MutableList<ExamSubjectResult> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExamSubjectResult
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpAttemptId: Long
          _tmpAttemptId = _stmt.getLong(_columnIndexOfAttemptId)
          val _tmpStudentId: String
          _tmpStudentId = _stmt.getText(_columnIndexOfStudentId)
          val _tmpSessionId: Int
          _tmpSessionId = _stmt.getLong(_columnIndexOfSessionId).toInt()
          val _tmpSubject: String
          _tmpSubject = _stmt.getText(_columnIndexOfSubject)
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
          _item = ExamSubjectResult(_tmpId,_tmpAttemptId,_tmpStudentId,_tmpSessionId,_tmpSubject,_tmpTotalQuestions,_tmpAnswered,_tmpCorrect,_tmpWrong,_tmpUnanswered,_tmpScore,_tmpPercentage)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every subject row of one attempt inside a write transaction. An attempt with no rows
   * is not an error, and the number of deleted rows is not reported.
   */
  public override suspend fun deleteSubjectResultsForAttempt(attemptId: Long): Unit {
    val _sql: String = """
        |
        |        DELETE FROM exam_subject_results
        |        WHERE attemptId = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptId)
        // A single step runs the DELETE to completion, because the statement returns no rows to
        // iterate.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the student's rows across all sessions and attempts in one statement, run in a write
   * transaction.
   */
  public override suspend fun deleteAllSubjectResultsForStudent(studentId: String): Unit {
    val _sql: String = """
        |
        |        DELETE FROM exam_subject_results
        |        WHERE studentId = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, studentId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column binds directly as a long, double or text value,
     * so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
