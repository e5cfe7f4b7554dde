/*
 * Enumerates four kinds of empty state; DiscoverModuleState maps category ids to one of them.
 */
package com.jalvirix.rumian.feature.discover

enum class DiscoverEmptyType {
    NETWORK_ERROR,
    NO_DATA,
    SERVER_MAINTENANCE,
    LOAD_ERROR
}
