/*
 * One page of records of type T, with total, page count, page number and page size.
 */
package com.jalvirix.rumian.core.network.dto

data class PageResultDto<T>(
    val total: Long,
    val pages: Long,
    val pageNum: Long,
    val pageSize: Long,
    val records: List<T>,
)
