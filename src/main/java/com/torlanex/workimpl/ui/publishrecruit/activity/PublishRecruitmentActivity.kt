/*
 * Hosts a recruitment-publishing screen that swaps between an ordinary fragment (ARCHITECTURE) and
 * an enterprise fragment (ENTERPRISE) inside one frame container. The first fragment is chosen in
 * one of three ways. An initialization bean from the intent picks by its recruitType. Otherwise a
 * positive pid fetches the detail through the view model, and the LiveData result picks the
 * fragment. Otherwise the ordinary form is shown and a cached draft may switch it. Every switch
 * goes through loadFragment, and the fragments report work-type choices back through
 * onWorkTypeSelected, so specialId and level3 must be set before the enterprise fragment is first
 * created.
 */
package com.torlanex.workimpl.ui.publishrecruit.activity

import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.worki.aroute.WorkARouteNavigationUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.bean.bean.WorkTypeSubgraph
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.CachePublishRecruitInfoBean
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.workdetail.WorkTypeProperty
import com.torlanex.workimpl.ui.publishrecruit.fragemt.ArchitectureRecruitFragment
import com.torlanex.workimpl.ui.publishrecruit.fragemt.EnterpriseRecruitFragment
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.PublishRecruitmentViewModel
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.json.JsonProxy
import com.jz.common.dialog.DialogForceRealNameAuth
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityPublishRecruitmentBinding
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Registers this screen with ARouter under the path constant, so other modules open it by route
 * instead of by class.
 */
@Route(path = WorkARouteNavigationUtil.PATH_PUBLISH_RECRUITMENT)
class PublishRecruitmentActivity : BasicActivity<PublishRecruitmentViewModel>(),
    IPublishRecruitment {

    companion object {
        const val STORE_PUBLISH_RECRUITMENT = "store_publish_recruitment"

        /**
         * Intent extra key under which initializeParams looks for a serializable
         * PublishRecruitInitializationBean.
         */
        const val ARG_INITIALIZE_PARAMS = "initialize_params"

        const val KEY_STRONG_BLOCK_TIMESTAMP = "key_strong_block_timestamp"

        /**
         * Values held by currentType; back presses and getCurrentFragment fall to their default
         * branch for anything else.
         */
        private const val ARCHITECTURE = 1
        private const val ENTERPRISE = 2
    }

    override fun createViewModel() =
        ViewModelProvider(this)[PublishRecruitmentViewModel::class.java]

    /**
     * The intent is re-read on each access; the result is null when the extra is absent or has
     * another type.
     */
    private val initializeParams: PublishRecruitInitializationBean?
        get() = intent?.getSerializableExtra(ARG_INITIALIZE_PARAMS) as? PublishRecruitInitializationBean

    private val mViewBinding: WorkActivityPublishRecruitmentBinding by lazy(LazyThreadSafetyMode.NONE) {
        WorkActivityPublishRecruitmentBinding.inflate(LayoutInflater.from(this))
    }

    private val extraString: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("extra_string")
    }
    private val from: Int by lazy(LazyThreadSafetyMode.NONE) {
        intent.getIntExtra("from", 0)
    }
    /**
     * A value of 0 means there is no pending recruitment, which sends initView down the draft
     * path.
     */
    private val mWaitPublishPid: Long by lazy(LazyThreadSafetyMode.NONE) {
        intent.getLongExtra("pid", 0L)
    }
    /**
     * Holds the subscription made by judgeForceRealName, so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Created lazily by loadFragment and kept afterwards, so switching back shows the same
     * instance with its entered data.
     */
    private var fragmentArchitecture: ArchitectureRecruitFragment? = null
    private var fragmentEnterprise: EnterpriseRecruitFragment? = null
    /**
     * These hold the latest work-type selection; the ids in level3 are passed to the enterprise
     * fragment only when it is created.
     */
    private var level2: List<WorkTypeDto> = emptyList()
    private var level3: List<WorkTypeDto> = emptyList()

    /**
     * This id is read only by EnterpriseRecruitFragment.newInstance, so a later change does not
     * reach an existing enterprise fragment.
     */
    private var specialId: Int = 0
    private var currentType = ARCHITECTURE


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.getRoot())
        initView()
    }

    override fun onResume() {
        super.onResume()
        UserManager.syncUserBeans()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }


    /**
     * The back press goes to the fragment for currentType. The activity's default runs only when
     * that fragment is null or its onBackPressed yields null.
     */
    override fun onBackPressed() {
        if (currentType == ARCHITECTURE) {
            fragmentArchitecture?.onBackPressed() ?: super.onBackPressed()
        } else if (currentType == ENTERPRISE) {
            fragmentEnterprise?.onBackPressed() ?: super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun subscribeData() {
        super.subscribeData()
        // With a project present, an enterprise_id above 0 (e.g. 12) sets specialId to 12 before
        // ENTERPRISE is loaded, so the new fragment receives it. Without a project, an empty
        // ordinary form is shown.
        mViewModel.mWorkDetailInfoLiveData.observe(this) {
            if (it?.project !== null) {
                val createPublishRecruitmentResultBean =
                    WorkModifyRecruitUtil.createPublishRecruitmentResultBean(it)
                if (it.project.enterprise_id > 0) {
                    specialId = it.project.enterprise_id
                    loadFragment(
                        ENTERPRISE,
                        createPublishRecruitmentResultBean,
                    )
                } else {
                    loadFragment(
                        ARCHITECTURE, createPublishRecruitmentResultBean
                    )
                }
                // The offline check runs after the fragment is shown and only for a non-null
                // work_info.
                judgeWorkTypeOffline(createPublishRecruitmentResultBean?.work_info)
            } else {
                loadFragment(ARCHITECTURE, null)
            }
        }
    }


    private fun initView() {
        // An initialization bean takes priority over the pid. A recruitType of 1 opens the
        // ordinary form; any other value, such as 2 or 0, opens the enterprise form.
        initializeParams?.let {
            if (it.recruitType == 1) {
                loadFragment(ARCHITECTURE, initializationBean = it)
            } else {
                loadFragment(ENTERPRISE, initializationBean = it)
            }
        } ?: run {
            when (mWaitPublishPid > 0) {
                true -> {
                    // No fragment is loaded here; the detail observer in subscribeData loads one
                    // when the data arrives.
                    mViewModel.getDetail(mWaitPublishPid)
                    judgeForceRealName()
                }

                false -> {
                    judgeForceRealName()
                    loadFragment(ARCHITECTURE)
                    // If a cached draft exists, showCathePublishRecruitInfo may replace the
                    // ordinary fragment just shown.
                    WorkPublishRecruitUtil.checkCachePublishRecruitInfo(this) {
                        showCathePublishRecruitInfo(it)
                    }
                }
            }

        }
    }

    private fun judgeForceRealName() {
        // Both the close and the confirm action finish the activity.
        disposable = DialogForceRealNameAuth.judgeForceRealName(
            this,
            clickCloseListener = { finish() },
            confirmListener = { finish() },
        )
    }

    /**
     * recruitmentResult and initializationBean are used only when the target fragment is created;
     * later calls for an existing fragment ignore them.
     */
    private fun loadFragment(
        type: Int,
        recruitmentResult: PublishRecruitmentResult? = null,
        initializationBean: PublishRecruitInitializationBean? = null
    ) {
        // Both fragments are hidden first, so only the requested one is visible after the commit.
        val beginTransaction = supportFragmentManager.beginTransaction()
        fragmentArchitecture?.apply {
            if (isAdded) {
                beginTransaction.hide(this)
            }
        }
        fragmentEnterprise?.apply {
            if (isAdded) {
                beginTransaction.hide(this)
            }
        }
        if (type == ARCHITECTURE) {
            if (fragmentArchitecture == null) {
                fragmentArchitecture = ArchitectureRecruitFragment.newInstance(
                    from,
                    null,
                    null,
                    extraString,
                    recruitmentResult = recruitmentResult,
                    initializationBean = initializationBean
                )
            }
            fragmentArchitecture?.also {
                if (!it.isAdded) {
                    beginTransaction.add(R.id.frame_layout, it)
                }
                // The commit is synchronous, so callers can call methods on the fragment right
                // after loadFragment returns. The state-loss variant lets it commit even after the
                // activity state has been saved.
                beginTransaction.show(it).commitNowAllowingStateLoss()
                currentType = type
            }
        }
        if (type == ENTERPRISE) {
            if (fragmentEnterprise == null) {
                fragmentEnterprise = EnterpriseRecruitFragment.newInstance(
                    0,
                    specialId,
                    recruitmentResult,
                    from,
                    level3.mapNotNull { it.id }.toArrayList(),
                    extraString,
                    true,
                    false,
                    bean = initializationBean
                )
            }
            fragmentEnterprise?.also {
                if (!it.isAdded) {
                    beginTransaction.add(R.id.frame_layout, it)
                }
                beginTransaction.show(it).commitNowAllowingStateLoss()
                currentType = type
            }
        }
    }

    /**
     * Parses the work_type_properties JSON into a list and checks its first entry on the IO
     * dispatcher. The entry is null when the list is empty or the parse yields null.
     */
    private fun judgeWorkTypeOffline(workInfo: PublishRecruitmentResult.WorkInfo?) {
        if (workInfo == null) return
        val list =
            JsonProxy.instance()
                .jsonToList(workInfo.work_type_properties, WorkTypeProperty::class.java)
        val markerId = list?.firstOrNull()

        lifecycleScope.launch(Dispatchers.IO) {
            markerId.judgeWorkTypeOffline(this@PublishRecruitmentActivity)
        }
    }

    private fun showCathePublishRecruitInfo(cacheInfo: CachePublishRecruitInfoBean) {
        level2 = cacheInfo.level2List
        level3 = cacheInfo.level3List
        // The exclusive flag of the first level2 entry picks the fragment. A null cached specialId
        // becomes 0.
        val dto = level2.firstOrNull()
        if (dto?.exclusive == 1) {
            specialId = cacheInfo.specialId ?: 0
            loadFragment(ENTERPRISE, null)
            fragmentEnterprise?.showCachePublishRecruitInfo(cacheInfo)
        } else {
            loadFragment(ARCHITECTURE, null)
            fragmentArchitecture?.showCachePublishRecruitInfo(cacheInfo)
        }
    }

    override fun onWorkTypeSelected(
        level2: List<WorkTypeDto>,
        level3: List<WorkTypeDto>,
        workTypeSubgraph: WorkTypeSubgraph
    ) {
        this.level2 = level2
        this.level3 = level3
        val first = level2.firstOrNull()
        // 选中专属工种时切换到企业招工界面，否则切回普通招工界面
        if (first?.exclusive == 1 && currentType == ARCHITECTURE) {
            specialId = first.companyExclusive?.firstOrNull()?.id?.toInt() ?: 0
            loadFragment(ENTERPRISE, null)
            fragmentEnterprise?.switchWorkType(
                level2, level3, fragmentArchitecture?.fillInAddress,
            )
        }
        if (first?.exclusive != 1 && currentType == ENTERPRISE) {
            loadFragment(ARCHITECTURE, null)
            fragmentArchitecture?.switchWorkType(
                level2, level3, workTypeSubgraph
            )
        }
    }

    /**
     * Returns the pid from the intent, or 0 when none was given.
     */
    override fun getWaitPublishPid(): Long {
        return mWaitPublishPid
    }

    /**
     * Returns the fragment for currentType, or null for any other type value.
     */
    fun getCurrentFragment(): Fragment? {
        return when (currentType) {
            ARCHITECTURE -> fragmentArchitecture
            ENTERPRISE -> fragmentEnterprise
            else -> null
        }
    }
}
