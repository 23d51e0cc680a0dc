/*
 * One tutorial page: emoji, title, body text and an optional tip.
 */
package com.calnovio.laa3eeb

data class TutorialStep(val emoji: String, val title: String, val body: String, val tip: String?)
