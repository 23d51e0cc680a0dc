/*
 * Holds swappable callbacks that other code assigns to open the rules and settings.
 */
package com.calnovio.laa3eeb

// دوال التنقّل للقواعد والإعدادات؛ فاضية لحد ما تتضبط.
object LocalNav {
    var rules: () -> Unit = {}
    var settings: () -> Unit = {}
}
