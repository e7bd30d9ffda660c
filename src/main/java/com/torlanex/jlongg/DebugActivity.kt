/*
 * A debug screen that hosts MineFragment in a container and wires a set of buttons to socket
 * sends, dialogs, a bottom sheet and other activities. Each button listener first reports the
 * click to Tracker and then does its own action. The work type selector is started for a result
 * under a private request code, and onActivityResult reads the returned extras and only logs them.
 * The nested task class is Parcelable so it can be carried inside an Intent.
 */
package com.torlanex.jlongg

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.buildSpannedString
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.databinding.ActivityDebugBinding
import com.torlanex.jlongg.main.dialog.recharge.SpeedDialPrivilegesBuyDialogFragment
import com.torlanex.userimpl.ui.dialog.ContactTimeSelectorDialog
import com.torlanex.userimpl.ui.fragment.MineFragment
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.bean.WorkTypeSubgraph
import com.torlanex.workimpl.components.Level3SelectionProcessor
import com.torlanex.workimpl.components.provider.UniversalWorkTypeStructProvider
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.ui.sticky.StickyWorkActivity
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorCore
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorView
import com.jz.common.bean.SocketCallback
import com.jz.common.bean.SocketReq
import com.jz.common.bottomsheet.GuideBottomSheet
import com.jz.common.interfaci.IWebSocketController
import com.jz.common.utils.scheme.FallbackSchemeProcessor
import com.jz.scaffold.asSpannedImage
import com.jz.scaffold.color
import com.jz.scaffold.dp
import com.jz.scaffold.font
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.size
import com.jz.scaffold.sp
import com.jz.scaffold.stroke
import com.jz.scaffold.typeface

class DebugActivity : BasicUiActivity() {
    /**
     * Assigned in onCreate before any listener or helper reads it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewBinding: ActivityDebugBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityDebugBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // Must follow the binding assignment, since loadMineFragment reads
        // mViewBinding.flContainer.
        loadMineFragment()
        // A method reference works here because launchWorkTypeSelector takes a single View,
        // matching the click listener signature.
        mViewBinding.btLaunchWorkTypeSelector.setOnClickListener(::launchWorkTypeSelector)
        mViewBinding.btJustSend.setOnClickListener {
            Tracker.onClick(it)
            // The safe call means nothing is sent when no IWebSocketController provider is found,
            // and the null callback drops any response.
            ServiceHelper.getServiceProvider(IWebSocketController::class.java)?.send(SocketReq(4, "xx"), null)
        }
        mViewBinding.btSendWithResp.setOnClickListener {
            Tracker.onClick(it)
            ServiceHelper.getServiceProvider(IWebSocketController::class.java)
                ?.send(SocketReq(4, "xx"), object : SocketCallback {
                    override fun onResponse(req: SocketReq, resp: String) {
                        Log.i("DebugActivity", "onResponse: req: \n$req\nresp: \n$resp")
                    }
                    override fun onError(errorCode: Int, throwable: Throwable) {
                        Log.i("DebugActivity", "onError: code: $errorCode; throwable: $throwable")
                    }
                })
        }
        mViewBinding.btSpeedDialPrivilegesBuyDialog.setOnClickListener {
            Tracker.onClick(it)
            SpeedDialPrivilegesBuyDialogFragment().show(supportFragmentManager, SpeedDialPrivilegesBuyDialogFragment::class.java.name)
        }
        mViewBinding.btSelectContactTime.setOnClickListener {
            Tracker.onClick(it)
            // Any click on a dialog view dismisses the dialog.
            ContactTimeSelectorDialog.Builder(this)
                .setOnDialogViewClickListener { dialog, _ -> dialog.dismissPopup() }
                .build()
                .show()
        }
        mViewBinding.btShowGuideBottomSheet.setOnClickListener {
            Tracker.onClick(it)
            GuideBottomSheet.Builder(this)
                .setIcon(R.drawable.common_ic_guide_info_complete)
                .setSurfaceDrawable(ContextCompat.getDrawable(this, R.drawable.common_bg_guide_info_complete))
                .setTitleText("实名认证后，您将有机会获得更多优质岗位推荐".stroke(1.2f))
                .setContentText(buildSpannedString {
                    append("红色".color(Color.RED))
                    append("粗体18".typeface(1).size(18.sp))
                    append("描边0.8".stroke(0.8f))
                    append("描边1.2".stroke(1.2f))
                    append("24号字体".size(24.sp))
                    append("1234567890".font(ResourcesCompat.getFont(this@DebugActivity, R.font.outfit_medium)))
                    append("1234567890")
                    append("1234567890".typeface(1))
                    append("测试".typeface(1))
                    append("测试".stroke(0.8f))
                    append("测试".stroke(1.2f))
                    append("测试".stroke(1.6f))
                    append("测试".stroke(2.4f))
                    append("测试".stroke(3.2f))
                })
                .setEndButtonText("去添加")
                .setOnEndButtonClickListener { dialog, _ -> dialog.dismiss() }
                .setOnCloseButtonClickListener {  _, _ -> }
                .build()
                .show()
        }
        mViewBinding.btBuyTopRecruitment.setOnClickListener {
            Tracker.onClick(it)
            // The started activity receives a fixed Long pid and a true isPublish flag as extras.
            startActivity(Intent(this, StickyWorkActivity::class.java).apply {
                putExtra("pid", 402506085L)
                putExtra("isPublish", true)
            })
        }
        mViewBinding.btDynamic.setOnClickListener {
            Tracker.onClick(it)
            FallbackSchemeProcessor.launchYoPaoRecruitmentDetail(this, 327657984L)
        }
        // The title is built as an inline image, then one space, then the text.
        mViewBinding.cell.tvTitle.text = buildSpannedString {
            // If getDrawable returns null, the image is skipped and the space and text are still
            // appended.
            ContextCompat.getDrawable(this@DebugActivity, R.drawable.work_ic_daltato_recruitemnt_tag)?.run {
                // Bounds are set before wrapping, so the image gets a 62dp by 18dp size instead of
                // a zero-sized area.
                setBounds(0, 0, 62.dp, 18.dp)
                // A null from asSpannedImage likewise appends nothing.
                asSpannedImage()?.let { append(it) }
            }
            append(" ")
            append("WorkTypeSecondarySelectorCore WorkTypeSecondarySelectorCore WorkTypeSecondarySelectorCore")
        }
    }

    private fun loadWorkTypeSelector() {
        // the core's parameters in their order (source, control word, merge/keep following, keep hot), as WorkTypeFilterActivity passes them
        val core = WorkTypeSecondarySelectorCore(15, 777, false, true, true)
        // The tree is loaded with this activity as context before the core is attached to the
        // view.
        core.loadWorkTypeTree(this)
        mViewBinding.selectorWorkType.core = core
        // The anonymous object overrides nothing, so every SelectionProcessor member it uses must
        // have a default body in the interface.
        mViewBinding.selectorWorkType.setSelectionProcessor(object : WorkTypeSecondarySelectorView.SelectionProcessor {})
    }

    private fun loadMineFragment() {
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate continues; it cannot be combined with addToBackStack.
        supportFragmentManager.beginTransaction()
            .add(mViewBinding.flContainer.id, MineFragment())
            .commitNow()
    }

    private fun launchWorkTypeSelector(view: View) {
        Tracker.onClick(view)
        startActivityForResult(
            Intent(this@DebugActivity, WorkTypeSelectorActivity::class.java).apply {
                // These ids are sent as a LongArray via toLongArray, because the extra is put as a
                // primitive long array.
                val selectedInit = listOf(10L, 102L)
                val task: WorkTypeSelectorActivity.ExtraTask = PublishBusinessCardTask(listOf("5001,5002"))

                /* selection_process */
                putExtra("selection_process", Level3SelectionProcessor(true, 5, 3, "xxxxxxx"))

                /* provider */
                putExtra("arg_struct_provider", UniversalWorkTypeStructProvider(true, 1))

                // 测试定制行为
                putExtra("action_button_text", "Custom Action Text")

                // 选中回显
                putExtra("selected_init", selectedInit.toLongArray())
                putExtra("enhanced_search", true)
                // The focus id is added only when the text parses as a Long. For example, "205"
                // becomes 205L, while "" or "12a" gives null and the extra is left out.
                mViewBinding.etFocusId.text.toString().toLongOrNull()?.let {
                    putExtra("initialize_focus_id", it)
                }
            },
            REQ_SELECT_WORK_TYPE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK are ignored, whatever their request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_SELECT_WORK_TYPE) {
                val result: List<WorkTypeBean> =
                    data?.getParcelableArrayListExtra<WorkTypeBean>("selected_result") ?: emptyList()
                // The same key is also read as a single WorkTypeSubgraph and logged next to the
                // list.
                val resultSubgraph: WorkTypeSubgraph? = data?.getParcelableExtra("selected_result")

                Log.i(TAG, "onActivityResult: $result")
                Log.i(TAG, "onActivityResult: $resultSubgraph")
            } else {
                Log.i(TAG, "onActivityResult: other result")
            }
        }
    }

    companion object {
        private const val TAG = "DebugActivity"
        private const val REQ_SELECT_WORK_TYPE = 1001
    }

    /**
     * Implements Parcelable so it can be carried in an Intent. The Parcel constructor must read
     * fields in the same order writeToParcel writes them, which here is a single string list.
     */
    class PublishBusinessCardTask(private val cityCodes: List<String>) :
        WorkTypeSelectorActivity.ExtraTask {
        constructor(parcel: Parcel) : this(
            parcel.createStringArrayList() ?: emptyList()
        )

        /**
         * Ignores workTypes and only shows a short toast on the given activity.
         */
        override fun execute(activity: Activity, workTypes: List<WorkTypeBean>) {
            JgjCommonToast.instance().showShortToast(activity, "This is a extra task", 1)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeStringList(cityCodes)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A companion named CREATOR exposes the static CREATOR field that Android looks up to
         * rebuild the object from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<PublishBusinessCardTask> {
            override fun createFromParcel(parcel: Parcel): PublishBusinessCardTask {
                return PublishBusinessCardTask(parcel)
            }

            override fun newArray(size: Int): Array<PublishBusinessCardTask?> {
                // Returns an array of the requested size with every slot null.
                return arrayOfNulls(size)
            }
        }
    }
}
