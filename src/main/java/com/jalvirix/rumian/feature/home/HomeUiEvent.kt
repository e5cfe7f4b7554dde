/*
 * Defines every action the home screen can send as one sealed set, so a `when` over it can cover
 * each case; most events carry the mini item or recommend item they concern.
 */
package com.jalvirix.rumian.feature.home

sealed interface HomeUiEvent {

    data object OnEnter : HomeUiEvent

    data class OnMiniSelected(val item: MiniItem) : HomeUiEvent

    data object OnRetryHomeRecommend : HomeUiEvent

    /**
     * Carries the scene, code and title of the section whose more entry was clicked.
     */
    data class OnClickRecommendMore(
        val bizScene: String,
        val sectionCode: String,
        val sectionTitle: String
    ) : HomeUiEvent

    data class OnExposeRecommendItem(
        val item: HomeRecommendItemUi
    ) : HomeUiEvent

    data class OnClickRecommendItem(
        val item: HomeRecommendItemUi
    ) : HomeUiEvent

    data class OnStartForMini(val item: MiniItem) : HomeUiEvent
}
