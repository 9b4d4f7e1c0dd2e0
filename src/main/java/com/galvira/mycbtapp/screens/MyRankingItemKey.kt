/*
 * Turns a per-student key function into an index-based lookup over items.
 */
package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.model.RankingStudent

fun MyRankingItemKey(key: (RankingStudent) -> Any, items: List<RankingStudent>): ((Int) -> Any) {
    return { index ->
        key(items[index])
    }
}
