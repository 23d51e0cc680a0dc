/*
 * Immutable record of an id, a label and an emoji string.
 */
package com.calnovio.laa3eeb

data class Pack(val id: String, val label: String, val emoji: String)
