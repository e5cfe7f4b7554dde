/*
 * Binds one grid card to the card click callback as a no-argument handler.
 */
package com.jalvirix.rumian.feature.discover

internal class IOSGridCardClickAction(
    private val onClick: (DiscoverCard) -> Unit,
    private val card: DiscoverCard
) : () -> Unit {
    override fun invoke() {
        onClick(card)
    }
}
