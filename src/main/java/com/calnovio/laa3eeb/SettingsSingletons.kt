/*
 * Supplies one composable lambda that lays out three SettingRow entries inside a column, one each
 * for sound, music and vibration. Each row reads its on/off flag from Fx and gets two callbacks: a
 * change handler and a separate action.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.runtime.Composable

object SettingsSingletons {
    /**
     * Every change handler first sets the flag and then calls Fx.save(). Sound and vibration add a
     * feedback call only when switched on, while music calls musicSync() whichever way it is
     * toggled.
     */
    val feedbackRows: @Composable ColumnScope.() -> Unit = {
        SettingRow(
            if (Fx.soundOn) Icons.Default.VolumeUp else Icons.Default.VolumeOff,
            "الصوت", "نغمات الأزرار والفوز",
            Fx.soundOn, { Fx.soundOn = it; Fx.save(); if (it) Fx.success() },
            { Fx.correct() }
        )
        SettingRow(
            Icons.Default.MusicNote, "الموسيقى",
            "خلفية هادية، مقفولة لحد ما تفتحها. بتسكت لو الموبايل صامت",
            Fx.musicOn, { Fx.musicOn = it; Fx.save(); Fx.musicSync() },
            { Fx.musicSync() }
        )
        SettingRow(
            Icons.Default.Vibration, "الاهتزاز",
            "اهتزاز خفيف مع الضغطات",
            Fx.hapticsOn, { Fx.hapticsOn = it; Fx.save(); if (it) Fx.select() },
            { Fx.select() }
        )
    }
}
