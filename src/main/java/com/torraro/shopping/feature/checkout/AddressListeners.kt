package com.torraro.shopping.feature.checkout

import androidx.navigation.fragment.findNavController
import com.torraro.shopping.core.data.source.local.entity.Address

/** A picked address is sent to the server to become the default. */
class LocationListener(private val fragment: AddressFragment) : (Address) -> Unit {
    override fun invoke(address: Address) {
        fragment.selectedAddress = address
        fragment.viewModel.changeAddress(address)
    }
}

/** The server made the address the default: mark it and go back. */
class ChangeAddressStatusObserver(private val fragment: AddressFragment) : (Address) -> Unit {
    override fun invoke(address: Address) {
        AddressFragment.setDefaultAddress(address)
        fragment.findNavController().popBackStack()
    }
}

class ChangeAddressErrorObserver(private val fragment: AddressFragment) : (String) -> Unit {
    override fun invoke(message: String) = fragment.dialog(message)
}

class LoadingObserver(private val fragment: AddressFragment) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) = fragment.adjustProgressView(loading)
}
