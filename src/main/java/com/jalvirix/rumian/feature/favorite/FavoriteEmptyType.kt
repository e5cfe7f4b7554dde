/*
 * Names three kinds of empty state for the favorites list.
 */
package com.jalvirix.rumian.feature.favorite

enum class FavoriteEmptyType {
    NETWORK_ERROR,
    NO_DATA,
    SERVER_MAINTENANCE
}
