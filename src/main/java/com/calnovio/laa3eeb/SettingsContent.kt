/*
 * Lays out three default-setting pickers in a column. Each picker is a labelled row with a pill
 * showing the current value, above a row of number chips. Tapping a chip assigns that number to
 * the matching Fx field and then calls Fx.save().
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The ColumnScope receiver means this can only be called inside a Column.
 */
@Composable fun ColumnScope.SettingsContent() {
    Row(verticalAlignment = Alignment.CenterVertically) {
        T("أسئلة لكل واحد", 14, 800, modifier = Modifier.weight(1f))
        Pill("${Fx.defQ}", green)
    }
    NumberChips(listOf(1, 2, 3, 4, 5), Fx.defQ, onTap = { Fx.defQ = it; Fx.save() })

    Row(verticalAlignment = Alignment.CenterVertically) {
        T("تخمينات لكل واحد", 14, 800, modifier = Modifier.weight(1f))
        Pill("${Fx.defG}", blue)
    }
    NumberChips(listOf(1, 2, 3, 4, 5), Fx.defG, color = blue, onTap = { Fx.defG = it; Fx.save() })

    Row(verticalAlignment = Alignment.CenterVertically) {
        T("وقت الجولة", 14, 800, modifier = Modifier.weight(1f))
        // A time of 0 shows the no-time label instead of a minute count, which matches the 0 chip
        // offered below.
        Pill(if (Fx.defT == 0) "من غير وقت" else "${Fx.defT} د", gold)
    }
    NumberChips(listOf(0, 1, 2, 5, 10), Fx.defT, color = gold, onTap = { Fx.defT = it; Fx.save() })
    T("بتتطبق تلقائيًا في شاشة ضبط اللعبة. تقدر تغيرها لكل قعدة.", 10, 600, color = faint)
}
