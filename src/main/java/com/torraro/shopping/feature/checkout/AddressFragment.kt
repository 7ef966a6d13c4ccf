/*
 * Lists the saved addresses from AppSingleton.address in a RecyclerView through LocationAdapter,
 * and offers navigation to add a new one. The CheckOutViewModel is scoped to the checkout_flow
 * navigation graph, so it is shared with the other screens of that graph. onViewCreated copies the
 * singleton list into the adapter's backing list, wires the views and observes the view-model's
 * address-change, error and loading events. onResume copies the list again when
 * AppSingleton.isAddressChanged is set. setDefaultAddress changes the flags on the singleton's
 * entries, not the fragment's view.
 */
package com.torraro.shopping.feature.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.data.source.local.entity.Address
import com.torraro.shopping.feature.location.adapter.LocationAdapter
import com.jrff.jffoods.R
import javax.inject.Inject

class AddressFragment : BaseFragment() {

    /**
     * The factory is read only when the view-model is first accessed, which comes after injection
     * has set viewModelFactory.
     */
    internal val viewModel by navGraphViewModels<CheckOutViewModel>(R.id.checkout_flow) { viewModelFactory }
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The adapter keeps this exact list, so it is cleared and refilled in place rather than
     * replaced.
     */
    var address = ArrayList<Address>()
    private val adapter by lazy { LocationAdapter(address, LocationListener(this)) }
    var selectedAddress: Address? = null

    companion object {
        @JvmStatic
        fun setDefaultAddress(address: Address) {

            AppSingleton.address.forEach {
                it.isSelected = address.addId == it.addId
                it.default = if (address.addId == it.addId) 1 else 0
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_address, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Removes every menu item while this screen is showing.
        menu.clear()
    }


    override fun onResume() {
        super.onResume()
        // The list is reloaded only when the flag is set. This method never resets the flag, so it
        // stays set for later resumes.
        if (AppSingleton.isAddressChanged) {
            address.clear()
            address.addAll(AppSingleton.address)

            adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing first prevents duplicate rows when the view is recreated while this fragment
        // instance, and its list, survive.
        address.clear()
        address.addAll(AppSingleton.address)
        val layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.rc_location).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.rc_location).adapter = adapter

        // Leads to the location screen. Any change it makes to the address list is picked up by
        // onResume when the user comes back.
        view.findViewById<FrameLayout>(R.id.fl_add_address).setOnClickListener {
            findNavController().navigate(ActionOnlyNavDirections(R.id.locationAction))
        }

        // Each observer is tied to the view lifecycle and gets this fragment, so it can update the
        // screen only while the view exists.
        viewModel.changeAddressStatus
            .observe(viewLifecycleOwner, EventObserver(ChangeAddressStatusObserver(this)))
        viewModel.changeAddressErrorMessage
            .observe(viewLifecycleOwner, EventObserver(ChangeAddressErrorObserver(this)))


        viewModel.loading.observe(viewLifecycleOwner, EventObserver(
            LoadingObserver(
                this
            )
        ))

}
}
