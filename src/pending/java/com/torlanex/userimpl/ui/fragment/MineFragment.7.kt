package com.torlanex.userimpl.ui.fragment

import android.view.View
import com.torlanex.userimpl.bean.vo.UserNumberInfoBubbleVo
import com.torlanex.userimpl.bean.vo.UserWorkStatusVo
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.common.placeholder
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.user.i.IUserInfoReceiver

class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    /**
     * Every update method reads this binding, so none may run before it is assigned; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewBinding: UserFragmentMineBinding

    /**
     * 设置公司认证状态显示。
     *
     * @param status 公司认证状态码：
     *   0=未认证；1=审核中；2=认证驳回；3=已认证；4=即将过期；5=已过期。
     *
     * 作用：根据公司认证状态切换"企业认证/企业主页"区域的图标、标题与状态角标，
     * 并按状态显示/隐藏角标图片（未认证、已认证不显示角标）。
     */
    private fun setCompanyStatus(status: Int?) {
        // Null or any code outside 0..5 matches no branch, so the icon, title and badge keep
        // whatever the previous call set.
        when (status) {
            0 -> {
                // 未认证：企业认证图标，无角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_verify)
                mViewBinding.ivCompanyVerifyTitle.text = "企业认证"
                // Each branch sets the badge visibility itself because the same views are reused
                // across calls; leaving it out would keep the previous status's badge on screen.
                mViewBinding.ivCompanyVerifyStatus.visibility = View.GONE
            }
            1 -> {
                // 审核中：待审核角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_verify)
                mViewBinding.ivCompanyVerifyTitle.text = "企业认证"
                mViewBinding.ivCompanyVerifyStatus.setImageResource(R.drawable.user_ic_company_pending)
                mViewBinding.ivCompanyVerifyStatus.visibility = View.VISIBLE
            }
            2 -> {
                // 认证驳回：已驳回角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_verify)
                mViewBinding.ivCompanyVerifyTitle.text = "企业认证"
                mViewBinding.ivCompanyVerifyStatus.setImageResource(R.drawable.user_ic_companyu_rejected)
                mViewBinding.ivCompanyVerifyStatus.visibility = View.VISIBLE
            }
            // From 3 on, the area shows the company home icon and title; 4 and 5 only add a badge
            // to it.
            3 -> {
                // 已认证：企业主页图标，无角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_home)
                mViewBinding.ivCompanyVerifyTitle.text = "企业主页"
                mViewBinding.ivCompanyVerifyStatus.visibility = View.GONE
            }
            4 -> {
                // 即将过期：即将过期角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_home)
                mViewBinding.ivCompanyVerifyTitle.text = "企业主页"
                mViewBinding.ivCompanyVerifyStatus.setImageResource(R.drawable.user_ic_company_expiring_soon)
                mViewBinding.ivCompanyVerifyStatus.visibility = View.VISIBLE
            }
            5 -> {
                // 已过期：已过期角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_home)
                mViewBinding.ivCompanyVerifyTitle.text = "企业主页"
                mViewBinding.ivCompanyVerifyStatus.visibility = View.VISIBLE
                mViewBinding.ivCompanyVerifyStatus.setImageResource(R.drawable.user_ic_company_expired)
            }
        }
    }

    /** 打开认证结果 H5 页面。 */
    private fun openCompanyCertificationResultH5() {
        loadH5Url("https://h5.app.example/user/certification/result")
    }

    /**
     * 更新用户工作状态显示。
     *
     * @param status 用户工作状态值对象，为 null 时同时隐藏状态区与折叠条。
     *
     * 作用：当存在有效工作状态文案时，显示折叠条并隐藏主状态区；
     * 状态码为 -1 时折叠条显示工作状态文本，否则显示子状态说明；
     * 没有有效文案时两者均隐藏。
     */
    internal fun updateUserWorkStatus(status: UserWorkStatusVo?) {
        val workStatusText = status?.workStatusText()
        // A missing status and a null or empty text both hide both areas, so the lines below may
        // treat status as non-null.
        if (status == null || workStatusText.isNullOrEmpty()) {
            mViewBinding.llWorkStatue.visibility = View.GONE
            mViewBinding.llWorkStatueHide.visibility = View.GONE
            return
        }

        // With valid text the main area stays hidden as well; only the collapsed bar shows.
        mViewBinding.llWorkStatue.visibility = View.GONE
        mViewBinding.llWorkStatueHide.visibility = View.VISIBLE

        val statusCode = status.workStatusCode()
        // Only -1 shows the status text itself; every other code shows the sub-status text from
        // the view model.
        if (statusCode == -1) {
            // 状态码为 -1：直接显示状态文本。
            mViewBinding.tvWorkStatueHide.text = status.workStatusText()
        } else {
            // 其他状态：显示子状态说明。
            val subText = mViewModel.getWorkStatusSubText(status.getSubWorkStatus())
            mViewBinding.tvWorkStatueHide.text = subText
        }
    }

    /**
     * 更新开工豆数值显示。
     *
     * @param amount 开工豆数量，null 时显示占位符。
     *
     * 作用：将开工豆数值写入"开工豆"统计项。
     */
    internal fun updateKaigongBeanAmount(amount: Int?) {
        // Only null gets the placeholder; zero is shown as "0".
        mViewBinding.univKaigongbean.setContent(amount?.toString() ?: placeholder(context))
    }

    /**
     * 更新积分数值显示。
     *
     * @param amount 积分数量，null 时显示占位符。
     *
     * 作用：将积分数值写入"积分"统计项。
     */
    internal fun updatePointsAmount(amount: Int?) {
        mViewBinding.univPoints.setContent(amount?.toString() ?: placeholder(context))
    }

    /**
     * 更新收藏数量显示。
     *
     * @param amount 收藏数量，null 时显示占位符。
     *
     * 作用：将收藏数量写入"收藏"统计项。
     */
    internal fun updateCollectAmount(amount: Int?) {
        mViewBinding.univCollects.setContent(amount?.toString() ?: placeholder(context))
    }

    /**
     * 更新联系人记录数量显示。
     *
     * @param amount 联系人记录数量，null 时显示占位符。
     *
     * 作用：将联系人记录数量写入"联系人记录"统计项。
     */
    internal fun updateContactRecordAmount(amount: Int?) {
        mViewBinding.univContactRecord.setContent(amount?.toString() ?: placeholder(context))
    }

    /**
     * 更新开工豆气泡提示文本。
     *
     * @param bubble 用户Bean气泡数据，null 时隐藏气泡。
     *
     * 作用：把开工豆气泡文本设置到"开工豆"统计项的气泡区域。
     */
    internal fun updateKaigongBubble(bubble: UserNumberInfoBubbleVo?) {
        // A null bubble passes null text, the same value hidePointsBubble uses to hide a bubble.
        mViewBinding.univKaigongbean.setBubbleText(bubble?.bubbleText())
    }

    /** 隐藏积分气泡。 */
    private fun hidePointsBubble() {
        mViewBinding.univPoints.setBubbleText(null)
    }

    /**
     * 更新用户Bean（开工豆）气泡提示。
     *
     * @param bubble 用户Bean气泡数据，null 时气泡将被隐藏。
     *
     * 作用：把气泡文本设置到"开工豆"统计项的气泡区域。
     */
    private fun updateUserBeanBubble(bubble: UserNumberInfoBubbleVo?) {
        // This does the same as updateKaigongBubble on the same view.
        mViewBinding.univKaigongbean.setBubbleText(bubble?.bubbleText())
    }
}
