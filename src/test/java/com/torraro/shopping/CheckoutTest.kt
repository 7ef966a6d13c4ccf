/*
 * Walks the checkout flow: choosing a delivery address, the order result screens, the success
 * screen with its cost lines, and the payment success dialog. openCheckout logs in with the seeded
 * demo account, enters the checkout graph through addressFragment and waits for it, then moves on
 * to the wanted destination with its arguments. Tests steer the results by editing
 * screen.server.data or AppSingleton fields before or during the flow, then read views, the
 * current destination and the server's data. The navigation controller is read from the activity
 * each time it is used, and EventBus registration is kept to the single tap whose event is
 * checked.
 */
package com.torraro.shopping

import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.jrff.jffoods.R
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.data.model.PostAnswerResponse
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.data.source.local.entity.Address
import com.torraro.shopping.core.event.CloseQRCodeScreenEvent
import com.torraro.shopping.core.event.PaymentEvent
import com.torraro.shopping.feature.checkout.CheckOutResultSuccessDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CheckoutTest : ScreenTest() {

    /**
     * Set only by onClose, while this test is registered, so it stays false unless a
     * CloseQRCodeScreenEvent arrives in that window.
     */
    private var closed = false

    @Subscribe
    fun onClose(event: CloseQRCodeScreenEvent) {
        closed = true
    }

    /**
     * A getter, so each use asks the current activity for its controller instead of keeping one
     * captured earlier.
     */
    private val nav get() = screen.activity.mainNavController

    /**
     * Only the id and the street line vary; the postal and area codes and the place names are the
     * same for every address made here.
     */
    private fun address(id: String) = Address(id, "1000005", "13", "13101", "1310101", "Chiyoda", "Marunouchi", "$id street")

    /** Logs in and opens the checkout flow, whose ViewModel loads the server's cart. */
    private fun openCheckout(destination: Int, args: android.os.Bundle? = null) {
        screen.type("edit_user_name", "demo@shop.test")
        screen.type("edit_password", "demo123")
        screen.tap("btn_login")
        nav.navigate(R.id.checkoutAction)
        nav.navigate(R.id.addressFragment)
        screen.idle()
        // addressFragment is always opened first; when it is also the target, the second navigate
        // is skipped so the screen is not stacked twice.
        if (destination != R.id.addressFragment) nav.navigate(destination, args)
        screen.idle()
    }

    /**
     * Returns the list's attached child views in order, that is the rows laid out so far, not
     * every adapter item.
     */
    private fun rows() = (screen.view("rc_location") as RecyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun theUsersAddressesShowAndPickingOneMakesItTheDefault() {
        openCheckout(R.id.addressFragment)
        // Of the two seeded addresses, the first starts out as the selected default.
        assertEquals(listOf(true, false), rows().map { it.isSelected })
        // The tap matches the second row's visible text; picking it should mark that address
        // default on the server and return to checkout.
        screen.tap("1500001 Shibuya Jingumae 3-2 Jingumae")
        assertEquals("checkout", destination())
        assertEquals(1, screen.server.data["addresses"].asJsonArray[1].asJsonObject["default"].asInt)
        nav.navigate(R.id.addressFragment)
        screen.idle()
        assertEquals(listOf(false, true), rows().map { it.isSelected })
    }

    @Test
    fun refusedAddressShowsTheServerMessageAndLoadingShowsMeanwhile() {
        openCheckout(R.id.addressFragment)
        // Giving the second address another owner makes the server refuse the choice.
        screen.server.data["addresses"].asJsonArray[1].asJsonObject.addProperty("owner", "u2")
        val fragment = screen.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as BaseFragment
        // The click runs without idling, so the loading dialog can be seen while the request is
        // still pending; executePendingTransactions adds it to the fragment manager first.
        rows()[1].performClick()
        fragment.childFragmentManager.executePendingTransactions()
        assertTrue(fragment.childFragmentManager.findFragmentByTag("LOADING_DIALOG") != null)
        // Once the call finishes, the server's refusal text is shown in a dialog and the flow
        // stays on the address screen.
        screen.idle()
        assertTrue(dialogText().contains("This address is not yours."))
        assertEquals("address", destination())
    }

    @Test
    fun addAddressAndChangedAddresses() {
        openCheckout(R.id.addressFragment)
        screen.tap("fl_add_address")
        assertEquals("location", destination())
        // An added address plus isAddressChanged stands for what the location screen leaves
        // behind, so going back should list three rows.
        AppSingleton.address.add(address("a3"))
        AppSingleton.isAddressChanged = true
        screen.back()
        assertEquals(3, rows().size)
    }

    @Test
    fun orderResultShowsSuccessOrFailure() {
        // With orderResult set, the success title is shown and the message ends with the order id.
        openCheckout(R.id.checkOutResultFragment, bundleOf("orderResult" to "A-100"))
        assertText(string(R.string.string_checkout_result_title_success), "tv_order_result_title")
        assertTrue(text("tv_order_result_msg")!!.endsWith("A-100"))
        screen.tap("btn_order_result_submit")
        assertEquals("home", destination())
        // isNetworkError false gives the plain failure title and true gives the network failure
        // title; both messages end with the support text, and back returns home.
        for ((network, title) in listOf(false to R.string.string_checkout_result_title_failure, true to R.string.string_checkout_result_title_network_failure)) {
            nav.navigate(R.id.checkoutAction)
            nav.navigate(R.id.checkOutResultFragment, bundleOf("isNetworkError" to network))
            screen.idle()
            assertText(string(title), "tv_order_result_title")
            assertTrue(text("tv_order_result_msg")!!.endsWith(string(R.string.string_checkout_result_msg_failure_support)))
            screen.back()
            assertEquals("home", destination())
        }
    }

    @Test
    fun successScreenShowsTheCartAndCosts() {
        // The expected figures fit 1,910 × 1.1 = 2,101 with tax, then 2,101 + 300 delivery = 2,401
        // total; the ¥100 discount is shown on its own line.
        openCheckout(R.id.checkOutResultFragmentSuccess, bundleOf("postAnswerResponse" to PostAnswerResponse("A-100")))
        assertEquals(2, (screen.view("rc_product_cart") as RecyclerView).childCount)
        assertTrue(shown("Salmon bento") && shown("¥1,560"))
        assertText("¥1,910", "tv_order_product_cost")
        assertText("¥100", "tv_discount")
        assertText("¥300", "tv_delivery_fees")
        assertText("(¥2,101 with tax)", "tv_price_with_tax")
        assertText("¥2,401", "tv_total_amount")
        assertText(string(R.string.order_details), "tv_order_detail")
        // Without a group order the restaurant name row is hidden.
        assertFalse(shown("tv_restaurant_name"))
        screen.tap("btn_order_result_submit")
        assertEquals("home", destination())
        // Submitting goes home with the history item selected in the bottom bar.
        assertEquals(R.id.history_menu, (screen.view("nav_bottom") as com.google.android.material.bottomnavigation.BottomNavigationView).selectedItemId)
    }

    @Test
    fun successScreenFollowsPickUpDiscountAndCurrency() {
        val cart = screen.server.data["cart"].asJsonObject
        // With no discount and pickup, both the discount and delivery rows are hidden; the
        // expected figures fit 2,010 × 1.1 = 2,211 with no fee added.
        cart.addProperty("discount", 0)
        cart.add("logistics", JsonObject().apply { addProperty("isPickUp", true) })
        // False places the yen sign after the amount, as in "2,010 ¥".
        AppSingleton.frontCurrencySymbol = false
        openCheckout(R.id.checkOutResultFragmentSuccess)
        assertFalse(shown("tv_discount") || shown("tv_delivery_fees"))
        assertText("2,010 ¥", "tv_order_product_cost")
        assertText("2,211 ¥", "tv_total_amount")
    }

    @Test
    fun successScreenShowsGroupOrdersAndInvitations() {
        // The invitation fields make the success screen show the group wording and the scheduled
        // time, with the stored 24-hour time shown in 12-hour form.
        AppSingleton.groupOrderIdInvitation = "g-1"
        AppSingleton.invitationTime = "2026-12-24 18:30:00"
        AppSingleton.invitationName = "Hana"
        openCheckout(R.id.checkOutResultFragmentSuccess, bundleOf("groupOrderId" to "g-1"))
        assertText("Shibuya Deli", "tv_restaurant_name")
        assertText(string(R.string.your_order_has_been_added), "tv_order_status")
        assertText(string(R.string.scheduled_for, "Dec 24, 2026 at 06:30 PM"), "tv_group_order_delivery_time")
        assertText(string(R.string.order_details_name_s_group_order, "Hana"), "tv_order_detail")
        screen.back()
        assertEquals("home", destination())
        // Going back home is expected to clear all three invitation fields.
        assertEquals(listOf(null, null, null), listOf(AppSingleton.groupOrderIdInvitation, AppSingleton.invitationTime, AppSingleton.invitationName))
    }

    @Test
    fun paymentDialogIsFullScreenAndClosesTheQrScreen() {
        screen.tap("Skip")
        // The handler is called directly rather than through EventBus; recreate then checks that
        // the tagged dialog survives with its order id.
        screen.activity.onPaymentSuccessEvent(PaymentEvent(PostAnswerResponse("A-100")))
        screen.idle()
        screen.recreate()
        val dialog = screen.activity.supportFragmentManager.findFragmentByTag("PAYMENT_SUCCESS") as CheckOutResultSuccessDialog
        assertEquals("A-100", dialog.postAnswerResponse.orderId)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.dialog!!.window!!.attributes.width)
        // Registering only around the submit tap catches the CloseQRCodeScreenEvent it posts.
        EventBus.getDefault().register(this)
        screen.tap("btn_order_result_submit")
        EventBus.getDefault().unregister(this)
        assertTrue(closed)
        assertFalse(dialog.dialog?.isShowing == true)
    }
}
