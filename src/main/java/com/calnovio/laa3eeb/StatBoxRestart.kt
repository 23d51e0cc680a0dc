/*
 * Holds every argument of one screen call as a field, so invoking it as a Function2 of composer
 * and change mask runs that screen again with identical inputs.
 */
package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Restart lambda that re-invokes its screen composable with the captured arguments.
class StatBoxRestart(
  val label: String,
  val value: Int,
  val action: String,
  val enabled: Boolean,
  val color: Long,
  val modifier: Modifier,
  val onClick: () -> Unit,
  val flags: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // Arguments go through in constructor order, with the composer and incoming mask last.
    restartStatBox(label,value,action,enabled,color,modifier,onClick,flags,composer,changed)
  }
}

// Runs StatBox through the given composer; color is a Color's packed value, flags is a mask.
internal fun restartStatBox(label: String, value: Int, action: String, enabled: Boolean, color: Long, modifier: Modifier,
                           onClick: () -> Unit, flags: Int, composer: Composer, changed: Int) {
  val body: @Composable () -> Unit = { StatBox(label, value, action, enabled, Color(color.toULong()), modifier, onClick) }
  @Suppress("UNCHECKED_CAST") (body as Any as (Composer, Int) -> Unit)(composer, changed)
}
