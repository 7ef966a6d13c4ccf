/*
 * Checks the home screen: bottom-bar pages, the pop-up shown before a page change, the
 * notification and chat badges, the side menu, the cart count, the guest cart, work left pending
 * for resume, and login from stored details. Changes come in through taps, EventBus posts or
 * AppSingleton and server fields set before a step. post idles after each event so subscribers
 * that run on the main thread have acted before the assertion. page() reads the pager index, which
 * the tests map as Store 0, chat 1, History 2, Notifications 3 and Info 4.
 */
package com.torraro.shopping

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.jrff.jffoods.R
import com.torraro.shopping.core.data.model.PostAnswerResponse
import com.torraro.shopping.core.data.model.SaleCondition
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.data.source.local.entity.Product
import com.torraro.shopping.core.event.ChatBadgeEvent
import com.torraro.shopping.core.event.GetMenuEvent
import com.torraro.shopping.core.event.GroupOrderUpdate
import com.torraro.shopping.core.event.NotificationBadgeEvent
import com.torraro.shopping.core.event.RefreshCartNumberEvent
import com.torraro.shopping.feature.checkout.CheckOutResultSuccessDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : ScreenTest() {

    private fun logIn() {
        screen.type("edit_user_name", "demo@shop.test")
        screen.type("edit_password", "demo123")
        screen.tap("btn_login")
    }

    private fun page() = (screen.view("view_page") as ViewPager).currentItem

    /**
     * Idling right after posting lets main-thread subscribers update views before the caller
     * checks them.
     */
    private fun post(event: Any) {
        EventBus.getDefault().post(event)
        screen.idle()
    }

    @Test
    fun bottomNavigationShowsThePages() {
        screen.tap("Skip")
        assertTrue(shown("toolbar_logo") && shown("cart_menu"))
        // Each tab is tapped in turn and must move the pager to its index; the chat page has no
        // tab of its own and is reached by paging.
        for ((tab, page) in listOf("History" to 2, "Notifications" to 3, "Info" to 4, "Store" to 0)) {
            screen.tap(tab)
            assertEquals(page, page())
        }
        screen.page("view_page", 1)
        assertTrue(shown("tabs_chat"))
    }

    @Test
    fun answerChangePopupComesFirst() {
        screen.tap("Skip")
        // With isAnswerChange set, a tab tap opens a pop-up first and the pager stays on 0 until
        // Continue is tapped.
        AppSingleton.isAnswerChange = true
        screen.tap("History")
        assertEquals(0, page())
        screen.tap(string(R.string.key_continue))
        assertEquals(2, page())
        AppSingleton.isAnswerChange = true
        screen.tap("Notifications")
        // Choosing Info in the pop-up goes to page 4 instead of the tapped Notifications page 3.
        screen.tap(string(R.string.key_info))
        assertEquals(4, page())
    }

    @Test
    fun notificationBadgeFollowsItsEvents() {
        screen.tap("Skip")
        val badge = screen.activity.findViewById<TextView>(R.id.tv_badge)
        // The expected texts fit these rules: a positive count sets the badge, 0 clears and hides
        // it, -2 adds one, -1 removes one, and more than 99 reads "99+".
        for ((count, shows) in listOf(150 to "99+", -1 to "99+", 0 to null, -2 to "1", -2 to "2", -1 to "1", 5 to "5")) {
            post(NotificationBadgeEvent(count))
            assertEquals(shows, if (badge.isShown) badge.text.toString() else null)
        }
        assertEquals(5, AppSingleton.getUnReadNotification())
        // After a chat badge event, home is rebuilt through a guest login, and the badge still
        // shows the stored unread count 5.
        post(ChatBadgeEvent(3))
        screen.activity.mainNavController.navigate(MainGraphDirections.loginAction(isLoginAsGuest = true))
        screen.idle()
        assertEquals("5", screen.activity.findViewById<TextView>(R.id.tv_badge).text.toString())
    }

    @Test
    fun menuItemsOpenTheirDestinationsAndLogOut() {
        logIn()
        screen.tap("Open menu")
        assertTrue(shown("Language"))
        screen.tap("Close menu")
        // Dropping the first menu entry and posting GetMenuEvent reloads the menu, so Language is
        // gone the next time the menu opens.
        screen.server.data["menu"].asJsonObject["details"].asJsonArray.remove(0)
        post(GetMenuEvent())
        screen.tap("Open menu")
        assertFalse(shown("Language"))
        // Each item opens its destination, and after back the menu is closed, so it is opened
        // again before the next item.
        for ((item, place) in listOf("App version" to "app version", "Support" to "support", "Privacy policy" to "policy")) {
            screen.tap(item)
            assertEquals(place, destination())
            screen.back()
            assertFalse(shown(item))
            screen.tap("Open menu")
        }
        // Logging out stays on home but ends the server session and removes the stored e-mail
        // preference.
        screen.tap("Log out")
        assertEquals("home", destination())
        assertFalse(AppSingleton.isLogged)
        assertTrue(screen.server.sessions.isEmpty())
        assertEquals(null, screen.activity.getSharedPreferences("shopping", 0).getString("email", null))
    }

    @Test
    fun cartCountFollowsTheServerCart() {
        logIn()
        assertText("3", "tv_cart_count")
        // Removing cart items on the server only shows up after an event asks home to refresh the
        // count.
        screen.server.data["cart"].asJsonObject["items"].asJsonArray.remove(1)
        post(RefreshCartNumberEvent())
        assertText("2", "tv_cart_count")
        screen.server.data["cart"].asJsonObject["items"].asJsonArray.remove(0)
        // After GroupOrderUpdate the count view is expected to be hidden.
        post(GroupOrderUpdate())
        assertFalse(shown("tv_cart_count"))
    }

    @Test
    fun guestCartOpensCheckoutAndIsClearedOnceLoggedIn() {
        // A guest cart with isBuyNow makes Skip go straight to checkout, with the product and sale
        // condition in the screen's arguments.
        AppSingleton.setCartOfGuest(listOf(Product("p-1", "Salmon bento", 780.0, 1, "Shibuya Deli")))
        AppSingleton.isBuyNow = true
        AppSingleton.saleConditions = arrayOf(SaleCondition("c1", "Lunch set"))
        screen.tap("Skip")
        assertEquals("checkout", destination())
        assertTrue(text("tv_plain")!!.contains("saleCondition") && text("tv_plain")!!.contains("Salmon bento"))
        // The guest cart is kept until login, which is then expected to empty it and clear
        // isBuyNow.
        assertEquals(1, AppSingleton.getCartOfGuest().size)
        screen.back()
        screen.activity.mainNavController.navigate(MainGraphDirections.loginAction())
        screen.idle()
        logIn()
        assertEquals("checkout", destination())
        assertTrue(AppSingleton.getCartOfGuest().isEmpty() && !AppSingleton.isBuyNow)
    }

    @Test
    fun resumeHandlesWhatIsPending() {
        // A pending task id makes login open that order's history detail, then resets the id to ""
        // and registers the device.
        AppSingleton.setTaskId("42")
        logIn()
        assertEquals("order history detail", destination())
        assertTrue(text("tv_plain")!!.contains("orderId: 42"))
        assertEquals("", AppSingleton.getTaskId())
        assertTrue(screen.server.devices.contains("device-0001"))
        screen.back()
        // Several pending flags are set at once; going to the location screen and back triggers
        // the resume handling that acts on them.
        AppSingleton.isOpenOrderHistory = true
        AppSingleton.postAnswerResponse = PostAnswerResponse("A-100")
        AppSingleton.setIsOpenGroupOrder(true)
        AppSingleton.groupOrderIdInvitation = "g-7"
        screen.activity.mainNavController.navigate(R.id.locationAction)
        screen.idle()
        screen.back()
        assertEquals("group order", destination())
        assertTrue(text("tv_plain")!!.contains("groupIdInvitation: g-7"))
        // The payment success dialog opens from the stored response, which is then cleared to
        // null.
        assertTrue(screen.activity.supportFragmentManager.findFragmentByTag("PAYMENT_SUCCESS") is CheckOutResultSuccessDialog)
        assertEquals(null, AppSingleton.postAnswerResponse)
        screen.back()
        screen.back()
        // Two backs leave the group order screen and its dialog and end on the History page.
        assertEquals(2, page())
    }

    @Test
    fun storedLoginIsUsedWhenHomeIsReachedLoggedOut() {
        // Logged out locally and on the server but arriving with loginStatus 1, home is expected
        // to log in again from stored details.
        logIn()
        AppSingleton.isLogged = false
        screen.server.sessions.clear()
        screen.activity.mainNavController.navigate(R.id.action_global_homeFragment, androidx.core.os.bundleOf("loginStatus" to 1))
        screen.idle()
        assertEquals("home", destination())
        assertTrue(AppSingleton.isLogged && screen.server.sessions.isNotEmpty())
    }
}
