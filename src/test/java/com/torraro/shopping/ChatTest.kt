/*
 * Drives the chat page of the home pager and the standalone chat dialogs and sheet, then checks
 * what is displayed and what callbacks, the download service and the permission shadow received.
 * Each test first reaches its view, for example openChat taps Skip and moves view_page to index 1,
 * then taps, types, sends key events or broadcasts, and calls screen.idle so queued main-thread
 * work runs before any assertion. setOnline changes the shadow connectivity manager and announces
 * it by broadcast. The test object subscribes to EventBus only around the typing it wants to
 * watch, and collects each SearchTextEvent text into typed.
 */
package com.torraro.shopping

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.jrff.jffoods.R
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.event.SearchTextEvent
import com.torraro.shopping.feature.chat.dialog.FullImageDialog
import com.torraro.shopping.feature.chat.dialog.NewOtherMessageDialog
import com.torraro.shopping.feature.chat.listener.BottomSheetEditDelete
import com.torraro.shopping.feature.chat.model.ChatContentModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ChatTest : ScreenTest() {

    /**
     * Search texts in arrival order, so last() is the newest; it is filled only while this test is
     * registered with EventBus.
     */
    private val typed = mutableListOf<String>()

    /**
     * Called by EventBus for each posted SearchTextEvent, but only between the register and
     * unregister calls in searchFiltersTheVisiblePageOnly.
     */
    @Subscribe
    fun onSearchText(event: SearchTextEvent) {
        typed.add(event.text)
    }

    /**
     * Skip leaves the login screen for home, and index 1 of view_page is the page that holds the
     * Conversations and Contacts tabs.
     */
    private fun openChat() {
        screen.tap("Skip")
        screen.page("view_page", 1)
    }

    private fun setOnline(online: Boolean) {
        val connectivity = screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Online gives a connected Wi-Fi NetworkInfo, and offline clears the active network, so
        // any check of the active network reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(if (online) org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) else null)
        // CONNECTIVITY_ACTION is deprecated, but it is still the broadcast that tells registered
        // receivers the network changed.
        @Suppress("DEPRECATION")
        screen.activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast is handed out on the main looper, so idling lets receivers see the new
        // state before the next step.
        screen.idle()
    }

    @Test
    fun tabsListTheServerItems() {
        // The first tab shows conversations and the second shows contacts, each listing items from
        // the server's data.
        openChat()
        assertTrue(shown("Conversations") && shown("Contacts"))
        assertTrue(shown("Nguyen Van An") && shown("Shibuya Deli"))
        screen.tap("Contacts")
        assertTrue(shown("Tanaka Hanako") && shown("Sato Taro"))
    }

    @Test
    fun searchFiltersTheVisiblePageOnly() {
        openChat()
        // Registering only around the typing means typed records just the event fired by this
        // edit.
        EventBus.getDefault().register(this)
        screen.type("et_search", "an")
        EventBus.getDefault().unregister(this)
        assertEquals("an", typed.last())
        (screen.view("et_search") as EditText).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        screen.idle()
        assertTrue(shown("Nguyen Van An") && !shown("Shibuya Deli"))
        // Contacts keeps both names, so the earlier search did not filter the page that was hidden
        // at the time.
        screen.tap("Contacts")
        assertTrue(shown("Tanaka Hanako") && shown("Sato Taro"))
        // While offline, the search button shows the disconnect dialog, which back dismisses
        // before going online again.
        setOnline(false)
        screen.tap("iv_search")
        assertTrue(dialogText().contains(string(R.string.string_err_net_disconnect)))
        screen.back()
        setOnline(true)
        screen.type("et_search", "sato")
        screen.tap("iv_search")
        assertTrue(!shown("Tanaka Hanako") && shown("Sato Taro"))
        // Leaving for the Store page and coming back is expected to empty the field and bring back
        // every item on both tabs.
        screen.tap("Store")
        screen.page("view_page", 1)
        assertEquals("", (screen.view("et_search") as EditText).text.toString())
        assertTrue(shown("Nguyen Van An") && shown("Shibuya Deli"))
        screen.tap("Contacts")
        assertTrue(shown("Tanaka Hanako"))
    }

    @Test
    fun fullImageDialogPagesClosesAndDownloads() {
        // The start index 1 should open the pager on the second URL, which the later download
        // check depends on.
        val dialog = FullImageDialog(screen.activity, listOf("${screen.server.url}images/a.png", "${screen.server.url}images/b.png"), 1)
        dialog.showDialog()
        screen.idle()
        assertEquals(1, (screen.view("vp_full_image") as ViewPager).currentItem)
        // With AppSingleton.isOnline false, the download tap only shows a network toast and starts
        // no request.
        AppSingleton.isOnline = false
        screen.tap("fl_download")
        assertEquals(string(R.string.key_network_not_available), ShadowToast.getTextOfLatestToast())
        AppSingleton.isOnline = true
        // The first online tap, before the permission is granted, only asks for
        // WRITE_EXTERNAL_STORAGE.
        screen.tap("fl_download")
        assertTrue(shadowOf(screen.activity).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        shadowOf(screen.activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.tap("fl_download")
        // Exactly one request must exist; ids 0 to 3 are scanned so the test does not rely on
        // which id the shadow gave it, and single() fails if several are found.
        val downloads = shadowOf(screen.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        assertTrue(shadowOf((0L..3L).mapNotNull { downloads.getRequest(it) }.single()).uri.toString().endsWith("images/b.png"))
        // The completion broadcast shows the saved banner, and one more second of looper time is
        // expected to hide it.
        screen.activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, dialog.ll_saved.visibility)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.GONE, dialog.ll_saved.visibility)
        screen.tap("fl_close")
        assertFalse(dialog.dialog.isShowing)
    }

    @Test
    fun newMessageDialogShowsTheSenderAndRunsTheListener() {
        var tapped = false
        // The content is HTML, so the bold tags are expected to be gone from tvContent; the
        // listener only sets tapped.
        NewOtherMessageDialog(screen.activity, ChatContentModel("Nguyen Van An", "<b>Is my order ready?</b>")) { tapped = true }.show()
        screen.idle()
        assertText("Nguyen Van An", "tvFullName")
        assertText("Is my order ready?", "tvContent")
        // imgAvatar_color is expected to show "NA" for this sender.
        assertText("NA", "imgAvatar_color")
        screen.tap("cv")
        assertTrue(tapped)
    }

    @Test
    fun editDeleteSheetCallsItsActionsWithThePosition() {
        val calls = mutableListOf<String>()
        // The position set here is the one both actions should receive, so 4 appears in every
        // recorded call.
        val sheet = BottomSheetEditDelete(screen.activity).apply {
            position = 4
            actionEdit = { calls.add("edit $it") }
            actionDelete = { calls.add("delete $it") }
        }
        // Any row closes the sheet, so it is shown again before each tap; Cancel runs neither
        // action, which leaves two calls.
        for (row in listOf("Edit", "Delete", "Cancel")) {
            sheet.mBottomSheetDialog!!.show()
            screen.idle()
            screen.tap(row)
            assertFalse(sheet.mBottomSheetDialog!!.isShowing)
        }
        assertEquals(listOf("edit 4", "delete 4"), calls)
    }
}
