/*
 * The app shell: holds the game state, shows a short splash, then draws the current screen through
 * ScreenContent. It resumes a saved game at start and saves it as the game moves on, runs the
 * result effects, asks before leaving a game on back, opens rules, settings and the tutorial, and
 * sends a pending join code to the groups screen.
 */
package com.calnovio.laa3eeb

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

// شاشات اللعبة نفسها: الرجوع منها بيسأل الأول، وبتتحفظ عشان نكمّل بعدين.
private val gameScreens = setOf("pass", "search", "confirm", "ready", "passback", "round", "roundresult", "result")

@Composable
fun Shell() {
    val ctx = LocalContext.current
    // لو فيه لعبة محفوظة نكمّلها من مكانها
    val saved = remember { Session.load(ctx); GameStore.load(ctx) }
    // confirm needs the candidate, which isn't saved, so it resumes on search.
    val screen = remember { mutableStateOf(saved?.screen?.let { if (it == "confirm") "search" else it } ?: "home") }
    val tutorial = remember { mutableStateOf(!TutorialStore.seen(ctx)) }
    val players = remember { mutableStateOf(saved?.players ?: emptyList()) }
    val king = remember { mutableStateOf<String?>(null) }
    val rules = remember { mutableStateOf(saved?.rules ?: Rules()) }
    val picker = remember { mutableIntStateOf(saved?.picker ?: 0) }
    val cycle = remember { mutableIntStateOf(saved?.cycle ?: 0) }
    val lastWinner = remember { mutableStateOf(saved?.lastWinner) }
    val giftUsed = remember { mutableStateOf(saved?.giftUsed ?: emptyList()) }
    val cand = remember { mutableStateOf<Candidate?>(null) }
    val secret = remember { mutableStateOf(saved?.secret) }
    val outcome = remember { mutableStateOf(RoundOutcome(saved?.lastWinner, 0, 0)) }
    val confirmExit = remember { mutableStateOf(false) }
    var splash by remember { mutableStateOf(true) }
    var showRules by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    var guide by remember { mutableStateOf(GuideStore.active(ctx)) }
    val prev = remember { arrayOf(screen.value) }
    val rnd = cycle.intValue * players.value.size + picker.intValue + 1

    LocalNav.rules = { showRules = true }
    LocalNav.settings = { showSettings = true }

    LaunchedEffect(Unit) { delay(1200); splash = false }
    // كود دعوة مستني: نروح للشلل، وشاشتها بتقرا الكود بنفسها.
    LaunchedEffect(joinTick) { if (PendingJoin.get(ctx) != null) screen.value = "groups" }
    LaunchedEffect(screen.value) {
        val s = screen.value
        // Game screens are saved; players and rules clear the store for a new game, and so does
        // home after a finished game's result. Home after leaving with back keeps the game saved.
        if (s in gameScreens || s == "players" || s == "rules" ||
            (s == "home" && prev[0] == "result" && picker.intValue == players.value.size - 1)) {
            GameStore.save(ctx, s, players.value, rules.value, picker.intValue, secret.value,
                cycle.intValue, lastWinner.value, giftUsed.value)
            Session.save(ctx)
        }
        prev[0] = s
        if (s == "pass" && guide) { GuideStore.markDone(ctx); guide = false }
        roundResultEffect(rnd, ctx, screen, outcome, players, secret)
        resultEffect(ctx, screen, picker, players, king)
    }

    BackHandler(enabled = !splash && screen.value != "home") {
        if (screen.value in gameScreens) confirmExit.value = true else screen.value = "home"
    }

    Box(Modifier.fillMaxSize().background(bg)) {
        if (!splash) {
            AnimatedContent(
                targetState = screen.value,
                transitionSpec = { fadeIn(tween(220)) togetherWith fadeOut(tween(160)) },
                label = "screen",
            ) { target ->
                ScreenContent(ctx, ctx.applicationContext, rnd, screen, tutorial, players, king, rules,
                    picker, cycle, lastWinner, giftUsed, cand, secret, outcome)(this, target)
            }
            if (guide && screen.value == "home") {
                Box(Modifier.align(Alignment.TopCenter).padding(start = 16.dp, end = 16.dp, top = 72.dp)) {
                    GuideCard { GuideStore.hide(ctx); guide = false }
                }
            }
        }
        AnimatedVisibility(visible = splash, enter = fadeIn(), exit = fadeOut(tween(300)), content = SplashContent)
    }

    if (!splash && tutorial.value) TutorialDialog { tutorial.value = false }
    if (showRules) InfoDialog("rules") { showRules = false }
    if (showSettings) SettingsSheet { showSettings = false }
    if (confirmExit.value) ExitDialog(confirmExit) { confirmExit.value = false; screen.value = "home" }
}

@Composable
private fun ExitDialog(confirmExit: MutableState<Boolean>, onLeave: () -> Unit) = AlertDialog(
    onDismissRequest = { confirmExit.value = false },
    confirmButton = { TextButton(onClick = onLeave, content = YesButtonLabel) },
    dismissButton = { ConfirmDismissButton(confirmExit)() },
    title = ExitPromptText,
    text = SavedMessageText,
    containerColor = card,
)

@Composable
fun SplashScreen() {
    Column(
        Modifier.fillMaxSize().background(bg),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HeroBall(150.dp)
        Spacer(Modifier.height(18.dp))
        Wordmark(96)
    }
}
