/*
 * Runs on boot-completed broadcasts and checks stored preferences before calling
 * Reminder.schedule.
 */
package com.calnovio.laa3eeb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** يُعيد جدولة التذكير بعد إعادة تشغيل الجوال إذا كان التذكير مفعّلاً */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(c: Context, i: Intent) {
        if (i.action != Intent.ACTION_BOOT_COMPLETED) return
        val p = c.getSharedPreferences("la3eeb", Context.MODE_PRIVATE)
        // A missing remind key reads as false, so nothing is scheduled.
        if (p.getBoolean("remind", false)) Reminder.schedule(c)
    }
}
