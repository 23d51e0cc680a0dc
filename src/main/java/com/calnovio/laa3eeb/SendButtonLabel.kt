/*
 * Fixed gold "send" label, kept as one reusable lambda for RowScope slots.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val sendButtonLabel: @Composable RowScope.() -> Unit = {
    T("ابعت", 14, 900, gold)
}
