/*
 * Pairs a numeric category id with its name; as a data class, equality compares both.
 */
package com.jalvirix.rumian.feature.discover

data class DiscoverCategory(val id: Int, val name: String)
