/*
 * Captures one results-screen call, including players, round outcome, profile and streak data, so
 * invoking it with a composer and change mask repeats that call exactly.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composer

// Restart lambda that re-invokes its screen composable with the captured arguments.
class ScreenLambda12(
  val players: List<Player>,
  val index: Int,
  val outcome: RoundOutcome,
  val profile: Profile,
  val finished: Boolean,
  val top: Int,
  val streakN: Int,
  val onContinue: () -> Unit,
  val streakWho: Int,
  val flags: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // Field order here must match screenLambda12's parameter list.
    screenLambda12(players,index,outcome,profile,finished,top,streakN,onContinue,streakWho,flags,composer,changed)
  }
}
