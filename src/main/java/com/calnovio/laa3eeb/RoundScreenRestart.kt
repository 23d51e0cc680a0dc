/*
 * Keeps the arguments of one round screen call, including the round's end callback (stored as an
 * optional composable) and two stored change masks, and replays them when invoked with a composer.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Restart lambda that re-invokes its screen composable with the captured arguments.
class RoundScreenRestart(
  val players: List<Player>,
  val rules: Rules,
  val round: Int,
  val profile: Profile,
  val picker: Int,
  val giftTo: Int?,
  val onGift: (Int) -> Unit,
  val pickerRun: Int,
  val onEnd: @Composable (() -> Unit)?,
  val changed: Int,
  val changed1: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * The parameter is named changedFlags so it does not shadow the stored changed field; both
   * stored masks and this new mask reach restartRoundScreen.
   */
  override fun invoke(composer: Composer, changedFlags: Int) {
    restartRoundScreen(players,rules,round,profile,picker,giftTo,onGift,pickerRun,onEnd,changed,changed1,composer,changedFlags)
  }
}

// Runs RoundScreen through the given composer; onEnd is stored as a composable lambda (both are
// Function2 at run time).
internal fun restartRoundScreen(players: List<Player>, rules: Rules, round: Int, profile: Profile, picker: Int, giftTo: Int?,
                            onGift: (Int) -> Unit, pickerRun: Int, onEnd: @Composable (() -> Unit)?, changed: Int,
                            changed1: Int, composer: Composer, changedFlags: Int) {
  @Suppress("UNCHECKED_CAST") val roundEnd: (RoundOutcome, List<Player>) -> Unit = (onEnd as Any? as? (RoundOutcome, List<Player>) -> Unit) ?: { _, _ -> }
  val body: @Composable () -> Unit = { RoundScreen(players, rules, picker, profile, round, giftTo, onGift, pickerRun, roundEnd) }
  @Suppress("UNCHECKED_CAST") (body as Any as (Composer, Int) -> Unit)(composer, changedFlags)
}
