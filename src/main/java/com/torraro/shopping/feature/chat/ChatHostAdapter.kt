/*
 * Supplies the two chat tabs to a ViewPager, with their titles taken from string resources.
 * Position 0 is ConversationFragment and every other position is ContactFragment.
 */
package com.torraro.shopping.feature.chat

import android.annotation.SuppressLint
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.jrff.jffoods.R

@SuppressLint("WrongConstant")
@Suppress("DEPRECATION")
class ChatHostAdapter(
    val context: Context?,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> ConversationFragment()
            else -> ContactFragment()
        }
    }

    /**
     * Returns null when context is null, which leaves the tab without a title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> context?.getString(R.string.string_chat_conversation)
            else -> context?.getString(R.string.string_chat_contact)
        }
    }

    /**
     * Must match the two cases handled in getItem and getPageTitle.
     */
    override fun getCount(): Int {
        return 2
    }

}
