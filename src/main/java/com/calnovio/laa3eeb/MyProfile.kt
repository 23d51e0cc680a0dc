/*
 * Immutable value holding a name, an integer avatar and a code string.
 */
package com.calnovio.laa3eeb

data class MyProfile(val name:String, val avatar:Int, val code:String)
