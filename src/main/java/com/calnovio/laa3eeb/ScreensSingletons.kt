/*
 * Holds one fixed composable lambda for a column scope; because it is a property of an object, it
 * is created once and shared by every caller.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

object ScreensSingletons {
    val secretPlayerTitle: @Composable ColumnScope.() -> Unit = {
        T("لاعب في السر", 22, 900, green, Modifier.fillMaxWidth(), TextAlign.Center)
    }
}
