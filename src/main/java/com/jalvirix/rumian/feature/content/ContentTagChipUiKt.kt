/*
 * Parses stored tag data into a list of tag chips, read either from a JSON array or from a
 * delimited string, and can force a primary tag to the front. Duplicates by trimmed,
 * case-insensitive name are dropped at each stage, and the first one seen is kept.
 */
@file:JvmName("ContentTagChipUiKt")

package com.jalvirix.rumian.feature.content

import org.json.JSONArray
import org.json.JSONObject

fun parseContentTagChips(rawTags: String?, primaryTag: String? = null): List<ContentTagChipUi> {
    val parsed = parseRawTags(rawTags)
    // A null or blank primary tag returns the parsed list in its original order.
    val normalizedPrimary = primaryTag?.trim().orEmpty().takeIf { it.isNotBlank() } ?: return parsed.distinctByName()

    val found = parsed.firstOrNull { tag ->
        tag.name.equals(normalizedPrimary, ignoreCase = true)
    }
    // A matching parsed tag is reused so that its id survives; otherwise the primary tag has no
    // id.
    val primary = found ?: ContentTagChipUi(id = null, name = normalizedPrimary)

    // The primary tag always comes first.
    return (listOf(primary) + parsed.filterNot { tag ->
        tag.name.equals(primary.name, ignoreCase = true)
    }).distinctByName()
}

private fun parseRawTags(rawTags: String?): List<ContentTagChipUi> {
    val source = rawTags?.trim().orEmpty()
    if (source.isBlank()) return emptyList()

    if (source.startsWith("[")) {
        runCatching {
            val array = JSONArray(source)
            val result = mutableListOf<ContentTagChipUi>()
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i)
                if (item != null) {
                    // A missing isVisible counts as visible; only an explicit 0 hides the tag.
                    val isVisible = item.optInt("isVisible", 1) != 0
                    val name = item.optString("name").trim().takeIf { it.isNotBlank() }
                    if (isVisible && name != null) {
                        result += ContentTagChipUi(
                            id = item.optLongOrNull("id"),
                            name = name,
                        )
                    }
                } else {
                    // Entries that are not objects are read as plain strings.
                    val name = array.optString(i).trim().takeIf { it.isNotBlank() }
                    if (name != null) {
                        result += ContentTagChipUi(name = name)
                    }
                }
            }
            result.toList()
        }.getOrDefault(emptyList()).takeIf { it.isNotEmpty() }?.let { return it.distinctByName() }
    }

    // Not a usable JSON array: treat the value as a delimited list.
    return source.split(",", "，", "|")
        .mapNotNull { item -> item.trim().takeIf { it.isNotBlank() } }
        .map { tagName -> ContentTagChipUi(name = tagName) }
        .distinctByName()
}

private fun JSONObject.optLongOrNull(key: String): Long? {
    if (!has(key) || isNull(key)) return null
    // Ids of zero or below become null, matching the positive-id rule for tag search routes. A
    // non-numeric value reads as 0, so it also becomes null.
    return runCatching { optLong(key) }.getOrNull()?.takeIf { it > 0L }
}

private fun List<ContentTagChipUi>.distinctByName(): List<ContentTagChipUi> {
    val seen = HashSet<String>()
    return filter { tag ->
        seen.add(tag.name.trim().lowercase())
    }
}
