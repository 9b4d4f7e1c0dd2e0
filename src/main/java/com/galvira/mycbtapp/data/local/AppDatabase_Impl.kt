/*
 * Implements AppDatabase for Room: it creates and checks the three exam tables, reports writes to
 * them and hands out one DAO of each kind. When Room opens the file it uses the delegate from
 * createOpenDelegate. That delegate builds every table on a new file, switches on foreign keys in
 * onOpen and compares each table with its expected shape in onValidateSchema. The same three table
 * names reappear in createAllTables, dropAllTables, onValidateSchema, the invalidation tracker and
 * clearAllTables, so a schema change has to touch all of them and change the identity hash and
 * version together. Each DAO receives this instance and runs its work on it.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Room.databaseBuilder finds this class by name, AppDatabase + "_Impl" in the same package. Each
 * CREATE TABLE follows its entity's annotations: an autoGenerate Long key is INTEGER PRIMARY KEY
 * AUTOINCREMENT, Int, Long and Boolean are INTEGER, Double is REAL, String is TEXT, and only the
 * nullable completedAt may hold NULL.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  // Each DAO is built on first use and then shared.
  private val _examAttemptDao: Lazy<ExamAttemptDao> = lazy {
    // Kotlin's default lazy is synchronized, so threads racing on the first call still share one
    // DAO built on this database.
    ExamAttemptDao_Impl(this)
  }

  private val _examAnswerDao: Lazy<ExamAnswerDao> = lazy {
    ExamAnswerDao_Impl(this)
  }

  private val _examSubjectResultDao: Lazy<ExamSubjectResultDao> = lazy {
    ExamSubjectResultDao_Impl(this)
  }

  /**
   * Version 1 with no migrations. The identity hash is the MD5 of the entities' seven CREATE
   * statements below, joined; it is written to room_master_table, and a file holding another hash
   * is refused on open.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is schema version 1, which Room compares with the file's user version to
    // choose between creating, migrating and opening. The hash is passed as both the current and
    // the legacy identity hash, and a file storing either one is accepted.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "ae3d603d257f633c8941294f67c48cb1", "ae3d603d257f633c8941294f67c48cb1") {
      // Room calls this for a new file, and again after dropAllTables when it rebuilds one; IF NOT
      // EXISTS keeps a repeated run from failing on a table that is already there.
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT keeps SQLite from handing out the id of a deleted attempt again, since the
        // highest id used is remembered in sqlite_sequence.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `exam_attempts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `studentId` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `examType` TEXT NOT NULL, `sessionName` TEXT NOT NULL, `startedAt` INTEGER NOT NULL, `completedAt` INTEGER, `totalQuestions` INTEGER NOT NULL, `answered` INTEGER NOT NULL, `correct` INTEGER NOT NULL, `wrong` INTEGER NOT NULL, `unanswered` INTEGER NOT NULL, `score` INTEGER NOT NULL, `percentage` REAL NOT NULL, `status` TEXT NOT NULL)")
        // attemptId here has no FOREIGN KEY clause and no index, so SQLite does not link these
        // rows to exam_attempts and deleting an attempt leaves its answers in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `exam_answers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attemptId` INTEGER NOT NULL, `studentId` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `questionId` TEXT NOT NULL, `subject` TEXT NOT NULL, `selectedAnswer` TEXT NOT NULL, `correctAnswer` TEXT NOT NULL, `isCorrect` INTEGER NOT NULL, `answeredAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `exam_subject_results` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attemptId` INTEGER NOT NULL, `studentId` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `subject` TEXT NOT NULL, `totalQuestions` INTEGER NOT NULL, `answered` INTEGER NOT NULL, `correct` INTEGER NOT NULL, `wrong` INTEGER NOT NULL, `unanswered` INTEGER NOT NULL, `score` INTEGER NOT NULL, `percentage` REAL NOT NULL, FOREIGN KEY(`attemptId`) REFERENCES `exam_attempts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Index names follow index_<table>_<column>; each must match a TableInfo.Index entry in
        // onValidateSchema exactly, or the file is reported as different.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_exam_subject_results_attemptId` ON `exam_subject_results` (`attemptId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_exam_subject_results_studentId` ON `exam_subject_results` (`studentId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_exam_subject_results_sessionId` ON `exam_subject_results` (`sessionId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_exam_subject_results_subject` ON `exam_subject_results` (`subject`)")
        // room_master_table holds a single row, id 42, carrying the identity hash; INSERT OR
        // REPLACE overwrites that row when the tables are created again after a rebuild.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ae3d603d257f633c8941294f67c48cb1')")
      }

      // Leaves room_master_table in place, since createAllTables rewrites its row; every row of
      // the three exam tables is lost.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `exam_attempts`")
        connection.execSQL("DROP TABLE IF EXISTS `exam_answers`")
        connection.execSQL("DROP TABLE IF EXISTS `exam_subject_results`")
      }

      // No seed rows, so a new file starts with three empty tables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // SQLite leaves foreign keys off by default; without this pragma deleting an attempt would
      // not CASCADE to its exam_subject_results rows.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Connects the tracker from createInvalidationTracker to this connection, so later writes
        // to the tracked tables can notify observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any FTS sync triggers Room made before a migration runs; none of these tables is
        // an FTS table.
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after a migration, and with version 1 no Migration is defined here.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      /**
       * Compares each table as the file holds it with what the entities expect, and names the
       * first one that differs.
       */
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Column arguments are name, type affinity, notNull, primary key position, default value
        // and origin; id sits at primary key position 1 and every other column at 0, meaning it is
        // not part of the key.
        val _columnsExamAttempts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExamAttempts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("studentId", TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("phoneNumber", TableInfo.Column("phoneNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("examType", TableInfo.Column("examType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("sessionName", TableInfo.Column("sessionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("startedAt", TableInfo.Column("startedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // completedAt is the only column of this table passed notNull = false, matching its CREATE
        // statement; changing one side without the other makes validation fail.
        _columnsExamAttempts.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("totalQuestions", TableInfo.Column("totalQuestions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("answered", TableInfo.Column("answered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("correct", TableInfo.Column("correct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("wrong", TableInfo.Column("wrong", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("unanswered", TableInfo.Column("unanswered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("score", TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("percentage", TableInfo.Column("percentage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAttempts.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // This table declares no foreign keys and no indices, so empty sets are expected and an
        // extra index in the file counts as a difference.
        val _foreignKeysExamAttempts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExamAttempts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoExamAttempts: TableInfo = TableInfo("exam_attempts", _columnsExamAttempts,
            _foreignKeysExamAttempts, _indicesExamAttempts)
        val _existingExamAttempts: TableInfo = read(connection, "exam_attempts")
        if (!_infoExamAttempts.equals(_existingExamAttempts)) {
          // The first mismatch ends validation. trimMargin strips every line up to its '|', so the
          // message gives the table and entity class, then Expected: with this description and
          // Found: with the file's on later lines; Room refuses to open the file with that
          // message.
          return RoomOpenDelegate.ValidationResult(false, """
              |exam_attempts(com.galvira.mycbtapp.data.local.ExamAttempt).
              | Expected:
              |""".trimMargin() + _infoExamAttempts + """
              |
              | Found:
              |""".trimMargin() + _existingExamAttempts)
        }
        // Checked only once exam_attempts has matched; the columns mirror the second CREATE
        // statement.
        val _columnsExamAnswers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExamAnswers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAnswers.put("attemptId", TableInfo.Column("attemptId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAnswers.put("studentId", TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAnswers.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAnswers.put("questionId", TableInfo.Column("questionId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAnswers.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAnswers.put("selectedAnswer", TableInfo.Column("selectedAnswer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAnswers.put("correctAnswer", TableInfo.Column("correctAnswer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // isCorrect is held as an INTEGER, 0 for false and 1 for true.
        _columnsExamAnswers.put("isCorrect", TableInfo.Column("isCorrect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamAnswers.put("answeredAt", TableInfo.Column("answeredAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty sets here match the CREATE statement, whose attemptId carries no foreign key
        // clause or index.
        val _foreignKeysExamAnswers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExamAnswers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoExamAnswers: TableInfo = TableInfo("exam_answers", _columnsExamAnswers,
            _foreignKeysExamAnswers, _indicesExamAnswers)
        val _existingExamAnswers: TableInfo = read(connection, "exam_answers")
        if (!_infoExamAnswers.equals(_existingExamAnswers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |exam_answers(com.galvira.mycbtapp.data.local.ExamAnswer).
              | Expected:
              |""".trimMargin() + _infoExamAnswers + """
              |
              | Found:
              |""".trimMargin() + _existingExamAnswers)
        }
        // Checked last, and the only table whose expected shape has a foreign key and indices.
        val _columnsExamSubjectResults: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExamSubjectResults.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("attemptId", TableInfo.Column("attemptId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("studentId", TableInfo.Column("studentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("sessionId", TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("subject", TableInfo.Column("subject", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("totalQuestions", TableInfo.Column("totalQuestions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("answered", TableInfo.Column("answered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("correct", TableInfo.Column("correct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("wrong", TableInfo.Column("wrong", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("unanswered", TableInfo.Column("unanswered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("score", TableInfo.Column("score", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExamSubjectResults.put("percentage", TableInfo.Column("percentage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExamSubjectResults: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are referenced table, onDelete, onUpdate, local columns and referenced
        // columns: attemptId points to exam_attempts.id with CASCADE on delete and NO ACTION on
        // update, as in the CREATE clause.
        _foreignKeysExamSubjectResults.add(TableInfo.ForeignKey("exam_attempts", "CASCADE", "NO ACTION", listOf("attemptId"), listOf("id")))
        val _indicesExamSubjectResults: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique, columns and orders: four non-unique single-column
        // ascending indices, one for each CREATE INDEX statement.
        _indicesExamSubjectResults.add(TableInfo.Index("index_exam_subject_results_attemptId", false, listOf("attemptId"), listOf("ASC")))
        _indicesExamSubjectResults.add(TableInfo.Index("index_exam_subject_results_studentId", false, listOf("studentId"), listOf("ASC")))
        _indicesExamSubjectResults.add(TableInfo.Index("index_exam_subject_results_sessionId", false, listOf("sessionId"), listOf("ASC")))
        _indicesExamSubjectResults.add(TableInfo.Index("index_exam_subject_results_subject", false, listOf("subject"), listOf("ASC")))
        val _infoExamSubjectResults: TableInfo = TableInfo("exam_subject_results",
            _columnsExamSubjectResults, _foreignKeysExamSubjectResults, _indicesExamSubjectResults)
        val _existingExamSubjectResults: TableInfo = read(connection, "exam_subject_results")
        if (!_infoExamSubjectResults.equals(_existingExamSubjectResults)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |exam_subject_results(com.galvira.mycbtapp.data.local.ExamSubjectResult).
              | Expected:
              |""".trimMargin() + _infoExamSubjectResults + """
              |
              | Found:
              |""".trimMargin() + _existingExamSubjectResults)
        }
        // All three tables matched, so Room goes on to open the file.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Tracks writes to the three tables; there are no views or FTS shadow tables.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps stay empty: no table stands in for another and no view depends on one, so only
    // writes to the three named tables invalidate queries.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "exam_attempts",
        "exam_answers", "exam_subject_results")
  }

  /**
   * The true flag tells Room the tables have foreign keys, so their checks wait until the clearing
   * transaction commits.
   */
  public override fun clearAllTables() {
    // Empties the three tables while keeping their definitions and room_master_table.
    super.performClear(true, "exam_attempts", "exam_answers", "exam_subject_results")
  }

  /**
   * Keyed by DAO interface; each list comes from that DAO's implementation, and Room reads the map
   * while setting the database up.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ExamAttemptDao::class, ExamAttemptDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExamAnswerDao::class, ExamAnswerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExamSubjectResultDao::class,
        ExamSubjectResultDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * An empty set: there are no auto-migration specs for Room to look for.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // Returns an empty list and ignores the specs map, so moving past version 1 needs Migration
    // objects given some other way.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading .value runs the lazy block on the first call and returns the same DAO on every later
   * one.
   */
  public override fun examAttemptDao(): ExamAttemptDao = _examAttemptDao.value

  public override fun examAnswerDao(): ExamAnswerDao = _examAnswerDao.value

  public override fun examSubjectResultDao(): ExamSubjectResultDao = _examSubjectResultDao.value
}
