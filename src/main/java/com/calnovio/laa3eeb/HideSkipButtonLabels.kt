/*
 * Fixed muted "hide" and "skip" labels, each a single reusable lambda for RowScope content slots.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val hideButtonLabel: @Composable RowScope.() -> Unit = {
    T("إخفاء", 11, 800, muted)
}

internal val skipButtonLabel: @Composable RowScope.() -> Unit = {
    T("تخطّي", 13, 800, muted)
}
