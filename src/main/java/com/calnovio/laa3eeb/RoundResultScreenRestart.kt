/*
 * Captures one results-screen call, including players, round outcome, profile and streak data, so
 * invoking it with a composer and change mask repeats that call exactly.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Restart lambda that re-invokes its screen composable with the captured arguments.
class RoundResultScreenRestart(
  val players: List<Player>,
  val picker: Int,
  val outcome: RoundOutcome,
  val secret: Profile,
  val last: Boolean,
  val rnd: Int,
  val streakN: Int,
  val onNext: () -> Unit,
  val changedMask: Int,
  val defaultMask: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // Field order here must match restartRoundResultScreen's parameter list.
    restartRoundResultScreen(players,picker,outcome,secret,last,rnd,streakN,onNext,changedMask,defaultMask,composer,changed)
  }
}

// Runs RoundResultScreen through the given composer.
internal fun restartRoundResultScreen(players: List<Player>, picker: Int, outcome: RoundOutcome, secret: Profile, last: Boolean,
                            rnd: Int, streakN: Int, onNext: () -> Unit, changedMask: Int, defaultMask: Int,
                            composer: Composer, changed: Int) {
  val body: @Composable () -> Unit = { RoundResultScreen(players, picker, outcome, secret, last, streakN, rnd, onNext) }
  @Suppress("UNCHECKED_CAST") (body as Any as (Composer, Int) -> Unit)(composer, changed)
}
