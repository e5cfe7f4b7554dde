/*
 * Collects selected values but drops the first one it receives. Each later value triggers
 * onValueTick, if set, and then onSelected. The skip flag is a caller-owned BooleanRef, so once
 * cleared it stays cleared for any collector given the same ref.
 */
package com.jalvirix.rumian.core.ui.components

import kotlin.jvm.internal.Ref.BooleanRef
import kotlinx.coroutines.flow.FlowCollector

internal class SkipInitialValueCollector<T>(
    private val skipInitialEmission: BooleanRef,
    private val onValueTick: (() -> Unit)?,
    private val onSelected: (T) -> Unit,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Clearing the flag before returning means only one emission is ever skipped per ref.
        if (skipInitialEmission.element) {
            skipInitialEmission.element = false
            return
        }
        onValueTick?.invoke()
        onSelected(value)
    }
}
