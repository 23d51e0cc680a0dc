/*
 * Immutable option pairing display text with a flag marking it correct.
 */
package com.calnovio.laa3eeb

data class Opt(val text: String, val isCorrect: Boolean)
