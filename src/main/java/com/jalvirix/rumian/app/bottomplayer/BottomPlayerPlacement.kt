/*
 * Lists the two bottom player placements: docked and floating.
 */
package com.jalvirix.rumian.app.bottomplayer

internal enum class BottomPlayerPlacement {
    Docked,
    Floating,
}
