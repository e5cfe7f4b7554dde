package com.jalvirix.rumian.core.ui.image

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage

@Composable
fun SecureAsyncImage(
    ref: ImageResourceRef?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.Crop,
    legacyUrl: String? = null
) {
    val context = LocalContext.current
    // Whitespace-only URLs become null, so they produce the same blank key as no URL at all.
    val legacyUrlKey = remember(legacyUrl) { legacyUrl?.trim()?.takeIf { it.isNotBlank() } }
    val cacheKey = remember(ref, legacyUrlKey) { SecureImageRuntime.key(ref, legacyUrlKey) }
    // Seeded from the process-wide cache, so a key resolved earlier shows at once without waiting
    // for the effect.
    val loadedModel = remember(cacheKey) {
        mutableStateOf<Any?>(SecureImageRuntime.cachedModel(cacheKey))
    }

    LaunchedEffect(cacheKey, ref, legacyUrlKey) {
        // A blank key means there is neither a ref nor a usable URL, so nothing loads.
        if (cacheKey.isBlank()) return@LaunchedEffect
        if (loadedModel.value != null) return@LaunchedEffect
        val loaded = if (ref == null) {
            SecureImageRuntime.directImageUri(legacyUrlKey)
        } else {
            SecureImageRuntime.manager(context).resolveImageUri(ref)
        }
        // A failed resolve is not cached, so the next composition with this key tries again.
        if (loaded != null) {
            SecureImageRuntime.cacheModel(cacheKey, loaded)
            loadedModel.value = loaded
        }
    }

    // Until a model exists, nothing is drawn, not even a placeholder.
    val model = loadedModel.value ?: return
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        contentScale = scale,
        modifier = modifier
    )
}
