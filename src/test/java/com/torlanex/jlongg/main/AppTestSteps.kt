package com.torlanex.jlongg.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.jz.basic.databus.JgjDataBus
import com.jz.basic.network.ApiManager
import com.jz.common.mamanger.UserManager
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.messageimpl.dialog.MessageSettingDialog
import com.torlanex.messageimpl.ui.activity.MessageActivity
import com.torlanex.messageimpl.ui.fragment.MessageConversationFragment
import com.torlanex.messageimpl.ui.fragment.MessageConversationListFragment
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.userimpl.serviceimpl.TokenManagerImpl
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import com.torlanex.workimpl.repo.WorkTypeService
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.workimpl.ui.activity.ChooseRolePlanBActivity
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.ui.cityselector.CitySelectorActivity
import com.torlanex.workimpl.ui.findworker.FindWorkerFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkChildFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import com.torlanex.workimpl.ui.workdetail.WorkDetailActivity
import database.AppDatabase
import okhttp3.Interceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import server.ApiRequest
import server.StandInServer
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.Executors

// The steps the tests share: the main looper run until something holds, the program started from its
// launcher, a tab of its bar, a finger's tap, the next page started, the backend's stand-in (each host answered under
// its own name, a recruitment posted, its own test calls), a chat opened from the message tab and what it leaves behind.

/**
 * Runs the main looper until [done] holds; fails naming [what] when [timeoutMs] passes first.
 * With [stepMs] the looper's clock moves that far each round, for what a page posts delayed.
 */
fun waitFor(what: String = "the page", timeoutMs: Long = 60_000, stepMs: Long = 0, done: () -> Boolean) {
    val looper = shadowOf(Looper.getMainLooper())
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
        if (stepMs > 0) looper.idleFor(Duration.ofMillis(stepMs)) else looper.idle()
        Thread.sleep(20)
    }
    looper.idle()
}

/** Drops the view model factory kept from an earlier test: the next one is made for this test's application. */
fun forgetEarlierViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
}

/** The program started from its launcher, with view models made for this test's application: its page's controller (to leave it and come back). */
fun launchFromLauncher(): ActivityController<AppMainActivity> {
    forgetEarlierViewModelFactory()
    val app = RuntimeEnvironment.getApplication()
    return Robolectric.buildActivity(AppMainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
}

/** The program started from its launcher, with view models made for this test's application. */
fun startFromLauncher(): AppMainActivity = launchFromLauncher().get()

/** From the launcher: the mine tab's 我要招人 → 我是老板, the employer's side (whose mine tab shows 职位管理). */
fun chooseEmployersSide() {
    val main = startFromLauncher()
    openTab(main, R.string.appmain_tab_mine)
    tap(main, onScreen(main) { main.findViewById(com.jz.userimpl.R.id.tv_switch_role) })
    val roles = Robolectric.buildActivity(ChooseRolePlanBActivity::class.java, nextStarted(ChooseRolePlanBActivity::class.java)).setup().get()
    tap(roles, roles.findViewById(com.jz.workimpl.R.id.cl_boss))
    waitFor("the employer's side kept") { UserManager.getUserRole() == 2 }
}

/** A tap on the main page's tab labelled [label] (a badge may follow the label). */
fun openTab(main: AppMainActivity, @StringRes label: Int) {
    val bar = main.findViewById<LinearLayout>(R.id.main_tab_bar)
    (0 until bar.childCount).map { bar.getChildAt(it) as TextView }.single { it.text.startsWith(main.getString(label)) }.performClick()
}

/** A finger's tap on [view], through the window as a real one arrives. */
fun tap(activity: Activity, view: View) = tap(activity.window, view)

/** A finger's tap on [view], through [window] (a page's or a dialog's) as a real one arrives. */
fun tap(window: Window, view: View) {
    val at = IntArray(2).also { view.getLocationOnScreen(it) }
    tapAt(window, at[0] + view.width / 2f, at[1] + view.height / 2f)
}

/** A finger's tap at ([x], [y]) on the screen, through [window] as a real one arrives. */
fun tapAt(window: Window, x: Float, y: Float) {
    val t = SystemClock.uptimeMillis()
    window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/** The next page of [page]'s class started, skipping others the pages started before. */
fun nextStarted(page: Class<*>): Intent {
    var started: Intent? = null
    waitFor("${page.simpleName} started") {
        shadowOf(UclientApplication.getInstance()).nextStartedActivity?.takeIf { it.component?.className == page.name }?.also { started = it } != null
    }
    return started!!
}

/** [view] measured and laid out on a phone's screen, so that a list makes its rows. */
fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The stand-in started and each of the app's hosts (mapi.service.example …) answered by it under its own name. */
fun useStandInHosts() {
    StandInServer.startForApp()
    ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }
}

/** Posts [body] to one of the stand-in's own calls (another user's message, a worker's card …); it must answer code 0. */
fun postToStandIn(path: String, body: Map<String, Any>) {
    val c = URL("http://mapi.${StandInServer.HOST}/$path").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
    assertEquals(0, JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.get("code").asInt)
}

/** The program opened on its message tab. */
fun openMessageTab(): Pair<ActivityController<AppMainActivity>, MessageConversationFragment> {
    val intent = Intent(RuntimeEnvironment.getApplication(), AppMainActivity::class.java).putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MESSAGE)
    val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup()
    return main to main.get().supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_MESSAGE) as MessageConversationFragment
}

/** The message tab's 设置 tapped: the message settings popup, its rows laid out (their list is `rv_options`). */
fun openMessageSettings(main: AppMainActivity): MessageSettingDialog {
    val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_MESSAGE) as MessageConversationFragment
    tap(main, onScreen(main) { tab.view?.findViewById(com.jz.messageimpl.R.id.tv_setting) })
    val popup = ShadowDialog.getLatestDialog() as MessageSettingDialog
    waitFor("the popup's rows") { layOut(popup.window!!.decorView); popup.findViewById<RecyclerView>(com.jz.messageimpl.R.id.rv_options)!!.childCount == 3 }
    return popup
}

/** A tap on the first row of the message tab's list of all conversations; answers the chat page it opens. */
fun openFirstChat(tab: MessageConversationFragment): MessageActivity {
    fun rows(): RecyclerView? = tab.childFragmentManager.fragments.filterIsInstance<MessageConversationListFragment>()
        .firstOrNull { it.arguments?.getBoolean(MessageConversationListFragment.ARG_ONLY_UNREAD) == false }
        ?.view?.findViewById<RecyclerView>(com.jz.messageimpl.R.id.rv_conversation)?.also { layOut(it) }
    waitFor("a conversation on the message tab") { (rows()?.childCount ?: 0) > 0 }
    rows()!!.getChildAt(0).performClick()
    return Robolectric.buildActivity(MessageActivity::class.java, nextStarted(MessageActivity::class.java)).setup().get()
}

/**
 * From the launcher (the privacy terms agreed earlier, so the filter opens its pages), the find-worker tab's city
 * filter opens the city selector page, its city table asked of the stand-in; answers the main page, the request that opened the selector
 * and the selector.
 */
fun openFindWorkerCitySelector(): Triple<AppMainActivity, Intent, CitySelectorActivity> {
    val app = RuntimeEnvironment.getApplication()
    app.getSharedPreferences("jlongg", Context.MODE_PRIVATE).edit().putBoolean("is_agree_agreement", true).commit()
    val main = startFromLauncher()
    openTab(main, R.string.appmain_tab_find_worker)
    val tab = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORKER) as FindWorkerFragment
    var area: View? = null
    waitFor("the find-worker filter's city", stepMs = 50) { area = tab.view?.findViewById(com.jz.workimpl.R.id.cl_work_area); area != null }
    ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
    area!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val request = shadowOf(main).nextStartedActivityForResult
    assertEquals(CitySelectorActivity::class.java.name, request.intent.component?.className)
    return Triple(main, request.intent, Robolectric.buildActivity(CitySelectorActivity::class.java, request.intent).setup().get())
}

/** A work type of the phone's tree (`work_type_v2`): level 1 a trade, 2 a work type, 3 a specialty, under [pid]. */
fun workTypeNode(id: Long, level: Int, pid: Long, name: String) = WorkTypeV2Po().apply {
    this.id = id; this.level = level; this.pid = pid; this.name = name; sort = id.toInt()
}

/** The phone's tree of work types is [nodes], as the app keeps it once fetched; the work type service reads it again. */
fun keepWorkTypeTree(vararg nodes: WorkTypeV2Po) {
    val app = UclientApplication.getInstance()
    val dao = ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)!!.getWorkTypeV2Dao(app)
    Executors.newSingleThreadExecutor().submit { dao.flushWorkTypes(nodes.toList()) }.get()
    WorkTypeService(app).refreshCache()
}

/** The row of a work type list whose title reads [text]. */
fun RecyclerView.rowWithText(text: String): View? =
    (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(com.jz.workimpl.R.id.tv_title)?.text?.toString() == text }

/** On the work type selector [page] opened for its result: [specialties] under [workType] tapped in turn, confirmed, handed back to [page]. */
fun pickSpecialties(page: Activity, workType: String, vararg specialties: String) {
    val request = shadowOf(page).nextStartedActivityForResult
    val selector = Robolectric.buildActivity(WorkTypeSelectorActivity::class.java, request.intent).setup().get()
    val level2 = selector.findViewById<RecyclerView>(com.jz.workimpl.R.id.rv_level2)
    fun specialty(name: String) = level2.rowWithText(workType)?.findViewById<RecyclerView>(com.jz.workimpl.R.id.rv_children)?.rowWithText(name)
    waitFor { specialties.all { specialty(it) != null } }
    specialties.forEach { tap(selector, specialty(it)!!) }
    selector.findViewById<View>(com.jz.workimpl.R.id.bt_confirm).performClick()
    shadowOf(page).receiveResult(request.intent, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
}

/** Posts a recruitment of [phone]'s straight to the stand-in's publish call; answers its pid. */
fun postRecruitment(phone: String, description: String, workType: String = "9401", addressCode: String = "510100", linkman: String? = null): Long {
    val body = JsonObject().apply {
        addProperty("pro_description", description); addProperty("telphone", phone)
        addProperty("work_type", workType); addProperty("address_code", addressCode)
        linkman?.let { addProperty("linkman_name", it) }
    }
    return StandInServer.shared.routes.find("POST", "service/jobs/publish")!!.handler
        .handle(ApiRequest("POST", StandInServer.HOST, "service/jobs/publish", emptyMap(), emptyMap(), emptyMap(), body, phone))!!
        .asJsonObject.getAsJsonObject("work_info").get("pid").asLong
}

/** A socket manager made for this test: the process-wide one an earlier test made keeps that test's application and token. */
fun freshSocketManager() {
    MessageWebSocketManager.getInstance().disconnect()
    MessageWebSocketManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/**
 * After a chat: the socket closed and the plain host back; the unread total (a process-wide bus value, set on the main
 * thread: a post still queued when the test ends is dropped with the looper, and the channel's later posts wait on it)
 * and the kept conversations emptied, so later tests' message tab starts with none.
 */
fun endChat() {
    MessageWebSocketManager.getInstance().disconnect()
    ApiManager.setBaseUrlMapper(null)
    shadowOf(Looper.getMainLooper()).idle()
    JgjDataBus.instance().with<Int>("message_total_unread_num").setData(0)
    Thread { AppDatabase.instance.clearAllTables() }.apply { start(); join() }
}

@Volatile private var backendToken: String? = null

/** Adds the token of the backend's session below to calls the app makes without a session of its own (once a run). */
private val backendSessionHeader by lazy {
    ApiManager.addGlobalInterceptor(Interceptor { chain ->
        val token = TokenManagerImpl.sessionHeaders()?.get("token") ?: backendToken
        chain.proceed(token?.let { chain.request().newBuilder().header("token", it).build() } ?: chain.request())
    })
}

/**
 * A session of [phone]'s at the backend's stand-in, carried by the app's calls while the app holds none of its own,
 * until [endBackendSession] (the app keeps its interceptors for the run: later tests must not carry it).
 */
fun backendSessionOf(phone: String): String {
    backendSessionHeader
    return StandInServer.startForApp().openSession(phone).also { backendToken = it }
}

fun endBackendSession() {
    backendToken = null
}

/**
 * Drops the file provider's roots kept from an earlier test (one per process on a phone): Robolectric gives each test
 * its own data folders.
 */
fun forgetEarlierFileProviderRoots() {
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/**
 * [page], which [caller] started for a result through its result registry (the last one it launched), has finished:
 * [caller] gets what it answered.
 */
fun resultReaches(caller: androidx.activity.ComponentActivity, page: Activity) {
    val registry = caller.activityResultRegistry
    fun <T> field(name: String) = androidx.activity.result.ActivityResultRegistry::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(registry) as T
    val requestCode = field<Map<String, Int>>("mKeyToRc")[field<List<String>>("mLaunchedKeys").last()]!!
    registry.dispatchResult(requestCode, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The phone's camera (its stand-in app) answers the picture [page] asked it for, seeing [picture] (a file; else a
 * plain frame): the page gets the camera's result.
 */
fun cameraTakesPicture(page: androidx.activity.ComponentActivity, picture: java.io.File? = null) {
    var asked: Intent? = null
    waitFor("the camera asked for a picture") {
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            ?.takeIf { it.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE }?.also { asked = it } != null
    }
    if (picture != null) System.setProperty(standin.camera.StandInCameraActivity.PICTURE, picture.path)
    else System.clearProperty(standin.camera.StandInCameraActivity.PICTURE)
    val camera = Robolectric.buildActivity(standin.camera.StandInCameraActivity::class.java, asked).setup().get()
    resultReaches(page, camera)
}

/**
 * [phone] signed in (through the login page) with a paid chat with user [uid] ([name]), who wrote [text] in it ([role]
 * the user's side: 1 worker, 2 recruiter; [pid] the recruitment it is about); the message tab's first chat opened and
 * its long connection up. Answers the chat page.
 */
fun openPaidChat(phone: String, uid: Long, name: String, text: String, role: Int = 1, pid: Long = 0): MessageActivity {
    useStandInHosts()
    com.torlanex.userimpl.signInThroughLoginPage(phone)
    val chat = com.torlanex.messageimpl.repo.HttpMessageRepository()
        .createSingleChat(mapOf<String, Any>("uid" to uid, "role" to role, "is_pay" to 1, "pid" to pid)).blockingFirst().data!!.groupInfo!!.groupId!!
    postToStandIn("standin/chat/message", mapOf("group_id" to chat, "from_uid" to uid, "from_name" to name, "text" to text))
    val page = openFirstChat(openMessageTab().second)
    waitFor("the chat's long connection") { MessageWebSocketManager.getInstance().webSocketClient.mConnected }
    return page
}

/** The find-work tab's row of the recruitment [description] tapped: its detail page, set up. */
fun openListedRecruitment(main: AppMainActivity, description: String): WorkDetailActivity {
    val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
    fun page() = home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull()
    fun position() = page()?.mWorkListAdapter?.data.orEmpty().indexOfFirst { it.work_info?.pro_description == description }
    waitFor("the recruitment listed", stepMs = 100) { position() >= 0 }
    val list = page()!!.mViewBinding.rvWork
    layOut(list)
    touchRow(list, list.findViewHolderForAdapterPosition(position() + page()!!.mWorkListAdapter!!.headerLayoutCount)!!.itemView)
    return Robolectric.buildActivity(WorkDetailActivity::class.java, nextStarted(WorkDetailActivity::class.java)).setup().get()
}

/** A finger's tap on [row] of [list], for the lists whose rows take taps from touches on the list. */
fun touchRow(list: RecyclerView, row: View) {
    val t = SystemClock.uptimeMillis()
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * [page] laid out on a phone's screen until [find] answers a view shown on it, for a [tap]: the window lays itself out
 * again at its own size (320×470) whenever a view asks for a layout (an answer arriving, a list given again), which puts
 * what lay lower off the window, and a list's rows take no tap until that layout binds them again.
 */
fun onScreen(page: Activity, find: () -> View?): View {
    val screen = page.window.decorView
    var found: View? = null
    waitFor("the view on the screen") {
        layOut(screen)
        found = find()?.takeIf { view ->
            val at = IntArray(2).also { view.getLocationOnScreen(it) }
            view.isShown && at[0] + view.width <= screen.width && at[1] + view.height <= screen.height &&
                (view.parent as? RecyclerView)?.getChildAdapterPosition(view) != RecyclerView.NO_POSITION
        }
        found != null
    }
    return found!!
}
