/*
 * Reports a finished round to GroupStore at most once per round number, and only while the screen
 * state is on the round result; Session.recordedRound keeps the last round handled.
 */
package com.calnovio.laa3eeb

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun roundResultEffect(
    rnd: Int,
    ctx: Context,
    screen: MutableState<String>,
    outcome: MutableState<RoundOutcome>,
    players: MutableState<List<Player>>,
    secret: MutableState<Profile?>,
) {
    if (screen.value == "roundresult" && Session.recordedRound != rnd) {
        Session.gid?.let { gid ->
            val winIdx = outcome.value.winner
            val winnerName = winIdx?.let { players.value[it].name }
            // Example: winnerPts 12 gives 1, 13 or more gives 0, 11 or less gives 2.
            val questionsUsed = (13 - outcome.value.winnerPts).coerceIn(0, 2)
            GroupStore.roundResult(
                ctx, gid, winnerName, questionsUsed, secret.value?.nationality ?: "",
                winIdx?.let { Session.mids.getOrNull(it) } ?: ""
            )
        }
        // Set even when no group exists, so the round counts as handled either way.
        Session.recordedRound = rnd
        Session.save(ctx)
    }
}
