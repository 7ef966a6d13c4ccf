/*
 * Small listener and Runnable classes, each holding the StoreFragment and forwarding a tap, error
 * or redraw to it. The adapters receive them as callbacks, and the Runnables are posted to refresh
 * the adapters and pagers.
 */
package com.torraro.shopping.feature.store

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.jrff.jffoods.R
import com.torraro.shopping.feature.store.model.Banner
import com.torraro.shopping.feature.store.model.DeliveryType
import com.torraro.shopping.feature.store.model.Product
import com.torraro.shopping.feature.store.model.StoreModel

class RecentStoreAdapterListener(private val fragment: StoreFragment) : (StoreModel) -> Unit {
    override fun invoke(store: StoreModel) = fragment.onPressRestaurant(store)
}

class PopularRestaurantAdapterListener(private val fragment: StoreFragment) : (StoreModel) -> Unit {
    override fun invoke(store: StoreModel) = fragment.onPressRestaurant(store)
}

class DailyFeaturedAdapterListener(private val fragment: StoreFragment) : (Product) -> Unit {
    /**
     * Only the id, name and storeLocationId reach the fragment.
     */
    override fun invoke(product: Product) = fragment.onPressProduct(product.id, product.name, product.storeLocationId)
}

class BannerItemClick(private val fragment: StoreFragment) : (Banner) -> Unit {
    override fun invoke(banner: Banner) = fragment.onPressBanner(banner)
}

class SecondBannerItemClick(private val fragment: StoreFragment) : (Banner) -> Unit {
    override fun invoke(banner: Banner) = fragment.onPressBanner(banner)
}

/** Shows the server's error. */
class ErrorObserver(private val fragment: StoreFragment) : (String) -> Unit {
    /**
     * Shows the message in the fragment's dialog.
     */
    override fun invoke(message: String) = fragment.dialog(message)
}

class InitPopularRestaurantAdapterRunnable(private val fragment: StoreFragment) : Runnable {
    /**
     * Rebinds the whole list, with no item diff.
     */
    override fun run() = fragment.popularRestaurantAdapter.notifyDataSetChanged()
}

/** Shows the top banners from the first. */
class InitViewPagerRunnable(private val fragment: StoreFragment) : Runnable {
    override fun run() {
        fragment.topBannerAdapter.notifyDataSetChanged()
        // Does nothing if the fragment has no view yet; the pager jumps to the first page without
        // animating.
        fragment.view?.findViewById<ViewPager2>(R.id.banner_viewpager_2)?.setCurrentItem(0, false)
    }
}

class InitViewPagerSecondRunnable(private val fragment: StoreFragment) : Runnable {
    override fun run() {
        fragment.topSecondBannerAdapter.notifyDataSetChanged()
        // Same as the top pager, for the second banner pager.
        fragment.view?.findViewById<ViewPager2>(R.id.banner_viewpager_second)?.setCurrentItem(0, false)
    }
}

/** Delivery or take-out: keeps the choice and opens the categories. */
class StoreClickListener(private val type: Int, private val fragment: StoreFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any type other than DELIVERY's 0 means TAKE_OUT; for example 1 or 5 both choose
        // take-out.
        fragment.setDeliveryType(if (type == DeliveryType.DELIVERY.type) DeliveryType.DELIVERY else DeliveryType.TAKE_OUT)
        // The choice is stored first, so the UI refresh and the category screen see it.
        fragment.checkDeliveryOrTakeOutUI()
        fragment.gotoCategory()
    }
}
