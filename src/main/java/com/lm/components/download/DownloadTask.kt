package com.lm.components.download

import java.io.File

/**
 * One download handed to the listeners: where it comes from and the file it is saved to.
 */
class DownloadTask(val url: String, val file: File)
