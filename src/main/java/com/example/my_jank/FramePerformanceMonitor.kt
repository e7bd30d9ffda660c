/*
 * Collects per-frame timing for one Activity's window from Android FrameMetrics and sends each
 * frame as a "frame_performance" event through the pointer API. Durations are cut from nanoseconds
 * to whole milliseconds. UI, render and GPU sums, a jank flag and a vsync delay count are then
 * derived. The listener is built once in init on API 24+, attached by start() and detached by
 * stop(); both return early unless FPMInit.enableFPM is set. Callbacks arrive on the main looper,
 * so frameIndex, pageCode, isResumeFirstFrame and lastPageCode are read and written on that one
 * thread.
 */
package com.example.my_jank

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.FrameMetrics
import android.view.Window
import com.daltato.pointer.factory.PointerApiFactory
import com.daltato.pointer.fpm.FPMInit
import com.daltato.pointer.master.config.IPointPageConfig
import com.daltato.pointer.point.impl.IPointerImpl

/**
 * 帧性能监控器
 * 监控每一帧的各个阶段耗时
 *
 * @param activity 要监控的Activity（必须）
 * @param pageCode 页面标识（可选）
 * @param getPageCodeRealTime 是否实时获取页面标识（可选，默认false）
 */
class FramePerformanceMonitor @JvmOverloads constructor(
    private val activity: Activity,
    private var pageCode: String? = null,
    private val getPageCodeRealTime: Boolean? = null
) {
    companion object {
        private const val TAG = "FramePerformanceMonitor"
    }

    // 卡顿阈值
    private val jankThreshold: Float by lazy { RefreshRateHelper.getJankThreshold(activity) }

    /**
     * Holds one frame's values in whole milliseconds, timestamps included. uiUseTime and
     * renderUseTime are sums of the stage fields above them, and gpuUseTime equals gpuDuration.
     */
    data class FrameMetricsData(
        val pageCode: String,
        val frameIndex: Long,
        val refreshRate: Int,
        val isResumeFirstFrame: Boolean,
        val unknown: Long,
        val input: Long,
        val animation: Long,
        val measureLayout: Long,
        val draw: Long,
        val sync: Long,
        val command: Long,
        val swap: Long,
        val gpuDuration: Long,
        val uiUseTime: Long,
        val renderUseTime: Long,
        val gpuUseTime: Long,
        val totalTime: Long,
        val isJank: Boolean,
        val intendedVsyncTimestamp: Long,
        val startRenderTimestamp: Long,
        val endRenderTimestamp: Long,
        val renderDelayCount: Int
    )

    /**
     * Mirrors FrameMetricsData field for field. The snake_case names match the parameter keys that
     * reportMetrics writes.
     */
    data class FrameMetricsReport(
        val page_code: String,
        val frame_index: Long,
        val refresh_rate: Int,
        val is_resume_first_frame: Boolean,
        val unknown: Long,
        val input: Long,
        val animation: Long,
        val measure_layout: Long,
        val draw: Long,
        val sync: Long,
        val command: Long,
        val swap: Long,
        val gpu_duration: Long,
        val ui_use_time: Long,
        val render_use_time: Long,
        val gpu_use_time: Long,
        val total_time: Long,
        val is_jank: Boolean,
        val intended_vsync_timestamp: Long,
        val start_render_timestamp: Long,
        val end_render_timestamp: Long,
        val render_delay_count: Int
    )

    /**
     * Set by start() and cleared by the next extracted frame, so at most one frame after each
     * start() carries it.
     */
    private var isResumeFirstFrame = false
    /**
     * Incremented in extractFrameMetrics before the listener checks for a page change, and reset
     * to 0 by the listener when the page code changes.
     */
    private var frameIndex: Long = 0

    /**
     * Frame callbacks are posted to this main-looper handler, so the listener body runs on the
     * main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Lazy, so the window is first read by start() or stop(), not in the constructor.
     */
    private val window by lazy { activity.window }

    /**
     * Stays null below API 24 because init creates it only on N and above; start() and stop() then
     * skip it through let.
     */
    private var frameMetricsListener: Window.OnFrameMetricsAvailableListener? = null

    /**
     * FrameMetrics reports nanoseconds, and integer division truncates. For example, 16_900_000 ns
     * gives 16 ms. The same cut is applied to the two timestamps.
     */
    private fun getMetricMs(metrics: FrameMetrics, metric: Int): Long {
        return metrics.getMetric(metric) / 1_000_000
    }

    /**
     * Builds the record for one frame. It bumps frameIndex, may refresh the page code, and
     * converts every metric. isJank compares only the summed UI stages with jankThreshold, not
     * TOTAL_DURATION.
     */
    private fun extractFrameMetrics(metrics: FrameMetrics): FrameMetricsData {
        frameIndex++

        // 如果配置了实时获取页面标识
        if (getPageCodeRealTime == true && activity is IPointPageConfig) {
            // Runs on every frame when enabled. A null or empty code falls back to the activity's
            // simple class name. A changed value makes the listener reset frameIndex.
            pageCode = (activity as IPointPageConfig).getPageCode()?.takeIf { it.isNotEmpty() }
                ?: activity.javaClass.simpleName
        }

        // UI阶段指标
        val unknown = getMetricMs(metrics, FrameMetrics.UNKNOWN_DELAY_DURATION)
        val input = getMetricMs(metrics, FrameMetrics.INPUT_HANDLING_DURATION)
        val animation = getMetricMs(metrics, FrameMetrics.ANIMATION_DURATION)
        val measureLayout = getMetricMs(metrics, FrameMetrics.LAYOUT_MEASURE_DURATION)
        val draw = getMetricMs(metrics, FrameMetrics.DRAW_DURATION)
        // RenderThread指标
        val sync = getMetricMs(metrics, FrameMetrics.SYNC_DURATION)
        val command = getMetricMs(metrics, FrameMetrics.COMMAND_ISSUE_DURATION)
        val swap = getMetricMs(metrics, FrameMetrics.SWAP_BUFFERS_DURATION)
        // GPU_DURATION exists only from API 26. On older devices 0 is reported, so gpuUseTime is
        // also 0 there.
        val gpuDuration = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getMetricMs(metrics, FrameMetrics.GPU_DURATION)
        } else {
            0L
        }

        val totalTime = getMetricMs(metrics, FrameMetrics.TOTAL_DURATION)

        // 计算时间戳相关指标
        val intendedVsyncTimestamp = getMetricMs(metrics, FrameMetrics.INTENDED_VSYNC_TIMESTAMP)
        // VSYNC_TIMESTAMP is the vsync the frame actually started on, and INTENDED_VSYNC_TIMESTAMP
        // is the one it was meant for. Their gap measures how late the frame began.
        val startRenderTimestamp = getMetricMs(metrics, FrameMetrics.VSYNC_TIMESTAMP)
        // 计算结束渲染时间戳
        val endRenderTimestamp = startRenderTimestamp + totalTime
        // Divides the lateness by one refresh period in ms and truncates toward zero. For example,
        // at 60 Hz the period is 16.67 ms, so a 35 ms gap gives 2.1, which becomes 2.
        val renderDelayCount = ((startRenderTimestamp - intendedVsyncTimestamp) / (1000F / RefreshRateHelper.getRefreshRate(activity))).toInt()

        // 计算使用时间
        val uiUseTime = unknown + input + animation + measureLayout + draw
        // Sums only the three RenderThread stages; GPU time is kept apart in gpuUseTime.
        val renderUseTime = sync + command + swap
        val gpuUseTime = gpuDuration

        // 判断是否卡顿
        val isJank = uiUseTime > jankThreshold

        // 获取当前刷新率
        val refreshRate = RefreshRateHelper.getRefreshRate(activity).toInt()

        // 确定是否是resume后的首帧
        val isFirstFrame = if (frameIndex == 1L) false else this.isResumeFirstFrame
        // 如果是首帧，设置标志为false（避免重复标记）
        if (this.isResumeFirstFrame) {
            // The flag is cleared even when frameIndex is 1. There isFirstFrame is reported as
            // false, so the first frame after construction consumes the flag without being marked.
            this.isResumeFirstFrame = false
        }

        // pageCode is never null here, because init and the real-time path both assign a non-null
        // string; toString() only changes the type.
        return FrameMetricsData(
            pageCode = pageCode.toString(),
            frameIndex = frameIndex,
            refreshRate = refreshRate,
            isResumeFirstFrame = isFirstFrame,
            unknown = unknown,
            input = input,
            animation = animation,
            measureLayout = measureLayout,
            draw = draw,
            sync = sync,
            command = command,
            swap = swap,
            gpuDuration = gpuDuration,
            uiUseTime = uiUseTime,
            renderUseTime = renderUseTime,
            gpuUseTime = gpuUseTime,
            totalTime = totalTime,
            isJank = isJank,
            intendedVsyncTimestamp = intendedVsyncTimestamp,
            startRenderTimestamp = startRenderTimestamp,
            endRenderTimestamp = endRenderTimestamp,
            renderDelayCount = renderDelayCount
        )
    }

    private fun logFrameMetrics(data: FrameMetricsData, isFirstFrame: Boolean) {
        val frameLabel = if (isFirstFrame) "首帧" else "Jank帧"

        // 输出所有耗时指标
        Log.w(TAG, "[Frame #${data.frameIndex}] $frameLabel: isJank=${data.isJank} (阈值=${jankThreshold}ms) | 帧率=${data.refreshRate}Hz | 总计: ${data.totalTime}ms | UI: ${data.uiUseTime}ms | Render: ${data.renderUseTime}ms | GPU: ${data.gpuUseTime}ms")

        // 输出详细的UI阶段
        Log.w(TAG, "UI阶段: Unknown=${data.unknown}ms Input=${data.input}ms Anim=${data.animation}ms Measure+Layout=${data.measureLayout}ms Draw=${data.draw}ms")

        // 输出详细的RenderThread阶段
        Log.w(TAG, "RenderThread: Sync=${data.sync}ms Command=${data.command}ms Swap=${data.swap}ms")
    }

    // 将FrameMetricsData转换为上报所需的格式
    private fun toReport(data: FrameMetricsData): FrameMetricsReport {
        return FrameMetricsReport(
            page_code = data.pageCode,
            frame_index = data.frameIndex,
            refresh_rate = data.refreshRate,
            is_resume_first_frame = data.isResumeFirstFrame,
            unknown = data.unknown,
            input = data.input,
            animation = data.animation,
            measure_layout = data.measureLayout,
            draw = data.draw,
            sync = data.sync,
            command = data.command,
            swap = data.swap,
            gpu_duration = data.gpuDuration,
            ui_use_time = data.uiUseTime,
            render_use_time = data.renderUseTime,
            gpu_use_time = data.gpuUseTime,
            total_time = data.totalTime,
            is_jank = data.isJank,
            intended_vsync_timestamp = data.intendedVsyncTimestamp,
            start_render_timestamp = data.startRenderTimestamp,
            end_render_timestamp = data.endRenderTimestamp,
            render_delay_count = data.renderDelayCount
        )
    }

    /**
     * Prints the report to standard output, then builds an event named "frame_performance". It
     * adds one typed parameter per report field, with keys equal to the field names, and hands it
     * to autoCommitBeforeInit.
     */
    private fun reportMetrics(report: FrameMetricsReport) {
        val msg = "FramePerformanceMonitor 上报埋点: $report"
        print(msg)
        PointerApiFactory.instance.apiFindAll()
            .autoCommitBeforeInit(
                IPointerImpl("frame_performance")
                    .addStringParam("page_code", report.page_code)
                    .addLongParam("frame_index", report.frame_index)
                    .addIntParam("refresh_rate", report.refresh_rate)
                    .addBooleanParam("is_resume_first_frame", report.is_resume_first_frame)
                    .addLongParam("unknown", report.unknown)
                    .addLongParam("input", report.input)
                    .addLongParam("animation", report.animation)
                    .addLongParam("measure_layout", report.measure_layout)
                    .addLongParam("draw", report.draw)
                    .addLongParam("sync", report.sync)
                    .addLongParam("command", report.command)
                    .addLongParam("swap", report.swap)
                    .addLongParam("gpu_duration", report.gpu_duration)
                    .addLongParam("ui_use_time", report.ui_use_time)
                    .addLongParam("render_use_time", report.render_use_time)
                    .addLongParam("gpu_use_time", report.gpu_use_time)
                    .addLongParam("total_time", report.total_time)
                    .addBooleanParam("is_jank", report.is_jank)
                    .addLongParam("intended_vsync_timestamp", report.intended_vsync_timestamp)
                    .addLongParam("start_render_timestamp", report.start_render_timestamp)
                    .addLongParam("end_render_timestamp", report.end_render_timestamp)
                    .addIntParam("render_delay_count", report.render_delay_count)
            )
    }

    // 缓存上一帧的页面标识
    private var lastPageCode: String = ""

    /**
     * For each frame, the listener extracts the data, handles a page change, applies the optional
     * zero-UI filter and reports. The page check and filter run after extraction, so they see the
     * index already assigned to this frame.
     */
    private fun createFrameMetricsListener(): Window.OnFrameMetricsAvailableListener {
        return Window.OnFrameMetricsAvailableListener { _, metrics, _ ->
            val data = extractFrameMetrics(metrics)

            // 检测页面标识是否变化，如果变更则重置frameIndex
            if (data.pageCode != lastPageCode) {
                lastPageCode = data.pageCode
                // The reset happens after this frame took its index. For example, the very first
                // frame differs from the initial empty lastPageCode and gets index 1; the reset to
                // 0 then makes the next frame index 1 as well.
                frameIndex = 0
            }

            // 根据配置决定是否过滤UI耗时为0的帧
            if (FPMInit.filterUITimeZero && data.uiUseTime == 0L && data.frameIndex > 1) {
                // Drops only this frame, and only when its UI stages total 0 ms. Frames with index
                // 1 are still reported, since data.frameIndex is always at least 1.
                return@OnFrameMetricsAvailableListener
            }

            // 上报帧性能数据
            reportMetrics(toReport(data))
        }
    }

    /**
     * 初始化FPM
     */
    fun initialize() {
        // Only logs. Reading jankThreshold here forces its lazy computation now rather than on the
        // first frame.
        Log.i(TAG, "刷新率: ${RefreshRateHelper.getRefreshRate(activity)}Hz, Jank阈值: ${jankThreshold}ms")
    }

    /**
     * 开始帧监控
     */
    fun start() {
        // enableFPM is read on every call rather than captured, so start() and stop() each act
        // only while it is true at that moment.
        if (!FPMInit.enableFPM) {
            return
        }

        // 重置标志，表示接下来会有首帧
        isResumeFirstFrame = true

        // 启动帧监控
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Registers the listener with the main-looper handler, so callbacks run on the main
            // thread.
            frameMetricsListener?.let {
                window.addOnFrameMetricsAvailableListener(it, handler)
            }
        }
    }

    /**
     * 停止帧监控
     */
    fun stop() {
        if (!FPMInit.enableFPM) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            frameMetricsListener?.let {
                window.removeOnFrameMetricsAvailableListener(it)
            }
        }
    }

    /**
     * Kotlin runs initializers in textual order, and this block sits after every property
     * declaration. The null initializer of frameMetricsListener has therefore already run and
     * cannot overwrite the listener created here.
     */
    init {
        // 设置页面标识
        this.pageCode = pageCode?.takeIf { it.isNotEmpty() } ?: activity.javaClass.simpleName

        // OnFrameMetricsAvailableListener exists only from API 24, so older devices get no
        // listener and start() and stop() do nothing with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            frameMetricsListener = createFrameMetricsListener()
        }
    }
}
