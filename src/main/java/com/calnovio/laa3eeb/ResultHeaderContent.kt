/*
 * Chooses a header title and subtitle from the finished flag and the number of winners, then hands
 * both to HeaderBlock with a trophy icon.
 */
package com.calnovio.laa3eeb

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.runtime.Composable

@Composable
internal fun ResultHeaderContent(
  finished: Boolean,
  winners: List<Player>,
  top: Int,
) {
      HeaderBlock(
        Icons.Default.EmojiEvents,
        when {
            !finished -> "نتيجة الجولة"
            // More than one winner means a tie; otherwise winners[0] is read, so a finished game
            // needs a non-empty winners list.
            winners.size > 1 -> "تعادل! 🤝"
            else -> "الفايز: ${winners[0].name} 🏆"
        },
        when {
            !finished -> "السكور بعد الجولة"
            winners.size > 1 -> "${winners.joinToString(" و ") { it.name }} بنفس النقاط"
            else -> "مبروك! $top نقطة"
        }
    )
}
