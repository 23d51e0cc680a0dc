/*
 * The honor board's body: games played, the daily streak, the device's best scores and most wins
 * from StatsStore, or the empty note before the first finished game.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.LeaderboardScreenBody(stats: StatsData, onBack: () -> Unit, daily: DailyProgress) {
    honorBoardHeader()
    CardBox {
        T("القعدات اللي اتلعبت: ${stats.games}", 15, 800)
        T("🔥 تحدي اليوم: ${streakLabel(daily.streak)}", 13, 700, muted)
    }
    // Nothing recorded yet: only the note; a finished game always fills the best list.
    if (stats.games == 0) honorBoardEmptyNote()
    else {
        T("أعلى النتايج", 16, 900, gold)
        CardBox {
            stats.best.forEachIndexed { i, b ->
                RankRow(i, b.avatar, b.name) {
                    T(b.date, 11, 600, muted)
                    Spacer(Modifier.width(8.dp))
                    T("${b.score}", 16, 900, green)
                }
            }
        }
        // A game whose top score is 0 credits no win, so this list can still be empty.
        if (stats.wins.isNotEmpty()) {
            T("أكتر ناس كسبت", 16, 900, gold)
            CardBox {
                stats.wins.forEachIndexed { i, w ->
                    RankRow(i, w.avatar, w.name) { T("${w.wins} 🏆", 16, 900, green) }
                }
            }
        }
    }
    SecondaryButton("رجوع", modifier = Modifier.fillMaxWidth(), onClick = onBack)
}

/** One ranked line: the place, the face and the name, then [end] at the row's end. */
@Composable
private fun RankRow(i: Int, avatar: Int, name: String, end: @Composable RowScope.() -> Unit) =
    Row(verticalAlignment = Alignment.CenterVertically) {
        T("${i + 1}", 14, 900, gold, Modifier.width(24.dp))
        FaceAvatar(avatar, 32.dp)
        Spacer(Modifier.width(8.dp))
        T(name, 14, 800, modifier = Modifier.weight(1f))
        end()
    }
