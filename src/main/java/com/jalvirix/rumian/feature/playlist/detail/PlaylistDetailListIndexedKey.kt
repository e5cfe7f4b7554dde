package com.jalvirix.rumian.feature.playlist.detail

/**
 * 歌单详情列表的索引 key。
 *
 * 输出：
 * - 歌单详情列表 key 函数。
 *
 * 核心实现/思路：
 * - 复用调用方传入的 key 函数。
 */
internal class PlaylistDetailListIndexedKey(
    val key: (index: Int, item: Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    /** 根据索引返回 key。 */
    override fun invoke(index: Int): Any = key(index, items[index])
}
