/*
 * A false flag returns without calling Fx.win.
 */
package com.calnovio.laa3eeb

// Plays the win sound once the game is finished.
internal suspend fun playResultSound(finished: Boolean) {
  if (finished) Fx.win()
}
