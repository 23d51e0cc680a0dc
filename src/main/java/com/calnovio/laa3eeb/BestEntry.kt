/*
 * Immutable record of one best score on the honor board: player name, avatar index, score and game date key.
 */
package com.calnovio.laa3eeb

data class BestEntry(val name: String, val avatar: Int, val score: Int, val date: String)
