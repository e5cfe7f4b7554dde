/*
 * A key function that maps every value to null.
 */
package com.jalvirix.rumian.feature.search

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
