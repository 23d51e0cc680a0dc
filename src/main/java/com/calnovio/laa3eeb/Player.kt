/*
 * Immutable player record: a name, plus score and avatar that both default to zero.
 */
package com.calnovio.laa3eeb

data class Player(val name: String, val score: Int = 0, val avatar: Int = 0)
