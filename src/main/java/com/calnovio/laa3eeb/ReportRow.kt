/*
 * Immutable report row: id, name, founder, members, reporter count, hidden flag.
 */
package com.calnovio.laa3eeb

data class ReportRow(val id: String, val name: String, val founder: String, val reporters: Int, val hidden: Boolean, val members: List<String>)
