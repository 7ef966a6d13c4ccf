/*
 * Shows a fixed list of products, each with its first image, name and price, and passes a tapped
 * product to itemClick.
 */
package com.torraro.shopping.feature.store.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jrff.jffoods.R
import com.torraro.shopping.core.util.StringUtils
import com.torraro.shopping.feature.store.model.Product

/** The daily featured products: image, name and price; a tap hands the product on. */
class RecentProductAdapter(private val products: List<Product>, private val itemClick: (Product) -> Unit) :
    RecyclerView.Adapter<RecentProductAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product, parent, false))

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = products[position]
        holder.itemView.run {
            Glide.with(context)
                .load(if (!item.images.isNullOrEmpty()) item.images[0] else R.drawable.ic_default_no_image)
                .into(findViewById<ImageView>(R.id.imageView))
            findViewById<TextView>(R.id.tv_name).text = item.name
            // Only the converted number is shown; no currency is added here.
            findViewById<TextView>(R.id.tv_price).text = StringUtils.convertPriceFromDouble(item.price)
            // Each row captures its own product.
            setOnClickListener { itemClick(item) }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
