/*
 * Keeps the arguments of one player-selection screen call, including an optional composable footer
 * and two stored change masks, and replays them when invoked with a composer.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Restart lambda that re-invokes its screen composable with the captured arguments.
class ScreenLambda14(
  val players: List<Player>,
  val rules: Rules,
  val round: Int,
  val profile: Profile,
  val position: Int,
  val selected: Int?,
  val onSelect: (Int) -> Unit,
  val flags: Int,
  val footer: @Composable (() -> Unit)?,
  val changed: Int,
  val changed1: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * The parameter is named changedFlags so it does not shadow the stored changed field; both
   * stored masks and this new mask reach screenLambda14.
   */
  override fun invoke(composer: Composer, changedFlags: Int) {
    screenLambda14(players,rules,round,profile,position,selected,onSelect,flags,footer,changed,changed1,composer,changedFlags)
  }
}

// Runs RoundScreen through the given composer: round by name, position in picker's place, selected
// the gift holder, flags the streak; footer holds onEnd (both are Function2 at run time).
internal fun screenLambda14(players: List<Player>, rules: Rules, round: Int, profile: Profile, position: Int, selected: Int?,
                            onSelect: (Int) -> Unit, flags: Int, footer: @Composable (() -> Unit)?, changed: Int,
                            changed1: Int, composer: Composer, changedFlags: Int) {
  @Suppress("UNCHECKED_CAST") val onEnd: (RoundOutcome, List<Player>) -> Unit = (footer as Any? as? (RoundOutcome, List<Player>) -> Unit) ?: { _, _ -> }
  val body: @Composable () -> Unit = { RoundScreen(players, rules, position, profile, round, selected, onSelect, flags, onEnd) }
  @Suppress("UNCHECKED_CAST") (body as Any as (Composer, Int) -> Unit)(composer, changedFlags)
}
