package com.sollanor.fuport.effect.storypanel.downloader

import com.lm.components.thread.task.TaskRunner
import com.lm.components.thread.thread.TaskType

import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

/**
 * @desc: 模板下载过程中共享的全局资源，比如解压任务的线程池
 */
object DownloadSharedState {
    // 用于生成zip临时文件名中的序号
    internal val zipIdCounter = AtomicInteger(1)
    // 模板的解压缩运行在该IO线程池中
    internal val ioExecutor: ThreadPoolExecutor = TaskRunner.getExecutor(TaskType.IO)
}
