/*
 * Builds one PendingIntent per event id and uses it both to schedule the alarm and to cancel it;
 * when the alarm fires, onReceive rebuilds the notification from that intent's extras and posts it
 * under the same id. Because the id is the request code and extras play no part in matching a
 * PendingIntent, deleteNotification can cancel with an empty title and content.
 */
package net.mideren.belfastculturenight.Notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.support.v4.app.NotificationCompat

/**
 * Event reminders: the companion schedules and cancels them with AlarmManager, and this receiver
 * posts the notification when the alarm fires.
 */
class NotificationCreationManager : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; creating one whose id already exists still leaves a
        // single channel, so doing it on every alarm adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Event reminders", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra(TITLE))
                .setContentText(intent.getStringExtra(CONTENT))
                .setAutoCancel(true)
                .build()
        // Posting under the event id replaces an earlier notification for that event; a missing
        // extra falls back to 0.
        manager.notify(intent.getIntExtra(ID, 0), notification)
    }

    companion object {
        private const val CHANNEL = "reminders"
        private const val ID = "id"
        private const val TITLE = "title"
        private const val CONTENT = "content"

        /** Posts the notification after delay milliseconds */
        fun scheduleNotification(context: Context, delay: Long, id: Int, title: String, content: String) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Elapsed realtime counts from boot and keeps running while the device sleeps, so a
            // delay of 60000 fires about a minute later; scheduling the same id again replaces the
            // pending alarm and, through FLAG_UPDATE_CURRENT, its text.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, alarm(context, id, title, content))
        }

        /** Cancels the alarm, and the notification if it is already posted */
        fun deleteNotification(context: Context, id: Int) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(alarm(context, id, "", ""))
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
        }

        private fun alarm(context: Context, id: Int, title: String, content: String): PendingIntent {
            val intent = Intent(context, NotificationCreationManager::class.java)
                    .putExtra(ID, id)
                    .putExtra(TITLE, title)
                    .putExtra(CONTENT, content)
            return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
