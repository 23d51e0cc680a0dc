/*
 * The bodies of the two result screens: the round result (who knew the secret player, the points,
 * the board, the streak, share and continue) with its sound, and the final result (header, rows,
 * banter, share or next round), plus the short per-player title both the rows and the card print.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

@Composable
fun ColumnScope.RoundResultContent(secret: Profile?, players: List<Player>, picker: Int, o: RoundOutcome,
                                   rnd: Int, streakN: Int, last: Boolean, onNext: () -> Unit) {
    val ctx = LocalContext.current
    BigText(o.winner?.let { "${players[it].name} عرف اللاعب! 🎯" } ?: "محدش عرف اللاعب 😅")
    // On the manual path there is no profile, only the "secret player" title.
    if (secret != null) PlayerCard(secret, "اللاعب السري كان") else ScreensSingletons.secretPlayerTitle(this)
    // The winner gets winnerPts and the picker pickerPts; everyone else gains nothing.
    val gains = players.indices.map { i -> (if (i == o.winner) o.winnerPts else 0) + (if (i == picker) o.pickerPts else 0) }
    gains.forEachIndexed { i, g -> if (g > 0) T("+$g نقطة لـ ${players[i].name}", 16, 900, gold) }
    ScoreBoard(players, picker, gains)
    if (streakN >= 2) T("رشقة النار 🔥×$streakN", 18, 900, gold)
    if (last) Muted("دي آخر جولة في الدورة")
    SecondaryButton("شارك الجولة", Icons.Default.Share, Modifier.fillMaxWidth()) {
        shareRoundCard(ctx, players, picker, o.winner, o.winnerPts, o.pickerPts, rnd, streakWho = Session.streakWho, streakN)
    }
    PrimaryButton("كمّل", onClick = onNext)
}

// The round's sound: a correct guess when someone won, a plain tap otherwise.
suspend fun playRoundResultSound(o: RoundOutcome, last: Boolean) {
    if (o.winner != null) Fx.correct() else Fx.select()
}

@Composable
fun ColumnScope.ResultContent(quips: List<String>, sorted: List<Player>, finished: Boolean, players: List<Player>,
                              onContinue: () -> Unit, onNext: () -> Unit, wins: List<Player>, best: Int,
                              king: String?, streakN: Int, streakWho: Int) {
    val ctx = LocalContext.current
    ResultHeaderContent(finished, wins, best)
    CardBox { sorted.forEachIndexed { i, p -> ResultPlayerRow(p, best, i, finished, king ?: "", players, streakN, streakWho) } }
    ResultBantering(quips)
    if (finished) {
        SecondaryButton("شارك النتيجة", Icons.Default.Share, Modifier.fillMaxWidth()) { shareGameCard(ctx, players) }
        PrimaryButton("الصفحة الرئيسية", onClick = onNext)
    } else {
        // onNext hands over to the next picker; onContinue ends this lap now and starts over from the first.
        PrimaryButton("الجولة الجاية ⚽", onClick = onNext)
        SecondaryButton("خلّصوا الدورة دلوقتي", null, Modifier.fillMaxWidth(), onClick = onContinue)
    }
}

// A title by score rank, ties sharing it: the top, the bottom, or in between.
fun performanceTitle(players: List<Player>, index: Int): String {
    val s = players.getOrNull(index)?.score ?: return ""
    return when {
        players.none { it.score > s } -> "نجم القعدة"
        players.none { it.score < s } -> "محتاج يسخّن"
        else -> "في الفورمة"
    }
}
