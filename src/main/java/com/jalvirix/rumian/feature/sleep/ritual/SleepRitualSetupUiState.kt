/*
 * Setup screen state of all and selected ritual items, both defaulting from SleepRitualCatalog.
 */
package com.jalvirix.rumian.feature.sleep.ritual

data class SleepRitualSetupUiState(
    val allItems: List<SleepRitualItem> = SleepRitualCatalog.getAllItems(),
    val selectedItems: List<SleepRitualItem> = SleepRitualCatalog.resolveSelected(SleepRitualCatalog.getDefaultSelectedCodes()),
) {
    val selectedCodes: List<String>
        get() = selectedItems.map { it.code }

    /**
     * Returns the 1-based position, e.g. the second code gives 2, or null when not selected.
     */
    fun selectedOrder(code: String): Int? = selectedCodes.indexOf(code).takeIf { it >= 0 }?.plus(1)

    fun selectedItem(code: String): SleepRitualItem? = selectedItems.firstOrNull { it.code == code }
}
