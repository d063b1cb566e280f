/*
 * Turns each Room entity into one parameterised INSERT: createQuery gives the SQL with ?
 * placeholders and bind fills them from the entity by 1-based index. The index in each bind call
 * must match the column's position in the query's column list, so a column added to an entity
 * needs its name in the query and a bind call at the same position. Int fields are widened to Long
 * for bindLong, doubles go through bindDouble and text through bindText.
 */
package com.beldania.speakdeckal.data

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

// Insert adapters for StudyDao_Impl. Each conflict clause follows the strategy of its StudyDao
// method: REPLACE for upserts, IGNORE for insert-only sets, none for quiz attempts.

internal class DailyDeckInsertAdapter : EntityInsertAdapter<DailyDeckEntity>() {
    /**
     * When the new row clashes with a unique key, REPLACE removes the old row and writes this one,
     * so saving a day's deck again rewrites positions instead of failing.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `daily_deck` (`epochDay`,`itemId`,`position`) VALUES (?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: DailyDeckEntity) {
        statement.bindLong(1, entity.epochDay)
        statement.bindText(2, entity.itemId)
        // position is an Int in the entity and is widened for bindLong.
        statement.bindLong(3, entity.position.toLong())
    }
}

internal class IntroducedItemInsertAdapter : EntityInsertAdapter<IntroducedItemEntity>() {
    /**
     * A row whose itemId clashes with a unique key is skipped without an error, so marking an item
     * twice keeps one row.
     */
    override fun createQuery(): String = "INSERT OR IGNORE INTO `introduced_items` (`itemId`) VALUES (?)"

    override fun bind(statement: SQLiteStatement, entity: IntroducedItemEntity) {
        statement.bindText(1, entity.itemId)
    }
}

internal class AssignedItemInsertAdapter : EntityInsertAdapter<AssignedItemEntity>() {
    override fun createQuery(): String = "INSERT OR IGNORE INTO `assigned_items` (`itemId`) VALUES (?)"

    override fun bind(statement: SQLiteStatement, entity: AssignedItemEntity) {
        statement.bindText(1, entity.itemId)
    }
}

internal class ReviewInsertAdapter : EntityInsertAdapter<ReviewEntity>() {
    /**
     * Twelve placeholders; bind fills them in exactly this column order, and REPLACE writes the
     * whole review record in one statement.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `reviews` (`itemId`,`repetitions`,`intervalDays`,`ease`,`stability`,`difficulty`,`dueEpochDay`,`lastReviewedEpochDay`,`lapses`,`correctCount`,`incorrectCount`,`lastRating`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: ReviewEntity) {
        statement.bindText(1, entity.itemId)
        statement.bindLong(2, entity.repetitions.toLong())
        statement.bindLong(3, entity.intervalDays.toLong())
        // ease, stability and difficulty are the only REAL columns here; every other numeric field
        // is bound as an integer.
        statement.bindDouble(4, entity.ease)
        statement.bindDouble(5, entity.stability)
        statement.bindDouble(6, entity.difficulty)
        statement.bindLong(7, entity.dueEpochDay)
        statement.bindLong(8, entity.lastReviewedEpochDay)
        statement.bindLong(9, entity.lapses.toLong())
        statement.bindLong(10, entity.correctCount.toLong())
        statement.bindLong(11, entity.incorrectCount.toLong())
        statement.bindLong(12, entity.lastRating.toLong())
    }
}

internal class BookmarkInsertAdapter : EntityInsertAdapter<BookmarkEntity>() {
    override fun createQuery(): String = "INSERT OR IGNORE INTO `bookmarks` (`itemId`) VALUES (?)"

    override fun bind(statement: SQLiteStatement, entity: BookmarkEntity) {
        statement.bindText(1, entity.itemId)
    }
}

internal class ActiveDayInsertAdapter : EntityInsertAdapter<ActiveDayEntity>() {
    /**
     * Recording the same epochDay twice is skipped rather than raising a constraint error.
     */
    override fun createQuery(): String = "INSERT OR IGNORE INTO `active_days` (`epochDay`) VALUES (?)"

    override fun bind(statement: SQLiteStatement, entity: ActiveDayEntity) {
        statement.bindLong(1, entity.epochDay)
    }
}

internal class ActiveSessionItemInsertAdapter : EntityInsertAdapter<ActiveSessionItemEntity>() {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `active_session_items` (`position`,`itemId`) VALUES (?,?)"

    override fun bind(statement: SQLiteStatement, entity: ActiveSessionItemEntity) {
        // position comes first because the query lists it before itemId.
        statement.bindLong(1, entity.position.toLong())
        statement.bindText(2, entity.itemId)
    }
}

internal class QuizAttemptInsertAdapter : EntityInsertAdapter<QuizAttemptEntity>() {
    // nullif turns an id of 0 into NULL, so SQLite assigns the AUTOINCREMENT id.
    override fun createQuery(): String =
        "INSERT INTO `quiz_attempts` (`id`,`itemId`,`quizKind`,`answer`,`correct`,`epochDay`,`attemptedAtMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: QuizAttemptEntity) {
        // An entity not yet saved carries the default 0, which the query turns into NULL; a
        // nonzero id is inserted as given, and since this query has no conflict clause a clash
        // with an existing id fails the insert.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.itemId)
        statement.bindText(3, entity.quizKind)
        statement.bindText(4, entity.answer)
        // SQLite has no boolean type, so correct is stored as 1 or 0.
        statement.bindLong(5, if (entity.correct) 1 else 0)
        statement.bindLong(6, entity.epochDay)
        statement.bindLong(7, entity.attemptedAtMillis)
    }
}
