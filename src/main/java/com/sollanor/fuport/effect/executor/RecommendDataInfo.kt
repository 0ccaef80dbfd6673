/*
 * Snapshot returned by fetchRecommend: the show index, the version and the optional rebuilt group.
 */
package com.sollanor.fuport.effect.executor

import com.sollanor.fuport.common.effectstg.EffectGroupInfo

data class RecommendDataInfo(
    val showIndex: Int,
    val version: Int,
    val groupInfo: EffectGroupInfo?,
)
