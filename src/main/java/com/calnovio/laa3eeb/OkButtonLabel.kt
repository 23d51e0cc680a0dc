/*
 * Fixed gold "okay" label, kept as one reusable lambda for RowScope slots.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val okButtonLabel: @Composable RowScope.() -> Unit = {
    T("تمام", 14, 900, gold)
}
