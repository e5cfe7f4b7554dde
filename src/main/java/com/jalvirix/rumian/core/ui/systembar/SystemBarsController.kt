/*
 * Chooses one SystemBarState from the requests of several owners and publishes it as Compose
 * state. Each owner calls update with its lifecycle state, and remove when it leaves. The winning
 * request is the one with the highest lifecycle rank, and on a tie the owner registered most
 * recently wins.
 */
package com.jalvirix.rumian.core.ui.systembar

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle

class SystemBarsController(initialState: SystemBarState) {
    internal val currentState = mutableStateOf(initialState)

    private val registrations = linkedMapOf<Any, Registration>()
    private var sequence = 0L

    fun update(
        owner: Any,
        lifecycleState: Lifecycle.State,
        state: SystemBarState,
    ) {
        val existing = registrations[owner]
        // An identical repeat call returns before any re-resolution, so calling this on every
        // recomposition is cheap.
        if (existing?.state == state && existing.lifecycleState == lifecycleState) {
            return
        }
        // An owner's first call takes a new sequence number and later calls keep it, so changing
        // state never moves an owner ahead of owners that registered after it.
        val order = existing?.order ?: ++sequence
        registrations[owner] = Registration(
            state = state,
            lifecycleState = lifecycleState,
            order = order,
        )
        resolveActiveState()
    }

    fun remove(owner: Any) {
        if (registrations.remove(owner) != null) {
            resolveActiveState()
        }
    }

    private fun resolveActiveState() {
        val next = registrations.values
            .maxWithOrNull(compareBy<Registration> { lifecycleRank(it.lifecycleState) }.thenBy { it.order })
            ?.state
        // With no registrations left, the last chosen state stays in place and does not go back to
        // initialState.
        if (next != null && currentState.value != next) {
            currentState.value = next
        }
    }

    private fun lifecycleRank(state: Lifecycle.State): Int =
        when (state) {
            Lifecycle.State.DESTROYED -> 0
            Lifecycle.State.INITIALIZED -> 1
            Lifecycle.State.CREATED -> 2
            Lifecycle.State.STARTED -> 3
            Lifecycle.State.RESUMED -> 4
        }

    private data class Registration(
        val state: SystemBarState,
        val lifecycleState: Lifecycle.State,
        val order: Long,
    )
}
