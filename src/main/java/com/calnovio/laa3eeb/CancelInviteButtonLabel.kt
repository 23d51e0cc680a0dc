/*
 * Fixed red "cancel the invite" label, one reusable lambda for RowScope slots.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val cancelInviteButtonLabel: @Composable RowScope.() -> Unit = {
    T("ألغِ الدعوة", 13, 900, red)
}
