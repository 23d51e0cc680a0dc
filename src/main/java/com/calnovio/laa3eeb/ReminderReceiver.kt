/*
 * Posts a reminder notification whenever the broadcast arrives, then asks Reminder to schedule the
 * next one, so each delivery rearms the chain.
 */
package com.calnovio.laa3eeb

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(c: Context, i: Intent) {
        val nm = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating the channel on every call does no harm, because Android keeps an existing
        // channel with the same id.
        val ch = NotificationChannel("daily", "تذكير يومي", NotificationManager.IMPORTANCE_DEFAULT)
        nm.createNotificationChannel(ch)
        // Android 12 and later require PendingIntents to declare mutability, and this one never
        // needs changing.
        val open = PendingIntent.getActivity(
            c, 0, Intent(c, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        val n = NotificationCompat.Builder(c, "daily")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("خَمّن اللاعب ⚽")
            .setContentText("لاعب اليوم مستنيك! تعالى خمّن قبل الصحاب.")
            .setContentIntent(open).setAutoCancel(true).build()
        // The fixed id 1 makes each new reminder replace any earlier one still showing.
        nm.notify(1, n)
        Reminder.schedule(c) // schedule the next reminder
    }
}
