/*
 * Shows the checkout's products in a ListAdapter, which diffs each submitted list by product id
 * and then by equality, so only changed rows rebind. Each row's price comes from the view model's
 * price(), so it shares the cart's currency placement. Binding wires a row's tap to onEdit unless
 * the list is read-only.
 */
package com.torraro.shopping.feature.checkout.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jrff.jffoods.R
import com.torraro.shopping.core.data.source.local.entity.Address
import com.torraro.shopping.core.data.source.local.entity.Product
import com.torraro.shopping.feature.checkout.CheckOutViewModel

/**
 * The checkout's items: name, quantity and price. isConfirm shows them read-only; otherwise a tap
 * on the item runs onEdit.
 */
class CartConfirmAdapter(
    private val onEdit: ((Product) -> Unit)?,
    private val onDelete: ((Product) -> Unit)?,
    private val onPlus: ((Product) -> Unit)?,
    private val onMinus: ((Product) -> Unit)?,
    private val isConfirm: Boolean,
    val address: Address?,
    private val viewModel: CheckOutViewModel,
) : ListAdapter<Product, CartConfirmAdapter.ViewHolder>(DIFF) {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cart_confirm, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tv_quantity).text = "x${item.quantity}"
        // The line total without tax; for example 2.5 x 3 is shown as price(7.5).
        holder.itemView.findViewById<TextView>(R.id.tv_price).text = viewModel.price(item.price * item.quantity)
        // The listener is set to null explicitly, because a recycled row may still carry a
        // listener from an earlier bind.
        holder.itemView.setOnClickListener(if (isConfirm || onEdit == null) null else View.OnClickListener { onEdit.invoke(item) })
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Product>() {
            // Rows with the same id are the same item, so a change to a row updates it instead of
            // replacing it.
            override fun areItemsTheSame(oldItem: Product, newItem: Product) = oldItem.id == newItem.id
            // Equal rows are not rebound.
            override fun areContentsTheSame(oldItem: Product, newItem: Product) = oldItem == newItem
        }
    }
}
