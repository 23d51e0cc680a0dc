/*
 * The settings sheet opened from the top bar: sound, music and vibration, the daily reminder, and
 * the default rules for a new game. Every change goes to Fx and is saved at once.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun SettingsSheet(onClose: () -> Unit) {
    val ctx = LocalContext.current
    CardDialog("الإعدادات", "تمام", onClose) {
        SettingsSingletons.feedbackRows(this)
        ToggleRow("تذكير يومي", Fx.remindOn) {
            Fx.remindOn = it; Fx.save()
            runCatching { if (it) Reminder.schedule(ctx) else Reminder.cancel(ctx) }
        }
        SettingsContent()
    }
}
