package com.sollanor.fuport.filter.data.data

/** 滤镜数据清理 **/
class FilterDataCleaner
