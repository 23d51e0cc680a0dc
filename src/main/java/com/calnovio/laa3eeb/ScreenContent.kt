/*
 * Draws one screen of a pass-and-play guessing game, chosen by a route string, and wires each
 * screen's callbacks to the shared state holders passed into the constructor. The class keeps no
 * state of its own; every navigation is a write to screen.value, and every game setting lives in
 * the injected MutableState and MutableIntState holders or in Session. A game runs players, rules,
 * pass, search, confirm or the manual path, ready, passback, round, roundresult, then the result
 * branch. From there the game either moves to the next picker or returns home. The picker index
 * selects from players.value, so that list must hold at least picker + 1 entries before any
 * picker-based route is shown.
 */
package com.calnovio.laa3eeb

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Content of the animated screen switcher, chosen by the current screen name. */
internal class ScreenContent(
    private val context: android.content.Context,
    private val appContext: android.content.Context,
    private val rnd: Int,
    private val screen: MutableState<String>,
    private val tutorial: MutableState<Boolean>,
    private val players: MutableState<List<Player>>,
    private val king: MutableState<String?>,
    private val rules: MutableState<Rules>,
    private val picker: MutableIntState,
    private val cycle: MutableIntState,
    private val lastWinner: MutableState<Int?>,
    private val giftUsed: MutableState<List<Int>>,
    private val cand: MutableState<Candidate?>,
    private val secret: MutableState<Profile?>,
    private val outcome: MutableState<RoundOutcome>,
) {

    /**
     * The instance is called like a function. It branches on the target argument rather than
     * reading screen.value, so the drawn content always follows whatever route the caller passes
     * in.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        target: String,
    ) {
                            // Any route not matched below, including "result" set by the
                            // round-result screen, falls to the else branch. A typo in a route
                            // string therefore shows ResultScreen instead of failing. Branches
                            // that index players.value[picker.intValue] throw if picker is out of
                            // range.
                            when (target) {
                                "home" -> HomeScreen(
                                    onStart = { screen.value = "players" },
                                    onRules = { LocalNav.rules() },
                                    onDaily = { screen.value = "daily" },
                                    onTutorial = { tutorial.value = true },
                                    onBoard = { screen.value = "board" },
                                    onGroups = { screen.value = "groups" },
                                )
                                "daily" -> {
                                    // remember computes the key once while this branch stays in
                                    // composition. The challenge, the loaded progress and every
                                    // save then share one key, even if dailyKey() would return
                                    // something different on a later recomposition.
                                    val key = remember { dailyKey() }
                                    // The challenge is remembered, so loadBank and
                                    // buildDailyChallenge run once per visit to this branch.
                                    // Progress is not remembered; it is re-read from DailyStore
                                    // with the same key on each recomposition.
                                    DailyScreen(
                                        challenge = remember { buildDailyChallenge(loadBank(context), key) },
                                        today = key,
                                        onClose = { screen.value = "home" },
                                        progressInit = DailyStore.load(context, key),
                                        onSave = { p -> DailyStore.save(context, p, key) },
                                    )
                                }
                                "board" -> LeaderboardScreen(
                                    StatsStore.load(context),
                                    DailyStore.load(context)
                                ) { screen.value = "home" }
                                "players" -> SetupPlayersScreen(
                                    onBack = { screen.value = "home" },
                                    onNext = { p, gameId, name ->
                                        players.value = p
                                        Session.reset()
                                        Session.gid = GroupStore.start(appContext, gameId, name, p)
                                        val gid = Session.gid!!
                                        Session.mids = GroupStore.idsFor(appContext, gid, p.map { it.name })
                                        Session.credited = MutableList(p.size) { 0 }
                                        king.value = null
                                        screen.value = "rules"
                                    },
                                )
                                "rules" -> SetupRulesScreen(
                                    onBack = { screen.value = "players" },
                                    onStart = { chosen ->
                                        rules.value = chosen
                                        picker.intValue = 0
                                        cycle.intValue = 0
                                        lastWinner.value = null
                                        giftUsed.value = emptyList()
                                        screen.value = "pass"
                                    },
                                )
                                "pass" -> PassDeviceScreen(
                                    rnd,
                                    players.value[picker.intValue].name,
                                ) { screen.value = "search" }
                                "search" -> SearchScreen(
                                    pickerName = players.value[picker.intValue].name,
                                    round = rnd,
                                    onPicked = { cand.value = it; screen.value = "confirm" },
                                    onSecret = { secret.value = null; screen.value = "passback" },
                                )
                                "confirm" -> ConfirmScreen(
                                    c = cand.value!!,
                                    pickerName = players.value[picker.intValue].name,
                                    round = rnd,
                                    onConfirm = { secret.value = it; screen.value = "ready" },
                                    onBack = { screen.value = "search" },
                                )
                                "ready" -> ProfileReadyScreen(
                                    p = secret.value!!,
                                    pickerName = players.value[picker.intValue].name,
                                    round = rnd,
                                ) { screen.value = "passback" }
                                "passback" -> PassBackScreen(rnd) { screen.value = "round" }
                                "round" -> RoundScreen(
                                    players = players.value,
                                    rules = rules.value,
                                    picker = picker.intValue,
                                    profile = secret.value,
                                    round = rnd,
                                    giftTo = GiftStore.holder(
                                        appContext,
                                        players.value,
                                        Session.mids
                                    ),
                                    onGift = { i -> GiftStore.take(appContext, players.value[i].name, Session.mids.getOrNull(i)) },
                                    pickerRun = Session.nobodyWonRuns[picker.intValue] ?: 0,
                                    onEnd = { o, updated ->
                                        outcome.value = o
                                        players.value = updated
                                        lastWinner.value = o.winner
                                        Session.onRound(o.winner, picker.intValue)
                                        screen.value = "roundresult"
                                    },
                                )
                                "roundresult" -> {
                                    // This is true only when the current picker holds the final
                                    // index. With 3 players, picker 2 gives true and picker 1
                                    // gives false. An empty list gives size - 1 = -1, which no
                                    // picker value matches.
                                    val isLastPicker =
                                        picker.intValue == players.value.size - 1
                                    // Session.onRound already ran in the round's onDone before
                                    // this route was set, so Session.streakWho and streakN reflect
                                    // the round just played. A streak is shown only if this round
                                    // had a winner and that winner is the one on the streak. A
                                    // null winner yields 0 even if Session still holds a streak.
                                    val streak = if (outcome.value.winner != null &&
                                        Session.streakWho == outcome.value.winner
                                    ) Session.streakN else 0
                                    // Continuing moves to "result", which has no named branch and
                                    // is drawn by the else branch below.
                                    RoundResultScreen(
                                        players = players.value,
                                        picker = picker.intValue,
                                        o = outcome.value,
                                        secret = secret.value,
                                        last = isLastPicker,
                                        streakN = streak,
                                        rnd = rnd,
                                        onNext = { screen.value = "result" },
                                    )
                                }
                                "groups" -> GroupsScreen(
                                    onBack = { screen.value = "home" },
                                )
                                else -> {
                                    // This uses the same last-picker test as the round-result
                                    // branch. It is recomputed here because the two branches are
                                    // separate compositions and share no local value.
                                    val isLastPicker =
                                        picker.intValue == players.value.size - 1
                                    // onNext and onEndNow both return to "pass" or "home" and
                                    // never back to a round directly. A fresh secret must be
                                    // chosen through search, or skipped through the manual path,
                                    // before the next round.
                                    ResultScreen(
                                        players = players.value,
                                        finished = isLastPicker,
                                        onNext = {
                                            if (picker.intValue == players.value.size - 1) {
                                                // Reaching this block means every player has had one
                                                // turn as picker in this cycle, so the per-game
                                                // counters are cleared before going home.
                                                cycle.intValue = 0
                                                // Clearing lastWinner keeps a winner from this game
                                                // from carrying into the next one started from home.
                                                lastWinner.value = null
                                                // The gift list is emptied alongside the cycle
                                                // counters so the next game starts with no used
                                                // gifts.
                                                giftUsed.value = emptyList()
                                                // Session holds the group ids, per-player counters
                                                // and streak. Resetting it here mirrors the reset
                                                // done when a new player list is confirmed.
                                                Session.reset()
                                                // picker stays at the last index here. The rules
                                                // screen's continue sets it back to 0 before the
                                                // next pass screen, so a new game must go through
                                                // rules.
                                                screen.value = "home"
                                            } else {
                                                // This advances to the next player. With 4 players
                                                // and picker 1, the next pass screen names
                                                // players[2].
                                                picker.intValue = picker.intValue + 1
                                                // Clearing the secret stops the next picker's round
                                                // from seeing the previous picker's profile. On the
                                                // manual path it stays null through to the round.
                                                secret.value = null
                                                // The flow goes to the pass screen so the device is
                                                // handed to the new picker before anything secret
                                                // appears.
                                                screen.value = "pass"
                                            }
                                        },
                                        onContinue = {
                                            picker.intValue = 0
                                            secret.value = null
                                            cycle.intValue = cycle.intValue + 1
                                            screen.value = "pass"
                                        },
                                        king = king.value,
                                        streakWho = Session.streakWho,
                                        streakN = Session.streakN,
                                    )
                                }
                            }
    }

}
