/*
 * Shows a text button that builds a plain-text send intent from the group name and invite code,
 * then opens the system chooser from the given context.
 */
package com.calnovio.laa3eeb

import android.content.Context
import android.content.Intent

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/** Share the invite through the system share sheet. */
@Composable
internal fun InviteShareButton(ctx: Context, g: Group, inv: Invite) {
    TextButton(onClick = {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, inviteText(g.name, inv.code))
        ctx.startActivity(Intent.createChooser(send, "ابعت الدعوة")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }) { Text("شارك الدعوة") }
}
