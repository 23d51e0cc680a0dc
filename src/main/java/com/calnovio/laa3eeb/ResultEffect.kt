/*
 * Settles the result screen: after every pick it credits the group and refreshes the king's name,
 * and after the last pick it also records stats, sets gift winners and settles the session. It
 * does nothing off the result screen, and skips group work when Session has no group.
 */
package com.calnovio.laa3eeb

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun resultEffect(
    ctx: Context,
    screen: MutableState<String>,
    picker: MutableIntState,
    players: MutableState<List<Player>>,
    kingName: MutableState<String?>,
) {
    if (screen.value != "result") return
    // The last pick is when picker equals the final player index, e.g. 3 for four players.
    if (picker.intValue == players.value.size - 1) {
        StatsStore.record(ctx, players.value)
        GiftStore.setWinners(ctx, players.value, Session.mids)
    }
    val gid = Session.gid ?: return
    // Session.credited goes in and is replaced by the return value, so later runs build on earlier
    // credit.
    Session.credited = GroupStore.credit(
        ctx,
        gid,
        players.value,
        Session.credited,
        picker.intValue == players.value.size - 1,
        Session.mids,
        Session.rounds,
        Session.streakWho,
        Session.streakN,
    )
    if (picker.intValue == players.value.size - 1) Session.afterSettle()
    Session.save(ctx)
    kingName.value = GroupStore.load(ctx).firstOrNull { g -> g.id == gid }?.king?.name
    // Republish the board only after the final pick; failures are ignored.
    if (picker.intValue == players.value.size - 1) {
        runCatching { Board.autoRepublish(ctx, GroupStore.load(ctx), gid) }
    }
}
