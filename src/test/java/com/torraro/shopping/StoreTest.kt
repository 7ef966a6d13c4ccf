/*
 * Tests the home screen reached by Skip: its sections and logo, the error dialog, the delivery or
 * take-out choice, and where list, pager and banner taps lead. It then binds three adapters in
 * detached lists built by list. Tests may edit topPage around Skip, and ShopServer serializes it
 * afresh for each top_page call, so an edit shows on the next load.
 */
package com.torraro.shopping

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jrff.jffoods.R
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.data.source.local.entity.Address
import com.torraro.shopping.core.event.UpdateRecently
import com.torraro.shopping.feature.categories.adapter.CategoryAdapter
import com.torraro.shopping.feature.categories.model.CategoryItem
import com.torraro.shopping.feature.store.adapter.RelatedStoreAdapter
import com.torraro.shopping.feature.store.adapter.ToppingOptionAdapter
import com.torraro.shopping.feature.store.model.ProductToppingOptionItem
import com.torraro.shopping.feature.store.model.StoreModel
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StoreTest : ScreenTest() {

    /**
     * This is the live seeded object, not a copy, so changes reach the next top_page answer.
     */
    private val topPage get() = screen.server.data["topPage"].asJsonObject

    private fun args() = screen.activity.mainNavController.currentBackStackEntry?.arguments!!

    /** Taps item n of the list or pager with the given id. */
    private fun tapItem(name: String, n: Int) {
        val view = screen.view(name)
        // Shows page n first so its holder gets bound. ViewPager2 keeps its pages in a
        // RecyclerView at child 0.
        if (view is ViewPager2) view.currentItem = n
        screen.idle()
        val list = (if (view is ViewPager2) view.getChildAt(0) else view) as RecyclerView
        // The holder is null when position n isn't laid out, and the !! then fails the test.
        list.findViewHolderForAdapterPosition(n)!!.itemView.performClick()
        screen.idle()
    }

    private fun list(adapter: RecyclerView.Adapter<*>) = RecyclerView(screen.activity).apply {
        layoutManager = LinearLayoutManager(context)
        this.adapter = adapter
        // Measuring and laying out at a fixed 1000 by 2000 makes the list create and bind its
        // holders without being attached to a window.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    @Test
    fun topPageShowsEachSectionAndTheLogo() {
        screen.tap("Skip")
        assertTrue(listOf("const_banner", "const_banner_second", "ll_recent_viewed_root", "ll_daily_feature", "ll_popular_restaurant_root").all { shown(it) })
        assertTrue(shown("spring_dots_indicator"))
        assertFalse(shown("spring_dots_indicator_second"))
        assertEquals(screen.server.url + "images/logo.png", AppSingleton.appLogo.value)
        assertTrue(screen.server.calls.contains("images/logo.png"))
        // Emptying both lists and posting UpdateRecently makes home reload the top page and hide
        // the empty sections.
        topPage.add("dailyFeatured", com.google.gson.JsonArray())
        topPage.add("banner", com.google.gson.JsonArray())
        EventBus.getDefault().post(UpdateRecently())
        screen.idle()
        assertFalse(shown("ll_daily_feature") || shown("const_banner"))
        // The server records even the paths it answers with 404, such as this image, so fetches
        // can be counted.
        val fetched = screen.server.calls.count { it == "images/logo.png" }
        screen.activity.mainNavController.navigate(MainGraphDirections.loginAction())
        screen.idle()
        assertEquals(fetched + 1, screen.server.calls.count { it == "images/logo.png" })
    }

    @Test
    fun serverErrorShowsItsMessage() {
        screen.server.data.remove("topPage")
        screen.tap("Skip")
        // The dialog is expected to carry Not found, the body the server sends with a 404.
        assertTrue(dialogText().contains("Not found"))
    }

    @Test
    fun disabledTypeIsGreyedAndTheChoiceFallsBack() {
        topPage.addProperty("enableDelivery", "0")
        screen.tap("Skip")
        assertEquals(0.5f, screen.view("card_delivery").alpha)
        assertText(string(R.string.delivery_pending), "tv_delivery")
        assertFalse(screen.view("ll_delivery").isClickable)
        // With delivery disabled the choice falls back to 1, the value that a take-out tap sets in
        // the next test.
        assertEquals(1, AppSingleton.deliveryType)
        assertEquals(screen.activity.getColor(R.color.white), (screen.view("tv_take_out") as TextView).currentTextColor)
    }

    @Test
    fun choosingATypeKeepsItAndOpensCategoriesOrTheZipSearch() {
        screen.tap("Skip")
        screen.tap("ll_takeout")
        // Take-out without a current location asks for a zip code first, opened with isBack false.
        assertEquals("zip code search", destination())
        assertFalse(args().getBoolean("isBack"))
        assertEquals(1, AppSingleton.deliveryType)
        screen.back()
        AppSingleton.curLocation = Address("a1", "1000005", "13", "13101", "1310101", "Chiyoda", "Marunouchi", null)
        screen.tap("ll_delivery")
        assertEquals("category", destination())
        screen.close()
        screen.start()
        // Although 1 is set here, after the restart Skip is expected to restore the delivery
        // choice made earlier, 0.
        AppSingleton.deliveryType = 1
        screen.tap("Skip")
        assertEquals(0, AppSingleton.deliveryType)
    }

    @Test
    fun tapsOpenTheirDestinations() {
        screen.tap("Skip")
        tapItem("rc_recent", 0)
        assertEquals("restaurant" to "sl-1", destination() to (args().getParcelable<StoreModel>("store"))?.storeLocationId)
        screen.back()
        tapItem("rc_daily_featured", 0)
        assertEquals("product detail" to "p-1", destination() to args().getString("id"))
        screen.back()
        // These are the expected place and id for each banner in turn. null marks a banner that
        // opens an outside link through an Intent, and home stays put, so no back is taken for it.
        val banners = listOf("products" to "cat-1", "restaurant" to "sl-2", "product detail" to "p-1", null to null, "restaurant" to "sl-1", "home" to null)
        banners.forEachIndexed { i, (place, id) ->
            tapItem("banner_viewpager_2", i)
            if (place == null) {
                assertEquals("https://example.com/campaign", shadowOf(screen.activity).nextStartedActivity.dataString)
            } else {
                assertEquals(place, destination())
                if (place != "home") {
                    // The id is read from whichever of categoryId, id or the store's
                    // storeLocationId the destination carries.
                    assertEquals(id, args().getString("categoryId") ?: args().getString("id") ?: args().getParcelable<StoreModel>("store")?.storeLocationId)
                    screen.back()
                }
            }
        }
    }

    @Test
    fun categoryAdapterShowsItemsAndClicksOnlyEnabledOnes() {
        val clicked = mutableListOf<String>()
        val rv = list(CategoryAdapter(listOf(CategoryItem("c1", "Bento", listOf(), "B", "1", null), CategoryItem("c2", "Curry", listOf(), "C", "0", null))) { clicked.add(it.id) })
        screen.idle()
        // The first item is expected to be enabled and the second disabled, at half alpha and with
        // no click listener.
        val (enabled, disabled) = (0..1).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals("Bento", enabled.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(1f to 0.5f, enabled.alpha to disabled.alpha)
        assertFalse(disabled.hasOnClickListeners())
        enabled.performClick()
        assertEquals(listOf("c1"), clicked)
    }

    @Test
    fun relatedStoreAdapterSelectsOneStoreAtATime() {
        val stores = listOf(StoreModel("sl-1", "s1", "Shibuya Deli", isSelected = true), StoreModel("sl-2", "s2", "Kanda Curry"))
        val picked = mutableListOf<String?>()
        val rv = list(RelatedStoreAdapter(stores) { picked.add(it.storeId) })
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Measured and laid out again so the rows rebind and show the new selection.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 2000)
        // The click moves isSelected from the first store to the second in the given models and
        // reports that store's storeId.
        assertEquals(listOf(false, true), stores.map { it.isSelected })
        assertEquals(listOf("s2"), picked)
        val colors = (0..1).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_store_name).currentTextColor }
        assertEquals(listOf(screen.activity.getColor(R.color.qdeli_primaryColor), android.graphics.Color.WHITE), colors)
    }

    @Test
    fun toppingOptionAdapterShowsPricesAndReportsChecks() {
        val options = listOf(ProductToppingOptionItem("Egg", 50.0, true), ProductToppingOptionItem("Cheese", 80.5))
        val changes = mutableListOf<Pair<Int, Boolean>>()
        AppSingleton.frontCurrencySymbol = false
        // Built with true, the list uses radio buttons and hides each checkbox. The symbol follows
        // the price because frontCurrencySymbol is false.
        val combo = list(ToppingOptionAdapter(options, "¥", true) { type, checked -> changes.add(type to checked) })
        val row = combo.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("80.5 ¥", row.findViewById<TextView>(R.id.tv_price).text)
        assertEquals(View.GONE, row.findViewById<CheckBox>(R.id.checkbox).visibility)
        row.findViewById<RadioButton>(R.id.radio).performClick()
        screen.idle()
        // The radio choice is exclusive: Egg, checked before, is cleared and Cheese is checked,
        // with one report of 0 and true.
        assertEquals(listOf(false, true), options.map { it.isChecked })
        assertEquals(listOf(0 to true), changes)
        AppSingleton.frontCurrencySymbol = true
        // The same options are reused, so this list starts with Cheese checked from the radio
        // click above.
        val boxes = list(ToppingOptionAdapter(options, "¥", false) { type, checked -> changes.add(type to checked) })
        val first = boxes.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("¥50", first.findViewById<TextView>(R.id.tv_price).text)
        assertNull(first.findViewById<RadioButton>(R.id.radio).takeIf { it.visibility == View.VISIBLE })
        first.findViewById<CheckBox>(R.id.checkbox).performClick()
        // In checkbox mode the callback's first value is 1 rather than 0.
        assertEquals(1 to true, changes.last())
    }
}
