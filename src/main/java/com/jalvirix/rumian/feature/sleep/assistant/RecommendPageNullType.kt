/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.jalvirix.rumian.feature.sleep.assistant

private object RecommendPageNullType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
