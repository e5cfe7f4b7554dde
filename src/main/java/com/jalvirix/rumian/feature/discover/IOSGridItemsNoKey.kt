/*
 * Key lambda that returns null for any item, so no key is supplied.
 */
package com.jalvirix.rumian.feature.discover

internal object IOSGridItemsNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
