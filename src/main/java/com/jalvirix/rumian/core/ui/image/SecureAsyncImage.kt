/*
 * Renders an image only after a model for it is known: a key built from imageRef, or else from the
 * trimmed fallback URL, is looked up in the shared SecureImageRuntime cache, and on a miss a
 * coroutine resolves the model, caches it under that key and writes local state so AsyncImage is
 * composed.
 */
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
    imageRef: ImageResourceRef?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    fallbackUrl: String? = null
) {
    val context = LocalContext.current
    val legacyUrlKey = remember(fallbackUrl) { fallbackUrl?.trim()?.takeIf { it.isNotBlank() } }
    val cacheKey = remember(imageRef, legacyUrlKey) { SecureImageRuntime.key(imageRef, legacyUrlKey) }
    val loadedModel = remember(cacheKey) {
        mutableStateOf<Any?>(SecureImageRuntime.cachedModel(cacheKey))
    }

    LaunchedEffect(cacheKey, imageRef, legacyUrlKey) {
        // A blank key means there is no reference and no usable URL, so nothing is loaded.
        if (cacheKey.isBlank()) return@LaunchedEffect
        if (loadedModel.value != null) return@LaunchedEffect
        val loaded = if (imageRef == null) {
            SecureImageRuntime.directImageUri(legacyUrlKey)
        } else {
            SecureImageRuntime.manager(context).resolveImageUri(imageRef)
        }
        if (loaded != null) {
            SecureImageRuntime.cacheModel(cacheKey, loaded)
            loadedModel.value = loaded
        }
    }

    // Until a model resolves, or when resolving yields null, nothing is drawn at all.
    val model = loadedModel.value ?: return
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        contentScale = contentScale,
        modifier = modifier
    )
}
