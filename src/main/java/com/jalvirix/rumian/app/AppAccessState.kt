/*
 * Three-step access gate: starts at loading, then becomes login required or granted.
 */
package com.jalvirix.rumian.app

sealed interface AppAccessState {
    data object Loading : AppAccessState
    data object LoginRequired : AppAccessState
    data object Granted : AppAccessState
}
