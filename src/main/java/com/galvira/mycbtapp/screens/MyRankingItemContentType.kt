/*
 * Adapts a per-student content-type function to an index-based one over items.
 */
package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.model.RankingStudent

fun MyRankingItemContentType(contentType: (RankingStudent) -> Any?, items: List<RankingStudent>): ((Int) -> Any?) {
    return { index -> contentType(items[index]) }
}
