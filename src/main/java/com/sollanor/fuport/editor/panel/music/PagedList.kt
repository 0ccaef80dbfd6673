package com.sollanor.fuport.editor.panel.music

/**
 * One page of results: its items, the total count, the page size and the page index.
 */
class PagedList<T> {
    internal lateinit var items: List<T>
    internal var total: Int = 0
    internal var pageSize: Int = 0
    internal var currentPage: Int = 0
}
