package com.beldania.speakdeckal.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class StudyDao_Impl(
  __db: RoomDatabase,
) : StudyDao {
  private val __db: RoomDatabase

  private val __appStateInsertAdapter: EntityInsertAdapter<AppStateEntity>

  private val __dailyDeckInsertAdapter: EntityInsertAdapter<DailyDeckEntity>

  private val __introducedItemInsertAdapter: EntityInsertAdapter<IntroducedItemEntity>

  private val __assignedItemInsertAdapter: EntityInsertAdapter<AssignedItemEntity>

  private val __reviewInsertAdapter: EntityInsertAdapter<ReviewEntity>

  private val __bookmarkInsertAdapter: EntityInsertAdapter<BookmarkEntity>

  private val __activeDayInsertAdapter: EntityInsertAdapter<ActiveDayEntity>

  private val __activeSessionItemInsertAdapter: EntityInsertAdapter<ActiveSessionItemEntity>

  private val __quizAttemptInsertAdapter: EntityInsertAdapter<QuizAttemptEntity>
  init {
    this.__db = __db
    this.__appStateInsertAdapter = object : EntityInsertAdapter<AppStateEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `app_state` (`id`,`version`,`installEpochDay`,`installationSeed`,`quizCorrect`,`quizTotal`,`completedSessions`,`activeSessionMode`,`activeSessionIndex`,`activeSessionRevealed`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, `entity`: AppStateEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.version.toLong())
        statement.bindLong(3, entity.installEpochDay)
        statement.bindLong(4, entity.installationSeed)
        statement.bindLong(5, entity.quizCorrect.toLong())
        statement.bindLong(6, entity.quizTotal.toLong())
        statement.bindLong(7, entity.completedSessions.toLong())
        val _tmpActiveSessionMode: String? = entity.activeSessionMode
        if (_tmpActiveSessionMode == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpActiveSessionMode)
        }
        statement.bindLong(9, entity.activeSessionIndex.toLong())
        val _tmp: Int = if (entity.activeSessionRevealed) 1 else 0
        statement.bindLong(10, _tmp.toLong())
      }
    }
    this.__dailyDeckInsertAdapter = DailyDeckInsertAdapter()
    this.__introducedItemInsertAdapter = IntroducedItemInsertAdapter()
    this.__assignedItemInsertAdapter = AssignedItemInsertAdapter()
    this.__reviewInsertAdapter = ReviewInsertAdapter()
    this.__bookmarkInsertAdapter = BookmarkInsertAdapter()
    this.__activeDayInsertAdapter = ActiveDayInsertAdapter()
    this.__activeSessionItemInsertAdapter = ActiveSessionItemInsertAdapter()
    this.__quizAttemptInsertAdapter = QuizAttemptInsertAdapter()
  }

  public override suspend fun upsertState(state: AppStateEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __appStateInsertAdapter.insert(_connection, state)
  }

  public override suspend fun upsertDeck(rows: List<DailyDeckEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __dailyDeckInsertAdapter.insert(_connection, rows)
  }

  public override suspend fun insertIntroduced(rows: List<IntroducedItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __introducedItemInsertAdapter.insert(_connection, rows)
  }

  public override suspend fun insertAssigned(rows: List<AssignedItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __assignedItemInsertAdapter.insert(_connection, rows)
  }

  public override suspend fun upsertReviews(rows: List<ReviewEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __reviewInsertAdapter.insert(_connection, rows)
  }

  public override suspend fun insertBookmarks(rows: List<BookmarkEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __bookmarkInsertAdapter.insert(_connection, rows)
  }

  public override suspend fun insertActiveDays(rows: List<ActiveDayEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __activeDayInsertAdapter.insert(_connection, rows)
  }

  public override suspend fun upsertActiveSessionItems(rows: List<ActiveSessionItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __activeSessionItemInsertAdapter.insert(_connection, rows)
  }

  public override suspend fun insertQuizAttempt(attempt: QuizAttemptEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __quizAttemptInsertAdapter.insert(_connection, attempt)
  }

  public override suspend fun appState(): AppStateEntity? {
    val _sql: String = "SELECT * FROM app_state WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfInstallEpochDay: Int = getColumnIndexOrThrow(_stmt, "installEpochDay")
        val _columnIndexOfInstallationSeed: Int = getColumnIndexOrThrow(_stmt, "installationSeed")
        val _columnIndexOfQuizCorrect: Int = getColumnIndexOrThrow(_stmt, "quizCorrect")
        val _columnIndexOfQuizTotal: Int = getColumnIndexOrThrow(_stmt, "quizTotal")
        val _columnIndexOfCompletedSessions: Int = getColumnIndexOrThrow(_stmt, "completedSessions")
        val _columnIndexOfActiveSessionMode: Int = getColumnIndexOrThrow(_stmt, "activeSessionMode")
        val _columnIndexOfActiveSessionIndex: Int = getColumnIndexOrThrow(_stmt, "activeSessionIndex")
        val _columnIndexOfActiveSessionRevealed: Int = getColumnIndexOrThrow(_stmt,
            "activeSessionRevealed")
        val _result: AppStateEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpInstallEpochDay: Long
          _tmpInstallEpochDay = _stmt.getLong(_columnIndexOfInstallEpochDay)
          val _tmpInstallationSeed: Long
          _tmpInstallationSeed = _stmt.getLong(_columnIndexOfInstallationSeed)
          val _tmpQuizCorrect: Int
          _tmpQuizCorrect = _stmt.getLong(_columnIndexOfQuizCorrect).toInt()
          val _tmpQuizTotal: Int
          _tmpQuizTotal = _stmt.getLong(_columnIndexOfQuizTotal).toInt()
          val _tmpCompletedSessions: Int
          _tmpCompletedSessions = _stmt.getLong(_columnIndexOfCompletedSessions).toInt()
          val _tmpActiveSessionMode: String?
          if (_stmt.isNull(_columnIndexOfActiveSessionMode)) {
            _tmpActiveSessionMode = null
          } else {
            _tmpActiveSessionMode = _stmt.getText(_columnIndexOfActiveSessionMode)
          }
          val _tmpActiveSessionIndex: Int
          _tmpActiveSessionIndex = _stmt.getLong(_columnIndexOfActiveSessionIndex).toInt()
          val _tmpActiveSessionRevealed: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfActiveSessionRevealed).toInt()
          _tmpActiveSessionRevealed = _tmp != 0
          _result = AppStateEntity(
            id = _tmpId,
            version = _tmpVersion,
            installEpochDay = _tmpInstallEpochDay,
            installationSeed = _tmpInstallationSeed,
            quizCorrect = _tmpQuizCorrect,
            quizTotal = _tmpQuizTotal,
            completedSessions = _tmpCompletedSessions,
            activeSessionMode = _tmpActiveSessionMode,
            activeSessionIndex = _tmpActiveSessionIndex,
            activeSessionRevealed = _tmpActiveSessionRevealed,
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun dailyDeckRows(): List<DailyDeckEntity> {
    val _sql: String = "SELECT * FROM daily_deck ORDER BY epochDay DESC, position"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEpochDay: Int = getColumnIndexOrThrow(_stmt, "epochDay")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _result: MutableList<DailyDeckEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyDeckEntity
          val _tmpEpochDay: Long
          _tmpEpochDay = _stmt.getLong(_columnIndexOfEpochDay)
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          _item = DailyDeckEntity(_tmpEpochDay,_tmpItemId,_tmpPosition)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun introducedIds(): List<String> {
    val _sql: String = "SELECT itemId FROM introduced_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun assignedIds(): List<String> {
    val _sql: String = "SELECT itemId FROM assigned_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun reviews(): List<ReviewEntity> {
    val _sql: String = "SELECT * FROM reviews"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _columnIndexOfRepetitions: Int = getColumnIndexOrThrow(_stmt, "repetitions")
        val _columnIndexOfIntervalDays: Int = getColumnIndexOrThrow(_stmt, "intervalDays")
        val _columnIndexOfEase: Int = getColumnIndexOrThrow(_stmt, "ease")
        val _columnIndexOfStability: Int = getColumnIndexOrThrow(_stmt, "stability")
        val _columnIndexOfDifficulty: Int = getColumnIndexOrThrow(_stmt, "difficulty")
        val _columnIndexOfDueEpochDay: Int = getColumnIndexOrThrow(_stmt, "dueEpochDay")
        val _columnIndexOfLastReviewedEpochDay: Int = getColumnIndexOrThrow(_stmt,
            "lastReviewedEpochDay")
        val _columnIndexOfLapses: Int = getColumnIndexOrThrow(_stmt, "lapses")
        val _columnIndexOfCorrectCount: Int = getColumnIndexOrThrow(_stmt, "correctCount")
        val _columnIndexOfIncorrectCount: Int = getColumnIndexOrThrow(_stmt, "incorrectCount")
        val _columnIndexOfLastRating: Int = getColumnIndexOrThrow(_stmt, "lastRating")
        val _result: MutableList<ReviewEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReviewEntity
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          val _tmpRepetitions: Int
          _tmpRepetitions = _stmt.getLong(_columnIndexOfRepetitions).toInt()
          val _tmpIntervalDays: Int
          _tmpIntervalDays = _stmt.getLong(_columnIndexOfIntervalDays).toInt()
          val _tmpEase: Double
          _tmpEase = _stmt.getDouble(_columnIndexOfEase)
          val _tmpStability: Double
          _tmpStability = _stmt.getDouble(_columnIndexOfStability)
          val _tmpDifficulty: Double
          _tmpDifficulty = _stmt.getDouble(_columnIndexOfDifficulty)
          val _tmpDueEpochDay: Long
          _tmpDueEpochDay = _stmt.getLong(_columnIndexOfDueEpochDay)
          val _tmpLastReviewedEpochDay: Long
          _tmpLastReviewedEpochDay = _stmt.getLong(_columnIndexOfLastReviewedEpochDay)
          val _tmpLapses: Int
          _tmpLapses = _stmt.getLong(_columnIndexOfLapses).toInt()
          val _tmpCorrectCount: Int
          _tmpCorrectCount = _stmt.getLong(_columnIndexOfCorrectCount).toInt()
          val _tmpIncorrectCount: Int
          _tmpIncorrectCount = _stmt.getLong(_columnIndexOfIncorrectCount).toInt()
          val _tmpLastRating: Int
          _tmpLastRating = _stmt.getLong(_columnIndexOfLastRating).toInt()
          _item = ReviewEntity(_tmpItemId,_tmpRepetitions,_tmpIntervalDays,_tmpEase,_tmpStability,_tmpDifficulty,_tmpDueEpochDay,_tmpLastReviewedEpochDay,_tmpLapses,_tmpCorrectCount,_tmpIncorrectCount,_tmpLastRating)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun bookmarks(): List<String> {
    val _sql: String = "SELECT itemId FROM bookmarks"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeDays(): List<Long> {
    val _sql: String = "SELECT epochDay FROM active_days"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activeSessionItems(): List<ActiveSessionItemEntity> {
    val _sql: String = "SELECT * FROM active_session_items ORDER BY position"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
        val _result: MutableList<ActiveSessionItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ActiveSessionItemEntity
          val _tmpPosition: Int
          _tmpPosition = _stmt.getLong(_columnIndexOfPosition).toInt()
          val _tmpItemId: String
          _tmpItemId = _stmt.getText(_columnIndexOfItemId)
          _item = ActiveSessionItemEntity(_tmpPosition,_tmpItemId)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun quizAttemptCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM quiz_attempts"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun quizAggregate(sinceEpochDay: Long): QuizAggregate {
    val _sql: String =
        "SELECT COUNT(*) AS total, COALESCE(SUM(CASE WHEN correct = 1 THEN 1 ELSE 0 END), 0) AS correct FROM quiz_attempts WHERE epochDay >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sinceEpochDay)
        val _result: QuizAggregate
        if (_stmt.step()) {
          val _tmpTotal: Int
          _tmpTotal = _stmt.getLong(0).toInt()
          val _tmpCorrect: Int
          _tmpCorrect = _stmt.getLong(1).toInt()
          _result = QuizAggregate(_tmpTotal,_tmpCorrect)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.beldania.speakdeckal.`data`.QuizAggregate>.")
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearDeck(): Unit {
    val _sql: String = "DELETE FROM daily_deck"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteBookmarks(ids: List<String>): Unit {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM bookmarks WHERE itemId IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearActiveSessionItems(): Unit {
    val _sql: String = "DELETE FROM active_session_items"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
