/*
 * Builds a full-screen agreement page in Compose, with a fixed top bar and divider above one
 * scrolling column that holds the title, two date rows and the paragraphs. Colors and spacing are
 * read from composition locals at the start of each composable. The public scaffold owns the
 * scroll state and the system bar style, and the private row only lays out a label and value pair.
 */
package com.jalvirix.rumian.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * 协议详情页模板：顶部返回栏、日期行、可滚动正文；以「【敏感个人信息提示】」开头或「一、」式编号的段落加粗。
 */
@Composable
fun AgreementDocumentScaffold(
    topBarTitle: String,
    documentTitle: String,
    updateDate: String,
    effectiveDate: String,
    content: List<String>,
    onBackClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    // The scroll position is remembered, so it survives recomposition when the parameters change.
    val scrollState = rememberScrollState()

    // This passes the same surface0 token that the page background below uses.
    RememberSystemBarStyle(SystemBarState.default(tokens.surface0))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tokens.surface0),
    ) {
        SleepPageTopBar(topBarTitle, onBackClick)
        SleepDivider()

        // The scroll modifier comes before the padding, so the padding sits inside the scrolled
        // content. The bottom padding is the navigation bar inset plus xxl, which lets the last
        // paragraph scroll clear of that bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = spacing.xxl)
                .padding(
                    bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + spacing.xxl,
                ),
        ) {
            Spacer(Modifier.height(spacing.xxxl))
            Text(
                text = documentTitle,
                style = MaterialTheme.typography.displayMedium,
                color = tokens.textStrong,
            )
            Spacer(Modifier.height(spacing.xxxl))
            DocumentDateRow("更新日期", updateDate, tokens.textWeak)
            Spacer(Modifier.height(spacing.md))
            DocumentDateRow("生效日期", effectiveDate, tokens.textWeak)
            Spacer(Modifier.height(spacing.xxxl))

            content.forEachIndexed { index, paragraph ->
                val headingBold = paragraph.startsWith("【敏感个人信息提示】")
                // The match must cover the whole paragraph. "三、信息共享" and "十二、附则" are bold, but
                // "1、" or a text starting with "、" are not. Because "." does not match line
                // breaks, a numbered paragraph that contains a newline stays normal weight.
                val isHeading = headingBold || Regex("^[一二三四五六七八九十]+、.*").matches(paragraph)
                Text(
                    text = paragraph,
                    style = MaterialTheme.typography.bodyLarge,
                    color = tokens.textStrong,
                    fontWeight = if (isHeading) FontWeight.Bold else FontWeight.Normal,
                )
                // The gap is added only between paragraphs, so no extra space sits above the
                // bottom padding. An empty list emits nothing here.
                if (index != content.lastIndex) {
                    Spacer(Modifier.height(spacing.xxl))
                }
            }
        }
    }
}

@Composable
private fun DocumentDateRow(
    label: String,
    value: String,
    color: Color,
) {
    val spacing = LocalSleepSpacing.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The label gets a full-width colon, for example "更新日期：".
        Text(
            text = "${label}：",
            style = MaterialTheme.typography.labelLarge,
            color = color,
        )
        // The sm gap separates the label from its value.
        Spacer(Modifier.width(spacing.sm))
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = color,
        )
    }
}
