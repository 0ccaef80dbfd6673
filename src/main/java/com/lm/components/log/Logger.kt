/*
 * Sends every log call to a list of sinks. Each level method calls println on each sink with that
 * level's number, and setLogLevel and setEnabled push the current flag and level to every sink
 * through onConfigChanged. Until addSink is first called, the list holds only the no-op sink, so
 * log calls have no effect. The throwable variants print stack traces into a string and log that
 * text at error level.
 */
package com.lm.components.log

import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

/**
 * 日志管理
 */
object Logger {

    /**
     * Copy-on-write lets sinks be added while a log call is iterating over the list.
     */
    internal val sinks = CopyOnWriteArrayList<LogSink>()
    /**
     * Placeholder that keeps the list non-empty until a real sink is added.
     */
    private val noOpSink = NoOpLogSink()

    /**
     * Logger keeps enabled and logLevel and passes them on to the sinks; filtering by level is
     * done by each sink, since println sends every level to every sink.
     */
    private var enabled = true
    // levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
    private var logLevel = 2

    /**
     * Runs once, on the object's first use, so the placeholder is in the list before any addSink
     * call can remove it.
     */
    init {
        sinks.add(noOpSink)
    }

    /**
     * 设置输出日志级别
     */
    @JvmStatic
    fun setLogLevel(level: Int) {
        // Every current sink is notified. A sink added later is not, until the next config change.
        logLevel = level
        sinks.forEach { it.onConfigChanged(enabled, logLevel) }
    }

    /**
     * 添加日志处理实现类
     */
    @JvmStatic
    fun addSink(sink: LogSink?) {
        // The first addSink removes the placeholder; passing null removes it and adds nothing.
        sinks.remove(noOpSink)
        if (sink != null) {
            sinks.add(sink)
        }
    }


    /**
     * 启用日志
     */
    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        // The parameter shadows the property, so "this." is needed; without it the stored flag
        // would never change.
        this.enabled = enabled

        sinks.forEach { it.onConfigChanged(enabled, logLevel) }
    }

    /**
     * flush 日志缓冲区
     */
    @JvmStatic
    fun flush() {
        // Each sink flushes in list order; when only the placeholder is present, nothing happens.
        sinks.forEach { it.flush() }
    }

    /**
     * verbose 级别日志
     */
    @JvmStatic
    fun verbose(tag: String, text: String) {
        sinks.forEach { it.println(0, tag, text) }
    }

    /**
     * debug 级别日志
     */
    @JvmStatic
    fun debug(tag: String, text: String) {
        sinks.forEach { it.println(1, tag, text) }
    }

    /**
     * info 级别日志
     */
    @JvmStatic
    fun info(tag: String, text: String) {
        sinks.forEach { it.println(2, tag, text) }
    }

    /**
     * warn 级别日志
     */
    @JvmStatic
    fun warn(tag: String, text: String) {
        sinks.forEach { it.println(3, tag, text) }
    }

    /**
     * error 级别日志
     */
    @JvmStatic
    fun error(tag: String, text: String) {
        sinks.forEach { it.println(4, tag, text) }
    }

    @JvmStatic
    fun error(tag: String, text: String, ex: Throwable) {
        // StringWriter collects the printed text in memory so that it can be logged as one
        // message.
        val errors = StringWriter()
        val pw = PrintWriter(errors)
        ex.printStackTrace(pw)
        // The printed stack trace already includes the causes, so each cause appears again in this
        // loop.
        var cause = ex.cause
        while (cause != null) {
            cause.printStackTrace(pw)
            cause = cause.cause
        }
        // Closing flushes the PrintWriter into the StringWriter before its text is read, so the
        // trace is complete.
        pw.close()
        // The message and the trace are joined by a newline and go out at level 4.
        error(tag, text + "\n" + errors.toString())
    }

    /**
     * Builds the same trace text as error(tag, text, ex), but logs it with s as the tag and no
     * message before it.
     */
    @JvmStatic
    fun logStackTrace(s: String, e: Throwable) {
        val errors = StringWriter()
        val pw = PrintWriter(errors)
        e.printStackTrace(pw)
        var cause = e.cause
        while (cause != null) {
            cause.printStackTrace(pw)
            cause = cause.cause
        }

        pw.close()
        val s1 = errors.toString()
        error(s, s1)
    }

    @JvmStatic
    fun debugFormat(tag: String, format: String, vararg args: Any) {
        // An invalid format or mismatched args throw from String.format before anything is logged.
        val content = String.format(format, *args)
        debug(tag, content)
    }

    @JvmStatic
    fun infoFormat(tag: String, format: String, vararg args: Any) {
        // String.format uses the default locale, so digits and decimal marks can differ from one
        // device to another.
        val content = String.format(format, *args)
        info(tag, content)
    }

    /**
     * Every method is empty, so any call that reaches this sink is dropped.
     */
    class NoOpLogSink : LogSink {
        override fun uninit() {

        }

        override fun println(level: Int, tag: String, text: String) {

        }

        override fun flush() {

        }

        override fun onConfigChanged(enabled: Boolean, level: Int) {

        }
    }
}
