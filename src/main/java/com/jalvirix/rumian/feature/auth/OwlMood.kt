/*
 * Selects which motion OwlMascot plays: a periodic nod or a tilt.
 */
package com.jalvirix.rumian.feature.auth

enum class OwlMood { Greeting, Assistant }
