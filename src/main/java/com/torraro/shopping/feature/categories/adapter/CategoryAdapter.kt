/*
 * Binds a list of CategoryItem values into rows inflated from item_category. Each row shows the
 * item's name and first image, loaded with Glide, and passes taps to itemClick. Disabled items are
 * drawn at half opacity and get no click listener.
 */
package com.torraro.shopping.feature.categories.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torraro.shopping.feature.categories.model.CategoryItem
import com.bumptech.glide.Glide
import com.jrff.jffoods.R

class CategoryAdapter(
    private var categories: List<CategoryItem>,
    val itemClick: (CategoryItem) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = categories[position]
        with(holder.itemView) {
            // When images is empty a drawable placeholder is loaded instead, so images[0] is only
            // read from a non-empty list.
            Glide.with(context)
                .load(if (item.images.isEmpty()) R.drawable.ic_default_no_image else item.images[0])
                .into(findViewById<ImageView>(R.id.iv_category))
            findViewById<TextView>(R.id.tv_title).apply {
                text = item.name
            }
            if (item.enable) {
                setOnClickListener { itemClick(item) }
            } else {
                // Rows are recycled, so a listener left by an earlier enabled item must be cleared
                // here, or a disabled row would still fire it.
                setOnClickListener(null)
            }
            alpha = if (item.enable) 1f else 0.5f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
