/*
 * Bundles a resource Uri with its ResourcePlayInfoDto as one value.
 */
package com.jalvirix.rumian.data.repository.content

import android.net.Uri
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto

data class ResolvedPlayResource(
    val uri: Uri,
    val info: ResourcePlayInfoDto,
)
