/*
 * Binds a fixed list of addresses to rows of text, and a tap on a row passes that row's Address to
 * the callback. The adapter never changes the list, so changes made elsewhere show only after a
 * notify.
 */
package com.torraro.shopping.feature.location.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jrff.jffoods.R
import com.torraro.shopping.core.data.source.local.entity.Address

/**
 * Lists addresses as zip code and place; a tap hands the address to the callback.
 */
class LocationAdapter(private val list: List<Address>, private val callback: (Address) -> Unit) :
    RecyclerView.Adapter<LocationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_location, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.tv_location).text =
            listOfNotNull(item.zipCode, item.disNamed, item.wardNamed, item.address).joinToString(" ")
        // The row's selected state comes from the model, so a change to it shows only after
        // rebinding.
        holder.itemView.isSelected = item.isSelected
        holder.itemView.setOnClickListener { callback(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
