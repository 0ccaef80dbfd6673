package com.sollanor.fuport.editor.panel.music

/**
 * The whole list in pages: its items, the page count, the page size and the page index.
 */
class PagedList<T> {
    internal lateinit var sourceList: List<T>
    internal var pageCount: Int = 0
    internal var pageSize: Int = 0
    internal var currentPage: Int = 0
}
