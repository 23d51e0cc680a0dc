/*
 * The body of a round: the picker with their profile and AI buttons, the timer, one card per
 * guesser (questions, guesses, the correct guess, the extra and the gift), the hint cards, and
 * undo / nobody-knew. All state lives in RoundScreenContent; this only reads it and calls its
 * setters, pushing a history step before every change that undo can take back.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.RoundBody(
    rules: Rules,
    giftTo: Int?,
    guessers: List<Int>,
    history: SnapshotStateList<Pair<Round, List<Player>>>,
    secret: Profile?,
    pickerRun: Int,
    onGift: (Int) -> Unit,
    onEnd: (RoundOutcome, List<Player>) -> Unit,
    picker: Int,
    round: Int,
    players: List<Player>,
    onShowProfile: () -> Unit,
    onShowAssistant: () -> Unit,
    hintDeck: List<HintCard>,
    hintIdx: Int,
    onHintIdx: (Int) -> Unit,
    timerLeft: Int,
    onTimerLeft: (Int) -> Unit,
    hint: String?,
    onHint: (String?) -> Unit,
    game: Round,
    onGame: (Round) -> Unit,
    current: List<Player>,
    onCurrent: (List<Player>) -> Unit,
    wrongGuesses: SnapshotStateMap<Int, Int>,
    hintHistory: SnapshotStateList<Pair<Int, Map<Int, Int>>>,
    onPush: () -> Unit,
    onNobodyWon: (Boolean) -> Unit,
    onFinish: (RoundOutcome, List<Player>) -> Unit,
) {
    val pickerName = players[picker].name
    // The gift holder's guesser position, -1 when nobody holds it this round.
    val giftPos = guessers.indexOf(giftTo ?: -1)
    // One card opens per wrong guess, plus one when the holder takes the gift as a hint.
    val cardsAllowed = wrongGuesses.values.sum() + if (giftPos >= 0 && game.gs[giftPos].extra) 1 else 0

    // The picker, and on the search path their profile and the AI helper.
    CardBox {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PlayerAvatar(current[picker], 40.dp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                T("صاحب الجولة", 11, 700, muted)
                T(pickerName, 18, 900, green)
            }
        }
        if (secret != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SecondaryButton("ملف اللاعب", Icons.Default.Badge, Modifier.weight(1f), onClick = onShowProfile)
                SecondaryButton("اسأل الـAI", Icons.Default.SmartToy, Modifier.weight(1f), onClick = onShowAssistant)
            }
        } else T("اللاعب السري في دماغ $pickerName بس، وهو اللي بيرد بصوته.", 12, 600, muted)
    }

    if (rules.timerMinutes > 0) Row(verticalAlignment = Alignment.CenterVertically) {
        T("⏱ الوقت الفاضل", 14, 800, modifier = Modifier.weight(1f))
        Pill("${timerLeft / 60}:${(timerLeft % 60).toString().padStart(2, '0')}", if (timerLeft <= 10) red else gold)
    }

    hint?.let { Hint(it, gold) }

    guessers.forEachIndexed { i, pi ->
        val s = game.gs[i]
        val p = current[pi]
        CardBox {
            Row(verticalAlignment = Alignment.CenterVertically) {
                PlayerAvatar(p, 36.dp)
                Spacer(Modifier.width(8.dp))
                T(p.name, 16, 900, modifier = Modifier.weight(1f))
                if (giftTo == pi && giftAvailable(game, i, true)) { Pill("🎁 معاه هدية", gold); Spacer(Modifier.width(6.dp)) }
                T("${p.score}", 14, 800, gold)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatBox("أسئلة فاضلة", s.qLeft, "سؤال", s.qLeft > 0, ink, Modifier.weight(1f)) {
                    onPush(); onGame(game.ask(i)); Fx.select()
                }
                StatBox("تخمينات فاضلة", s.gLeft, "تخمين غلط", s.gLeft > 0, red, Modifier.weight(1f)) {
                    onPush()
                    wrongGuesses[i] = (wrongGuesses[i] ?: 0) + 1
                    val next = game.wrong(i)
                    onGame(next)
                    onHint(Lines.pick(Lines.wrong))
                    // Everybody out of guesses ends the round with the picker's full award.
                    if (next.exhausted()) onNobodyWon(true)
                }
            }
            if (s.gLeft > 0) PrimaryButton("عرفه! ✓", Modifier.fillMaxWidth()) {
                val pts = correctGuessPoints(s.qUsed)
                val updated = current.mapIndexed { k, c -> if (k == pi) c.copy(score = c.score + pts) else c }
                onFinish(RoundOutcome(winner = pi, winnerPts = pts, pickerPts = 0), updated)
            }
            if (!s.extra) Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                SecondaryButton("+ تخمينة زيادة", modifier = Modifier.weight(1f)) {
                    onPush(); onGame(game.buy(i))
                }
                // The gift is taken as a hint: the next card on the search path, the picker's
                // own word on the manual one.
                if (giftAvailable(game, i, giftTo == pi)) SecondaryButton("🎁 خد الهدية", modifier = Modifier.weight(1f)) {
                    onPush()
                    onGame(game.useGift(i))
                    if (hintIdx < hintDeck.size) { onHintIdx(hintIdx + 1); onHint("🎁 اتفتح لك كارت تلميح") }
                    else onHint("🎁 $pickerName يديك تلميح بصوته")
                    Fx.success()
                }
            }
        }
    }

    if (hintDeck.isNotEmpty()) CardBox {
        Row(verticalAlignment = Alignment.CenterVertically) {
            T("كروت التلميح", 14, 900, modifier = Modifier.weight(1f))
            Pill("$hintIdx/${hintDeck.size}", blue)
        }
        hintDeck.take(hintIdx).forEach { c ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                T(c.label, 12, 700, muted, Modifier.width(84.dp))
                T(c.value, 14, 800, modifier = Modifier.weight(1f))
            }
        }
        if (hintIdx < hintDeck.size) {
            if (hintIdx < cardsAllowed) SecondaryButton("اكشف كارت تلميح", modifier = Modifier.fillMaxWidth()) {
                onPush(); onHintIdx(hintIdx + 1)
            } else Hint("كل تخمين غلط بيفتح كارت تلميح")
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Undo takes back the last step: the round, the scores, the open cards and the wrong guesses.
        if (history.isNotEmpty()) SecondaryButton("تراجع", modifier = Modifier.weight(1f)) {
            val (g, c) = history.removeAt(history.lastIndex)
            val (h, w) = hintHistory.removeAt(hintHistory.lastIndex)
            onGame(g); onCurrent(c); onHintIdx(h)
            wrongGuesses.clear(); wrongGuesses.putAll(w)
            onHint(null)
        }
        SecondaryButton("محدش عرف", modifier = Modifier.weight(1f)) { onNobodyWon(false) }
    }
}
