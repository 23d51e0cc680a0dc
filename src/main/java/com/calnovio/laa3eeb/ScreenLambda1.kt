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
class ScreenLambda1(
  val text: String,
  val size: Int,
  val label: String,
  val bold: Boolean,
  val color: Long,
  val modifier: Modifier,
  val action: () -> Unit,
  val flags: Int,
) : Function2<Composer, Int, Unit> {
  override fun invoke(composer: Composer, changed: Int) {
    // Arguments go through in constructor order, with the composer and incoming mask last.
    screenLambda1(text,size,label,bold,color,modifier,action,flags,composer,changed)
  }
}

// Runs StatBox through the given composer; color is a Color's packed value, flags is a mask.
internal fun screenLambda1(text: String, size: Int, label: String, bold: Boolean, color: Long, modifier: Modifier,
                           action: () -> Unit, flags: Int, composer: Composer, changed: Int) {
  val body: @Composable () -> Unit = { StatBox(text, size, label, bold, Color(color.toULong()), modifier, action) }
  @Suppress("UNCHECKED_CAST") (body as Any as (Composer, Int) -> Unit)(composer, changed)
}
