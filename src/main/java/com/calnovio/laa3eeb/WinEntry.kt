/*
 * Immutable record holding a name, an Int avatar and a win count.
 */
package com.calnovio.laa3eeb

/**
 * Generated equals, hashCode and copy use all three constructor fields.
 */
data class WinEntry(
    val name: String,
    val avatar: Int, // <-- يجب أن تكون من نوع Int
    val wins: Int
)
