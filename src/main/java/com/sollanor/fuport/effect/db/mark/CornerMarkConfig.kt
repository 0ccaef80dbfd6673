/*
 * Holds one shared in-memory list of corner mark items mirrored in the corner_mark Room table.
 * Construction loads every stored row. mergeFromJson parses a JSON payload, deletes stored rows
 * whose old item has no equal in it, inserts new items lacking an equal old one, and then makes
 * the parsed list the in-memory one. getNameByType reads only that list, while findByType queries
 * the database.
 */
package com.sollanor.fuport.effect.db.mark

import com.alibaba.fastjson.JSON
import com.bytedance.article.common.monitor.stack.b

class CornerMarkConfig private constructor() {
    private var config: CornerMarkConfigEntity = CornerMarkConfigEntity()
    private var database: CornerMarkConfigDatabase =
        CornerMarkConfigDatabase.INSTANCE
    @JvmField
    var json: String = ""

    init {
        try {
            val list = database.cornerMarkDao().getAll()

            val resultList = ArrayList<CornerMarkItemData>()
            resultList.addAll(list)

            // Copying into an ArrayList keeps the list mutable for the clear and addAll in
            // mergeFromJson; if loading throws, markInfoList stays null.
            config.markInfoList = resultList // 将整个ArrayList赋值给markinfoList
        } catch (e: Exception) {
            b.ensureNotReachHere(e)
        }
    }

    fun mergeFromJson(str: String?) {
        try {
            val tmpConfig = JSON.parseObject(
                str,
                CornerMarkConfigEntity::class.java
            ) as CornerMarkConfigEntity

            val oldConfig = ArrayList<CornerMarkItemData>()
            val newConfig = ArrayList<CornerMarkItemData>()
            // Despite its name, removeConfig collects the items to insert.
            val removeConfig = ArrayList<CornerMarkItemData>()

            if (config.markInfoList != null) {
                oldConfig.addAll(config.markInfoList!!)
            }

            if (tmpConfig.markInfoList != null) {
                newConfig.addAll(tmpConfig.markInfoList!!)
            }

            // An empty or missing resource_list wipes the whole table.
            if (newConfig.isEmpty()) {
                database.cornerMarkDao().deleteAll()
            } else {
                if (oldConfig.isEmpty()) {
                    removeConfig.addAll(newConfig)
                } else {
                    removeConfig.addAll(newConfig) // 先将新配置全部添加到待插入列表中
                    // 如果新配置中存在旧配置对象，将配置从待插入中除掉
                    var foundInNewConfig: Boolean
                    // Example: stored types 1 and 2, new items of type 2 (equal) and type 3;
                    // removeConfig ends as [3] and type 1 is deleted. A type-2 item whose name
                    // changed is not equal, so its row is deleted and the new one inserted.
                    for (oldMarkData in oldConfig) {
                        foundInNewConfig = true
                        for (newMarkData in newConfig) {
                            if (newMarkData == oldMarkData) {
                                removeConfig.remove(newMarkData)
                                foundInNewConfig = false
                                break
                            }
                        }
                        if (foundInNewConfig) {
                            // 需要删除的旧配置
                            database.cornerMarkDao().deleteByType(oldMarkData.type)
                        }
                    }
                }
            }

            // 插入新配置
            if (removeConfig.isNotEmpty()) {
                database.cornerMarkDao().insertAll(removeConfig)
            }

            // 更新当前参数
            config.markInfoList?.clear()
            // 更新当前参数（移除旧配置并添加全部新配置）
            config.markInfoList?.addAll(newConfig)
        } catch (e: Exception) {
            b.ensureNotReachHere(e)
        }
    }

    fun findByType(type: Int): CornerMarkItemData? {
        try {
            return database.cornerMarkDao().findByType(type)
        } catch (e: Exception) {
            b.ensureNotReachHere(e)
        }
        return null
    }

    /**
     * The first matching type wins; no list, no match or a null name all give "empty".
     */
    fun getNameByType(type: Int): String {
         if(config.markInfoList != null){
             for(item in config.markInfoList!!){
                 if(item.type == type){
                     return item.name?:"empty"
                 }
             }
         }
        return "empty"
    }

    companion object {
        private val instanceLazy: Lazy<CornerMarkConfig> = lazy {   CornerMarkConfig() }
        fun getInstance(): CornerMarkConfig {
            return instanceLazy.value
        }
    }
}
