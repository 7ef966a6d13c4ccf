/*
 * Keeps the checkout's state as LiveData for the checkout screens to observe. On construction it
 * fetches this device's cart once and fills the currency, tax rate, fee, logistics, address, items
 * and discounted product cost, then derives orderCost from them. price() formats any amount in the
 * cart's currency, so screens and adapters show matching prices. changeAddress reports success
 * through changeAddressStatus and failure through changeAddressErrorMessage, each wrapped in an
 * Event.
 */
package com.torraro.shopping.feature.checkout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.data.model.Logistics
import com.torraro.shopping.core.data.request
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.data.source.local.entity.Address
import com.torraro.shopping.core.data.source.local.entity.Product
import com.torraro.shopping.core.util.StringUtils

/**
 * The checkout's cart and costs, loaded from the server when the flow starts, and the default
 * address change.
 */
class CheckOutViewModel(private val repository: DataRepository) : ViewModel() {

    val loading = MutableLiveData<Event<Boolean>>()
    val changeAddressStatus = MutableLiveData<Event<Address>>()
    val changeAddressErrorMessage = MutableLiveData<Event<String>>()
    val curUserAddress = MutableLiveData<Address?>()
    val items = MutableLiveData<List<Product>>()
    val discountAmount = MutableLiveData<Double>()
    val productCostAfterDiscount = MutableLiveData<Double>()
    val formattedFee = MutableLiveData<String>()
    val curLogistics = MutableLiveData<Logistics>()
    val orderCost = MutableLiveData<Double>()
    var currency = ""
    var taxRate = 0.0
    /**
     * Private, so the screens see the fee only through formattedFee and orderCost.
     */
    private var fee = 0.0

    init {
        request(repository, loading, { changeAddressErrorMessage.value = Event(it) }) {
            val cart = repository.api.cart(AppSingleton.deviceAndroidId)
            currency = cart.currency
            taxRate = cart.taxRate
            fee = cart.fee
            curLogistics.value = cart.logistics
            curUserAddress.value = cart.address
            items.value = cart.items
            // Line totals minus the cart discount; for example items 3.0 x 2 and 4.0 x 1 with a
            // discount of 1.0 give 9.0.
            productCostAfterDiscount.value = cart.items.sumOf { it.price * it.quantity } - cart.discount
            discountAmount.value = cart.discount
            formattedFee.value = price(fee)
            // Must come last, because it reads productCostAfterDiscount, taxRate and curLogistics,
            // which are set above.
            updateOrderCost()
        }
    }

    /**
     * The currency goes right before the converted amount with no space when frontCurrencySymbol
     * is set, otherwise after it with one space.
     */
    fun price(amount: Double) =
        if (AppSingleton.frontCurrencySymbol) "$currency${StringUtils.convertPriceFromDouble(amount)}"
        else "${StringUtils.convertPriceFromDouble(amount)} $currency"

    /** The products after discount with tax, and the delivery fee unless the order is picked up. */
    fun updateOrderCost() {
        // A missing product cost counts as 0; for example 9.0 with taxRate 0.1 gives 9.9, plus a
        // fee of 2.0 gives 11.9 for delivery.
        val products = (productCostAfterDiscount.value ?: 0.0) * (1 + taxRate)
        // A null logistics or null isPickUp is not taken as pick-up, so the fee is added.
        orderCost.value = products + if (curLogistics.value?.isPickUp == true) 0.0 else fee
    }

    /** Asks the server to make the address the default. */
    fun changeAddress(address: Address) =
        request(repository, loading, { changeAddressErrorMessage.value = Event(it) }) {
            // A null addId is sent as an empty string.
            val response = repository.api.defaultAddress(AppSingleton.deviceAndroidId, address.addId ?: "")
            // Only status 1 counts as success; any other status shows the server's message, or an
            // empty one when it is null.
            if (response.status == 1) changeAddressStatus.value = Event(address)
            else changeAddressErrorMessage.value = Event(response.message ?: "")
        }
}
