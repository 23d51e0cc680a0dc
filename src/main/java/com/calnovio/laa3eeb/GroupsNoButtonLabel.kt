/*
 * Fixed gold "no" label, kept as one reusable lambda for RowScope slots.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val noButtonLabel: @Composable RowScope.() -> Unit = {
    T("لأ", 14, 900, gold)
}
