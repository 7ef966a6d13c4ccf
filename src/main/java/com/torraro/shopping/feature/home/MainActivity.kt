/*
 * Hosts the navigation graph under a toolbar that carries the drawer toggle and a cart badge bound
 * to AppSingleton.cartCount. onCreate sets up these views and mainNavController, so it must run
 * before anything that uses them. The side menu's rows are built from server MenuItems, and a tap
 * on one posts a MenuNavigationEvent on EventBus, leaving navigation to its subscribers. The class
 * also shows the answer-change confirmation dialog and the payment success dialog.
 */
package com.torraro.shopping.feature.home

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.jrff.jffoods.R
import com.torraro.shopping.core.data.model.MenuItem
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.event.MenuNavigationEvent
import com.torraro.shopping.core.event.PaymentEvent
import com.torraro.shopping.feature.checkout.CheckOutResultSuccessDialog
import org.greenrobot.eventbus.EventBus

/**
 * Hosts main_graph under the toolbar (logo and cart), with the side menu in a drawer.
 */
class MainActivity : AppCompatActivity() {

    /**
     * lateinit: it is set at the end of onCreate, so reading it earlier throws.
     */
    lateinit var mainNavController: NavController
    var cartMenu: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Clears the title so the toolbar shows no title text.
        supportActionBar?.setTitle(null)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // syncState makes the toggle icon match whether the drawer is open.
        ActionBarDrawerToggle(this, drawer, toolbar, R.string.menu_open, R.string.menu_close)
            .also { drawer.addDrawerListener(it) }.syncState()
        cartMenu = findViewById(R.id.cart_menu)
        // Observed with the activity's lifecycle; the badge is hidden while the count is 0.
        AppSingleton.cartCount.observe(this) { count ->
            findViewById<TextView>(R.id.tv_cart_count).apply {
                text = "$count"
                visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }
        // The cast requires nav_host_fragment in activity_main to be a NavHostFragment.
        mainNavController =
            (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    }

    /** Fills the side menu; choosing an item posts MenuNavigationEvent with its type and url. */
    fun initMenu(details: List<MenuItem>) {
        val items = findViewById<LinearLayout>(R.id.ll_menu_items)
        // Clearing first lets a repeat call replace the menu instead of adding to it.
        items.removeAllViews()
        for (item in details) {
            items.addView(TextView(this).apply {
                text = item.title
                // Padding is in pixels, not dp.
                setPadding(32, 24, 32, 24)
                setOnClickListener {
                    // The drawer closes before the event is posted, so the destination opens on a
                    // closed menu.
                    this@MainActivity.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                    // Each row captures its own item, so it posts that item's type and url.
                    EventBus.getDefault().post(MenuNavigationEvent(item.type, item.url))
                }
            })
        }
    }

    /** The menu's bottom banner shows the app's logo when the server gave one. */
    fun checkToShowMenuBottomBanner() {
        val banner = findViewById<ImageView>(R.id.iv_menu_banner)
        val logo = AppSingleton.appLogo.value
        // Hidden for a null, empty or blank logo.
        banner.visibility = if (logo.isNullOrBlank()) View.GONE else View.VISIBLE
        // Glide shows ic_logo_qdeli if the logo fails to load.
        if (!logo.isNullOrBlank()) Glide.with(this).load(logo).error(R.drawable.ic_logo_qdeli).into(banner)
    }

    /** Asks whether to leave changed answers: continue runs onContinue, info runs onInfo. */
    fun showAnswerChangePopup(onContinue: () -> Unit, onInfo: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(R.string.answer_change_message)
            .setPositiveButton(R.string.key_continue) { _, _ -> onContinue() }
            .setNegativeButton(R.string.key_info) { _, _ -> onInfo() }
            .show()
    }

    fun onPaymentSuccessEvent(event: PaymentEvent) {
        // Shown under the tag PAYMENT_SUCCESS in the activity's fragment manager.
        CheckOutResultSuccessDialog(event.postAnswerResponse).show(supportFragmentManager, "PAYMENT_SUCCESS")
    }
}
