/*
 * Lays out one result line: a medal or rank number, the avatar, the name, and an animated score.
 * Anyone whose score equals top is shown in gold. Titles under the name appear only when the game
 * is finished.
 */
package com.calnovio.laa3eeb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.ResultPlayerRow(
  player: Player,
  top: Int,
  index: Int,
  finished: Boolean,
  king: String,
  players: List<Player>,
  streakN: Int,
  streakWho: Int,
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        val medals = listOf("🥇", "🥈", "🥉")
        // Players tied for the top score get gold; others get a medal by rank or their rank number.
        val medalIdx = if (player.score == top) 0 else index
        // Indexes 0 to 2 pick a medal; past that, the fallback shows the 1-based rank, so index 4
        // below top shows "5.".
        val medal = medals.getOrElse(medalIdx) { "${index + 1}." }
        T(medal, 22)
        Spacer(Modifier.width(8.dp))
        PlayerAvatar(player, 36.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            T(player.name, 17, 900, if (player.score == top) gold else ink)
            if (finished) {
                val kingTitle = if (king == player.name) "👑 ملك الشلة" else null
                val perf = performanceTitle(players, players.indexOf(player))
                // This needs a run of at least two and the player's first position in players to
                // equal streakWho.
                val streak = if (streakN >= 2 && players.indexOf(player) == streakWho) "رشقة النار 🔥×$streakN" else null
                // listOfNotNull drops absent titles, so dot separators appear only between titles
                // that are present.
                T(listOfNotNull(kingTitle, perf, streak).joinToString(" · "), 11, 700, muted)
            }
        }
        CountUp(player.score, 22, if (player.score == top) gold else cream)
    }
}
