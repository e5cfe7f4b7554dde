/*
 * Default background color for story screens, given as a packed ARGB value.
 */
package com.jalvirix.rumian.feature.story

import androidx.compose.ui.graphics.Color

val StoryDefaultBackground = Color(0xFF49B4BE)
