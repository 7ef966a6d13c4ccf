package com.torraro.shopping.feature.checkout

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.jrff.jffoods.R

/** The cart screen's price helpers that the checkout screens share. */
object CartDetailFragment {

    /** Shows the price with the cart's tax added. */
    fun setupPriceWithTax(textView: TextView?, price: Double?, viewModel: CheckOutViewModel) {
        textView?.text = textView?.context?.getString(
            R.string.price_with_tax, viewModel.price((price ?: 0.0) * (1 + viewModel.taxRate))
        )
    }

    fun enableDiscount(group: Group?, enable: Boolean) {
        group?.visibility = if (enable) View.VISIBLE else View.GONE
    }
}
