/*
 * Holds a friend's name, avatar number and code.
 */
package com.calnovio.laa3eeb

data class Friend(
    val name: String,
    val avatar: Int,
    val code: String,
)
