/*
 * A placeholder screen that lists its label and then every other argument as text. It works both
 * as a pager page, where the label comes as an argument, and as a navigation destination, where it
 * falls back to the destination's label.
 */
package com.torraro.shopping.feature.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.jrff.jffoods.R

/**
 * The screens that are not in this app's tree: shows the destination's label and the arguments it
 * received.
 */
class PlainFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments act as an empty Bundle.
        val args = arguments ?: Bundle()
        // A label argument wins over the destination's label; if neither is set, the first line
        // reads "null".
        val label = args.getString("label") ?: findNavController().currentDestination?.label
        @Suppress("DEPRECATION")
        val lines = args.keySet().filter { it != "label" }.sorted().map { "$it: ${args.get(it).let { v -> (v as? Array<*>)?.contentToString() ?: v }}" }
        return TextView(requireContext()).apply {
            // A fixed id lets tests and lookups find this view.
            id = R.id.tv_plain
            text = (listOf(label) + lines).joinToString("\n")
        }
    }
}
