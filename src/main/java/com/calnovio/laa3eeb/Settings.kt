/*
 * The settings sheet opened from the top bar: sound, music and vibration, the daily reminder, and
 * the default rules for a new game. Every change goes to Fx and is saved at once.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

@Composable
fun SettingsSheet(onClose: () -> Unit) {
    val ctx = LocalContext.current
    Dialog(onDismissRequest = onClose) {
        Column(
            Modifier.fillMaxWidth().heightIn(max = 640.dp).background(card, RoundedCornerShape(24.dp)).padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            T("الإعدادات", 20, 900)
            Column(Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SettingsSingletons.lambda1(this)
                ToggleRow("تذكير يومي", Fx.remindOn) {
                    Fx.remindOn = it; Fx.save()
                    runCatching { if (it) Reminder.schedule(ctx) else Reminder.cancel(ctx) }
                }
                SettingsContent()
            }
            PrimaryButton("تمام") { onClose() }
        }
    }
}
