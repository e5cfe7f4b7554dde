/*
 * Wraps the manager's imageRefIdentity extension as a plain function, so callers need no
 * with(manager) scope.
 */
package com.jalvirix.rumian.capability.playback.cache

import com.jalvirix.rumian.core.ui.image.ImageResourceRef

internal fun imageRefIdentityOf(manager: MediaCacheManager): (ImageResourceRef) -> String {
    return { ref -> with(manager) { ref.imageRefIdentity() } }
}
