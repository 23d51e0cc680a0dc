/*
 * Keeps a global invite counter as Compose state and defines the root composable, which forces
 * right-to-left layout around Shell.
 */
@file:JvmName("MainActivityKt")

package com.calnovio.laa3eeb

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * As snapshot state, composables that read it recompose on each increment, even when the same code
 * arrives again.
 */
var joinTick by mutableIntStateOf(0)   // بيزيد كل ما يوصل كود دعوة جديد

// نغلّف شجرة الواجهة بـ RTL صريح بغض النظر عن لغة الجهاز.
@Composable
fun App() = CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) { Shell() }
