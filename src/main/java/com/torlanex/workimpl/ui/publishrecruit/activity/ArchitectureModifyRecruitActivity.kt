/*
 * Lets the user edit an existing recruitment post that arrives as a serialized
 * PublishRecruitmentResult in the intent, then resubmits it through
 * ModifyPublishRecruitmentInfoViewModel. onCreate filters the post's work types on an IO thread,
 * then on the main thread runs initData, initView, the button text and the listeners in that
 * order. The view model's LiveData streams feed level-2 and level-3 work types into the label
 * panel and the skill view, and modifyRecruitmentLD routes the submit outcome by result code. The
 * old* fields snapshot the loaded values so that back navigation can detect edits and offer to
 * submit first. Most methods read recruitmentInfo, which is assigned only in initData.
 */
package com.torlanex.workimpl.ui.publishrecruit.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.bean.publishrecruit.JobSkillCertificateBean
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.TransmitMyRecruitmentInfo
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.fragment.AIRecruitmentDescriptionBottomSheet
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogPerfectWorkLabel
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.ModifyPublishRecruitmentInfoViewModel
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.compat.util.RxBus
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityModifyPublishRecruitmentBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements OnGenerateResult so that the AI description bottom sheet can hand its generated text
 * back through onGenerateResult.
 */
class ArchitectureModifyRecruitActivity : BasicActivity<ModifyPublishRecruitmentInfoViewModel>(), AIRecruitmentDescriptionBottomSheet.OnGenerateResult {

	/**
	 * The NONE lazy mode adds no locking, so the binding must be first touched from the main
	 * thread, which setContentView does in onCreate.
	 */
	private val mViewBinding: WorkActivityModifyPublishRecruitmentBinding by lazy(LazyThreadSafetyMode.NONE) {
		WorkActivityModifyPublishRecruitmentBinding.inflate(layoutInflater)
	}

	/**
	 * Holds the RxBus address subscription made in subscribeData; it is disposed in onDestroy.
	 */
	private var disposable: Disposable? = null

	/**
	 * Assigned only in initData, after the background work-type filtering finishes; any read
	 * before that throws UninitializedPropertyAccessException.
	 */
	private lateinit var recruitmentInfo: PublishRecruitmentResult
	/**
	 * JSON list of WorkTypeProperties; it is replaced when the label panel or label dialog
	 * completes, and isModifyWorkType compares it with oldWorkTypeProperties.
	 */
	private var workTypeProperties: String? = null//属性参数里面带有技能的
	private val oldWorkTypeList = arrayListOf<WorkTypeDto>()//原先的工种
	/**
	 * Stays "" when the loaded post had no properties, which isModifyWorkType treats as
	 * "originally none".
	 */
	private var oldWorkTypeProperties: String = ""
	private var oldInputContent = ""//原先招聘文字描述
	private var oldAddress: RxBusAddressBean? = null//原先的地址
	private var finalInputContent: String? = null//点击的时候 编辑框的内容

	//是否需要显示标签弹框
	private var showLabel = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(mViewBinding.root)
		ImmersionBar.with(this).statusBarColor(R.color.scaffold_bg_light).init()
		// The extra must be a PublishRecruitmentResult with a non-null work_info; anything else
		// shows a toast and closes the screen.
		val recruitmentInfo = intent.getSerializableExtra("bean_object")
		if (recruitmentInfo is PublishRecruitmentResult && recruitmentInfo.work_info != null) {
			showLabel = intent.getBooleanExtra("label_dialog", false)

			// Converts each WorkType to a WorkTypeDto with Long ids, lets the repository drop
			// entries via excludeCompanyExclusive, and converts the survivors back; a null dto id,
			// pid or level becomes 0.
			mDelayedInitializationDisposable = Observable.fromCallable {
				// filterNotNull drops null entries, and a null work_type list becomes an empty
				// list, so the repository never sees nulls.
				val workTypeList = recruitmentInfo.work_info?.work_type?.filterNotNull() ?: emptyList()
				//移除一些不属于这个公司的 工种
				val repo = WorkTypeRepository()
				val dtos = repo.excludeCompanyExclusive(application, workTypeList.map { wt ->
					WorkTypeDto(id = wt.id.toLong(), pid = wt.pid.toLong(), level = wt.level, name = wt.name)
				})
				// Overwrites work_type on the same object that is emitted, so initData receives
				// the filtered list.
				recruitmentInfo.work_info.also { info ->
					info?.work_type = dtos.map { dto ->
						PublishRecruitmentResult.WorkType().also { wt ->
							wt.id = dto.id?.toInt() ?: 0
							wt.name = dto.name
							wt.pid = dto.pid?.toInt() ?: 0
							wt.level = dto.level ?: 0
						}
					}
				}

				recruitmentInfo
			}.subscribeOn(Schedulers.io()) // 指定工作线程
					.observeOn(AndroidSchedulers.mainThread()) // 指定主线程
					.subscribe(
							{ data ->
								// 主线程中获取到数据后进行后续操作
								initData(data)
								// initView must follow initData because it reads recruitmentInfo
								// and parses workTypeProperties, both set there.
								initView()
								initBottomButtonText()
								initOnClickListener()
                                // Runs once after the first fill so that the AI button is hidden
                                // until a work type and an address are both present.
                                checkIfAiInputReady()
							},
							{ throwable ->

							}
					)

		} else {
			JgjCommonToast.instance().showShortToast(this, "未获取到招工信息", -2)
			finish()
		}
	}

	/**
	 * Scoped to this activity, so the view model outlives configuration changes.
	 */
	override fun createViewModel(): ModifyPublishRecruitmentInfoViewModel {
		return ViewModelProvider(this).get(ModifyPublishRecruitmentInfoViewModel::class.java)
	}

	override fun subscribeData() {
		super.subscribeData()
		mViewModel.modifyRecruitmentLD.observe(this) { modifyRecruitmentResult ->
			when (modifyRecruitmentResult.code) {
				// On success this logs the event, closes the screen, and passes a
				// TransmitMyRecruitmentInfo with type 2 to the my-publish page, then posts the
				// post id on the data bus.
				0 -> {
					val workInfoBean = modifyRecruitmentResult.data?.work_info
					// Takes the status from the response; a missing work_info gives 0.
					val showType = workInfoBean?.status ?: 0
					AppMarKEventUtil.initialize().publishRecruitmentInfoResult(0, modifyRecruitmentResult.data?.work_info?.id
							?: 0, "ModifyPublishRecruitmentActivity", true, "edit", "")

					finish()
					if (null != recruitmentInfo.work_info) {
						val myRecruitmentInfo = TransmitMyRecruitmentInfo()
						myRecruitmentInfo.type = 2
						myRecruitmentInfo.id = recruitmentInfo.work_info.id.toString()
						myRecruitmentInfo.new_sticky_status = recruitmentInfo.work_info.stick_status
						myRecruitmentInfo.status = showType
						myRecruitmentInfo.rxBusAddress = mViewBinding.plAddress.getRxBusAddress()
						//设置城市CODE
						myRecruitmentInfo.rxBusAddress?.apply {
							// Prefers the city name and code, and falls back to the province when
							// either city value is empty; if both pairs are incomplete, city_name
							// and city_code stay unset.
							if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityCode)) {
								myRecruitmentInfo.city_name = cityName
								myRecruitmentInfo.city_code = cityCode
							} else if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(provinceCode)) {
								myRecruitmentInfo.city_name = province
								myRecruitmentInfo.city_code = provinceCode
							}
						}
						WorkARouteNavigationUtil.navigationMyPublishRecruitActivity(myRecruitmentInfo)
						WorkDataBusManager.postPublishModifyRecruitmentDataBus(recruitmentInfo.work_info?.id
								?: 0)
					}
				}
				4001 -> {
					WorkPublishRecruitUtil.showSimilarityDialog(this)
				}
				// Opens the purchase dialog with the per-change cost from SetupConfigManager and
				// the user's current balance from UserManager.
				506001 -> {
					//修改扣费
					val builder = BuyWorkBeanManager.Builder()
							.setType(17)
							.setPage(MarkCompatUtil.getMarKatPage())
							.setConsumeNum(SetupConfigManager.getChangeJobBean())
							.setHaveNum(UserManager.getUserBeans())

					val dialog = BuyWorkBeanDialog(this)
					dialog.show(builder.build())
				}
				// Setting isBeLimited makes onBackPressed leave without the unsaved-changes
				// dialog.
				8000 -> {
					isBeLimited = true
					JgjCommonToast.instance().showShortToast(this, modifyRecruitmentResult.msg, -2)
				}
				else -> {
					JgjCommonToast.instance().showShortToast(this, modifyRecruitmentResult.msg, -2)
				}
			}

			// Runs after the code branch, so any result whose success() is false also logs a
			// failure event against the current page.
			if (!modifyRecruitmentResult.success()) {
				val workInfoBean = modifyRecruitmentResult.data?.work_info
				AppMarKEventUtil.initialize().publishRecruitmentInfoResult(0, workInfoBean?.id
						?: 0, MarkCompatUtil.getMarKatPage(), false, "edit", "")

			}
		}
		// Level-3 types derived from the saved properties refresh the skill view and the list,
		// then become the new baseline in oldWorkTypeList.
		mViewModel.selectLevel3ListLD.observe(this) { workTypeList ->
            setPrJobSkillView(workTypeList)

            mViewBinding.plWorkType.showList(workTypeList)
			oldWorkTypeList.clear()
			oldWorkTypeList.addAll(workTypeList)
		}
		// Appends the fetched level-3 types to the entries already shown, such as the level-3
		// types initView put there, and resets the baseline to the combined list.
		mViewModel.level3ListLD.observe(this) { workTypeList ->
			val selectList = mutableListOf<WorkTypeDto>()
			selectList.addAll(mViewBinding.plWorkType.getList())
			selectList.addAll(workTypeList)
			mViewBinding.plWorkType.showList(selectList)
			oldWorkTypeList.clear()
			oldWorkTypeList.addAll(selectList)
		}
		// Level-2 types are kept in level2List and drive the label panel.
		mViewModel.level2ListLD.observe(this) { workTypeList ->
			dealLevel2WorkTypeList(workTypeList)
		}
        // Address events, such as the result of the address page opened from plAddress, replace
        // the shown address until onDestroy disposes the subscription.
        disposable = RxBus.getDefault().toFlowable<RxBusAddressBean>(RxBusAddressBean::class.java).subscribe {
            mViewBinding.plAddress.showProjectAddress(it)
        }

        // Lets the view model ask for the button text to be rebuilt; initBottomButtonText reads
        // its limits from SetupConfigManager on each call.
        mViewModel.refreshBottomButton.observe(this) { initBottomButtonText() }

    }

	/**
	 * Checked with isInitialized in onDestroy, because the early-finish path in onCreate never
	 * assigns it.
	 */
	private lateinit var mDelayedInitializationDisposable: Disposable

	/**
	 * 初始化本地数据
	 */
	private fun initData(recruitmentInfoBean: PublishRecruitmentResult) {
		this.recruitmentInfo = recruitmentInfoBean
		//处理工种属性数据
		if (null != recruitmentInfo.work_info) {
			workTypeProperties = recruitmentInfo.work_info.work_type_properties
			// The baseline is taken only from a non-empty string; otherwise it stays "".
			if (!TextUtils.isEmpty(workTypeProperties)) {
				oldWorkTypeProperties = workTypeProperties ?: ""
			}
		}
		// is_accurate_job 1 maps to publishType 2, and any other value maps to 1; only publishType
		// 1 can show the charged button text.
		recruitmentInfo.publishType = if (1 == recruitmentInfo.work_info.is_accurate_job) 2 else 1
        mViewModel.getSetupConfig()
    }

	private fun initView() {
		mViewBinding.navbarView.setNavbarTitleText(WorkPublishRecruitUtil.getModifyRecruitTitle(recruitmentInfo.work_info?.choose_employment_type))
		// The result arrives later through level2ListLD, which fills level2List and shows the
		// label panel.
		mViewModel.getLevel2WorkType(this, recruitmentInfo.work_info.work_type)
		//语音编辑
        mViewBinding.voiceLayout.editTextContent = recruitmentInfo.work_info.pro_description
        // Baseline for isModifyInputContent.
        oldInputContent = recruitmentInfo.work_info.pro_description

		// When the parsed properties hold entries, the view model derives the level-3 list and
		// delivers it through selectLevel3ListLD; otherwise the list is built locally below.
		val list = JsonProxy.instance().jsonToList(workTypeProperties, WorkTypeProperties::class.java)
		if (mViewModel.isHaveProperties(list)) {
			mViewModel.getLevel3WorkTypeFromProperties(this, list, recruitmentInfo.work_info.work_type)
		} else {
			if (null != recruitmentInfo.work_info.work_type) {
				val type3Datas = mutableListOf<WorkTypeDto>()
				val type2Datas = mutableListOf<WorkTypeDto>()
				// Level-3 entries are shown and recorded as the baseline right away, level-2
				// entries are sent to getLevel3WorkType (whose result is appended through
				// level3ListLD), and other levels are skipped; pid is not copied into these DTOs.
				recruitmentInfo.work_info.work_type.forEach {
					WorkTypeDto().also { dto ->
						dto.name = it.name
						dto.id = it.id.toLong()
						dto.level = it.level
						if (it.level == 3) {
							type3Datas.add(dto)
						}
						if (it.level == 2) {
							type2Datas.add(dto)
						}
					}
				}
				oldWorkTypeList.addAll(type3Datas)
				mViewBinding.plWorkType.showList(type3Datas)
				mViewModel.getLevel3WorkType(this, type2Datas)
			}
		}
		// An address is shown only when address_info is non-null, and the baseline is read back
		// from the panel so that isModifyAddress compares values of the same shape.
		recruitmentInfo.work_info?.apply {
			recruitmentInfo.work_info.address_info?.apply {
				mViewBinding.plAddress.showProjectAddress(recruitmentInfo.work_info.address_info)
				oldAddress = mViewBinding.plAddress.getRxBusAddress()
			}
		}
		mViewBinding.plPhone.showInputPhone(recruitmentInfo.work_info.telphone)
	}


	private fun initBottomButtonText() {
		// The charged text needs all three: publishType 1, a daily free count of at least 0, and a
		// cost above 0. Example: with a free count of 3, a cost of 5 and change_count_today 3, the
		// button reads "修改招工（5个开工豆/次）"; with change_count_today 2 it reads "确认发布".
		if (1 == recruitmentInfo.publishType && SetupConfigManager.getChangeJobsCountOfDay() >= 0 && SetupConfigManager.getChangeJobBean() > 0) {
			//收费
			if (recruitmentInfo.work_info.change_count_today >= SetupConfigManager.getChangeJobsCountOfDay()) {
				mViewBinding.tvPublishButton.text = "修改招工（${SetupConfigManager.getChangeJobBean()}个开工豆/次）"
			} else {
				mViewBinding.tvPublishButton.text = "确认发布"
			}
		} else {
			mViewBinding.tvPublishButton.text = "确认发布"
		}
	}

	private fun initOnClickListener() {
		// The chosen address comes back through the RxBus subscription in subscribeData, not
		// through a callback here.
		mViewBinding.plAddress.setClickListener {
			WorkPublishRecruitUtil.skipNewAddressSelectActivity(mViewBinding.plAddress.getRxBusAddress())
		}
		mViewBinding.plWorkType.setClickListener {
			val employmentType = recruitmentInfo.work_info.choose_employment_type
			// The callback replaces the shown list but leaves oldWorkTypeList untouched, so any
			// change here counts as an edit in isModifyWorkType.
			WorkTypeSelectorUtils.showWorkTypeSelectorPage(
					this,
					mViewBinding.plWorkType.list,
					employmentType,
					pageType = 1
			) { selectList, _, _ ->
				mViewBinding.plWorkType.showList(selectList)
			}
		}
        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            onBackPressed()
        }
        mViewBinding.tvPublishButton.setOnClickListener {
            clickConfirmPublish()
        }
        // Both content callbacks re-check whether the AI button may be shown whenever the work
        // types or the address change.
        mViewBinding.plWorkType.setShowContentCallBack {
            checkIfAiInputReady()
        }
        mViewBinding.plAddress.setShowContentCallBack {
            checkIfAiInputReady()
        }
        mViewBinding.voiceLayout.btAiGenerate.setOnClickListener {
            val text = mViewBinding.voiceLayout.btAiGenerate.text.toString()
            // Only these two button texts have event ids; any other text is logged with -1.
            val eventId = when (text) {
                "帮我写描述" -> 26
                "重新写描述" -> 27
                else -> -1
            }

            AppMarKEventUtil.initialize().clickButton("main", MarkCompatUtil.getMarKatPage(), text, eventId)

            val modeCode = 1
            val workTypeNames: List<String?> = mViewBinding.plWorkType.list.map { it.name }
            // Joins city, district and detail with null parts treated as empty; for example
            // cityName "A", adName null and snippet "B" give "AB". With no address the value is
            // null.
            val address = mViewBinding.plAddress.rxBusAddress?.let {
                val city = it.cityName ?: ""
                val district = it.adName ?: ""
                val detail = it.snippet ?: ""
                return@let "$city$district$detail"
            }

            // showNow commits the sheet synchronously; the generated text returns through
            // onGenerateResult.
            AIRecruitmentDescriptionBottomSheet.newInstance(modeCode, workTypeNames, address)
                .showNow(supportFragmentManager, AIRecruitmentDescriptionBottomSheet::class.simpleName)

            AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "生成岗位描述弹框", "popup")
        }
    }

	/**
	 * 修改招工
	 */
	private fun clickConfirmPublish() {
		// Stored in a field because startPublish sends this value instead of rereading the editor.
		finalInputContent = mViewBinding.voiceLayout.getEditTextContent()
		// The checks run in this order, and the first one that fails shows its toast and stops:
		// description, city code, work type ids, phone, then the verification code only when its
		// field is visible.
		when {
			TextUtils.isEmpty(finalInputContent) -> {
				JgjCommonToast.instance().showShortToast(this, getString(R.string.work_publish_recruitment_pro_description), -2)
				return
			}
			TextUtils.isEmpty(mViewBinding.plAddress.selectCityCode) -> {
				JgjCommonToast.instance().showShortToast(this, getString(R.string.work_publish_recruitment_pro_location), -2)
				return
			}
			TextUtils.isEmpty(mViewBinding.plWorkType.selectWorkTypeIds) -> {
				JgjCommonToast.instance().showShortToast(this, getString(R.string.work_publish_recruitment_select_work_type), -2)
				return
			}
			!mViewBinding.plPhone.isHavePhone -> {
				JgjCommonToast.instance().showShortToast(this, getString(R.string.work_publish_recruitment_input_sure_mobile), -2)
				return
			}
			mViewBinding.plPhone.phoneCodeIsVisible() && !mViewBinding.plPhone.isHaveCode -> {
				JgjCommonToast.instance().showShortToast(this, getString(R.string.work_publish_recruitment_phone_code), -2)
				return
			}
			else -> {
				startPublish()
			}
		}
	}

	/**
	 * Set only by result code 8000; once true, back navigation skips the unsaved-changes dialog.
	 */
	private var isBeLimited = false
	private fun startPublish() {
		if (null == this.recruitmentInfo.work_info) {
			return
		}
		//自定义标签校验
		val isSameLevel3WorkType = mViewModel.propertiesTagIdIsSameLevel3WorkType(this.recruitmentInfo.work_info.work_type_properties, mViewBinding.plWorkType.list.size)
		if (!isSameLevel3WorkType) {
			WorkPublishRecruitUtil.dealLevel3WorkTypeLabel(this.recruitmentInfo, level2List, mViewBinding.plWorkType.list)
		}
		//需要比较工种与标签中的是否有冲突 有冲突的剔除
		val customTypeProperties = WorkPublishRecruitUtil.filterInConformityLabel(level2List, this.recruitmentInfo.work_info.work_type_properties)
		//属性标签增加技能标签

		val addTypeProperties = addJobSkillData(customTypeProperties)

		//自定义标签校验结束

		val name = mViewBinding.plPhone.inputPhone
		val linkman = recruitmentInfo.work_info.linkman_name
		val provinceCode = mViewBinding.plAddress.selectCityCode
		val areaName = mViewBinding.plAddress.detailAddress
		val workTypeIds = mViewBinding.plWorkType.selectWorkTypeIds
		val code = mViewBinding.plPhone.inputCode
		val gpsLatLng = mViewBinding.plAddress.lonLat
		// The phone input travels in the name argument; the outcome arrives through
		// modifyRecruitmentLD.
		mViewModel.modifyRecruitment(finalInputContent, name, linkman, provinceCode, areaName, workTypeIds, code, gpsLatLng, recruitmentInfo.work_info.id, addTypeProperties)
	}

	//为属性添加职业技能
	private fun addJobSkillData(workTypePropertiesData: String): String {
		// Skill ids are stored as a type_id 14 entry in the properties JSON; the cases below add,
		// replace or remove that entry.
		val skillJobProperties = mViewBinding.prJobSkillView.getSelectSkillData()
		// With no skills and no properties the result is "", so nothing is sent.
		if (skillJobProperties.isNullOrEmpty() && TextUtils.isEmpty(workTypePropertiesData)) {
			//原先没有，现在也没有
			return ""
		}
		//TypeId:14 配置了技能证书的工种标签

		val list = if (TextUtils.isEmpty(workTypePropertiesData)) {
			mutableListOf<WorkTypeProperties>()
		} else {
			JsonProxy.instance().jsonToList(workTypePropertiesData, WorkTypeProperties::class.java)
		}
		//原先有，现在没有就是删除
		if (skillJobProperties.isNullOrEmpty() && list.isNotEmpty()) {
			// Only the first properties entry is filtered; a type_id 14 item in any later entry
			// stays.
			list.first().properties = list.first().properties.filter { it.type_id != 14 }
			return JsonProxy.instance().toJson(list)
		}

		//原先没有，现在有新增，
		//原先有，现在有修改属性

		val workTypePropertiesData = if (list.isNotEmpty()) {
			// Prefers the entry that already holds a type_id 14 item, otherwise the first entry.
			list.find { it.properties.any { item -> item.type_id == 14 } } ?: list.first()
		} else {
			//第一次新增技能标签，先要创建好整个属性的对象
			WorkTypeProperties().also { workTypePropertiesData ->
				level2List.first().id?.let { workTypePropertiesData.work_type_id = it.toInt() }
				val workTypeList = mViewBinding.plWorkType.list
				workTypePropertiesData.tag_ids = workTypeList.map { it.id?.toInt() }
				list.add(workTypePropertiesData)
			}
		}
		// Adds a new type_id 14 item when the entry has none, otherwise replaces the ids in the
		// existing one.
		if (workTypePropertiesData.properties.isNullOrEmpty() || !workTypePropertiesData.properties.any { it.type_id == 14 }) {
			createWorkTypeProperties(skillJobProperties, workTypePropertiesData)
		} else {
			workTypePropertiesData.properties.forEach {
				if (it.type_id == 14) {
					// Clearing first makes the selection a replacement: ids [3, 5] with selected
					// skills [5, 7] become [5, 7].
					it.property_ids.clear()
					skillJobProperties?.forEach { data -> it.property_ids.add(data) }
				}
			}
		}
		return JsonProxy.instance().toJson(list)
	}

	/**
	 * Builds a type_id 14 item holding the given skill ids and an empty note, and appends it to
	 * the entry.
	 */
	private fun createWorkTypeProperties(skillJobProperties: List<Int>?, workTypePropertiesData: WorkTypeProperties) {
		val propertiesBean = WorkTypeProperties.PropertiesBean().also {
			it.property_ids = mutableListOf()
			it.type_id = 14
			it.note = ""
			skillJobProperties?.forEach { id -> it.property_ids.add(id) }
		}
		// The apply runs on the activity only when properties is null, giving the entry a fresh
		// list so that the add below cannot hit null.
		workTypePropertiesData.properties ?: apply {
			workTypePropertiesData.properties = mutableListOf<WorkTypeProperties.PropertiesBean>()
		}
		workTypePropertiesData.properties.add(propertiesBean)
	}

	override fun onBackPressed() {
		if (isBeLimited) {
			super.onBackPressed()
		} else {
			// Back is consumed when isContinue shows the retention dialog.
			if (isContinue())
				super.onBackPressed()
		}
	}

	/**
	 * 判断是否继续执行
	 */
	private fun isContinue(): Boolean {
		// The checks short-circuit left to right; when any edit is found, the dialog's confirm
		// action resubmits through clickConfirmPublish, and false keeps the screen open.
		if (isModifyWorkType() || isModifyInputContent() || isModifyAddress()) {
			WorkPublishRecruitUtil.showDetentionDialog(this) {
				clickConfirmPublish()
			}
			return false
		}
		return true
	}

	/**
	 * 判断是否有修改工种
	 */
	private fun isModifyWorkType(): Boolean {
		// Counts as modified when properties appeared where there were none, or when non-empty
		// original properties differ; only when neither holds are the work type lists compared.
		if (TextUtils.isEmpty(oldWorkTypeProperties) && !TextUtils.isEmpty(workTypeProperties)) {
			return true
		} else if (!TextUtils.isEmpty(oldWorkTypeProperties) && oldWorkTypeProperties != workTypeProperties) {
			return true
		} else {
			//比较工种
			return !WorkPublishRecruitUtil.workTypeIsSame(oldWorkTypeList, mViewBinding.plWorkType.getList())
		}
	}

	/**
	 * 判断是否有修改描述
	 */
	private fun isModifyInputContent(): Boolean {
		return mViewBinding.voiceLayout.getEditTextContent() != oldInputContent
	}

	/**
	 * 判断是否有修改地址
	 */
	private fun isModifyAddress(): Boolean {
		return !WorkPublishRecruitUtil.addressIsSame(oldAddress, mViewBinding.plAddress.getRxBusAddress())
	}

	override fun onPause() {
		super.onPause()
	}

	override fun onDestroy() {
		super.onDestroy()
		disposable?.dispose()
		// Disposes the initial load only if it was ever assigned, which is not the case after the
		// early finish in onCreate.
		if (::mDelayedInitializationDisposable.isInitialized) mDelayedInitializationDisposable.dispose()
	}

	/**
	 * 工种处理
	 */
	private val level2List = mutableListOf<WorkTypeDto>()

	internal fun dealLevel2WorkTypeList(workTypeList: List<WorkTypeDto>) {
		level2List.clear()
		level2List.addAll(workTypeList)
		showPerfectLabelViewForArchitecture()
	}

	/**
	 * 拉取输入标签
	 */
	private fun showPerfectLabelViewForArchitecture() {
		//工种是否有标签
		val haveTagTypeByWorkTypeIds = WorkPublishRecruitUtil.filterHaveTagTypeWorkList(level2List).isNotEmpty()
		if (null != recruitmentInfo.work_info && haveTagTypeByWorkTypeIds) {
			WorkPublishRecruitUtil.getWorkTypeLabel(recruitmentInfo, level2List, mViewBinding.plWorkType.list, true)
			mViewModel.setData(recruitmentInfo.work_info)

			mViewBinding.plWorkType.showPerfectLabelViewForArchitecture(mViewModel.getLabelList(true),
					recruitmentInfo.work_info?.choose_employment_type
							?: 0, showLabel, isShowDelete = false, callBack = {
				//弹出框点完成后回调过来的数据源
				mViewModel.setLabelList(it)
				val workTypeProperties = mViewModel.getWorkTypeProperties(recruitmentInfo)
				if (TextUtils.isEmpty(workTypeProperties)) {
					// An empty result from the view model keeps the previous workTypeProperties.
					return@showPerfectLabelViewForArchitecture
				}
				this.workTypeProperties = workTypeProperties
				recruitmentInfo.work_info?.work_type_properties = this.workTypeProperties
				JgjCommonToast.instance().showShortToast(this, "完善信息成功", 1)
			})
			// Cleared after the first pass, so later level-2 reloads pass false for showLabel.
			showLabel = false
		} else {
			mViewBinding.plWorkType.showPerfectLabelViewForArchitecture(emptyList())
		}
	}

    private val workTypeLevel3Ids = mutableListOf<Long>()
    private var workTypeLevel3SkillDatas: MutableList<JobSkillCertificateBean> = mutableListOf()
    internal fun setPrJobSkillView(workTypeDtoData: List<WorkTypeDto>) {
        // An empty list returns early and leaves the previous skill data in place.
        if (workTypeDtoData.isEmpty()) {
            return
        }
        workTypeLevel3Ids.clear()
        workTypeLevel3SkillDatas.clear()

        workTypeDtoData.forEach { item -> item.id?.let { workTypeLevel3Ids.add(it) }  }

        // The id lookup runs on an IO thread; the disposable is handed to add, and results are
        // applied on the main thread.
        Observable.fromCallable {
            WorkTypeService(this).queryWorkTypeByIds(workTypeLevel3Ids)
        }.subscribeOn(Schedulers.io()) // 指定工作线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { data ->
                    data?.let {
                        setPrJobSkillViewData(it)
                    }
                }.apply {
                    add(this)
                }
    }

    private fun setPrJobSkillViewData(workTypeV2Po: List<WorkTypeV2Po>) {
        if (workTypeV2Po.isEmpty()) {
            return
        }

        val labels = mutableListOf<JobSkillCertificateBean>()
        workTypeV2Po.forEach {
            // Takes only the first type_id 14 tag of each level-3 type and inserts its values at
            // the front. For types A with [1,2] and B with [2,3], labels become [2,3,1,2], and the
            // de-duplication below keeps [2,3,1].
            it.tagList?.find { tag -> tag?.type == 14 }?.also { tag ->
                if (!tag.value.isNullOrEmpty()) {
                    val tmp = tag.value!!.map { item ->
                        JobSkillCertificateBean(item?.id.toString(), item?.name.toString(), it.id, false)
                    }
                    labels.addAll(0, tmp)
                }
            }
        }

        val set = HashSet<String>()
        // HashSet.add returns false for an id already seen, so the first occurrence of each id
        // wins.
        val filter = labels.filter { set.add(it.id) }
        workTypeLevel3SkillDatas.addAll(filter)
        val list = JsonProxy.instance().jsonToList(workTypeProperties, WorkTypeProperties::class.java)
        val selectList = mutableListOf<JobSkillCertificateBean>()
        // Only the first properties entry is checked for saved type_id 14 ids; matching skills are
        // marked checked and preselected.
        if (list.isNotEmpty() && workTypeLevel3SkillDatas.isNotEmpty()) {
            val workTypePropertiesBean = list[0]

            workTypePropertiesBean.properties?.let {
                val addTypeProperties = it.find { item -> item.type_id == 14 }
                addTypeProperties?.let { bean ->
                    workTypeLevel3SkillDatas.forEach { data ->
                        bean.property_ids?.let { ids ->
                            if (ids.contains(data.id.toInt())) {
                                data.check = true
                                selectList.add(data)
                            }
                        }
                    }
                }
            }
        }
        // The skill view is hidden when no level-3 type offers any skill.
        mViewBinding.prJobSkillView.visibility = if (workTypeLevel3SkillDatas.size > 0) View.VISIBLE else View.GONE
        mViewBinding.prJobSkillView.setWorkSkillData(workTypeLevel3SkillDatas, selectList)
    }

	/**
	 * 显示标签弹框
	 */
	private fun showLabelDialog() {
		// Same flow as the panel callback in showPerfectLabelViewForArchitecture, but shown as a
		// dialog with isCanClose false.
		if (null != recruitmentInfo.work_info) {
			WorkPublishRecruitUtil.getWorkTypeLabel(recruitmentInfo, level2List, mViewBinding.plWorkType.list, true)
			mViewModel.setData(recruitmentInfo.work_info)

			DialogPerfectWorkLabel.showDialog(this, mViewModel.getLabelList(true), recruitmentInfo.work_info?.choose_employment_type
					?: 0, isCanClose = false) {
				mViewModel.setLabelList(it)
				val workTypeProperties = mViewModel.getWorkTypeProperties(recruitmentInfo)
				if (TextUtils.isEmpty(workTypeProperties)) {
					return@showDialog
				}
				this.workTypeProperties = workTypeProperties
				recruitmentInfo.work_info?.work_type_properties = this.workTypeProperties
				JgjCommonToast.instance().showShortToast(this, "完善信息成功", 1)
			}
		}
	}

    private fun checkIfAiInputReady() {
        val isWorkTypeSelected = mViewBinding.plWorkType.list.isNotEmpty()
        val hasAddress = mViewBinding.plAddress.rxBusAddress != null
        // The AI button is visible only when at least one work type is selected and an address is
        // present.
        mViewBinding.voiceLayout.flAiGenerate.visibility = if (!isWorkTypeSelected || !hasAddress) View.GONE else View.VISIBLE

    }

    override fun onGenerateResult(
        env: AIRecruitmentDescriptionBottomSheet,
        code: Int,
        result: String?
    ) {
        // The editor takes the result even when it is null or blank, but the button text switches
        // to "重新写描述" only for non-blank text; code is not read.
        mViewBinding.voiceLayout.editTextContent = result
        if (result?.isNotBlank() == true) {
            mViewBinding.voiceLayout.btAiGenerate.text = "重新写描述"
        }
    }

    companion object {
        private const val TAG_WORK_TYPE = "tag_work_type_modify"

        private const val TAG_PERFECT_LABEL = "tag_perfect_label"
    }


}
