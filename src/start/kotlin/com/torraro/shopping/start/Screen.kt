package com.torraro.shopping.start

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.text.InputType
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.torraro.shopping.core.data.Preferences
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.feature.home.MainActivity
import com.torraro.shopping.stub.ShopServer
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The app as a person uses it, on Robolectric (the Android host here): the shop server stand-in on
 * loopback, MainActivity started with that server as its setting and a device id as a phone has,
 * and the person's actions on what is shown. After each action it waits until the app is idle.
 */
class Screen(val server: ShopServer = ShopServer().start()) {
    private lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    private var toasts = 0

    init {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("shopping", Context.MODE_PRIVATE).edit()
            .putString(Preferences.KEY_SERVER_URL, server.url).commit()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-0001")
        start()
    }

    /** Starts MainActivity as a new start of the app would: AppSingleton starts afresh. */
    fun start() {
        resetAppSingleton()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /** Closes the app, so that start() starts it again. */
    fun close() {
        if (!controller.get().isDestroyed) controller.pause().stop().destroy()
        idle()
    }

    /** Recreates the activity as a rotation would; what the app saved comes back. */
    fun recreate() {
        controller.recreate()
        idle()
    }

    fun stop() {
        close()
        server.stop()
    }

    /**
     * Runs the main looper, moving its clock on, until no network call runs (OkHttp names its thread
     * after the call's address meanwhile) and nothing has been posted for a while.
     */
    fun idle() {
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        while (quiet < 5) {
            if (looper.isIdle && Thread.getAllStackTraces().keys.none { it.name.startsWith("OkHttp http") }) {
                quiet++
                Thread.sleep(30)
            } else {
                quiet = 0
            }
            looper.idleFor(Duration.ofMillis(150))
            // A device's frames move scrolling views on (a pager's page, a drawer); Robolectric draws none.
            roots().forEach { scroll(it) }
        }
    }

    private fun scroll(view: View) {
        view.computeScroll()
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { scroll(group.getChildAt(it)) } }
    }

    /** The shown windows' root views, the top one last. */
    @Suppress("UNCHECKED_CAST")
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        // The activity's window lies under its dialogs, even one shown before the activity's window was added.
        return views.filter { it.isShown }.sortedBy { it !== activity.window.decorView }
    }

    fun shown(): List<View> = roots().flatMap { walk(it) }

    /** A view counts as shown when it is visible and not off to the side, as a pager's other pages or a closed drawer are. */
    private fun walk(view: View): List<View> =
        if (!view.isShown || !onScreen(view)) listOf()
        else listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { walk(group.getChildAt(it)) } } ?: listOf())

    private fun onScreen(view: View): Boolean {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return view.width == 0 || (location[0] + view.width > 0 && location[0] < view.rootView.width)
    }

    fun idName(view: View): String? =
        if (view.id ushr 24 !in 1..0x7f) null else try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { null }

    fun text(view: View): String? = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }

    /** The top shown view whose id name or text is the name. */
    fun find(name: String): View? =
        shown().lastOrNull { idName(it) == name || text(it) == name || it.contentDescription?.toString() == name }
        ?: shown().lastOrNull { (it as? TextView)?.text?.let { t -> t is Spanned && span(t, name) != null } == true }

    private fun span(text: Spanned, name: String) =
        text.getSpans(0, text.length, ClickableSpan::class.java).firstOrNull {
            text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == name
        }

    fun view(name: String): View = find(name) ?: throw IllegalArgumentException("nothing shown is named $name")

    /** Taps the view: a link in its text, a list row, or the view or its nearest clickable parent; not a disabled one. */
    fun tap(name: String) {
        val view = view(name)
        val link = (view as? TextView)?.text?.let { if (it is Spanned) span(it, name) else null }
        var target: View? = view
        while (target != null && link == null) {
            val parent = target.parent as? View
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(target)
                parent.performItemClick(target, position, parent.getItemIdAtPosition(position))
                break
            }
            if (target.hasOnClickListeners() || target.isClickable || parent == null) {
                // A finger's tap does nothing on a view that is disabled or made unclickable.
                require(target.isEnabled && (target.isClickable || parent == null)) { "$name is not enabled" }
                target.performClick()
                break
            }
            target = parent
        }
        link?.onClick(view)
        idle()
    }

    /** Types into the field, then presses the keyboard's action where the field has one. */
    fun type(name: String, text: String) {
        val field = view(name) as EditText
        field.requestFocus()
        // Robolectric's activity reports the focus only as set here, where a device tracks it.
        shadowOf(activity).setCurrentFocus(field)
        field.setText(text)
        val action = field.imeOptions and EditorInfo.IME_MASK_ACTION
        if (action != EditorInfo.IME_ACTION_UNSPECIFIED && action != EditorInfo.IME_ACTION_NONE) field.onEditorAction(action)
        idle()
    }

    /** Back closes the top dialog, else goes back in the app. */
    fun back() {
        val dialog: Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
        if (dialog != null) dialog.onBackPressed() else activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** Shows page n of the pager, as a swipe would. */
    fun page(name: String, n: Int) {
        when (val pager = view(name)) {
            is ViewPager -> pager.currentItem = n
            is ViewPager2 -> pager.currentItem = n
            else -> throw IllegalArgumentException("$name is no pager")
        }
        idle()
    }

    fun shot(file: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        roots().forEach { it.draw(Canvas(bitmap)) }
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Each shown view's id name, class and text (and whether it is selected), window by window, and the latest toast. */
    fun describe(): String = buildString {
        if (activity.isFinishing || activity.isDestroyed) return "(the app is closed)"
        appendLine("== ${activity.mainNavController.currentDestination?.label}")
        roots().forEachIndexed { index, root ->
            if (index > 0) appendLine("-- window ${root.javaClass.simpleName}")
            walk(root).forEach { view ->
                val id = idName(view)
                val password = view is EditText && view.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_PASSWORD
                val text = text(view)?.let { if (password) "•".repeat(it.length) else it } ?: (view as? EditText)?.hint?.let { "($it)" }
                val selected = if (view.isSelected) " [selected]" else ""
                if (id != null || text != null) appendLine("${id ?: "-"} ${view.javaClass.simpleName} ${text ?: ""}".trim() + selected)
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            appendLine("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
    }

    companion object {
        /** AppSingleton as at a new start of the app. */
        fun resetAppSingleton() {
            AppSingleton.isOnline = true
            AppSingleton.isLogged = false
            AppSingleton.deviceAndroidId = ""
            AppSingleton.appLogo.value = null
            AppSingleton.cartCount.value = 0
            AppSingleton.address = arrayListOf()
            AppSingleton.isAddressChanged = false
            AppSingleton.curLocation = null
            AppSingleton.deliveryType = 0
            AppSingleton.enableDelivery = true
            AppSingleton.enableTakeOut = true
            AppSingleton.frontCurrencySymbol = true
            AppSingleton.isAnswerChange = false
            AppSingleton.isBuyNow = false
            AppSingleton.saleConditions = arrayOf()
            AppSingleton.postAnswerResponse = null
            AppSingleton.groupOrderIdInvitation = null
            AppSingleton.invitationTime = null
            AppSingleton.invitationName = null
            AppSingleton.isOpenOrderHistory = false
            AppSingleton.setIsOpenGroupOrder(false)
            AppSingleton.setTaskId("")
            AppSingleton.setUnReadNotification(0)
            AppSingleton.setCartOfGuest(arrayListOf())
        }
    }
}
