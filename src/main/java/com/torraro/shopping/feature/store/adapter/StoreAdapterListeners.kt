/*
 * View listeners used by the store adapters. Restaurant and banner taps forward to callbacks, and
 * the topping listener keeps each option's isChecked in step with its checkbox. For radio-style
 * options (type 0) it unchecks the other options before reporting the change.
 */
package com.torraro.shopping.feature.store.adapter

import android.view.View
import android.widget.CompoundButton
import com.torraro.shopping.feature.store.model.Banner
import com.torraro.shopping.feature.store.model.ProductToppingOptionItem
import com.torraro.shopping.feature.store.model.StoreModel

class RestaurantOnClickListener(private val adapter: RestaurantAdapter, private val item: StoreModel) : View.OnClickListener {
    /**
     * Calls the adapter's itemClick with the row's store.
     */
    override fun onClick(view: View?) = adapter.itemClick(item)
}

class TopBannerOnClickListener(private val item: Banner) : View.OnClickListener {
    override fun onClick(view: View?) {
        // If the screen never set itemClick, a tap does nothing.
        item.itemClick?.invoke(item)
    }
}

/**
 * Keeps an option's checked state and reports it; a combo's radio (type 0) unchecks the others.
 */
class ToppingOptionListener(
    private val type: Int,
    private val position: Int,
    private val adapter: ToppingOptionAdapter,
    private val item: ProductToppingOptionItem
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Ignores calls that leave the state unchanged, such as those from rebinding a row, so
        // each change is reported once.
        if (item.isChecked == isChecked) return
        item.isChecked = isChecked
        // Type 0 allows only one checked option.
        if (type == 0 && isChecked) {
            adapter.sources.forEachIndexed { index, other ->
                if (index != position && other.isChecked) {
                    other.isChecked = false
                    // Posted so the adapter is not notified from inside a check change, which may
                    // run while rows are being bound.
                    button.post { adapter.notifyItemChanged(index) }
                }
            }
        }
        // Reported after all model changes, so the adapter sees the final state.
        adapter.checkedChange(type, isChecked)
    }
}
