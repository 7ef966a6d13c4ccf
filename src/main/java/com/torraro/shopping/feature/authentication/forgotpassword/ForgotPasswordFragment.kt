/*
 * Shows only a spinner while the flow's first request runs. onCreate stores the id and sends the
 * code request, and the observers set up in onViewCreated either move on to the code screen or
 * show the refusal. The ViewModel belongs to the forgot_password_flow graph rather than to this
 * fragment, so later screens in the flow read the same mbcId.
 */
package com.torraro.shopping.feature.authentication.forgotpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.jrff.jffoods.R
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.widget.BaseWhiteDialog
import javax.inject.Inject

/**
 * The start of forgot_password_flow: keeps MbcId as the flow's mbcId, has the code sent and opens
 * the code screen; a refusal shows the server's message and goes back.
 */
class ForgotPasswordFragment : BaseFragment() {

    /**
     * This must be injected before onCreate first reads viewModel, because the lazy delegate calls
     * the factory on first access.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Scoped to the forgot_password_flow graph, so one instance lives while any screen of that
     * graph is on the back stack.
     */
    private val viewModel: ForgotPasswordViewModel by navGraphViewModels(R.id.forgot_password_flow) { viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing MbcId argument becomes "", and the request below is still sent with it.
        viewModel.setMbcId(arguments?.getString("MbcId") ?: "")
        // Runs in onCreate, so the code is requested once for each fragment instance rather than
        // each time its view is rebuilt.
        viewModel.mbcResendActivation(viewModel.mbcId)
    }

    /**
     * A bare ProgressBar is the whole screen, shown until one of the observers below reacts.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProgressBar(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // added again if it is rebuilt.
        viewModel.resendActivationStatus.observe(viewLifecycleOwner, EventObserver {
            // The id goes under the key MBCInputPhoneNumber, which
            // AuthenForgotCodeInputFragmentArgs.fromBundle requires.
            findNavController().navigate(
                R.id.action_forgotPasswordFragment_to_authenForgotCodeInputFragment,
                bundleOf("MBCInputPhoneNumber" to viewModel.mbcId)
            )
        })
        viewModel.resendActivationError.observe(viewLifecycleOwner, EventObserver {
            // The error event carries a nullable message, so a null one falls back to the generic
            // text; pressing OK pops this screen.
            BaseWhiteDialog(
                message = it ?: getString(R.string.some_thing_wrong),
                positiveText = getString(R.string.string_dialog_ok),
                positiveAction = { findNavController().popBackStack() }
            ).show(childFragmentManager, "ERROR_DIALOG")
        })
    }
}
