/*
 * Declares a closed set of two search modes.
 */
package com.jalvirix.rumian.feature.search

enum class SearchMode {
    Keyword,
    Tag,
}
