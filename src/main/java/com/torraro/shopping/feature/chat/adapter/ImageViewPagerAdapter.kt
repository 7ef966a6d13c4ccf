/*
 * Builds one ImageView a page, loads it with Glide, and removes it again when the pager destroys
 * the page. The pager keys each page by its ImageView itself.
 */
package com.torraro.shopping.feature.chat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.jrff.jffoods.R
import com.torraro.shopping.feature.chat.dialog.FullImageDialog

/**
 * One image a page; with isEnableClickOnImage a tap opens the images full screen at that page.
 */
class ImageViewPagerAdapter(private val context: Context, private val urls: List<String>) : PagerAdapter() {
    @JvmField
    var isEnableClickOnImage = true

    override fun getCount() = urls.size

    /**
     * instantiateItem returns the ImageView itself as the page's key, so the identity check
     * matches it.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        Glide.with(context).load(urls[position]).error(R.drawable.ic_default_no_image).into(image)
        // The full-screen dialog gets the whole list and the tapped position, so it opens on that
        // image.
        if (isEnableClickOnImage) image.setOnClickListener { FullImageDialog(context, urls, position).showDialog() }
        container.addView(image)
        return image
    }

    /**
     * Removes the same view that instantiateItem added.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
