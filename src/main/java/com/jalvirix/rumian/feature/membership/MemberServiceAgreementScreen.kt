/*
 * Shows the member service agreement as a static document. Fixed titles, dates and the paragraph
 * list below go to the shared AgreementDocumentScaffold, and back is the only callback.
 */
package com.jalvirix.rumian.feature.membership

import androidx.compose.runtime.Composable
import com.jalvirix.rumian.core.ui.components.AgreementDocumentScaffold

/**
 * 会员服务协议，从会员中心打开；唯一操作是返回。
 */
@Composable
fun MemberServiceAgreementScreen(onBack: () -> Unit) {
    AgreementDocumentScaffold(
        topBarTitle = "会员服务协议",
        documentTitle = "入眠会员服务协议",
        updateDate = "2025年6月1日",
        effectiveDate = "2025年6月1日",
        content = MemberServiceAgreementParagraphs,
        onBackClick = onBack,
    )
}

/**
 * Headings and body text share one flat list. Each numbered heading is its own entry, followed by
 * its paragraph, and the scaffold receives them in this order.
 */
private val MemberServiceAgreementParagraphs = listOf(
    "本协议是你与入眠运营方之间就入眠会员服务所订立的协议，是《入眠用户协议》的补充。你开通会员即表示你已阅读并接受本协议。",
    "一、会员服务内容",
    "会员可在有效期内完整收听会员专享的助眠声音、官方混音、冥想与故事内容，并使用会员专享功能。具体权益以会员中心页面展示为准。",
    "二、开通与支付",
    "会员需登录后购买。你可以选择会员中心展示的套餐，并通过支付宝完成支付。订单在支付成功并经我们确认后生效，未完成支付的订单不会开通会员。",
    "三、有效期",
    "会员有效期自开通之时起按所购套餐计算，以北京时间为准。有效期届满后会员权益自动终止，你可以再次购买续期。",
    "四、试听规则",
    "非会员可试听部分会员内容，试听时长以页面提示为准。试听结束后，需开通会员方可继续收听完整内容。",
    "五、退款",
    "会员服务属于虚拟商品，开通后原则上不支持退款，法律法规另有规定的除外。如因我们的原因导致你无法正常使用会员服务，你可以联系我们处理。",
    "六、其他",
    "我们可能根据业务需要调整会员权益与价格，调整不影响你已购买且在有效期内的会员服务。本协议未约定的事项，适用《入眠用户协议》。",
)
