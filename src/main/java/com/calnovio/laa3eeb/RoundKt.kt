@file:JvmName("RoundKt")

package com.calnovio.laa3eeb

// The gift is available only to the holder, and only while no extra has been taken yet.
fun giftAvailable(r: Round, i: Int, holder: Boolean) = holder && !r.gs[i].extra
