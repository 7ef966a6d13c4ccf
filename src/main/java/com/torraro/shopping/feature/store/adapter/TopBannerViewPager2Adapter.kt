/*
 * Supplies one banner page per Banner, loading its image with Glide and attaching a
 * TopBannerOnClickListener built from that banner alone. The banners list is held in a read-only
 * property, and nothing else is kept between binds.
 */
package com.torraro.shopping.feature.store.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.torraro.shopping.feature.store.model.Banner
import com.bumptech.glide.Glide
import com.jrff.jffoods.R

class TopBannerViewPager2Adapter(val banners: List<Banner>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.item_top_banner, parent, false)
            return ViewHolder(v)
        }
    
        override fun getItemCount(): Int {
            return banners.size
        }
    
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = banners[position]
            holder.itemView.run {
                // An empty image string loads the ic_default_no_image drawable instead of a path
                // or URL.
                Glide
                    .with(context)
                    .load(
                        if (item.image.isNotEmpty()) item.image
                        else R.drawable.ic_default_no_image
                    )
                    .into(
                        findViewById<ImageView>(R.id.imageView)
                    )
            }
            // Each bind replaces the holder's click listener, so a recycled page never reacts with
            // an earlier banner.
            holder.itemView.setOnClickListener(
                TopBannerOnClickListener(
                    item
                )
            )
        }
    
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
