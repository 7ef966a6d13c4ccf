/*
 * Shows the order-success screen at the end of checkout, reading cart lines, prices, fees and
 * totals from the checkout view model shared across the checkout_flow navigation graph.
 * onViewCreated runs first: it wires the back and submit actions and sets the order-detail title
 * and store name from the navigation arguments. onActivityCreated then fills the list and prices,
 * and applies group-invitation text held in AppSingleton, which can overwrite that title. Both
 * exits clear the invitation fields in AppSingleton and pop back to the home screen.
 */
package com.torraro.shopping.feature.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.RecyclerView
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.data.source.local.entity.Product
import com.torraro.shopping.core.util.StringUtils
import com.torraro.shopping.core.widget.LoadingButton
import com.torraro.shopping.feature.checkout.adapter.CartConfirmAdapter
import com.jrff.jffoods.R
import java.text.SimpleDateFormat
import javax.inject.Inject

class CheckOutResultFragmentSuccess : BaseFragment() {

  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  private val args: CheckOutResultFragmentSuccessArgs by navArgs()
  /**
   * Scoped to the checkout_flow graph, so it holds the cart and prices built on earlier checkout
   * screens; viewModelFactory must be injected before first access.
   */
  private val viewModel: CheckOutViewModel by navGraphViewModels(R.id.checkout_flow) { viewModelFactory }

  var groupOrderId : String? = null
  /**
   * Built lazily on first use in onActivityCreated, so the address is whatever curUserAddress
   * holds at that moment and is not refreshed later.
   */
  private val adapterConfirm: CartConfirmAdapter by lazy {
    CartConfirmAdapter(
        null,
        null,
        null,
        null,
        true,
        address = viewModel.curUserAddress.value,
        viewModel = viewModel
    )
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    requireView().findViewById<RecyclerView>(R.id.rc_product_cart).adapter = adapterConfirm
    observe(viewModel.items) { adapterConfirm.submitList(it) }
    // A pending group invitation replaces the status text and may show the scheduled time and the
    // invitation owner's name in the title.
    if(AppSingleton.groupOrderIdInvitation != null) {
      observe(viewModel.items) { adapterConfirm.submitList(it) }
      requireView().findViewById<TextView>(R.id.tv_order_status).text = resources.getText(R.string.your_order_has_been_added)
      val invitationTime = AppSingleton.invitationTime
      // The scheduled-time line and the my-items label are shown only when an invitation time
      // exists.
      if(invitationTime != null) {
        requireView().findViewById<TextView>(R.id.tv_group_order_delivery_time).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_group_order_delivery_time).text =
            java.lang.String.format(
                resources.getString(
                    R.string.scheduled_for,
                    convertStringDate(invitationTime)
                )
            )
        requireView().findViewById<TextView>(R.id.tv_my_items).visibility = View.VISIBLE
      }
      AppSingleton.invitationName?.let {name ->
        requireView().findViewById<TextView>(R.id.tv_order_detail).text = java.lang.String.format(resources.getString(R.string.order_details_name_s_group_order, name
        ))
      }
    }

    // Bound to viewLifecycleOwner, so discount updates stop when the view is destroyed.
    viewModel.discountAmount.observe(viewLifecycleOwner, DiscountObserver(this))
    setupPrice(
        requireView().findViewById(R.id.tv_order_product_cost),
        viewModel.productCostAfterDiscount.value
    )
    val deliveryFees = requireView().findViewById<TextView>(R.id.tv_delivery_fees)
    val formattedFee = viewModel.formattedFee.value ?: ""
    val logistics = viewModel.curLogistics.value
    // A missing logistics value counts as delivery, so the fee row stays visible; the fee text
    // falls back to empty when formattedFee is null.
    val isPickUp = logistics?.isPickUp ?: false
    requireView().findViewById<Group>(R.id.group_delivery_fee).visibility = if (isPickUp) View.GONE else View.VISIBLE
    deliveryFees?.text = formattedFee

    CartDetailFragment.setupPriceWithTax(
        requireView().findViewById(R.id.tv_price_with_tax),
        viewModel.productCostAfterDiscount.value,
        viewModel
    )
    // Called before orderCost is read below, which the total depends on.
    viewModel.updateOrderCost()

    val textPrice = requireView().findViewById<TextView>(R.id.tv_total_amount)
    val orderCost = viewModel?.orderCost?.value
    // The frontCurrencySymbol flag decides whether the currency goes before the amount or after it
    // with a space; a null cost is shown as 0.0.
    textPrice?.text =
        if (AppSingleton.frontCurrencySymbol)
          "${viewModel.currency}${StringUtils.convertPriceFromDouble(orderCost?: 0.0)}"
        else
          "${StringUtils.convertPriceFromDouble(orderCost?: 0.0)} ${viewModel.currency}"

  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Needed so that onPrepareOptionsMenu is called, which empties the menu on this screen.
    setHasOptionsMenu(true)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_order_result_success, null)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    menu.clear()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // On back, clears the group-invitation state and pops to homeFragment, keeping it. If home is
    // not on the back stack, the activity finishes instead.
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
      if(AppSingleton.groupOrderIdInvitation != null) {
        AppSingleton.groupOrderIdInvitation = null
        AppSingleton.invitationTime = null
        AppSingleton.invitationName = null
        AppSingleton.cartOrderInvitation = mutableListOf()
      }
      if (!findNavController().popBackStack(R.id.homeFragment, false)) {
        activity?.finish()
      }
    }

    view.findViewById<LoadingButton>(R.id.btn_order_result_submit)
        .setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            // Ignores rapid repeat taps, so the navigation runs once.
            if (isMultiClicked()) return
            // Only the button sets this flag; the back press leaves it unchanged.
            AppSingleton.isOpenOrderHistory = true
            if(AppSingleton.groupOrderIdInvitation != null) {
              AppSingleton.groupOrderIdInvitation = null
              AppSingleton.invitationTime = null
              AppSingleton.invitationName = null
              AppSingleton.cartOrderInvitation = mutableListOf()
            }
            if (!findNavController().popBackStack(R.id.homeFragment, false)) {
              activity?.finish()
            }
          }
        })

    // A non-null group order id from the navigation arguments marks this as a group order.
    groupOrderId = args.groupOrderId
    val isGroupOrder = groupOrderId != null

    // Any exception here is printed and swallowed, leaving the layout's default texts.
    try {
      view.findViewById<TextView>(R.id.tv_order_detail).text =
        if (isGroupOrder) {
          resources.getString(R.string.order_details_group_oder)
        } else {
          resources.getString(R.string.order_details)
        }
      view.findViewById<TextView>(R.id.tv_restaurant_name).visibility = if (isGroupOrder) View.VISIBLE else View.GONE
      if (isGroupOrder) {
        // Reads the current list value once, without observing it. The first Product supplies the
        // store name; if none exists, the name view stays visible with its layout text.
        for (item in viewModel.items.value ?: listOf()) {
          if (item is Product) {
            view.findViewById<TextView>(R.id.tv_restaurant_name).text = item.storeName
            break
          }
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Also called by DiscountObserver, so it must only run while the view exists; a null price is
   * shown as 0.0 with the same currency placement as the total.
   */
  fun setupPrice(textPrice: TextView?, price : Double?) {
    textPrice?.text =
        if (AppSingleton.frontCurrencySymbol)
          "${viewModel.currency}${StringUtils.convertPriceFromDouble(price?: 0.0)}"
        else
          "${StringUtils.convertPriceFromDouble(price?: 0.0)} ${viewModel.currency}"
  }

  // Reformats a "yyyy-MM-dd HH:mm:ss" timestamp for display; returns the input unchanged if it can't be parsed
  private fun convertStringDate(data: String): String {
    // Both patterns use the device's default locale and time zone, so parsing and month names
    // follow device settings.
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return try {
      val date = format.parse(data)
      SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a").format(date)
    } catch (e: Exception) {
      e.printStackTrace()
      data
    }
  }
}
