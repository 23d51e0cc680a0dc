/*
 * Passes T the Arabic "invite code" caption, with 12, 600 and muted.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun InviteCodeCaption() {
    T("كود الدعوة", 12, 600, muted)
}
