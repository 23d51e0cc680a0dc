/*
 * Holds an id, the question text and its ordered list of Opt options.
 */
package com.calnovio.laa3eeb

data class DQ(val id: String, val question: String, val options: List<Opt>)
