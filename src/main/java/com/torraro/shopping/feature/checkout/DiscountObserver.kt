package com.torraro.shopping.feature.checkout

import androidx.lifecycle.Observer
import com.jrff.jffoods.R

class DiscountObserver(private val context: CheckOutResultFragmentSuccess) : Observer<Double> {

  /**
   * Zero or negative amounts hide the discount group, but the amount text is still set.
   */
  override fun onChanged(amount: Double) {
    context.setupPrice(
        context.requireView().findViewById(R.id.tv_discount),
        amount
    )
    CartDetailFragment.enableDiscount(
        context.requireView().findViewById(R.id.group_discount),
        amount > 0
    )
  }
}
