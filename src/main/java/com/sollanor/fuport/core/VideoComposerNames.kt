package com.sollanor.fuport.core

/** The decorate page saves its videos with VideoComposerHelper under this name (save, compose, stop). */
typealias VideoSaver = VideoComposerHelper

/** The story template page exports its video with VideoComposerHelper under this name (start, stop). */
typealias ExportTask = VideoComposerHelper
