/*
 * Shows the outcome of placing an order, based on two navigation arguments. A non-empty
 * orderResult means success, and the order result is shown below the success message. An empty or
 * null orderResult means failure, and isNetworkError chooses between the network-failure and
 * general-failure texts. In each case the message is built from a white first part plus a second
 * part with its own color. Both the system back press and the submit button pop the back stack to
 * homeFragment, which stays on the stack.
 */
package com.torraro.shopping.feature.checkout

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.torraro.shopping.core.extension.append
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.widget.LoadingButton
import com.jrff.jffoods.R

class CheckOutResultFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the root view's layout_* attributes are not resolved against
        // a container.
        return inflater.inflate(R.layout.fragment_order_result, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Safe Args type generated from the navigation graph. It is resolved lazily, so it is read
     * only inside onViewCreated, once the arguments are attached.
     */
    private val args: CheckOutResultFragmentArgs by navArgs()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with viewLifecycleOwner, so it is removed with the view. Passing false keeps
        // homeFragment and pops every destination above it, including the checkout screens.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner
        ) {
            findNavController().popBackStack(R.id.homeFragment, false)
        }
        view.findViewById<LoadingButton>(R.id.btn_order_result_submit).setOnClickListener {
            // Returns early when isMultiClicked reports a repeated tap, so the pop runs once.
            if (isMultiClicked()) return@setOnClickListener
            findNavController().popBackStack(R.id.homeFragment, false)
        }
        // Null or "" counts as failure. For example, orderResult "A123" takes the success branch,
        // while "" takes a failure branch that isNetworkError then picks.
        if (args.orderResult.isNullOrEmpty()) {
            if (args.isNetworkError) {
                view.findViewById<AppCompatTextView>(R.id.tv_order_result_title).text = getString(R.string.string_checkout_result_title_network_failure)
                // The support text is appended after a leading space and shown in green after the
                // white failure text.
                view.findViewById<AppCompatTextView>(R.id.tv_order_result_msg).text = SpannableStringBuilder()
                    .append(
                        getString(R.string.string_checkout_result_msg_network_failure),
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.white)),
                    )
                    .append(
                        " " + getString(R.string.string_checkout_result_msg_failure_support), ForegroundColorSpan(
                            ContextCompat.getColor(view.context, R.color.green)
                        )
                    )
            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_order_result_title).text = getString(R.string.string_checkout_result_title_failure)
                view.findViewById<AppCompatTextView>(R.id.tv_order_result_msg).text = SpannableStringBuilder()
                    .append(
                        getString(R.string.string_checkout_result_msg_failure),
                        ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.white)),
                    )
                    .append(
                        " " + getString(R.string.string_checkout_result_msg_failure_support), ForegroundColorSpan(
                            ContextCompat.getColor(view.context, R.color.green)
                        )
                    )
            }
        } else {
            view.findViewById<AppCompatTextView>(R.id.tv_order_result_title).text = getString(R.string.string_checkout_result_title_success)
            // The caps setting covers the whole message, including the appended order result.
            view.findViewById<AppCompatTextView>(R.id.tv_order_result_msg).isAllCaps = true
            // The leading newline puts the order result on its own line, in orange, under the
            // white success text.
            view.findViewById<AppCompatTextView>(R.id.tv_order_result_msg).text = SpannableStringBuilder()
                .append(
                    getString(R.string.string_checkout_result_msg_success),
                    ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.white)),
                )
                .append(
                    "\n" + args.orderResult.toString(), ForegroundColorSpan(
                        ContextCompat.getColor(view.context, R.color.colorOrange)
                    )
                )
        }
    }
}
