package com.jalvirix.rumian.app

/**
 * Plain Int target-type codes; changing a value changes which type matches.
 */
private const val TARGET_TYPE_COMBINATION_SOUND = 1

private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5
