/*
 * Immutable list state. By default it has no items, is not loading, has a blank paying order
 * number and a null empty type.
 */
package com.jalvirix.rumian.feature.membership

data class MyOrderUiState(
    val items: List<MyOrderItemUi> = emptyList(),
    val isFirstLoading: Boolean = false,
    val payingOrderNo: String = "",
    val emptyType: MyOrderEmptyType? = null
)
