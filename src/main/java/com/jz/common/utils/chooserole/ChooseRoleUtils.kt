/*
 * Keeps the user's chosen role and several timestamps in the DataStoreProxy store, one value per
 * signed-in user. Each key is a fixed prefix with UserManager.getUserId() appended, so accounts on
 * the same device do not share values. The timestamp getters return 0L when nothing has been
 * saved, and getChooseRole returns the caller's default. Popup show states live only in an
 * in-memory map, also keyed per user, so they are gone after a process restart. chooseRole asks
 * the server to change the role and, only on success, saves it through saveRole, shows a toast,
 * runs the callback and posts a role change.
 */
package com.jz.common.utils.chooserole

import android.app.Activity
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A singleton object, so the flag and the popup map below are shared by every caller in the
 * process.
 */
object ChooseRoleUtils {
    /**
     * 首页--=选择角色
     */
    const val ROLE_WORKER = 1
    const val ROLE_BOSS = 2

    /**
     * 我的红点key
     */
    const val MINE_PAGE_RED_DOT_KEY = "mine_page_red_dot_key"
    /**
     * 设置页面 用户中心 菜单
     */
    private const val SET_PAGE_USER_MESSAGE_MENU =
        "set_page_user_message_menu"
    /**
     * 设置页面 用户中心 管理设置菜单
     */
    private const val SET_PAGE_USER_MESSAGE_MANAGER_MENU =
        "set_page_user_message_manager_menu"

    // 切换到boss角色成功后置为true
    private var isSwitchBossRole = false

    /**
     * The flag can only be set true, in chooseRole after a successful boss switch. It is held in
     * memory, so a new process starts with false.
     */
    fun getIsSwitchBossRole(): Boolean = isSwitchBossRole

    /**
     * 已选择的角色
     */
    private const val JOB_LIST_DIALOG_CHOOSE_ROLE_VALUE =
        "jog_lis_dialog_choose_role_value"
    /**
     * Every read and write in this object passes this store name, so all these keys live in one
     * store.
     */
    private const val STORE_NAME = "jlongg"
    /**
     * 底部选择角色弹窗
     */
    private const val CHAT_PAGE_CHOOSE_BOTTOM_DIALOG =
        "chat_page_bottom_dialog"
    /**
     * 顶部选择角色弹窗
     */
    private const val CHAT_PAGE_CHOOSE_TOP_DIALOG =
        "chat_page_top_dialog"
    /**
     * 我的管理设置小红点提示
     */
    private const val MINE_PAGE_SET_TOP_RIGHT_KEY =
        "mine_page_set_top_right_key"


    /**
     * 对于自动弹出类型的控制器
     */
    private val openNotifyData: HashMap<String, Int> = HashMap<String, Int>()

    /**
     * With user id 123 the key is the prefix followed by "123". If that user has never saved a
     * role, defaultRole comes back unchanged.
     */
    fun getChooseRole(defaultRole: Int): Int {
        return DataStoreProxy.instance().getValue(
            JOB_LIST_DIALOG_CHOOSE_ROLE_VALUE + UserManager.getUserId(),
            defaultRole,
            STORE_NAME
        )
    }

    fun saveRole(role: Int) {
        DataStoreProxy.instance().putValue(
            JOB_LIST_DIALOG_CHOOSE_ROLE_VALUE + UserManager.getUserId(),
            role,
            STORE_NAME
        )
        // Any role other than ROLE_BOSS, ROLE_WORKER included, sets the boss role state to false.
        XPermissionUtils.getInstance().setCurrentWorkUserRole(role == ROLE_BOSS)
    }

    /**
     * This stores DateUtils.getExpireTimeStamp() rather than the current time.
     * getChatPageBottomDialog reads it back, or 0L if it was never saved.
     */
    fun saveChatPageBottomDialog() {
        DataStoreProxy.instance().putValue(
            CHAT_PAGE_CHOOSE_BOTTOM_DIALOG + UserManager.getUserId(),
            DateUtils.getExpireTimeStamp(),
            STORE_NAME
        )
    }

    fun getChatPageBottomDialog(): Long {
        return DataStoreProxy.instance().getValue(
            CHAT_PAGE_CHOOSE_BOTTOM_DIALOG + UserManager.getUserId(),
            0L, STORE_NAME
        )
    }

    /**
     * Unlike the other save methods here, this one stores the current time in milliseconds.
     */
    fun saveChatPageTopDialog() {
        DataStoreProxy.instance().putValue(
            CHAT_PAGE_CHOOSE_TOP_DIALOG + UserManager.getUserId(),
            System.currentTimeMillis(),
            STORE_NAME
        )
    }

    fun getChatPageTopDialog(): Long {
        return DataStoreProxy.instance().getValue(
            CHAT_PAGE_CHOOSE_TOP_DIALOG + UserManager.getUserId(),
            0L, STORE_NAME
        )
    }

    /**
     * 记录点击设置菜单项
     */
    fun saveUserSetMessageMenu() {
        DataStoreProxy.instance().putValue(
            SET_PAGE_USER_MESSAGE_MENU + UserManager.getUserId(),
            DateUtils.getExpireTimeStamp(),
            STORE_NAME
        )
    }

    fun getUserSetMessageMenu(): Long {
        return DataStoreProxy.instance().getValue(
            SET_PAGE_USER_MESSAGE_MENU + UserManager.getUserId(),
            0L,
            STORE_NAME
        )
    }

    /**
     * 记录点击管理设置菜单项
     */
    fun saveUserSetMessageManagerMenu() {
        DataStoreProxy.instance().putValue(
            SET_PAGE_USER_MESSAGE_MANAGER_MENU + UserManager.getUserId(),
            DateUtils.getExpireTimeStamp(),
            STORE_NAME
        )
    }

    fun getUserSetMessageManagerMenu(): Long {
        return DataStoreProxy.instance().getValue(
            SET_PAGE_USER_MESSAGE_MANAGER_MENU + UserManager.getUserId(),
            0L,
            STORE_NAME
        )
    }

    /**
     * Despite the "Num" name, this stores the same kind of expire timestamp as the menu keys, not
     * a count.
     */
    fun saveMinePageRedDotNum() {
        DataStoreProxy.instance().putValue(
            MINE_PAGE_RED_DOT_KEY + UserManager.getUserId(),
            DateUtils.getExpireTimeStamp(),
            STORE_NAME
        )
    }

    fun getMinePageRedDotNum(): Long {
        return DataStoreProxy.instance().getValue(
            MINE_PAGE_RED_DOT_KEY + UserManager.getUserId(),
            0L,
            STORE_NAME
        )
    }

    fun saveMinePageSetTopRight() {
        DataStoreProxy.instance().putValue(
            MINE_PAGE_SET_TOP_RIGHT_KEY + UserManager.getUserId(),
            DateUtils.getExpireTimeStamp(),
            STORE_NAME
        )
    }

    fun getMinePageSetTopRight(): Long {
        return DataStoreProxy.instance().getValue(
            MINE_PAGE_SET_TOP_RIGHT_KEY + UserManager.getUserId(),
            0L,
            STORE_NAME
        )
    }


    /**
     * 获取弹窗显示状态
     */
    fun getCurrentShowStatus(key: String): Int {
        // Yields 0 when the key is absent or maps to null, so an unset popup reads as status 0.
        return if (openNotifyData.containsKey(key + UserManager.getUserId())
            && openNotifyData[key + UserManager.getUserId()] != null
        ) {
            openNotifyData[key + UserManager.getUserId()]!!
        } else 0
    }

    /**
     * 设置弹窗显示状态
     */
    fun setCurrentShowStatus(key: String, value: Int) {
        // Overwrites any earlier value for this key and user, and the value is kept only until the
        // process ends.
        openNotifyData[key + UserManager.getUserId()] = value
    }

    /**
     * 首页 B/C端切换逻辑
     */
    @JvmStatic
    fun chooseRole(
        role: Int,
        activity: Activity,
        isBSwitchRole: Boolean = false,
        onSuccessListener: ((Int) -> Unit)?
    ) {
        // Results are handled on the main thread. The transformer wraps the request with an
        // ActivityLoadingCountProcessor built from the given activity.
        CommonRepository.chooseUserRole(role, 4)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(
                LoadingCountProcessTransformer(
                    ActivityLoadingCountProcessor(
                        activity,
                        null
                    )
                )
            )
            .subscribe({ resp ->
                if (resp.success()) {
                    // The role is saved only after the server reports success. A failed response
                    // or an error leaves the stored role unchanged, and an error only prints its
                    // stack trace.
                    saveRole(role)
                    // Any role that is not ROLE_WORKER gets the BOSS message.
                    val roleStr: String = if (role == ROLE_WORKER) {
                        "您已切换成牛人身份"
                    } else {
                        "您已切换成BOSS身份"
                    }
                    JgjCommonToast.instance().showLongToast(activity, roleStr, 1)
                    // The callback runs before the role change is posted on the bus and before
                    // isSwitchBossRole is set, so a listener cannot yet see the flag change.
                    onSuccessListener?.invoke(role)
                    CommonDataBusManager.postRoleChange(1)
                    // 切换到boss角色时把 isSwitchBossRole 改为 true
                    if (role == ROLE_BOSS) {
                        isSwitchBossRole = true
                    }
                }
            }, { it.printStackTrace() })
    }
}
