/*
 * Lists the three reasons an order list can show nothing.
 */
package com.jalvirix.rumian.feature.membership

enum class MyOrderEmptyType {
    NETWORK_ERROR,
    NO_DATA,
    SERVER_MAINTENANCE,
}
