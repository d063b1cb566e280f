package com.beldania.speakdeckal.data

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit

/**
 * Books the daily reminder as one unique periodic work on the device's WorkManager.
 */
object ReminderScheduler {
    const val WORK_NAME = "daily-study-reminder"

    /**
     * Replaces any earlier reminder, so a new time takes effect.
     */
    fun schedule(context: Context, hour: Int, minute: Int) {
        enqueue(context, hour, minute, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE)
    }

    /**
     * Keeps a reminder that is already enqueued, with its time.
     */
    fun ensureScheduled(context: Context, hour: Int, minute: Int) {
        enqueue(context, hour, minute, ExistingPeriodicWorkPolicy.KEEP)
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }

    private fun enqueue(context: Context, hour: Int, minute: Int, policy: ExistingPeriodicWorkPolicy) {
        // The first run falls on the next hour:minute, today if it is still ahead, else tomorrow.
        val now = LocalDateTime.now()
        val today = now.toLocalDate().atTime(hour, minute)
        val next = if (today.isAfter(now)) today else today.plusDays(1)
        val request = PeriodicWorkRequestBuilder<ReminderWorker>(24, TimeUnit.HOURS)
            .setInitialDelay(Duration.between(now, next).toMillis(), TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, policy, request)
    }
}
