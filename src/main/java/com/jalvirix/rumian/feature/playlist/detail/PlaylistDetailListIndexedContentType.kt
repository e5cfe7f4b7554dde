/*
 * Returns a null content type for every row, after indexing items, which throws for an
 * out-of-range index.
 */
package com.jalvirix.rumian.feature.playlist.detail

/**
 * 歌单详情列表项类型。
 *
 * 输出：
 * - 歌单详情列表项类型函数。
 *
 * 核心实现/思路：
 * - 直接返回空类型。
 */
internal class PlaylistDetailListIndexedContentType(
    val items: List<Any?>
) : (Int) -> Any? {
    /** 根据索引返回内容类型。 */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
