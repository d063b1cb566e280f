/*
 * Runs as the periodic WorkManager job that ReminderScheduler books: each run checks the
 * notification permission, makes sure the channel exists and posts one notification whose tap
 * opens MainActivity. The run returns success whether it posts or skips, so a missing permission
 * is not reported to WorkManager as a failed run.
 */
package com.beldania.speakdeckal.data

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.beldania.speakdeckal.MainActivity

/**
 * Posts the daily study reminder; a tap opens the app. Without the notification permission
 * (API 33 and up) it posts nothing.
 */
class ReminderWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val context = applicationContext
        // On API 33 and up posting needs the runtime permission; on older versions this check is
        // skipped and the notification is always attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return Result.success()
        }
        val manager = NotificationManagerCompat.from(context)
        // Creating a channel whose id already exists does not reset the importance the user chose,
        // so each run can call this before posting.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "매일 학습 알림", NotificationManager.IMPORTANCE_DEFAULT),
        )
        // Request code 0 with FLAG_UPDATE_CURRENT makes every run reuse and refresh one
        // PendingIntent; FLAG_IMMUTABLE is required from API 31.
        val openApp = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle("오늘의 스피킹 덱")
            .setContentText("새 카드 10개와 예정된 복습이 기다리고 있어요.")
            .setContentIntent(openApp)
            .setAutoCancel(true)
            .build()
        // With a fixed id, a new reminder replaces the previous one if it is still shown instead
        // of stacking.
        manager.notify(NOTIFICATION_ID, notification)
        return Result.success()
    }

    companion object {
        const val CHANNEL_ID = "daily_reminder"
        private const val NOTIFICATION_ID = 1001
    }
}
