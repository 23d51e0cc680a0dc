/*
 * Lines of career text together with a url string.
 */
package com.calnovio.laa3eeb

data class WikiCareer(val lines: List<String>, val url: String)
