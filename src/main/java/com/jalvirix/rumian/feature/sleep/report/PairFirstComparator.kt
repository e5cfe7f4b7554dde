/*
 * Orders pairs by their Long first element ascending and ignores the second element.
 */
package com.jalvirix.rumian.feature.sleep.report

private class PairFirstComparator : Comparator<Pair<Long, *>> {
    override fun compare(
        a: Pair<Long, *>,
        b: Pair<Long, *>,
    ): Int = compareValues(a.first, b.first)
}
