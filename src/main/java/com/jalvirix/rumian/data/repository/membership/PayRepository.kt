/*
 * Wraps the membership payment endpoints of ApiService. It loads VIP packages and turns them into
 * sorted MemberPlanUiModel items, and it creates, continues, polls and pages pay orders. Every
 * call checks the response envelope. Most calls need code 200 and non-null data, or they throw
 * IllegalStateException with the server message or a fixed fallback text. The order list instead
 * accepts code 0 or 200 and throws ApiBusinessException. Before creating or continuing an order,
 * the pay method is turned into a channel string, and only ALIPAY gets one.
 */
package com.jalvirix.rumian.data.repository.membership

import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.PayContinueOrderBody
import com.jalvirix.rumian.core.network.dto.PayCreateOrderBody
import com.jalvirix.rumian.core.network.dto.PayCreateOrderVo
import com.jalvirix.rumian.core.network.dto.PayOrderListDto
import com.jalvirix.rumian.core.network.dto.PayOrderStatusVo
import com.jalvirix.rumian.core.network.dto.TableDataDto
import com.jalvirix.rumian.core.network.dto.VipPackageDto
import com.jalvirix.rumian.feature.membership.MemberPayMethod
import com.jalvirix.rumian.feature.membership.MemberPlanUiModel

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PayRepository @Inject constructor(
    private val apiService: ApiService
) {

    suspend fun getMemberPlans(): List<MemberPlanUiModel> {
        val response = apiService.getVipPackageList()
        if (response.code != 200 || response.data == null) {
            throw IllegalStateException(response.msg ?: "获取会员套餐失败")
        }
        // Packages with a null sort go last, because they sort as Int.MAX_VALUE. Ties are ordered
        // by durationDays, shortest first. For example, sorts 2, null, 1 come out as 1, 2, null.
        return response.data
            .sortedWith(compareBy<VipPackageDto> { it.sort ?: Int.MAX_VALUE }.thenBy { it.durationDays })
            .map { it.toUiModel() }
    }

    suspend fun createMemberPayOrder(
        plan: MemberPlanUiModel,
        payMethod: MemberPayMethod
    ): PayCreateOrderVo {
        // The plan code is trimmed, and a blank code is rejected before any request is sent.
        val planCode = plan.planCode.trim()
        if (planCode.isBlank()) {
            throw IllegalStateException("套餐编码不能为空")
        }

        // WECHAT throws here, so no order request is made for it.
        val payChannel = payMethod.resolveSupportedPayChannel()
        val response = apiService.createPayOrder(
            body = PayCreateOrderBody(
                payChannel = payChannel,
                productCode = planCode
            )
        )
        if (response.code != 200 || response.data == null) {
            throw IllegalStateException(response.msg ?: "创建支付订单失败")
        }
        return response.data
    }

    /**
     * If the caller gives no pay method, the order is continued with ALIPAY.
     */
    suspend fun continueMemberPayOrder(
        orderNo: String,
        payMethod: MemberPayMethod = MemberPayMethod.ALIPAY
    ): PayCreateOrderVo {
        val trimmedOrderNo = orderNo.trim()
        if (trimmedOrderNo.isBlank()) {
            throw IllegalStateException("订单号不能为空")
        }
        val response = apiService.continuePayOrder(
            body = PayContinueOrderBody(
                orderNo = trimmedOrderNo,
                payChannel = payMethod.resolveSupportedPayChannel()
            )
        )
        if (response.code != 200 || response.data == null) {
            throw IllegalStateException(response.msg ?: "继续支付失败")
        }
        return response.data
    }

    /**
     * The order number is passed as given, with no trimming or blank check, unlike
     * continueMemberPayOrder.
     */
    suspend fun queryOrderStatus(orderNo: String): PayOrderStatusVo {
        val response = apiService.getPayOrderStatus(orderNo)
        if (response.code != 200 || response.data == null) {
            throw IllegalStateException(response.msg ?: "查询订单状态失败")
        }
        return response.data
    }

    suspend fun getMyOrderList(
        pageNum: Int,
        pageSize: Int,
        payStatus: String? = null,
        payChannel: String? = null
    ): TableDataDto<PayOrderListDto> {
        val dto = apiService.getPayOrderList(
            pageNum = pageNum,
            pageSize = pageSize,
            payStatus = payStatus,
            payChannel = payChannel
        )
        // This returns the whole DTO instead of unwrapping data, and the data is not checked for
        // null.
        if (dto.code != 0 && dto.code != 200) {
            throw ApiBusinessException(dto.code, dto.msg ?: "获取订单列表失败")
        }
        return dto
    }

    /**
     * The when covers both MemberPayMethod values, so adding a value makes this stop compiling
     * until it is handled.
     */
    private fun MemberPayMethod.resolveSupportedPayChannel(): String {
        return when (this) {
            MemberPayMethod.ALIPAY -> "ALIPAY"
            MemberPayMethod.WECHAT -> throw IllegalStateException("当前版本暂仅支持支付宝支付")
        }
    }

    private fun VipPackageDto.toUiModel(): MemberPlanUiModel {
        // A blank amount is shown as "0".
        val normalizedPrice = amount.ifBlank { "0" }
        // Blank or "0" yields an empty label, which makes unitPriceText and cornerBadge fall back
        // to their duration or discount text.
        val avgLabel = avgDailyAmount
            ?.takeIf { it.isNotBlank() && it != "0" }
            ?.let { "低至${it}元/天" }
            .orEmpty()
        // For example, "99" gives "99元", while null, blank or "0" gives an empty label.
        val originalLabel = originalAmount
            ?.takeIf { it.isNotBlank() && it != "0" }
            ?.let { "${it}元" }
            .orEmpty()
        // tag takes the first non-empty of remark, "已优惠{discount}元" or "{days}天会员"; e.g.
        // blank remark and discount "10" give "已优惠10元".
        return MemberPlanUiModel(
            planCode = packageCode,
            title = packageName,
            tag = remark?.takeIf { it.isNotBlank() }
                ?: discountAmount?.takeIf { it.isNotBlank() && it != "0" }?.let { "已优惠${it}元" }
                ?: if (durationDays > 0) "${durationDays}天会员" else "",
            priceText = normalizedPrice,
            unitPriceText = if (avgLabel.isNotBlank()) avgLabel
            else if (durationDays > 0) "${durationDays}天有效" else "",
            originalLabel,
            cornerBadge = avgLabel.ifBlank {
                // This is used only when there is no average label. For example, discount "20"
                // gives "省20元", and with no usable discount the badge is empty.
                discountAmount?.takeIf { it.isNotBlank() && it != "0" }?.let { "省${it}元" }.orEmpty()
            },
            durationDays = durationDays,
            currentExpireTime = currentExpireTime.orEmpty(),
            expectedExpireTime = expectedExpireTime.orEmpty(),
            purchaseAllowed = purchaseAllowed ?: true,
            purchaseMode = purchaseMode.orEmpty().ifBlank {
                // A blank purchaseMode becomes RENEW only when vipActive is true; null or false
                // gives OPEN. Likewise, a null purchaseAllowed above is treated as true.
                if (vipActive == true) "RENEW" else "OPEN"
            }
        )
    }
}
