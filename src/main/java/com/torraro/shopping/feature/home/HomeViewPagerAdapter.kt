/*
 * Builds home's five pager pages on demand. Pages 2 to 4 reuse PlainFragment, with their label
 * passed as an argument.
 */
package com.torraro.shopping.feature.home

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.torraro.shopping.feature.chat.ChatHostFragment
import com.torraro.shopping.feature.store.StoreFragment

/** Home's five pages: store, chat, then history, notifications and info as plain pages. */
class HomeViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Must equal 2 plus the size of the label list below.
     */
    override fun getCount() = 5

    override fun getItem(position: Int): Fragment = when (position) {
        0 -> StoreFragment()
        1 -> ChatHostFragment()
        else -> PlainFragment().apply {
            // Positions 2 to 4 index the list from 0; for example position 3 gets "notifications".
            arguments = bundleOf("label" to listOf("history", "notifications", "info")[position - 2])
        }
    }
}
