/*
 * Renders a product's topping options, each with a formatted price and either a radio button for
 * combos or a checkbox otherwise. Each row's checked state is restored from its
 * ProductToppingOptionItem. Check changes go to a ToppingOptionListener built from a type code,
 * the row's position, this adapter and the item.
 */
package com.torraro.shopping.feature.store.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.util.StringUtils
import com.torraro.shopping.feature.store.model.ProductToppingOptionItem
import com.jrff.jffoods.R

class ToppingOptionAdapter(
    var sources: List<ProductToppingOptionItem>,
    var productCurrency: String?,
    var isCombo: Boolean,
    var checkedChange: (type: Int, isChecked: Boolean) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Every row gets its own view type, so holders are never shared between rows
    override fun getItemViewType(position: Int): Int {
        // With n options there are n view types and n separate recycle pools, so each position
        // inflates its own row at least once.
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_topping_option, parent, false)
        return ToppingOptionAdapter.ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return sources.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = sources[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_price)?.apply {
                // frontCurrencySymbol chooses the order: the currency goes right before the number
                // with no space, or after it with one space.
                text =
                    if (AppSingleton.frontCurrencySymbol) "${productCurrency}${
                        StringUtils.convertPriceFromDouble(item.price, -1)
                    }"
                    else "${StringUtils.convertPriceFromDouble(item.price, -1)} $productCurrency"
            }
            val radio = findViewById<RadioButton>(R.id.radio).apply {
                visibility = if (isCombo) View.VISIBLE else View.GONE
            }
            findViewById<CheckBox>(R.id.checkbox).apply {
                visibility = if (!isCombo) View.VISIBLE else View.GONE
            }
            // isChecked is restored before the new listener is attached, so this bind's own
            // listener is not triggered by it; type code 0 marks radio rows and 1 marks checkbox
            // rows.
            if (isCombo) {
                radio.text = item.name
                radio.isChecked = item.isChecked
                radio.setOnCheckedChangeListener(ToppingOptionListener(0, position, this@ToppingOptionAdapter, item))
            } else {
                val checkbox = findViewById<CheckBox>(R.id.checkbox)
                checkbox.text = item.name
                checkbox.isChecked = item.isChecked

                checkbox.setOnCheckedChangeListener(ToppingOptionListener(1, position, this@ToppingOptionAdapter, item))
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
