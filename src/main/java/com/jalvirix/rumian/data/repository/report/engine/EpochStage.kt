/*
 * Declares five stage values: stable, restless, inferred sleep, awake and unknown.
 */
package com.jalvirix.rumian.data.repository.report.engine

enum class EpochStage {
    STABLE,
    RESTLESS,
    INFERRED_SLEEP,
    AWAKE,
    UNKNOWN
}
