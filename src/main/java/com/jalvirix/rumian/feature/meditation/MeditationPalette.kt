/*
 * Defines the meditation feature's accent color as a fully opaque ARGB value.
 */
package com.jalvirix.rumian.feature.meditation

import androidx.compose.ui.graphics.Color

val MeditationAccent = Color(0xFF56BCD2)
