/*
 * A press-and-hold voice recording button. ACTION_DOWN starts MediaRecorderManager and shows a
 * MsgVoiceInputDialog, and a main-looper Handler then ticks every 100 ms to add 0.1 s, update the
 * voice level and warn near the limit. ACTION_UP hands the time and file path to the finished
 * listener, cancels if the finger left the cancel bounds, or discards a recording shorter than 0.8
 * s. mCurrentState, mIsRecording and mRecordingTime are shared by these paths, and reset() clears
 * them after each ending. Going past 60 s makes a tick call stopRecord, which reports the
 * recording and resets.
 */
package com.torlanex.messageimpl.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import com.torlanex.messageimpl.dialog.MsgVoiceInputDialog
import com.torlanex.messageimpl.media.MediaRecorderManager
import com.jz.messageimpl.R
import com.jz.scaffold.getActivity

/**
 * @Description 按住说话
 */
class MessageRecordButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

  private var mVibrator: Vibrator? = null

  private val mMediaRecorderManager: MediaRecorderManager = MediaRecorderManager(context)

  private var mMsgVoiceInputDialog: MsgVoiceInputDialog? = null

  private var mIsRecording = false

  /**
   * 录音时间
   */
  private var mRecordingTime = 0f

  private var mIsShaking = false

  private var mCurrentState = STATE_NORMAL

  /**
   * 是否超出最大录制时间
   */
  private var mIsOverTime = false

  /**
   * 更新时间
   */
  private val mVoiceLevelHandler: Handler = Handler(Looper.getMainLooper()) {
    addRecordingTime()
    false
  }

  private var mOnFinishedListener: ((recordedTime: Float, path: String) -> Unit)? = null

  init {
    mCurrentState = STATE_NORMAL
    initView()
  }

  /**
   * Dismisses the dialog, stops the tick chain and drops the listener, so no tick or callback runs
   * after the view is removed.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    mMsgVoiceInputDialog?.dismiss()
    mMsgVoiceInputDialog = null
    mVoiceLevelHandler.removeCallbacksAndMessages(null)
    mOnFinishedListener = null
  }

  private fun initView() {
    setBackgroundResource(R.drawable.message_chat_room_normal_speak_btn)
  }

  /**
   * 显示剩余时间提醒
   */
  private fun showReminderTime() {
    // Example: at 52.3 s, leftTime is (60 - 52.3).toInt() = 7, which is under 10, so the tip shows
    // 7 seconds. The vibration runs once per recording because mIsShaking stays true until reset.
    val leftTime = (MAX_RECORD_SECONDS - mRecordingTime).toInt()
    if (leftTime < REMINDER_SECONDS) {
      if (!mIsShaking) {
        mIsShaking = true
        performShake()
      }
      mMsgVoiceInputDialog?.setTipsText("还可以说" + leftTime + "秒  ")
    }
  }

  private fun updateVoiceLevel() {
    mMsgVoiceInputDialog?.updateVoiceLevel(mMediaRecorderManager.getVoiceLevel(7))
  }

  /**
   * 增加录音时间
   */
  private fun addRecordingTime() {
    if (mIsRecording) {
      // The check comes before the increment, so recording stops on the first tick after the count
      // passes 60.
      if (mRecordingTime > MAX_RECORD_SECONDS) {
        stopRecord()
        return
      }
      mRecordingTime += 0.1f
      showReminderTime()
      updateVoiceLevel()
      mVoiceLevelHandler.sendEmptyMessageDelayed(1, 100)
    }
  }

  /**
   * 开始录音
   */
  private fun startRecord() {
    if (mMsgVoiceInputDialog == null) {
      if (getActivity() != null) mMsgVoiceInputDialog = MsgVoiceInputDialog(getActivity()!!)
    }
    mMsgVoiceInputDialog?.show()
    mIsRecording = true
    mMediaRecorderManager.start()
    // Clears any queued tick first, so a new press never runs two tick chains at once.
    mVoiceLevelHandler.removeCallbacksAndMessages(null)
    mVoiceLevelHandler.sendEmptyMessage(STATE_NORMAL)
  }

  /**
   * 停止录音
   * @param[canBack] 是否能回调
   */
  private fun stopRecord(canBack: Boolean = true) {
    mIsOverTime = true
    mMediaRecorderManager.release()
    if (canBack) mOnFinishedListener?.invoke(mRecordingTime, mMediaRecorderManager.getRecordingFilePath() ?: "")
    reset()
  }

  /**
   * 改变状态
   */
  private fun changeState(state: Int) {
    // Same-state calls return early, so repeated ACTION_MOVE events in one zone do not rewrite the
    // dialog tips.
    if (state == mCurrentState) {
      return
    }
    mCurrentState = state
    when (state) {
      STATE_RECORDING -> {
        if (mIsRecording) {
          mMsgVoiceInputDialog?.setTipsText("手指上滑，取消发送")
          mMsgVoiceInputDialog?.setTipsBg(R.drawable.message_bg_voice_input_1)
        }
      }
      STATE_CANCEL -> {
        mMsgVoiceInputDialog?.setCancelTipsText("松开手指，取消发送")
        mMsgVoiceInputDialog?.setCancelTipsBg(R.drawable.message_bg_voice_input_cancel)

      }
    }
  }

  /**
   * 检查是否取消
   */
  private fun checkCancel(x: Float, y: Float): Boolean {
    // Example: on a button 100 px tall, y = -60 or y = 151 counts as cancel, but y = -40 does not;
    // horizontally, any x outside 0..width cancels.
    return x < 0 || x > width || y < -DISTANCE_Y_CANCEL || y > height + DISTANCE_Y_CANCEL
  }

  /**
   * 手机震动效果
   */
  private fun performShake() {
    if (mVibrator == null) {
      mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
    val pattern = longArrayOf(100, 400, 100, 400)
    // The pattern is a 100 ms delay, 400 ms on, 100 ms off and 400 ms on; -1 plays it once without
    // repeating.
    mVibrator?.vibrate(pattern, -1)
  }

  /**
   * 重置
   */
  private fun reset() {
    changeState(STATE_NORMAL)
    mIsOverTime = false
    mIsRecording = false
    mIsShaking = false
    mRecordingTime = 0f
    mMsgVoiceInputDialog?.dismiss()
  }

  override fun onTouchEvent(event: MotionEvent?): Boolean {
    val x = event?.x ?: 0f
    val y = event?.y ?: 0f
    when (event?.action) {
      MotionEvent.ACTION_DOWN -> {
        startRecord()
        changeState(STATE_RECORDING)
      }
      MotionEvent.ACTION_MOVE -> if (mIsRecording) {
        if (checkCancel(x, y)) {
          changeState(STATE_CANCEL)
        } else if (!mIsOverTime) {
          changeState(STATE_RECORDING)
        }
      }
      // At 0.1 s per tick, 0.8 s means about eight ticks. Shorter holds take the else branch,
      // which shows the too-short tip, cancels the recorder and stops without calling the
      // listener.
      MotionEvent.ACTION_UP -> if (mIsRecording && mRecordingTime >= 0.8f) {
        when (mCurrentState) {
          STATE_RECORDING -> {
            if (mIsOverTime) {
              return super.onTouchEvent(event)
            }
            mMsgVoiceInputDialog?.dismiss()
            mMediaRecorderManager.release()
            mOnFinishedListener?.invoke(mRecordingTime, mMediaRecorderManager.getRecordingFilePath() ?: "")
          }
          STATE_CANCEL -> {
            mMediaRecorderManager.cancel()
            mMsgVoiceInputDialog?.dismiss()
          }
        }
        reset()
      } else if (mIsRecording) {
        mMsgVoiceInputDialog?.setCancelTipsText("录音时间过短")
        mMsgVoiceInputDialog?.setCancelTipsBg(R.drawable.message_bg_voice_input_warning)
        mMediaRecorderManager.cancel()
        stopRecord(false)
        reset()
      }
      // An interrupted gesture goes through stopRecord with reporting on, the same path as the
      // time limit, so whatever was recorded is still delivered.
      MotionEvent.ACTION_CANCEL -> stopRecord()
    }
    return super.onTouchEvent(event)
  }

  fun setOnFinishedListener(listener: ((recordedTime: Float, path: String) -> Unit)?) {
    mOnFinishedListener = listener
  }

  companion object {
    /**
     * Touch states that drive the dialog tips; changeState only reacts to a change between them.
     */
    private const val STATE_NORMAL = 1
    private const val STATE_RECORDING = 2
    private const val STATE_CANCEL = 3
    // 最大录制时间
    private const val MAX_RECORD_SECONDS = 60
    // 何时开始提醒
    private const val REMINDER_SECONDS = 10
    // Y轴距离
    private const val DISTANCE_Y_CANCEL = 50
  }
}
