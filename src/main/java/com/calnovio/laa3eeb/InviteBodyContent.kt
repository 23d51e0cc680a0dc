/*
 * Forwards the invite unchanged to InviteBody and adds nothing of its own.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable

@Composable
internal fun InviteBodyContent(inv: Invite) {
    InviteBody(inv)
}
