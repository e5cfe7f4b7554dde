/*
 * Enumerates exactly two payment options, WECHAT and ALIPAY, as fixed constants.
 */
package com.jalvirix.rumian.feature.membership

enum class MemberPayMethod {
    WECHAT,
    ALIPAY
}
