/*
 * Observes the discount amount, writes it through the fragment's setupPrice and shows the discount
 * group only when the amount is above zero.
 */
package com.torraro.shopping.feature.checkout

import androidx.lifecycle.Observer
import com.jrff.jffoods.R

class DiscountObserver(private val fragment: CheckOutResultFragmentSuccess) : Observer<Double> {

  override fun onChanged(amount: Double) {
    fragment.setupPrice(
        fragment.requireView().findViewById(R.id.tv_discount),
        amount
    )
    CartDetailFragment.enableDiscount(
        fragment.requireView().findViewById(R.id.group_discount),
        amount > 0
    )
  }
}
