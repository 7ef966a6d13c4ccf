/*
 * Collects a new password twice, checks it on the device, and sends an encoded hash to a ViewModel
 * shared across the forgot_password_flow navigation graph. The button click validates the input
 * and calls changePassword. The ViewModel answers through changePasswordStatus, loading and
 * snackbarMessage. The fragment observes these to go to the result screen, toggle the button's
 * loading state, show an inline error or open a dialog. Validation errors and server-side failure
 * both use the single tv_message view.
 */
package com.torraro.shopping.feature.authentication.forgotpassword

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.util.Base64Encoder
import com.torraro.shopping.core.util.StringUtils
import com.torraro.shopping.core.widget.BaseWhiteDialog
import com.torraro.shopping.core.widget.LoadingButton
import com.jrff.jffoods.R
import javax.inject.Inject
import timber.log.Timber

class InputNewPasswordFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Scoped to the forgot_password_flow graph, so every screen in that flow shares one instance
     * while the graph is on the back stack. The factory is read lazily, after injection has filled
     * viewModelFactory.
     */
    val viewModel by navGraphViewModels<ForgotPasswordViewModel>(R.id.forgot_password_flow) {
        viewModelFactory
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Timber.e("onActivityCreated->")
        // A status of 1 means success and moves to the result screen. Any other value reuses
        // tv_message for a generic error.
        viewModel.changePasswordStatus.observe(
            viewLifecycleOwner,
            EventObserver { result: Int->
                if (result == 1) {
                    findNavController().navigate(R.id.action_inputNewPasswordFragment_to_newPasswordResultFragment, Bundle())
                }else{
                    requireView().findViewById<TextView>(R.id.tv_message).text = getString(R.string.some_thing_wrong)
                    requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                }

            })
        // The same button that submits the form also shows the loading state while the request
        // runs.
        viewModel.loading.observe(viewLifecycleOwner, EventObserver { requireView().findViewById<LoadingButton>(R.id.btn_next).setupLoading(it) })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_input_new_password, null)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.apply {
            // Each message opens a dialog whose OK action is empty.
            snackbarMessage.observe(viewLifecycleOwner, EventObserver {
                BaseWhiteDialog(message = it,
                    positiveText = getString(
                        R.string.string_dialog_ok
                    ),
                    positiveAction = {}
                ).show(
                    childFragmentManager, "ERROR_DIALOG"
                )
            })
        }

        // Tied to viewLifecycleOwner, so the callback is removed when this view is destroyed. Back
        // simply pops this screen off the flow.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner){
            findNavController().popBackStack()
        }


        val btnToResult = requireView().findViewById<LoadingButton>(R.id.btn_next)
        // Checks run in a fixed order, and the first failure writes its message and stops: empty
        // password, empty retype, the StringUtils rule, then equality. Both fields are trimmed
        // first, so "abc1 " and "abc1" compare equal.
        DataRepository.setClickAndHideKeyboard(btnToResult) {
            val pass = requireView().findViewById<EditText>(R.id.edit_new_password).text.toString().trim()

            val retypePass = requireView().findViewById<EditText>(R.id.edit_retype_password).text.toString().trim()

            if (TextUtils.isEmpty(pass)) {
                requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_message).text = getString(R.string.key_please_input_password)
                return@setClickAndHideKeyboard
            } else if (TextUtils.isEmpty(retypePass)) {
                requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_message).text = getString(R.string.key_please_input_retype_password)
                return@setClickAndHideKeyboard
            }else if (!StringUtils.isPassValid(pass)) {
                requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_message).text = getString(R.string.key_password_invalid)
                return@setClickAndHideKeyboard
            }else if(pass != retypePass){
                requireView().findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_message).text = getString(R.string.key_new_password_and_retype_missmatch)

            }else{
                // The checked (trimmed) password is sent as its SHA-256 hash, encoded with the stored key or the app's fallback key
                val passwordHash = StringUtils.stringSHA256Hash(pass)
                // The key is read on each submit rather than cached, so a key stored in
                // preferences after this screen opened is still used.
                var encryptKey = viewModel.pref.getEncryptKey()
                if (encryptKey == null) encryptKey = AppSingleton.encryptedPrivateKey
                val encodedPasswordHash = Base64Encoder.base64Encoder(passwordHash, encryptKey)
                // Only the encoded hash leaves the fragment. The outcome comes back through
                // changePasswordStatus, observed in onActivityCreated.
                viewModel.changePassword(encodedPasswordHash)

            }

        }


    }

}
