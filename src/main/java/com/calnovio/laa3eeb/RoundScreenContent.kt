/*
 * Holds all state for one guessing round and passes it, with setters, to RoundBody, which drives
 * play. pushHistory saves the game value, player list, hint position and wrong-guess counts
 * together so earlier steps can be restored. When the timer is on, it ticks down once per second
 * and ends the round as a nobody-won result. finish may call onGift before reporting the outcome
 * through onEnd.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

@Composable
fun ColumnScope.RoundScreenContent(
    players: List<Player>,
    picker: Int,
    secret: Profile?,
    rules: Rules,
    pickerRun: Int,
    giftTo: Int?,
    onGift: (Int) -> Unit,
    onEnd: (RoundOutcome, List<Player>) -> Unit,
    round: Int
) {
    // Position i in the round's per-guesser state stands for players[guessers[i]]; for example, 4
    // players with picker 1 gives guessers [0, 2, 3].
    val guessers = remember(players.size, picker) { players.indices.filter { it != picker } }
    var game by remember { mutableStateOf(Round.start(guessers.size, rules)) }
    var current by remember { mutableStateOf(players) }
    // history and hintHistory are always appended together by pushHistory, so the same index in
    // each describes the same step.
    val history = remember { mutableStateListOf<Pair<Round, List<Player>>>() }
    var profileDialog by remember { mutableStateOf(false) }
    var assistantDialog by remember { mutableStateOf(false) }
    val hintDeck = remember(secret) { buildHintDeck(secret) }
    var hintIdx by remember { mutableIntStateOf(0) }
    val wrongGuesses = remember { mutableStateMapOf<Int, Int>() }
    if (profileDialog && secret != null) {
        ProfileDialog(secret, players[picker].name) { profileDialog = false }
    }
    if (assistantDialog && secret != null) {
        AssistantDialog(secret, players[picker].name) { assistantDialog = false }
    }
    val hintHistory = remember { mutableStateListOf<Pair<Int, Map<Int, Int>>>() }
    fun pushHistory() {
        history.add(game to current)
        hintHistory.add(hintIdx to wrongGuesses.toMap())
    }
    var hint by remember { mutableStateOf<String?>(null) }
    // Each non-null hint clears itself after 3 seconds; setting a new hint restarts the effect and
    // its wait.
    LaunchedEffect(hint) { hint?.let { delay(3000); hint = null } }
    // Seconds left, so a 2-minute rule starts at 120; onTimerLeft can change it while the
    // countdown runs.
    var timerLeft by remember { mutableIntStateOf(rules.timerMinutes * 60) }
    fun finish(outcome: RoundOutcome, updatedPlayers: List<Player>) {
        // giftTo is a player index, converted here to a guesser position; null becomes -1, which
        // indexOf never finds, so no gift is sent.
        val giftIndex = guessers.indexOf(giftTo ?: -1)
        // the gift only goes out when the gifted guesser earned the extra this round
        if (giftIndex >= 0 && game.gs[giftIndex].extra) onGift(giftTo!!)
        onEnd(outcome, updatedPlayers)
    }
    fun nobodyWon(usedAllGuesses: Boolean) {
        val pickerPoints = pickerNobodyWonPoints(
            secret?.verified == true,
            usedAllGuesses,
            pickerRun
        )
        val outcome = RoundOutcome(null, 0, pickerPoints)
        // Only the picker's score changes; every other player is kept as is.
        val updatedPlayers = current.mapIndexed { i, p ->
            if (i == picker) p.copy(score = p.score + pickerPoints) else p
        }
        finish(outcome, updatedPlayers)
    }
    if (rules.timerMinutes > 0) LaunchedEffect(Unit) {
        // The loop reads timerLeft on each tick, so outside changes take effect; reaching zero
        // ends the round through nobodyWon(false).
        while (timerLeft > 0) { delay(1000); timerLeft-- }
        nobodyWon(false)
    }
    Body {
        RoundBody(
            rules = rules, giftTo = giftTo, guessers = guessers, history = history, secret = secret,
            pickerRun = pickerRun, onGift = onGift, onEnd = onEnd, picker = picker, round = round,
            players = players,
            onShowProfile = { profileDialog = true },
            onShowAssistant = { assistantDialog = true },
            hintDeck = hintDeck, hintIdx = hintIdx, onHintIdx = { hintIdx = it },
            timerLeft = timerLeft, onTimerLeft = { timerLeft = it },
            hint = hint, onHint = { hint = it },
            game = game, onGame = { game = it },
            current = current, onCurrent = { current = it },
            wrongGuesses = wrongGuesses, hintHistory = hintHistory,
            onPush = ::pushHistory, onNobodyWon = ::nobodyWon, onFinish = ::finish
        )
    }
}
