/*
 * Runs the verification-code step of the forgot-password flow, where the user types a code into
 * six boxes and then submits it or asks for a new one. Each box has a text watcher that moves
 * focus to the next box. The continue button joins the boxes and sends the code with
 * viewModel.mbcId to ForgotPasswordViewModel. That view model is scoped to the
 * forgot_password_flow navigation graph, so it is shared with the other screens of the flow. Its
 * results arrive through observers registered in onActivityCreated: success navigates on, and
 * errors open dialogs.
 */
package com.torraro.shopping.feature.authentication.forgotpassword

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.widget.BaseDialog
import com.torraro.shopping.core.widget.BaseWhiteDialog
import com.torraro.shopping.core.widget.LoadingButton
import com.jrff.jffoods.R
import javax.inject.Inject

class AuthenForgotCodeInputFragment : BaseFragment() {

    @Inject
    internal lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The factory lambda runs lazily on the first access to viewModel, so viewModelFactory must be
     * injected before then. The first access here is in onActivityCreated.
     */
    private val viewModel: ForgotPasswordViewModel by navGraphViewModels(R.id.forgot_password_flow) { viewModelFactory }
    private val args: AuthenForgotCodeInputFragmentArgs by navArgs()
    private var countTime = 0
    private var countDownTimer: CountDownTimer? = null
    /**
     * Rebuilt from an empty string on every continue click, so earlier attempts never leak into a
     * new one.
     */
    private var authenticationCode = ""
    /**
     * The minimum joined length the code needs before it is sent to the view model.
     */
    private val authenticationCodeEnough = 6

    // Moves focus from the currently focused code box to the next one once it has input.
    private fun getTextAndNextFocus(s: String?) {
        // Empty text is ignored. This covers a deleted character and the setText("") calls in
        // clearInputCode, so clearing the boxes does not move focus forward.
        if (!TextUtils.isEmpty(s)) {
            // When nothing has focus, the id becomes -1, which matches no box in the when below,
            // so focus stays where it is.
            val id = if (activity?.currentFocus?.id == null) {
                -1
            } else {
                activity?.currentFocus?.id
            }
            val editNumberOne: EditText? = requireView().findViewById(R.id.edit_number_one)
            val editNumberTwo: EditText? = requireView().findViewById(R.id.edit_number_two)
            val editNumberThree: EditText? = requireView().findViewById(R.id.edit_number_three)
            val editNumberFour: EditText? = requireView().findViewById(R.id.edit_number_four)
            val editNumberFive: EditText? = requireView().findViewById(R.id.edit_number_five)
            val editNumberSix: EditText? = requireView().findViewById(R.id.edit_number_six)
            // Box six has no branch, so typing in the last box keeps focus there. For example,
            // text entered in box three while it has focus moves focus to box four.
            when (id) {
                editNumberOne!!.id -> editNumberTwo!!.requestFocus()
                editNumberTwo!!.id -> editNumberThree!!.requestFocus()
                editNumberThree!!.id -> editNumberFour!!.requestFocus()
                editNumberFour!!.id -> editNumberFive!!.requestFocus()
                editNumberFive!!.id -> editNumberSix!!.requestFocus()
            }
        }
    }

    /**
     * Each setText("") triggers afterTextChanged with an empty string, which getTextAndNextFocus
     * ignores. Focus is requested last so the user starts again from box one.
     */
    private fun clearInputCode() {
        requireView().findViewById<EditText>(R.id.edit_number_one).setText("")
        requireView().findViewById<EditText>(R.id.edit_number_two).setText("")
        requireView().findViewById<EditText>(R.id.edit_number_three).setText("")
        requireView().findViewById<EditText>(R.id.edit_number_four).setText("")
        requireView().findViewById<EditText>(R.id.edit_number_five).setText("")
        requireView().findViewById<EditText>(R.id.edit_number_six).setText("")
        requireView().findViewById<EditText>(R.id.edit_number_one).requestFocus()
    }

    /**
     * The lambda handed to the dialog clears all six boxes, which lets the user retype a rejected
     * code from the start.
     */
    private fun showWarningDialog(title: String, message: String) {
        BaseDialog(
            title,
            message,
            getString(R.string.key_close),
            true,
            { clearInputCode() }
        ).show(childFragmentManager, "")
    }

    /**
     * A local helper that wraps TextWatcher and forwards only the final text from
     * afterTextChanged. The before and on callbacks are left empty.
     */
    private fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                afterTextChanged.invoke(editable.toString())
            }
        })
    }

    /**
     * Each observer is bound to viewLifecycleOwner, so it stops delivering once the view is
     * destroyed. This callback runs after onViewCreated, so the view already exists here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.authenticationStatus.observe(
            viewLifecycleOwner,
            EventObserver(::onAuthenticationSuccess)
        )
        viewModel.authenticationError.observe(
            viewLifecycleOwner,
            EventObserver(::onAuthenticationError)
        )

        viewModel.resendActivationStatus.observe(
            viewLifecycleOwner,
            EventObserver(::onResendActivationStatus)
        )
        viewModel.resendActivationError.observe(
            viewLifecycleOwner,
            EventObserver(::onResendActivationError)
        )
        viewModel.loading.observe(
            viewLifecycleOwner,
            EventObserver(::onLoading)
        )
    }

    /**
     * Moves to the confirm step and passes the message from the success event along with the
     * flow's shared mbcId.
     */
    private fun onAuthenticationSuccess(message: String?) {
        findNavController().navigate(
            ForgotPasswordFragmentDirections.actionForgotPassCodeToActionForgotPassConfirm(
                message!!, viewModel.mbcId
            )
        )
    }

    /**
     * A failed verification shows an error dialog, and its lambda clears the code boxes.
     */
    private fun onAuthenticationError(message: String?) {
        showWarningDialog(getString(R.string.dialog_title_error), message!!)
    }

    /**
     * The positive action is an empty lambda, so this confirm dialog triggers nothing beyond what
     * BaseWhiteDialog itself does.
     */
    private fun onResendActivationStatus(message: String?) {
        BaseWhiteDialog(
            getString(R.string.dialog_title_confirm),
            message!!,
            getString(R.string.string_dialog_back_login),
            getString(R.string.login_cancel),
            positiveAction = { }
        ).show(childFragmentManager, "CONFIRM_DIALOG")
    }

    private fun onResendActivationError(message: String?) {
        BaseWhiteDialog(
            getString(R.string.dialog_title_error),
            message!!,
            getString(R.string.string_dialog_ok)
        ).show(childFragmentManager, "ERROR_DIALOG")
    }

    /**
     * Loading events are observed but have no effect on this screen.
     */
    private fun onLoading(it: Boolean?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses pop the navigation back stack. Because the callback is tied to the view's
        // lifecycle, it is removed when the view goes away.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            findNavController().popBackStack()
        }
        requireView().findViewById<EditText>(R.id.edit_number_one).afterTextChanged {
            getTextAndNextFocus(it)
        }
        requireView().findViewById<EditText>(R.id.edit_number_two).afterTextChanged {
            getTextAndNextFocus(it)
        }
        requireView().findViewById<EditText>(R.id.edit_number_three).afterTextChanged {
            getTextAndNextFocus(it)
        }
        requireView().findViewById<EditText>(R.id.edit_number_four).afterTextChanged {
            getTextAndNextFocus(it)
        }
        requireView().findViewById<EditText>(R.id.edit_number_five).afterTextChanged {
            getTextAndNextFocus(it)
        }
        requireView().findViewById<EditText>(R.id.edit_number_six).afterTextChanged {
            getTextAndNextFocus(it)
        }
        // Shows the phone number passed in through the navigation arguments.
        requireView().findViewById<TextView>(R.id.tv_phone).text =
            args.MBCInputPhoneNumber
        requireView().findViewById<LoadingButton>(R.id.btn_continue)
            .setClickAndHideKeyboard {
                authenticationCode = ""
                // The boxes are appended in order from one to six, so box one supplies the first
                // character of the code.
                authenticationCode += requireView().findViewById<EditText>(R.id.edit_number_one)
                    .run { text.toString() }
                authenticationCode += requireView().findViewById<EditText>(R.id.edit_number_two)
                    .run { text.toString() }
                authenticationCode += requireView().findViewById<EditText>(R.id.edit_number_three)
                    .run { text.toString() }
                authenticationCode += requireView().findViewById<EditText>(R.id.edit_number_four)
                    .run { text.toString() }
                authenticationCode += requireView().findViewById<EditText>(R.id.edit_number_five)
                    .run { text.toString() }
                authenticationCode += requireView().findViewById<EditText>(R.id.edit_number_six)
                    .run { text.toString() }
                // For example, six boxes holding one digit each give a length of 6, and the code
                // is sent. If box six is left empty, the length is 5, and a please-input-code
                // dialog appears instead.
                if (authenticationCode.length >= authenticationCodeEnough) {
                    viewModel.authentication(authenticationCode, viewModel.mbcId)
                } else {
                    BaseWhiteDialog(
                        message = getString(R.string.key_please_input_code),
                        positiveText = getString(R.string.string_dialog_ok),
                        positiveAction = { }
                    ).show(childFragmentManager, "ERROR_DIALOG")
                }
            }
        // Resending reuses the shared mbcId. The result comes back through the
        // resendActivationStatus and resendActivationError observers.
        requireView().findViewById<TextView>(R.id.tv_resend_id).setClickAndHideKeyboard {
            viewModel.mbcResendActivation(viewModel.mbcId)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, the layout_ attributes on the layout's root are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_authentication_forgot_code_input, null)
    }

    override fun onDetach() {
        super.onDetach()
        // The safe call does nothing when no timer is held.
        countDownTimer?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
