/*
 * Shows a 30-second circular countdown for an integral task. startTask reports the start with
 * reportIntegralTaskStatus(14, 1) and begins the timer only on success. When the timer finishes,
 * it hides the ring and plays a Lottie animation that opens the integral home page on tap. It
 * hides the whole view after three seconds and reports completion with (14, 0). Pausing and
 * resuming rebuild the timer from the seconds left, and detaching from the window cancels the
 * animation, stops the timer and disposes the start request.
 */
package com.torlanex.workimpl.ui.findwork.view

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.bytedance.applog.tracker.Tracker
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkCountDownViewBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.math.roundToInt

/**
 * 倒计时
 */
class CountDownView : RelativeLayout {
    private lateinit var binding: WorkCountDownViewBinding

    /**
     * Null until the first start; START, PAUSE and STOP decide which of the public calls take
     * effect.
     */
    private var status: CountDownTimerStatus? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Whole seconds left: onTick updates it so a paused timer resumes from there, and stop resets
     * it to 30.
     */
    private var surplusTime = 30 // 剩余的时间
    private var disposable: Disposable? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        binding = WorkCountDownViewBinding.inflate(LayoutInflater.from(context), this, true)
        binding.circleProgressBar.setCountDownTime(surplusTime)
        binding.circleProgressBar.setSurplusTime(surplusTime)
    }

    // 开始播放 Lottie 动画
    private fun startLottieAnimation() {
        binding.circleProgressBar.visibility = GONE
        binding.lottieView.visibility = VISIBLE
        binding.lottieView.playAnimation()
        binding.lottieView.setOnClickListener {
            Tracker.onClick(it)
            CommonH5NavigationUtil.jumpToIntegralHome()
        }
        val handler = Handler()
        handler.postDelayed({
            binding.lottieView.cancelAnimation()
            binding.lottieView.visibility = GONE
            visibility = GONE
        }, 3000)
    }

    fun continueCountDownTimer() {
        // Resumes only from PAUSE; before any start or after STOP, it does nothing.
        if (status == CountDownTimerStatus.PAUSE) {
            startCountDownTimer()
        }
    }

    fun startTask() {
        // Results are observed on the main thread because both branches touch the UI; an
        // unsuccessful response shows its msg, and an error shows a fixed message.
        disposable = CommonRepository.reportIntegralTaskStatus(14, 1).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.success()) {
                startCountDownTimer()
            } else {
                JgjCommonToast.instance()
                    .showLongToast(context, it.msg, -2)
            }
        }, {
            JgjCommonToast.instance()
                .showLongToast(context, "网络连接较弱，任务开始失败", -2)
        })
    }

    private fun completeTask() {
        // Fire-and-forget: the subscription is not stored, and both success and error are ignored.
        CommonRepository.reportIntegralTaskStatus(14, 0).subscribe({}, {})
    }

    private fun startCountDownTimer() {
        visibility = VISIBLE
        binding.lottieView.visibility = GONE
        binding.circleProgressBar.visibility = VISIBLE
        // An existing timer means one is already running, so a second start does nothing.
        if (countDownTimer == null) {
            // Length comes from surplusTime, so after a pause at 12 seconds the new timer runs
            // 12000 ms.
            countDownTimer = object : CountDownTimer(surplusTime * 1000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Rounding keeps the displayed value steady, e.g. 28990 ms gives 29 rather
                    // than the 28 truncation would give.
                    surplusTime = (millisUntilFinished / 1000.0f).roundToInt()
                    binding.circleProgressBar.setSurplusTime(surplusTime)
                }

                override fun onFinish() {
                    // Status is still START here, so the stop takes effect: it cancels the timer,
                    // hides the ring and resets surplusTime to 30 for a later run.
                    stopCountDownTimer()
                    startLottieAnimation()
                    completeTask()
                }
            }
            countDownTimer!!.start()
            status = CountDownTimerStatus.START
        }
    }

    fun pauseCountDownTimer() {
        if (status == CountDownTimerStatus.START) {
            countDownTimer?.cancel()
            // Dropping the timer lets startCountDownTimer build a new one from the saved
            // surplusTime.
            countDownTimer = null
            status = CountDownTimerStatus.PAUSE
        }
    }

    fun stopCountDownTimer() {
        if (status == CountDownTimerStatus.START) {
            countDownTimer?.cancel()
            countDownTimer = null
            binding.circleProgressBar.visibility = GONE
            status = CountDownTimerStatus.STOP
            surplusTime = 30
        }
    }

    fun isStartCountDownTimer(): Boolean {
        return status == CountDownTimerStatus.START
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (binding.lottieView.isAnimating) {
            binding.lottieView.cancelAnimation()
        }
        stopCountDownTimer()
        disposable?.dispose()
    }

    companion object {
        private const val COUNT_DOWN_TIME = 30
    }

}
