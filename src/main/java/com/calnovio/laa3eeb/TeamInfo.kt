/*
 * Holds a team's display label and whether it is national.
 */
package com.calnovio.laa3eeb

data class TeamInfo(val label: String, val national: Boolean)
