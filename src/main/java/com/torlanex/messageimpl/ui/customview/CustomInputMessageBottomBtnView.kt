/*
 * A bar of five buttons below the chat input: camera, album, WeChat exchange, location, and one
 * that only shows a toast. Photos, album picks and chosen addresses are handed to the ISendMessage
 * set through setSendMessageListener, and with no listener set they are dropped. The camera
 * launcher is registered from the host activity while the view is being built. The temp file from
 * TakePhotoHelper is kept in imgTempFile so that the launcher's result callback can send it.
 * Building the view needs getActivity() to return an activity.
 */
package com.torlanex.messageimpl.ui.customview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.bytedance.applog.tracker.Tracker
import com.torlanex.messagei.i.ISendMessage
import com.jz.album.entity.AlbumParam
import com.jz.album.entity.LocalMedia
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.selector.AlbumHelper
import com.jz.common.selector.TakePhotoHelper
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.messageimpl.databinding.MessageLayoutBottomBtnBinding
import com.jz.scaffold.getActivity
import com.jz.scaffold.extension.toArrayList

import java.io.File

/**
 * 描述　: 底部按钮view
 */
class CustomInputMessageBottomBtnView : ConstraintLayout, View.OnClickListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val TAG = "CustomInputMessageView"
    private lateinit var mViewBinding: MessageLayoutBottomBtnBinding
    private var iSendMessage: ISendMessage? = null
    /**
     * Set when a capture starts and read when its result arrives. It keeps the last file until the
     * next capture replaces it.
     */
    private var imgTempFile: File? = null
    private val MAX_PHOTO_COUNT = 9
    /**
     * The last chosen address. It is passed to the picker as its starting value and replaced on
     * each pick.
     */
    private var mRxBusAddressBean: RxBusAddressBean? = null

    //输入法管理器
    protected lateinit var inputManager: InputMethodManager

    /**
     * Kotlin runs this initializer before the init block below. AndroidX requires
     * registerForActivityResult to be called before the activity is STARTED, so this view must be
     * built early. The launcher is null when getActivity() returns null, and then takePhoto
     * launches nothing.
     */
    private val takePicturesResultLauncher = (getActivity() as FragmentActivity?)?.run {
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Sends the photo only if the camera actually wrote the file, as a one-item list.
                if (imgTempFile != null && imgTempFile!!.exists())
                    iSendMessage?.onSendImageMessage(arrayListOf((imgTempFile!!.absolutePath)))
            }
        }
    }


    init {
        inflateView(context)
    }

    fun setSendMessageListener(iSendMessage: ISendMessage?) {
        this.iSendMessage = iSendMessage
    }

    private fun inflateView(context: Context) {
        // The root is inflated without attaching and then added by hand, so it becomes the only
        // child of this layout.
        mViewBinding =
            MessageLayoutBottomBtnBinding.inflate(LayoutInflater.from(context), this, false)
        addView(mViewBinding.root)
        setOnClickListener()
        initView()
    }

    private fun initView() {
        // Throws if getActivity() is null, so building the view fails outside an activity.
        inputManager =
            getActivity()!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private fun setOnClickListener() {
        mViewBinding.btnCamera.setOnClickListener(this)
        mViewBinding.btnPic.setOnClickListener(this)
        mViewBinding.btnConsume.setOnClickListener(this)
        mViewBinding.btnChangeWechat.setOnClickListener(this)
        mViewBinding.btnLocation.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // Reports the click to the Tracker before dispatching on the view's id.
        Tracker.onClick(v)
        when (v?.id) {
            mViewBinding.btnCamera.id -> {
                takePhoto()
            }
            mViewBinding.btnPic.id -> {
                openAlbum()
            }
            mViewBinding.btnChangeWechat.id -> {
                exChangeWechat()
            }
            mViewBinding.btnLocation.id -> {
                selectAddress()
            }
            mViewBinding.btnConsume.id -> {
                // This button only shows a toast and sends nothing.
                Toast.makeText(
                    getActivity(),
                    "我的简历",
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {
            }
        }
    }

    private fun exChangeWechat() {
        // Logs the click event first, then asks the listener to send a WeChat exchange request.
        AppMarKEventUtil.initialize().clickButtonMessage("/chat", "底部-交换微信,", 1)
        iSendMessage?.onSendExChangeWechatOrPhoneMessage(ContactTypeEnum.EXCHANGE_WECHAT)
    }

    fun selectAddress() {
        // Requires the view's context to be an Activity itself, or the cast throws.
        val context = context as Activity
        CommonARouterNavigationUtils.openNewAddressSelectPage(
            context,
            mRxBusAddressBean
        ) {
            // Stored before sending, so the next open of the picker starts from this address.
            this.mRxBusAddressBean = it
            mRxBusAddressBean?.run {
                // For example, longitude 116.4 and latitude 39.9 give "116.4,39.9", and the third
                // argument joins adName and street with a dot.
                iSendMessage?.onSendLocationMessage(
                    "$longitude,$latitude", snippet,
                    "$adName.$street"
                )
            }
        }
    }


    private fun takePhoto() {
        getActivity()?.run {
            TakePhotoHelper.takePhoto(this@run) { cameraIntent: Intent, tempFile: File ->
                imgTempFile = tempFile
                // The temp file is stored before launching, so the result callback can find it.
                takePicturesResultLauncher?.launch(cameraIntent)
            }
        }

    }

    /**
     * 打开相册
     */
    fun openAlbum() {
        val albumParam = AlbumParam()
        albumParam.cameraOrVideoAction = 0
        albumParam.canSelectMediaCount = MAX_PHOTO_COUNT
        // Throws if the host activity is not a FragmentActivity.
        val activity = getActivity() as FragmentActivity
        AlbumHelper.openAlbum(
            activity,
            albumParam,
            { result: ActivityResult? ->
                if (result != null && result.data != null && result.resultCode == Activity.RESULT_OK) {
                    val data = result.data!!
                    val selectedMedias =
                        data.getParcelableArrayListExtra<LocalMedia>("selectedMedias")
                    // A missing or empty selectedMedias list also sends nothing.
                    if (selectedMedias != null && selectedMedias.isNotEmpty()) {
                        // Each pick's realPath is sent, and the list is copied into an ArrayList
                        // for the listener.
                        val paths = selectedMedias.map { it.realPath }
                        iSendMessage?.onSendImageMessage(paths.toArrayList())
                    }
                }
            },
            null
        )
    }
}
