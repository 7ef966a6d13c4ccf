/*
 * Hosts the home screen, where a bottom navigation bar switches pages of a ViewPager, a badge
 * shows the unread notification count, and the fragment redirects to login, checkout, order detail
 * or group order screens based on flags held in AppSingleton. onCreate registers with EventBus and
 * onDestroy unregisters, so the @Subscribe handlers can run for that whole span, which is longer
 * than the view's. onActivityCreated wires the views and the menu observer, and onResume acts on
 * pending one-shot flags. The badge count is kept in notificationNumberBadge and mirrored back to
 * AppSingleton each time it changes.
 */
package com.torraro.shopping.feature.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.viewpager.widget.ViewPager

import com.torraro.shopping.MainGraphDirections
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.LazyFragment
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.data.source.local.entity.Product
import com.torraro.shopping.core.event.ChatBadgeEvent
import com.torraro.shopping.core.event.GetMenuEvent
import com.torraro.shopping.core.event.GroupOrderUpdate
import com.torraro.shopping.core.event.MenuNavigationEvent
import com.torraro.shopping.core.event.NotificationBadgeEvent
import com.torraro.shopping.core.event.PaymentEvent
import com.torraro.shopping.core.event.RefreshCartNumberEvent
import com.torraro.shopping.core.extension.visible
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jrff.jffoods.R

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class HomeFragment : LazyFragment() {


    /**
     * Unread count behind the badge. It is seeded from AppSingleton in onActivityCreated and
     * changed only through updateNotificationBadge, whose increments stop at 99.
     */
    private var notificationNumberBadge = 0
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * loginStatus is read in onActivityCreated, and any value other than 1 finishes the host
     * activity.
     */
    private val args: HomeFragmentArgs by navArgs()
    /**
     * The factory must be injected before the first access, which already happens in onCreate.
     */
    private val viewModel: HomeViewModel by viewModels {
        viewModelFactory
    }
    /**
     * Badge view inside a bottom navigation item. It stays null until onActivityCreated inflates
     * it, so earlier updates change only the count.
     */
    private var notificationBadge: TextView? = null
    /**
     * Holds the latest chat count from onChatBadgeUpdate, never below zero.
     */
    private var chatNumberBadge = 0
    /**
     * Built on first access in onActivityCreated. It uses childFragmentManager, so the page
     * fragments belong to this fragment.
     */
    private val homeViewPagerAdapter: HomeViewPagerAdapter by lazy {
        HomeViewPagerAdapter(childFragmentManager)
    }

    /**
     * The menu result does not come back here. It arrives through the viewModel.menu observer set
     * up in onActivityCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMenu(event: GetMenuEvent) {
        Timber.e("getMenu")
        viewModel.getMenu()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupOrderUpdate(event: GroupOrderUpdate) {
        viewModel.refreshCart()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Toolbar changes apply only when the host is MainActivity.
        if (activity != null && activity is MainActivity) {
            val mainActivity = activity as MainActivity
            val toolbarLogo = mainActivity.findViewById<AppCompatImageView>(R.id.toolbar_logo)

            toolbarLogo?.visible()


            mainActivity.findViewById<AppBarLayout>(R.id.appBarLayout)?.visible()

            mainActivity.cartMenu?.visible()

            mainActivity.supportActionBar?.setTitle(null)
        }

        // A null tint list makes the icons draw in their own colours instead of the tinted
        // selector.
        requireView().findViewById<BottomNavigationView>(R.id.nav_bottom).apply {
            this.itemIconTintList = null
        }
        // A status other than 1 finishes the activity, but the rest of this method still runs.
        if (args.loginStatus == 1) {
        } else {
            requireActivity().finish()
        }

        requireView().findViewById<ViewPager>(R.id.view_page).apply {
            this.adapter = homeViewPagerAdapter
            // Keeps up to five pages alive on each side of the current one, so switching tabs does
            // not recreate them.
            this.offscreenPageLimit = 5
        }

        // Items map to page indices store 0, history 2, notifications 3 and info 4, so page 1 is
        // never reached from this bar. Returning true marks the tapped item as selected, and
        // unknown ids return false.
        requireView().findViewById<BottomNavigationView>(R.id.nav_bottom)?.setOnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.store_menu -> {

                    val showStorePage: () -> Unit = {
                        requireView().findViewById<ViewPager>(R.id.view_page)?.currentItem = 0
                    }

                    // The flag is cleared before the popup so the popup shows once. The popup gets
                    // the page switch and a second lambda that selects info_menu, which re-enters
                    // this listener and shows page 4.
                    if (AppSingleton.isAnswerChange) {
                        AppSingleton.isAnswerChange = false
                        (activity as MainActivity).showAnswerChangePopup(showStorePage) {
                            requireView()?.findViewById<BottomNavigationView>(R.id.nav_bottom)
                                ?.selectedItemId = R.id.info_menu
                        }
                    } else {
                        showStorePage.invoke()
                    }
                    // Returned at once, so the tapped item shows as selected while the popup is
                    // still open.
                    true

                }
                R.id.history_menu -> {

                    val showHistoryPage: () -> Unit = {
                        requireView().findViewById<ViewPager>(R.id.view_page)?.currentItem = 2
                    }
                    if (AppSingleton.isAnswerChange) {
                        AppSingleton.isAnswerChange = false
                        (activity as MainActivity).showAnswerChangePopup(showHistoryPage) {
                            requireView()?.findViewById<BottomNavigationView>(R.id.nav_bottom)
                                ?.selectedItemId = R.id.info_menu
                        }
                    } else {
                        showHistoryPage.invoke()
                    }

                    true

                }
                R.id.noti_menu -> {

                    val showNotificationPage: () -> Unit = {
                        requireView().findViewById<ViewPager>(R.id.view_page)?.currentItem = 3
                    }
                    if (AppSingleton.isAnswerChange) {
                        AppSingleton.isAnswerChange = false
                        (activity as MainActivity).showAnswerChangePopup(showNotificationPage) {
                            requireView()?.findViewById<BottomNavigationView>(R.id.nav_bottom)
                                ?.selectedItemId = R.id.info_menu
                        }
                    } else {
                        showNotificationPage.invoke()
                    }

                    true
                }
                // Reaching the info page skips the answer-change check.
                R.id.info_menu -> {
                    requireView().findViewById<ViewPager>(R.id.view_page)?.currentItem = 4
                    true
                }
                else -> false
            }
        }


        // A null stored count leaves the badge count at 0.
        AppSingleton.getUnReadNotification()?.let {
            notificationNumberBadge = it
        }
        (requireView().findViewById<BottomNavigationView>(R.id.nav_bottom)
            .getChildAt(0) as BottomNavigationMenuView).apply {
            // With attachToRoot true, inflate returns the item at index 2 itself, and tv_badge is
            // then found inside it.
            notificationBadge = LayoutInflater.from(activity).inflate(
                R.layout.item_badge,
                this.getChildAt(2) as BottomNavigationItemView,
                true
            ).findViewById<TextView>(R.id.tv_badge)

            // The badge is changed only for a positive count, for example 7 shows "7" and 150
            // shows "99+". Otherwise it keeps the visibility set in item_badge.
            if (notificationNumberBadge > 0) {
                notificationBadge?.visibility = View.VISIBLE
                val badgeText = if (notificationNumberBadge > 99) "99+" else notificationNumberBadge;
                notificationBadge?.text = "$badgeText";
            }
        }



        // The cast assumes the host is MainActivity. The menu details go to initMenu before the
        // bottom banner check.
        viewModel.menu.observe(viewLifecycleOwner, EventObserver {
            (activity as MainActivity).let { mainActivity ->
                mainActivity.initMenu(it.details)
                mainActivity.checkToShowMenuBottomBanner()
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatBadgeUpdate(e: ChatBadgeEvent) {
        Timber.d("onChatBadgeUpdate ${e.count}")
        // A negative or zero count is stored as 0.
        if (e.count <= 0) {
            chatNumberBadge = 0
        } else {
            chatNumberBadge = e.count
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, matching the fragment instance rather
        // than its view.
        EventBus.getDefault().register(this)

        // Observing with the fragment as owner keeps this LiveData active, and the results are
        // ignored.
        viewModel.uploadDeviceIdStatus.observe(this, EventObserver { })
        if (!AppSingleton.isLogged) {
            try {


                // A user who is not logged in but has a stored email and password is sent to login
                // with all three flags false. A navigation failure is printed and ignored.
                if (!viewModel.preEmail.isNullOrBlank() && !viewModel.prePass.isNullOrBlank() && !AppSingleton.isLogged) {
                    findNavController().navigate(
                        R.id.loginAction, bundleOf(
                            "isLoginAsGuest" to false,
                            "isRegister" to false,
                            "isLoginOnly" to false,
                        )
                    )
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A non-empty guest cart sends the user to checkout. filterIsInstance drops entries that
        // are not Product, and the rest are copied before being passed on.
        AppSingleton.getCartOfGuest()?.let { guestCart ->
            if (guestCart.isNotEmpty()) {
                // The buy-now path passes buyItNow true and copies of the sale conditions, while
                // the other path passes false and null.
                if (AppSingleton.isBuyNow) {
                    val guestCartList = guestCart.toList().filterIsInstance<Product>()
                        .map { s -> s.copy() };
                    try {
                        // Navigation happens only while the current destination is homeFragment,
                        // so a second pass after the user has left home does nothing.
                        findNavController().currentDestination?.takeIf { it.id == R.id.homeFragment }
                            ?.let {
                                val cartPendingList = guestCartList.toTypedArray();
                                findNavController().navigate(
                                    R.id.checkoutAction,
                                    bundleOf(
                                        "cartListData" to cartPendingList,
                                        "buyItNow" to true,
                                        "cartType" to 0,
                                        "groupOrderId" to null,
                                        "saleCondition" to AppSingleton.saleConditions.map { c -> c.copy() }
                                            .toTypedArray()
                                    )
                                )

                            };
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The guest cart and buy-now state are cleared only for a logged-in user, so
                    // for a guest the same checkout redirect repeats on the next onCreate.
                    if (AppSingleton.isLogged) {
                        AppSingleton.setCartOfGuest(arrayListOf())
                        AppSingleton.isBuyNow = false
                        AppSingleton.saleConditions = arrayOf()
                    }

                } else {

                    val guestCartList = guestCart.toList().filterIsInstance<Product>()
                        .map { s -> s.copy() };
                    try {
                        findNavController().currentDestination?.takeIf { it.id == R.id.homeFragment }
                            ?.let {
                                val cartPendingList = guestCartList.toTypedArray();
                                findNavController().navigate(
                                    R.id.checkoutAction,
                                    bundleOf(
                                        "cartListData" to cartPendingList,
                                        "buyItNow" to false,
                                        "cartType" to 0,
                                        "groupOrderId" to null,
                                        "saleCondition" to null
                                    )
                                )

                            };
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (AppSingleton.isLogged) {
                        AppSingleton.setCartOfGuest(arrayListOf())
                        AppSingleton.isBuyNow = false
                        AppSingleton.saleConditions = arrayOf()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent and attach false, so the root view gets no layout params
        // from a container.
        return inflater.inflate(R.layout.fragment_home, null, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Loads the menu and cart whenever LazyFragment calls this hook.
     */
    override fun onFragmentResumeFirst() {
        viewModel.getMenu()
        viewModel.refreshCart()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMenuNavigation(e: MenuNavigationEvent) {


        // Type 11 opens language, 3 version, 4 support, 5 the privacy policy and 6 logout. Types
        // 2, 8 and 9, and any other value, do nothing.
        when (e.type) {
            11 -> {
                findNavController().navigate(R.id.action_homeFragment_to_appLangFragment)
            }
            2 -> {
            }
            3 -> {
                findNavController().navigate(R.id.action_homeFragment_to_appVerFragment)

            }
            4 -> {
                findNavController().navigate(R.id.action_homeFragment_to_supportFragment)

            }
            5 -> {
                findNavController().navigate(R.id.action_homeFragment_to_privatePolicyFragment,
                    bundleOf(
                        "url" to (e.url ?: ""),
                        "hasTCB" to false,
                    )
                )


            }
            9 -> {


            }
            8 -> {

            }
            6 -> {

                // The view model logs out before login opens in guest mode.
                viewModel.logout()
                findNavController().navigate(
                    MainGraphDirections.loginAction(
                        isRegister = false,
                        isLoginOnly = false,
                        isLoginAsGuest = true,
                    )
                )

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationBadgeUpdate(e: NotificationBadgeEvent) {
        Timber.e("onNotificationBadgeUpdate==> ${e.count}")
        // The values -1 and -2 are passed through as step commands, not counts.
        updateNotificationBadge(e.count)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCartNumberEvent(event: RefreshCartNumberEvent) {
        Timber.e("RefreshCartNumberEvent")
        viewModel.refreshCart()
    }

    override fun onResume() {
        super.onResume()
        // The device id is uploaded on each resume while the logged event holds true.
        if (viewModel.logged.value?.peekContent() == true) {
            viewModel.uploadDeviceId()
        }

        try {
            if (!TextUtils.isEmpty(AppSingleton.getTaskId())) {
                // The pending task id is read as an order id. A non-numeric id makes toLong throw
                // and the outer catch runs, so the id is not cleared and the order-history check
                // is skipped on that resume.
                val orderId = AppSingleton.getTaskId()?.toLong()
                findNavController().currentDestination?.takeIf { it.id == R.id.homeFragment }?.let {
                    findNavController().navigate(R.id.action_homeFragment_to_historyOrderDetailFragment,
                        bundleOf(
                            "data" to null,
                            "orderId" to orderId,
                            "notificationHistoryId" to -1L
                        )
                    )
                }
                // The id is cleared even when navigation was skipped because home was not the
                // current destination.
                AppSingleton.setTaskId("")

            }
            try {
                if (AppSingleton.isOpenOrderHistory()) {
                    AppSingleton.setOpenOrderHistory (false)
                    val view =
                        requireView().findViewById<BottomNavigationView>(R.id.nav_bottom)
                    // Setting selectedItemId runs the bottom bar listener, so the history tab goes
                    // through the same answer-change popup check as a tap.
                    view.selectedItemId = R.id.history_menu

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }



        // A stored answer response is forwarded once as a PaymentEvent and then cleared.
        AppSingleton.postAnswerResponse?.let {
            (activity as MainActivity).onPaymentSuccessEvent(PaymentEvent(it))
            AppSingleton.postAnswerResponse = null
        }
        (activity as MainActivity).takeIf { AppSingleton.isOpenGroupOrder() }?.let {
            AppSingleton.setIsOpenGroupOrder(false)
            AppSingleton.getGroupOrderIdInvitation()?.let { gId ->
                it.mainNavController.navigate(
                    R.id.groupOrderAction,
                    bundleOf("groupIdInvitation" to gId, "store" to null)
                )
            }
        }
    }


    @SuppressLint("SetTextI18n")
    fun updateNotificationBadge(number: Int) {

        // A value of -1 decrements and -2 increments, and each then calls this method again with
        // the new count. For example, 0 with -1 stays 0 and hides the badge, and 99 with -2 stays
        // 99 and shows "99".
        if (number == -1) {
            if (notificationNumberBadge > 0) {
                notificationNumberBadge--
            }
            updateNotificationBadge(notificationNumberBadge)
            return;
        }

        if (number == -2) {
            if (notificationNumberBadge < 99) {
                notificationNumberBadge++
            }
            updateNotificationBadge(notificationNumberBadge)
            return;
        }

        // A direct count is clamped. Zero or below hides the badge and stores 0, and above 99
        // stores the real number but shows "99+", so 150 followed by -1 becomes 149 and still
        // shows "99+".
        if (number <= 0) {
            notificationBadge?.visibility = View.GONE
            notificationNumberBadge = 0
        } else {
            notificationBadge?.visibility = View.VISIBLE
            notificationBadge?.text = "${if (number > 99) "99+" else number}"
            notificationNumberBadge = number
        }
        // Written back so the next onActivityCreated starts from this count.
        AppSingleton.setUnReadNotification(notificationNumberBadge)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
