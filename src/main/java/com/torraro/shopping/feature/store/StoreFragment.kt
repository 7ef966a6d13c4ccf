/*
 * Builds the store home screen: two banner carousels, recently viewed stores, daily featured
 * products and popular restaurants, plus a delivery/take-out toggle. Loading starts in
 * onFragmentResumeFirst or on an UpdateRecently bus event, and both call viewModel.getTopPageData.
 * The result comes back through the getTopPageStatus observer set up in onCreate. That observer
 * refills the lists backing the adapters, notifies each adapter, shows or hides each section, sets
 * the toolbar logo, and updates the delivery flags in AppSingleton. Taps end up in the public
 * onPress methods and gotoCategory, which navigate only while homeFragment is the current
 * destination.
 */
package com.torraro.shopping.feature.store

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.LazyFragment
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.event.UpdateRecently
import com.torraro.shopping.core.widget.StartSnapHelper
import com.torraro.shopping.core.widget.VerticalSpaceItemDecoration
import com.torraro.shopping.feature.home.MainActivity
import com.torraro.shopping.feature.store.adapter.RecentProductAdapter
import com.torraro.shopping.feature.store.adapter.RestaurantAdapter
import com.torraro.shopping.feature.store.adapter.TopBannerViewPager2Adapter
import com.torraro.shopping.feature.store.model.Banner
import com.torraro.shopping.feature.store.model.DeliveryType
import com.torraro.shopping.feature.store.model.Product
import com.torraro.shopping.feature.store.model.StoreModel
import com.bumptech.glide.Glide
import com.jrff.jffoods.R
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator
import java.io.Serializable
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class StoreFragment : LazyFragment() {
    /**
     * These lists are handed to the adapters below. The observer clears and refills them in place
     * and then calls notifyDataSetChanged on the adapter built from the same list.
     */
    private var popularRestaurant: ArrayList<StoreModel> = arrayListOf()
    private var dailyFeatured: ArrayList<Product> = arrayListOf()
    private var recentStore: ArrayList<StoreModel> = arrayListOf()
    private var banners: ArrayList<Banner> = arrayListOf()
    private var secondBanners: ArrayList<Banner> = arrayListOf()

    /**
     * The viewModels delegate reads this factory the first time viewModel is used, which happens
     * in onCreate, so the factory must be injected before then.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel: StoreViewModel by viewModels { viewModelFactory }

    /**
     * Each adapter is lazy, so it is built on first use, either in onViewCreated or in the
     * observer, whichever comes first.
     */
    private val recentStoreAdapter by lazy {
        RestaurantAdapter(
            recentStore,
            RecentStoreAdapterListener(this)
        )
    }

    private val dailyFeaturedAdapter by lazy {
        RecentProductAdapter(
            dailyFeatured,
            DailyFeaturedAdapterListener(this)
        )
    }

    internal val topBannerAdapter by lazy {
        TopBannerViewPager2Adapter(banners)
    }
    internal val topSecondBannerAdapter by lazy {
        TopBannerViewPager2Adapter(secondBanners)
    }

    internal val popularRestaurantAdapter by lazy {
        RestaurantAdapter(
            popularRestaurant,
            PopularRestaurantAdapterListener(this)
        )
    }

    /**
     * The destination check matters because the action is defined from homeFragment. From any
     * other destination, navigate would fail, and a second tap after navigation has already begun
     * lands there. Any exception, including one from findNavController, is printed and swallowed.
     */
    fun onPressRestaurant(model: StoreModel) {
        try {
            if (findNavController().currentDestination?.id == R.id.homeFragment) {
                findNavController().navigate(
                    R.id.action_homeFragment_to_restaurantFragment,
                    restaurantBundle(model = model),
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Checks at runtime which interface StoreModel implements and writes "store" with the matching
     * putter. If it implements neither, the bundle has no "store" key. The null strings are
     * written on purpose so that the keys exist with a null value.
     */
    private fun restaurantBundle(model: StoreModel): Bundle = Bundle().apply {
        putString("groupIdInvitation", null)
        if (Parcelable::class.java.isAssignableFrom(StoreModel::class.java)) {
            putParcelable("store", model as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(StoreModel::class.java)) {
            putSerializable("store", model as Serializable)
        }
        putString("districtId", null)
        putString("wardId", null)
    }

    /**
     * Argument bundle for productDetailFragment. groupOrderId is always null here, and storeId may
     * be null.
     */
    private fun productBundle(name: String, id: String, storeId: String?): Bundle = Bundle().apply {
        putString("name", name)
        putString("id", id)
        putString("groupOrderId", null)
        putString("storeId", storeId)
    }

    /**
     * With no current location, the user is sent to the zip-code search with isBack=false instead
     * of the category list. Nothing happens unless homeFragment is the current destination.
     */
    fun gotoCategory() {
        if (findNavController().currentDestination?.id == R.id.homeFragment) {
            if (AppSingleton.curLocation != null) {
                findNavController().navigate(
                    R.id.action_homeFragment_to_categoryFragment,
                    Bundle(),
                )
            } else {
                // Without a known location the user has to pick one first
                findNavController().navigate(
                    R.id.action_homeFragment_to_searchByZipCodeFragment,
                    Bundle().apply { putBoolean("isBack", false) },
                )
            }
        }
    }

    /**
     * Dispatches on the banner's type string. Types "4" and "10" and any unlisted value do
     * nothing.
     */
    fun onPressBanner(banner: Banner) {
        when (banner.type) {
            // Open the category list, or the store when the banner names one
            "1", "2", "7", "9" -> {
                try {
                    if (findNavController().currentDestination?.id == R.id.homeFragment) {
                        // For example, a type "2" banner with an empty storeLocationId opens
                        // productsFragment with categoryId=contentId. A non-empty storeLocationId
                        // opens restaurantFragment with a StoreModel built from that id alone.
                        if (banner.storeLocationId.isNullOrEmpty()) {
                            findNavController().navigate(
                                R.id.action_homeFragment_to_productsFragment,
                                Bundle().apply {
                                    putString("categoryId", banner.contentId)
                                    putString("districtId", null)
                                    putString("wardId", null)
                                },
                            )
                        } else {
                            findNavController().navigate(
                                R.id.action_homeFragment_to_restaurantFragment,
                                restaurantBundle(model = StoreModel(banner.storeLocationId)),
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "4" -> {
            }
            // External link
            "5" -> {
                try {
                    val url = banner.url
                    // An empty or null url is skipped. If no app can handle the VIEW intent,
                    // startActivity throws, and the catch below absorbs it.
                    if (!TextUtils.isEmpty(url)) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "3" -> {
                try {
                    // onPressProduct has its own try/catch, so this outer one only covers reading
                    // the banner fields.
                    onPressProduct(banner.contentId, banner.objectName, banner.storeLocationId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "8" -> {
                try {
                    // Type "8" navigates only when the banner carries a StoreModel, and then goes
                    // through the same homeFragment check.
                    banner.storeModel?.let { onPressRestaurant(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "10" -> {
            }
        }
    }

    /**
     * Writes the type both to the in-memory singleton and to preferences, so onCreate can restore
     * it on the next creation.
     */
    fun setDeliveryType(type: DeliveryType) {
        AppSingleton.deliveryType = type.type
        viewModel.pref.deliveryType = type.type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so updateRecently can be delivered
        // for the whole fragment lifetime, not just while the view exists.
        EventBus.getDefault().register(this)
        // A null saved value leaves whatever AppSingleton.deliveryType already holds.
        val savedDeliveryType = viewModel.pref.deliveryType
        if (savedDeliveryType != null) {
            AppSingleton.deliveryType = savedDeliveryType
        }
        // The observer is tied to the fragment's lifecycle and calls requireView throughout. It
        // therefore depends on the view existing whenever a result is delivered. it.second is the
        // page payload.
        viewModel.getTopPageStatus.observe(this, EventObserver {
            val listBanners = it.second.banner
            // A null list keeps the previous banners, but the section below is hidden anyway. An
            // empty list clears them. Each banner gets its click handler before being added.
            if (listBanners != null) {
                banners.clear()
                listBanners.forEach { banner: Banner ->
                    banner.itemClick = BannerItemClick(this@StoreFragment)
                    banners.add(banner)
                }
                // Dots are shown only for two or more banners. For example, one banner leaves the
                // indicator GONE.
                requireView().findViewById<FrameLayout>(R.id.spring_dots_indicator).visibility =
                    if (banners.size > 1) View.VISIBLE else View.GONE
                topBannerAdapter.notifyDataSetChanged()
            }

            // Visibility follows the incoming list rather than the banners field. So null or empty
            // hides the section even when old banners are still held.
            requireView().findViewById<ViewGroup>(R.id.const_banner).visibility =
                if (!listBanners.isNullOrEmpty()) View.VISIBLE else View.GONE

            val listSecondBanners = it.second.secondBanners
            if (listSecondBanners != null) {
                secondBanners.clear()
                listSecondBanners.forEach { banner: Banner ->
                    banner.itemClick = SecondBannerItemClick(this@StoreFragment)
                    secondBanners.add(banner)
                }
                // Same rule as the first carousel: dots only when at least two second banners
                // exist.
                requireView().findViewById<FrameLayout>(R.id.spring_dots_indicator_second).visibility =
                    if (secondBanners.size > 1) View.VISIBLE else View.GONE
                topSecondBannerAdapter.notifyDataSetChanged()
            }
            requireView().findViewById<ViewGroup>(R.id.const_banner_second).visibility =
                if (!listSecondBanners.isNullOrEmpty()) View.VISIBLE else View.GONE

            val listRecentStore = it.second.recentStores
            // Same null/empty rule as the banners: null keeps the old stores but hides
            // ll_recent_viewed_root.
            if (listRecentStore != null) {
                recentStore.clear()
                recentStore.addAll(listRecentStore)
                recentStoreAdapter.notifyDataSetChanged()
            }
            requireView().findViewById<LinearLayout>(R.id.ll_recent_viewed_root).visibility =
                if (!listRecentStore.isNullOrEmpty()) View.VISIBLE else View.GONE

            val listDailyFeatured = it.second.dailyFeatured
            // Daily featured products follow the same rule. Null keeps the old items but the
            // section is hidden.
            if (listDailyFeatured != null) {
                dailyFeatured.clear()
                dailyFeatured.addAll(listDailyFeatured)
                dailyFeaturedAdapter.notifyDataSetChanged()
            }
            requireView().findViewById<LinearLayout>(R.id.ll_daily_feature).visibility =
                if (!listDailyFeatured.isNullOrEmpty()) View.VISIBLE else View.GONE

            val listPopularRestaurants = it.second.stores
            // Popular restaurants follow the same rule. The pager's adapter sees the refilled list
            // after notifyDataSetChanged.
            if (listPopularRestaurants != null) {
                popularRestaurant.clear()
                popularRestaurant.addAll(listPopularRestaurants)
                popularRestaurantAdapter.notifyDataSetChanged()
            }

            requireView().findViewById<LinearLayout>(R.id.ll_popular_restaurant_root).visibility =
                if (!listPopularRestaurants.isNullOrEmpty()) View.VISIBLE else View.GONE

            val logo = it.second.logo
            // A blank logo resets the toolbar to the bundled drawable. Otherwise the URL is
            // published in AppSingleton.appLogo and loaded with Glide, falling back to the same
            // drawable on error. If the activity is not a MainActivity, the toolbar is left alone,
            // but appLogo is still set.
            if (logo.isNullOrBlank()) {
                (activity as? MainActivity)?.findViewById<AppCompatImageView>(R.id.toolbar_logo)
                    ?.apply {
                        setImageResource(R.drawable.ic_logo_qdeli)
                    }
            } else {
                AppSingleton.appLogo.value = logo
                (activity as? MainActivity)?.apply {
                    Glide.with(this).load(logo).error(R.drawable.ic_logo_qdeli)
                        .into(this.findViewById<AppCompatImageView>(R.id.toolbar_logo))
                }
            }

            it.second.apply {
                // The flags arrive as strings, and only "1" enables. For example, "0" or "yes"
                // gives false, while null keeps the previous AppSingleton value.
                if (enableDelivery != null) {
                    AppSingleton.enableDelivery = enableDelivery == "1"
                }
                if (enableTakeout != null) {
                    AppSingleton.enableTakeOut = enableTakeout == "1"
                }
                enableDelivery(AppSingleton.enableDelivery)
                enableTakeOut(AppSingleton.enableTakeOut)

                // Fall back to the other delivery type when the chosen one is disabled
                if (!AppSingleton.enableDelivery || !AppSingleton.enableTakeOut) {
                    if (AppSingleton.deliveryType == DeliveryType.DELIVERY.type) {
                        if (!AppSingleton.enableDelivery) {
                            AppSingleton.deliveryType = DeliveryType.TAKE_OUT.type
                        }
                    } else {
                        if (AppSingleton.deliveryType == DeliveryType.TAKE_OUT.type) {
                            if (!AppSingleton.enableTakeOut) {
                                AppSingleton.deliveryType = DeliveryType.DELIVERY.type
                            }
                        }
                    }
                }
                // Must run after the fallback so that the highlighted option matches the corrected
                // deliveryType.
                checkDeliveryOrTakeOutUI()

                // Inside apply, banner and secondBanners resolve to the payload's own lists, not
                // to the fragment's fields. The line appears only when both options are off and
                // both incoming banner lists are non-empty.
                enableViewLine(
                    !AppSingleton.enableDelivery && !AppSingleton.enableTakeOut &&
                        !banner.isNullOrEmpty() && !secondBanners.isNullOrEmpty()
                )
            }
        })

        // Errors from the view model go to a separate observer object that holds this fragment.
        viewModel.error.observe(this, EventObserver(ErrorObserver(this@StoreFragment)))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_store, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the bus no longer delivers to this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Loading is triggered from this LazyFragment hook rather than from onCreate. The result
     * reaches the observer registered in onCreate.
     */
    override fun onFragmentResumeFirst() {
        viewModel.getTopPageData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies the last known selection from AppSingleton before any new data arrives.
        checkDeliveryOrTakeOutUI()

        // The dots indicator is bound to the same pager that just received the adapter. The posted
        // runnable runs after the pager has been laid out.
        requireView().findViewById<ViewPager2>(R.id.rc_best_sell).adapter =
            popularRestaurantAdapter
        requireView().findViewById<BaseDotsIndicator>(R.id.best_sell_indicator)
            .setViewPager2(requireView().findViewById(R.id.rc_best_sell))
        requireView().findViewById<ViewPager2>(R.id.rc_best_sell).post(
            InitPopularRestaurantAdapterRunnable(
                this@StoreFragment
            )
        )
        // Daily featured scrolls horizontally and snaps items to the start edge.
        requireView().findViewById<RecyclerView>(R.id.rc_daily_featured)
            .setLayoutManager(
                LinearLayoutManager(
                    activity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            )
        requireView().findViewById<RecyclerView>(R.id.rc_daily_featured).adapter =
            dailyFeaturedAdapter
        // Spacing is added only when the list has no decoration yet, so the spacing is never added
        // twice.
        if (requireView().findViewById<RecyclerView>(R.id.rc_daily_featured).itemDecorationCount == 0) {
            val paddingDf = resources.getDimensionPixelSize(R.dimen.df_recycle_decoration)
            requireView().findViewById<RecyclerView>(R.id.rc_daily_featured).addItemDecoration(
                VerticalSpaceItemDecoration(
                    paddingDf
                )
            )
        }
        StartSnapHelper().attachToRecyclerView(requireView().findViewById(R.id.rc_daily_featured))

        requireView().findViewById<ViewPager2>(R.id.rc_recent).adapter = recentStoreAdapter
        requireView().findViewById<BaseDotsIndicator>(R.id.recent_indicator)
            .setViewPager2(requireView().findViewById(R.id.rc_recent))
        // Runs after layout. It refreshes the pager and jumps to page 0 without animation. view?
        // is used because the view may be gone by the time the post runs.
        requireView().findViewById<ViewPager2>(R.id.rc_recent).post {
            recentStoreAdapter.notifyDataSetChanged()
            this@StoreFragment.view?.findViewById<ViewPager2>(R.id.rc_recent)?.setCurrentItem(0, false)
        }

        requireView().findViewById<ViewPager2>(R.id.banner_viewpager_2).adapter = topBannerAdapter
        requireView().findViewById<BaseDotsIndicator>(R.id.spring_dots_indicator)
            .setViewPager2(requireView().findViewById(R.id.banner_viewpager_2))
        requireView().findViewById<ViewPager2>(R.id.banner_viewpager_2).post(
            InitViewPagerRunnable(this@StoreFragment)
        )
        // Initial visibility comes from the current lists, so data kept from an earlier load shows
        // at once when the view is recreated.
        requireView().findViewById<ViewGroup>(R.id.const_banner).visibility =
            if (banners.isNotEmpty()) View.VISIBLE else View.GONE

        requireView().findViewById<ViewPager2>(R.id.banner_viewpager_second).adapter =
            topSecondBannerAdapter
        requireView().findViewById<BaseDotsIndicator>(R.id.spring_dots_indicator_second)
            .setViewPager2(requireView().findViewById(R.id.banner_viewpager_second))
        requireView().findViewById<ViewPager2>(R.id.banner_viewpager_second).post(
            InitViewPagerSecondRunnable(this@StoreFragment)
        )
        requireView().findViewById<ViewGroup>(R.id.const_banner_second).visibility =
            if (secondBanners.isNotEmpty()) View.VISIBLE else View.GONE

        // Each toggle's listener carries the type it selects, together with this fragment.
        requireView().findViewById<LinearLayout>(R.id.ll_delivery)
            .setOnClickListener(StoreClickListener(DeliveryType.DELIVERY.type, this@StoreFragment))
        requireView().findViewById<LinearLayout>(R.id.ll_takeout)
            .setOnClickListener(StoreClickListener(DeliveryType.TAKE_OUT.type, this@StoreFragment))
        // Uses the last known flags. Unlike the observer, the separator here depends only on both
        // options being disabled, not on banners.
        enableDelivery(AppSingleton.enableDelivery)
        enableTakeOut(AppSingleton.enableTakeOut)
        enableViewLine(!AppSingleton.enableDelivery && !AppSingleton.enableTakeOut)
    }

    /**
     * A null name is passed as an empty string. Navigation happens only from homeFragment, and
     * failures are printed and swallowed.
     */
    fun onPressProduct(id: String, name: String?, storeId: String?) {
        try {
            if (findNavController().currentDestination?.id == R.id.homeFragment) {
                findNavController().navigate(
                    R.id.action_homeFragment_to_productDetailFragment,
                    productBundle(name = name ?: "", id = id, storeId = storeId),
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any deliveryType other than DELIVERY or TAKE_OUT leaves both toggles exactly as they are.
     */
    fun checkDeliveryOrTakeOutUI() {
        if (AppSingleton.deliveryType == DeliveryType.DELIVERY.type) {
            selectDelivery(true)
            selectTakeOut(false)
        } else if (AppSingleton.deliveryType == DeliveryType.TAKE_OUT.type) {
            selectDelivery(false)
            selectTakeOut(true)
        }
    }

    /**
     * A disabled option is drawn at half opacity, made unclickable, and shows the pending label
     * instead of the normal one.
     */
    fun enableDelivery(isEnable: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.card_delivery).alpha =
            if (isEnable) 1.0f else 0.5f

        requireView().findViewById<LinearLayout>(R.id.ll_delivery).setClickable(isEnable)
        requireView().findViewById<TextView>(R.id.tv_delivery).text =
            resources.getText(if (isEnable) R.string.delivery else R.string.delivery_pending)
    }

    fun enableTakeOut(isEnable: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.card_take_out).alpha =
            if (isEnable) 1.0f else 0.5f
        requireView().findViewById<LinearLayout>(R.id.ll_takeout).setClickable(isEnable)
        requireView().findViewById<TextView>(R.id.tv_take_out).text =
            resources.getText(if (isEnable) R.string.take_out else R.string.take_out_pending)
    }

    /**
     * Shows or hides the separator line between the toggle area and the content below it.
     */
    fun enableViewLine(isEnable: Boolean) {
        requireView().findViewById<View>(R.id.view_line).visibility =
            if (isEnable) View.VISIBLE else View.GONE
    }

    /**
     * When delivery is enabled: selected means store_select_color background with white text and
     * icon, and unselected means a white background with store_select_color text and the vector
     * icon. When delivery is disabled, the background is gray and both the text and the icon are
     * white whether selected or not.
     */
    fun selectDelivery(isSelected: Boolean) = if (AppSingleton.enableDelivery) {
        requireView().findViewById<LinearLayout>(R.id.ll_delivery)
            .setBackgroundColor(resources.getColor(if (isSelected) R.color.store_select_color else R.color.white))

        requireView().findViewById<TextView>(R.id.tv_delivery).setTextColor(
            resources.getColor(
                if (isSelected) R.color.white else {
                    if (AppSingleton.enableDelivery) R.color.store_select_color else R.color.white
                }
            )
        )

        requireView().findViewById<ImageView>(R.id.iv_delivery)
            .setImageResource(if (isSelected) R.drawable.ic_delivery_white else R.drawable.ic_delivery_vector)
    } else {
        requireView().findViewById<LinearLayout>(R.id.ll_delivery)
            .setBackgroundColor(Color.GRAY)

        requireView().findViewById<TextView>(R.id.tv_delivery).setTextColor(
            resources.getColor(
                if (isSelected) R.color.white else {
                    if (AppSingleton.enableDelivery) R.color.store_select_color else R.color.white
                }
            )
        )

        requireView().findViewById<ImageView>(R.id.iv_delivery)
            .setImageResource(if (isSelected) R.drawable.ic_delivery_white else R.drawable.ic_delivery_white)
    }

    /**
     * Same rules as selectDelivery, applied to the take-out toggle and the enableTakeOut flag.
     */
    fun selectTakeOut(isSelected: Boolean) = if (AppSingleton.enableTakeOut) {
        requireView().findViewById<LinearLayout>(R.id.ll_takeout)
            .setBackgroundColor(resources.getColor(if (isSelected) R.color.store_select_color else R.color.white))

        requireView().findViewById<TextView>(R.id.tv_take_out)
            .setTextColor(resources.getColor(if (isSelected) R.color.white else if (AppSingleton.enableTakeOut) R.color.store_select_color else R.color.white))

        requireView().findViewById<ImageView>(R.id.iv_take_out)
            .setImageResource(if (isSelected) R.drawable.ic_take_out_white else R.drawable.ic_take_out_vector)
    } else {
        requireView().findViewById<LinearLayout>(R.id.ll_takeout)
            .setBackgroundColor(Color.GRAY)

        requireView().findViewById<TextView>(R.id.tv_take_out)
            .setTextColor(resources.getColor(if (isSelected) R.color.white else if (AppSingleton.enableTakeOut) R.color.store_select_color else R.color.white))

        requireView().findViewById<ImageView>(R.id.iv_take_out)
            .setImageResource(if (isSelected) R.drawable.ic_take_out_white else R.drawable.ic_take_out_white)
    }


    /**
     * Delivered on the main thread. Each UpdateRecently event logs and then reloads the whole
     * page, which comes back through the same observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecently(event: UpdateRecently) {
        Timber.e("UpdateRecently ==> $event")
        viewModel.getTopPageData()
    }

}
