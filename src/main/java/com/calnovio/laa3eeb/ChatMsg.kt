/*
 * One chat message; fromUser is true when the user wrote text.
 */
package com.calnovio.laa3eeb

data class ChatMsg(val fromUser: Boolean, val text: String)
