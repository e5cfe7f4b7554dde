/*
 * Fetches the content manifest through the coordinator's api and returns the ApiResponse
 * unchanged.
 */
package com.jalvirix.rumian.data.repository.content

import com.jalvirix.rumian.core.network.ApiResponse
import com.jalvirix.rumian.core.network.dto.ContentManifestDto

private suspend fun ContentSyncCoordinator.fetchContentManifest(): ApiResponse<ContentManifestDto> =
    api.getContentManifest()
