/*
 * Turns a path string into a File after trying to create that directory and its parents.
 */
package com.lemon.ltcommon.extension

import java.io.File

fun String.ensureDirectory(): File {
    val file = File(this)
    file.mkdirs()
    return file
}
