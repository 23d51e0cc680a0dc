/*
 * Captures one results-screen call, including players, round outcome, profile and streak data, so
 * invoking it with a composer and change mask repeats that call exactly.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable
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

// Runs RoundResultScreen through the given composer: streakN by name, top in rnd's place;
// streakWho and flags are masks.
internal fun screenLambda12(players: List<Player>, index: Int, outcome: RoundOutcome, profile: Profile, finished: Boolean,
                            top: Int, streakN: Int, onContinue: () -> Unit, streakWho: Int, flags: Int,
                            composer: Composer, changed: Int) {
  val body: @Composable () -> Unit = { RoundResultScreen(players, index, outcome, profile, finished, streakN, top, onContinue) }
  @Suppress("UNCHECKED_CAST") (body as Any as (Composer, Int) -> Unit)(composer, changed)
}
