/*
 * Lists stores as cards showing an image, name, description and subName. Each card's click goes to
 * a RestaurantOnClickListener built from this adapter and the bound store. The stores list and
 * itemClick callback are given at construction and held in read-only properties.
 */
package com.torraro.shopping.feature.store.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torraro.shopping.feature.store.model.StoreModel
import com.bumptech.glide.Glide
import com.jrff.jffoods.R

class RestaurantAdapter(
    val stores: List<StoreModel>,
    val itemClick: (StoreModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_best_sell, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return stores.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = stores[position]
        holder.itemView.run {
            // Only the first image is loaded, and a null or empty images list falls back to the
            // ic_default_no_image drawable.
            Glide
                .with(context)
                .load(
                    if (!item.images.isNullOrEmpty()) item.images!![0]
                    else R.drawable.ic_default_no_image
                )
                .into(
                    findViewById<ImageView>(R.id.imageView)
                )
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_description).text = item.description
            findViewById<TextView>(R.id.tv_info).text = item.subName
        }
        // A fresh listener is attached on each bind, replacing the one left from the holder's
        // previous row.
        holder.itemView.setOnClickListener(RestaurantOnClickListener(this, item))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
