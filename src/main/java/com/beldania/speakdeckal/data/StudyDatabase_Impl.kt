/*
 * Defines the study app's Room database: nine tables for app state, daily decks, item sets, review
 * scheduling, bookmarks, active days, the current session and quiz attempts, plus their indexes.
 * Room calls createOpenDelegate to get hooks that create the tables on a new file, check an
 * existing file's schema against the expected columns and indexes, and start change tracking on
 * open. The same nine table names recur in createAllTables, dropAllTables, onValidateSchema,
 * createInvalidationTracker and clearAllTables, so adding or renaming a table means editing every
 * one of these lists together. The DAO is built once, lazily, and bound to this database.
 */
package com.beldania.speakdeckal.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * The long SQL and column lines go past the lint line length and use aligned spacing, so these two
 * lint rules are switched off for the class.
 */
@Suppress("ktlint:standard:max-line-length", "ktlint:standard:no-multi-spaces")
class StudyDatabase_Impl : StudyDatabase() {
    /**
     * The StudyDao_Impl is built on the first studyDao() call and reused after that, and it holds
     * this database; Kotlin's default lazy is synchronized, so threads that call at the same
     * moment share one instance.
     */
    private val _studyDao: Lazy<StudyDao> = lazy {
        StudyDao_Impl(this)
    }

    /**
     * The delegate carries schema version 1 and two identity hashes, which Room compares with what
     * the opened file records to decide whether the schema matches.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate = object : RoomOpenDelegate(1, "3fc7bdaa7ddd960bf664117924c0bb30", "38bc2be31bb485c42b36c15f5fa173cb") {
            override fun createAllTables(connection: SQLiteConnection) {
                // activeSessionMode is the only nullable column in the schema, which matches its
                // notNull flag of false in onValidateSchema; id is a plain primary key with no
                // autoincrement.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `app_state` (`id` INTEGER NOT NULL, `version` INTEGER NOT NULL, `installEpochDay` INTEGER NOT NULL, `installationSeed` INTEGER NOT NULL, `quizCorrect` INTEGER NOT NULL, `quizTotal` INTEGER NOT NULL, `completedSessions` INTEGER NOT NULL, `activeSessionMode` TEXT, `activeSessionIndex` INTEGER NOT NULL, `activeSessionRevealed` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // The composite key (epochDay, itemId) stops an item from appearing twice in one
                // day's deck, while the same item may appear on other days; position itself is not
                // unique.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_deck` (`epochDay` INTEGER NOT NULL, `itemId` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`epochDay`, `itemId`))")
                // The primary key starts with epochDay, so without this index a lookup by itemId
                // alone would have to scan the table.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_deck_itemId` ON `daily_deck` (`itemId`)")
                // Each row only records that an item is in this set; the primary key makes a
                // second insert of the same itemId a conflict rather than a duplicate.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `introduced_items` (`itemId` TEXT NOT NULL, PRIMARY KEY(`itemId`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `assigned_items` (`itemId` TEXT NOT NULL, PRIMARY KEY(`itemId`))")
                // There is one scheduling row per itemId; all twelve columns are NOT NULL, so
                // every insert must supply every value.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `reviews` (`itemId` TEXT NOT NULL, `repetitions` INTEGER NOT NULL, `intervalDays` INTEGER NOT NULL, `ease` REAL NOT NULL, `stability` REAL NOT NULL, `difficulty` REAL NOT NULL, `dueEpochDay` INTEGER NOT NULL, `lastReviewedEpochDay` INTEGER NOT NULL, `lapses` INTEGER NOT NULL, `correctCount` INTEGER NOT NULL, `incorrectCount` INTEGER NOT NULL, `lastRating` INTEGER NOT NULL, PRIMARY KEY(`itemId`))")
                // Supports queries that filter or sort reviews by due day.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_reviews_dueEpochDay` ON `reviews` (`dueEpochDay`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`itemId` TEXT NOT NULL, PRIMARY KEY(`itemId`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `active_days` (`epochDay` INTEGER NOT NULL, PRIMARY KEY(`epochDay`))")
                // Keyed by position, so each slot holds exactly one item; the same itemId may
                // still fill several positions.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `active_session_items` (`position` INTEGER NOT NULL, `itemId` TEXT NOT NULL, PRIMARY KEY(`position`))")
                // AUTOINCREMENT means SQLite never reuses the id of a deleted attempt, so ids only
                // grow.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `quiz_attempts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` TEXT NOT NULL, `quizKind` TEXT NOT NULL, `answer` TEXT NOT NULL, `correct` INTEGER NOT NULL, `epochDay` INTEGER NOT NULL, `attemptedAtMillis` INTEGER NOT NULL)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_quiz_attempts_itemId` ON `quiz_attempts` (`itemId`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_quiz_attempts_epochDay` ON `quiz_attempts` (`epochDay`)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The stored hash is the same string as the delegate's first hash argument; INSERT
                // OR REPLACE on a fixed id keeps a single row, so running this again overwrites
                // the row instead of adding one.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3fc7bdaa7ddd960bf664117924c0bb30')")
            }

            // Drops the nine entity tables but leaves room_master_table in place; the INSERT OR
            // REPLACE in createAllTables then refreshes its hash.
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `app_state`")
                connection.execSQL("DROP TABLE IF EXISTS `daily_deck`")
                connection.execSQL("DROP TABLE IF EXISTS `introduced_items`")
                connection.execSQL("DROP TABLE IF EXISTS `assigned_items`")
                connection.execSQL("DROP TABLE IF EXISTS `reviews`")
                connection.execSQL("DROP TABLE IF EXISTS `bookmarks`")
                connection.execSQL("DROP TABLE IF EXISTS `active_days`")
                connection.execSQL("DROP TABLE IF EXISTS `active_session_items`")
                connection.execSQL("DROP TABLE IF EXISTS `quiz_attempts`")
            }

            override fun onOpen(connection: SQLiteConnection) {
                // Change tracking has to be set up on this connection before observers registered
                // through createInvalidationTracker can be told about writes.
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {
                // Runs before any migration step, so old FTS sync triggers cannot fire while
                // tables are being changed.
                dropFtsSyncTriggers(connection)
            }

            override fun onCreate(connection: SQLiteConnection) {
            }

            override fun onPostMigrate(connection: SQLiteConnection) {
            }

            // For each table in turn, this builds the expected TableInfo, reads the actual one
            // from SQLite with read and returns at the first mismatch, so tables after a failing
            // one are never checked; only if all nine match does it return success.
            override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                val _columnsAppState = mutableMapOf<String, TableInfo.Column>()
                // The Column arguments are name, type, notNull, primary-key position (1-based, 0
                // meaning not in the key), default value and origin; id at position 1 matches
                // PRIMARY KEY(`id`).
                _columnsAppState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAppState.put("version", TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAppState.put("installEpochDay", TableInfo.Column("installEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAppState.put("installationSeed", TableInfo.Column("installationSeed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAppState.put("quizCorrect", TableInfo.Column("quizCorrect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAppState.put("quizTotal", TableInfo.Column("quizTotal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAppState.put("completedSessions", TableInfo.Column("completedSessions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // notNull is false here because the CREATE statement leaves activeSessionMode
                // without NOT NULL; if the two disagree, validation fails.
                _columnsAppState.put("activeSessionMode", TableInfo.Column("activeSessionMode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAppState.put("activeSessionIndex", TableInfo.Column("activeSessionIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAppState.put("activeSessionRevealed", TableInfo.Column("activeSessionRevealed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysAppState = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesAppState = mutableSetOf<TableInfo.Index>()
                val _infoAppState = TableInfo("app_state", _columnsAppState, _foreignKeysAppState, _indicesAppState)
                val _existingAppState = read(connection, "app_state")
                // TableInfo equality compares the table's columns, foreign keys and indexes, so an
                // extra column, a changed type or a missing index all lead to a failed result.
                if (!_infoAppState.equals(_existingAppState)) {
                    // The failure text names the table and its entity class, then prints the
                    // expected and the found descriptions, so the differing part can be read off
                    // directly.
                    return RoomOpenDelegate.ValidationResult(false, "app_state(com.beldania.speakdeckal.data.AppStateEntity).\n" +
                            " Expected:\n" + _infoAppState + "\n" +
                            " Found:\n" + _existingAppState)
                }
                val _columnsDailyDeck = mutableMapOf<String, TableInfo.Column>()
                // Key positions 1 and 2 match PRIMARY KEY(`epochDay`, `itemId`); if the order were
                // swapped, the positions would have to swap too, or validation would fail.
                _columnsDailyDeck.put("epochDay", TableInfo.Column("epochDay", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDailyDeck.put("itemId", TableInfo.Column("itemId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDailyDeck.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysDailyDeck = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesDailyDeck = mutableSetOf<TableInfo.Index>()
                // The index name, unique flag false, column list and ASC order must all match the
                // CREATE INDEX statement exactly.
                _indicesDailyDeck.add(TableInfo.Index("index_daily_deck_itemId", false, listOf("itemId"), listOf("ASC")))
                val _infoDailyDeck = TableInfo("daily_deck", _columnsDailyDeck, _foreignKeysDailyDeck, _indicesDailyDeck)
                val _existingDailyDeck = read(connection, "daily_deck")
                if (!_infoDailyDeck.equals(_existingDailyDeck)) {
                    return RoomOpenDelegate.ValidationResult(false, "daily_deck(com.beldania.speakdeckal.data.DailyDeckEntity).\n" +
                            " Expected:\n" + _infoDailyDeck + "\n" +
                            " Found:\n" + _existingDailyDeck)
                }
                val _columnsIntroducedItems = mutableMapOf<String, TableInfo.Column>()
                _columnsIntroducedItems.put("itemId", TableInfo.Column("itemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysIntroducedItems = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesIntroducedItems = mutableSetOf<TableInfo.Index>()
                val _infoIntroducedItems = TableInfo("introduced_items", _columnsIntroducedItems, _foreignKeysIntroducedItems, _indicesIntroducedItems)
                val _existingIntroducedItems = read(connection, "introduced_items")
                if (!_infoIntroducedItems.equals(_existingIntroducedItems)) {
                    return RoomOpenDelegate.ValidationResult(false, "introduced_items(com.beldania.speakdeckal.data.IntroducedItemEntity).\n" +
                            " Expected:\n" + _infoIntroducedItems + "\n" +
                            " Found:\n" + _existingIntroducedItems)
                }
                val _columnsAssignedItems = mutableMapOf<String, TableInfo.Column>()
                _columnsAssignedItems.put("itemId", TableInfo.Column("itemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysAssignedItems = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesAssignedItems = mutableSetOf<TableInfo.Index>()
                val _infoAssignedItems = TableInfo("assigned_items", _columnsAssignedItems, _foreignKeysAssignedItems, _indicesAssignedItems)
                val _existingAssignedItems = read(connection, "assigned_items")
                if (!_infoAssignedItems.equals(_existingAssignedItems)) {
                    return RoomOpenDelegate.ValidationResult(false, "assigned_items(com.beldania.speakdeckal.data.AssignedItemEntity).\n" +
                            " Expected:\n" + _infoAssignedItems + "\n" +
                            " Found:\n" + _existingAssignedItems)
                }
                val _columnsReviews = mutableMapOf<String, TableInfo.Column>()
                _columnsReviews.put("itemId", TableInfo.Column("itemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("repetitions", TableInfo.Column("repetitions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("intervalDays", TableInfo.Column("intervalDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // ease, stability and difficulty are the only REAL columns; a type change in the
                // CREATE statement must be mirrored here.
                _columnsReviews.put("ease", TableInfo.Column("ease", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("stability", TableInfo.Column("stability", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("difficulty", TableInfo.Column("difficulty", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("dueEpochDay", TableInfo.Column("dueEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("lastReviewedEpochDay", TableInfo.Column("lastReviewedEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("lapses", TableInfo.Column("lapses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("correctCount", TableInfo.Column("correctCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("incorrectCount", TableInfo.Column("incorrectCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsReviews.put("lastRating", TableInfo.Column("lastRating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysReviews = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesReviews = mutableSetOf<TableInfo.Index>()
                // Mirrors the CREATE INDEX on dueEpochDay; removing either one alone breaks
                // validation.
                _indicesReviews.add(TableInfo.Index("index_reviews_dueEpochDay", false, listOf("dueEpochDay"), listOf("ASC")))
                val _infoReviews = TableInfo("reviews", _columnsReviews, _foreignKeysReviews, _indicesReviews)
                val _existingReviews = read(connection, "reviews")
                if (!_infoReviews.equals(_existingReviews)) {
                    return RoomOpenDelegate.ValidationResult(false, "reviews(com.beldania.speakdeckal.data.ReviewEntity).\n" +
                            " Expected:\n" + _infoReviews + "\n" +
                            " Found:\n" + _existingReviews)
                }
                val _columnsBookmarks = mutableMapOf<String, TableInfo.Column>()
                _columnsBookmarks.put("itemId", TableInfo.Column("itemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysBookmarks = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesBookmarks = mutableSetOf<TableInfo.Index>()
                val _infoBookmarks = TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks)
                val _existingBookmarks = read(connection, "bookmarks")
                if (!_infoBookmarks.equals(_existingBookmarks)) {
                    return RoomOpenDelegate.ValidationResult(false, "bookmarks(com.beldania.speakdeckal.data.BookmarkEntity).\n" +
                            " Expected:\n" + _infoBookmarks + "\n" +
                            " Found:\n" + _existingBookmarks)
                }
                val _columnsActiveDays = mutableMapOf<String, TableInfo.Column>()
                _columnsActiveDays.put("epochDay", TableInfo.Column("epochDay", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysActiveDays = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesActiveDays = mutableSetOf<TableInfo.Index>()
                val _infoActiveDays = TableInfo("active_days", _columnsActiveDays, _foreignKeysActiveDays, _indicesActiveDays)
                val _existingActiveDays = read(connection, "active_days")
                if (!_infoActiveDays.equals(_existingActiveDays)) {
                    return RoomOpenDelegate.ValidationResult(false, "active_days(com.beldania.speakdeckal.data.ActiveDayEntity).\n" +
                            " Expected:\n" + _infoActiveDays + "\n" +
                            " Found:\n" + _existingActiveDays)
                }
                val _columnsActiveSessionItems = mutableMapOf<String, TableInfo.Column>()
                // position is the sole key column (1) and itemId is not in the key (0), matching
                // PRIMARY KEY(`position`).
                _columnsActiveSessionItems.put("position", TableInfo.Column("position", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsActiveSessionItems.put("itemId", TableInfo.Column("itemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysActiveSessionItems = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesActiveSessionItems = mutableSetOf<TableInfo.Index>()
                val _infoActiveSessionItems = TableInfo("active_session_items", _columnsActiveSessionItems, _foreignKeysActiveSessionItems, _indicesActiveSessionItems)
                val _existingActiveSessionItems = read(connection, "active_session_items")
                if (!_infoActiveSessionItems.equals(_existingActiveSessionItems)) {
                    return RoomOpenDelegate.ValidationResult(false, "active_session_items(com.beldania.speakdeckal.data.ActiveSessionItemEntity).\n" +
                            " Expected:\n" + _infoActiveSessionItems + "\n" +
                            " Found:\n" + _existingActiveSessionItems)
                }
                val _columnsQuizAttempts = mutableMapOf<String, TableInfo.Column>()
                // AUTOINCREMENT is not part of the column description, so only the type, the NOT
                // NULL flag and key position 1 are compared for id.
                _columnsQuizAttempts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsQuizAttempts.put("itemId", TableInfo.Column("itemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsQuizAttempts.put("quizKind", TableInfo.Column("quizKind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsQuizAttempts.put("answer", TableInfo.Column("answer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsQuizAttempts.put("correct", TableInfo.Column("correct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsQuizAttempts.put("epochDay", TableInfo.Column("epochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsQuizAttempts.put("attemptedAtMillis", TableInfo.Column("attemptedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysQuizAttempts = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesQuizAttempts = mutableSetOf<TableInfo.Index>()
                _indicesQuizAttempts.add(TableInfo.Index("index_quiz_attempts_itemId", false, listOf("itemId"), listOf("ASC")))
                // quiz_attempts is the only table here with two indexes, and both must be present
                // for it to validate.
                _indicesQuizAttempts.add(TableInfo.Index("index_quiz_attempts_epochDay", false, listOf("epochDay"), listOf("ASC")))
                val _infoQuizAttempts = TableInfo("quiz_attempts", _columnsQuizAttempts, _foreignKeysQuizAttempts, _indicesQuizAttempts)
                val _existingQuizAttempts = read(connection, "quiz_attempts")
                if (!_infoQuizAttempts.equals(_existingQuizAttempts)) {
                    return RoomOpenDelegate.ValidationResult(false, "quiz_attempts(com.beldania.speakdeckal.data.QuizAttemptEntity).\n" +
                            " Expected:\n" + _infoQuizAttempts + "\n" +
                            " Found:\n" + _existingQuizAttempts)
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = mutableMapOf<String, String>()
        val _viewTables = mutableMapOf<String, Set<String>>()
        // There are no FTS shadow tables and no views, so both maps stay empty; only writes to the
        // tables named here reach observers, so a table left out of this list would not notify
        // them.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_state", "daily_deck", "introduced_items", "assigned_items", "reviews", "bookmarks", "active_days", "active_session_items", "quiz_attempts")
    }

    override fun clearAllTables() {
        // The false flag matches that no table declares foreign keys; the same nine names as in
        // dropAllTables are cleared, while room_master_table is not listed.
        super.performClear(false, "app_state", "daily_deck", "introduced_items", "assigned_items", "reviews", "bookmarks", "active_days", "active_session_items", "quiz_attempts")
    }

    /**
     * Maps each DAO class to the converter classes its implementation needs, so Room can check
     * that every one is provided.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(StudyDao::class, StudyDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        // Returns an empty set because no auto-migration spec classes are declared.
        val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // Returns an empty list, so Room applies no schema changes on its own.
        val _autoMigrations = mutableListOf<Migration>()
        return _autoMigrations
    }

    /**
     * Every call returns the single lazily built DAO instance.
     */
    override fun studyDao(): StudyDao = _studyDao.value
}
