/*
 * Runs the sign-in screen. It takes credentials typed into the form, or a Facebook user id from
 * the SDK login flow, and passes them to LoginViewModel.login, then reacts to the view model's
 * event streams by showing dialogs or navigating. Observers and the Facebook callback are set up
 * in onCreate and bound to the fragment's lifecycle, while click handlers are wired in
 * onActivityCreated once the view exists. The status in each loginStatus event picks an error
 * dialog, an update prompt or navigation to home, and that status is passed on in a "loginStatus"
 * bundle. Facebook results reach the callback only because onActivityResult forwards them to
 * callbackManager.
 */
package com.torraro.shopping.feature.authentication

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.Secure
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.widget.BaseDialog
import com.torraro.shopping.core.widget.BaseWhiteDialog
import com.torraro.shopping.core.widget.LoadingButton
import com.torraro.shopping.feature.authentication.forgotpassword.StatusAuthen
import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.jrff.jffoods.R

import java.util.Arrays

import javax.inject.Inject

class LoginFragment : BaseFragment() {
    /**
     * The lazy viewModel delegate reads this factory on first access, and onCreate is the first
     * place that touches viewModel, so the field must be injected before then.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    val viewModel by viewModels<LoginViewModel> { viewModelFactory }
    val args: LoginFragmentArgs by navArgs()
    /**
     * Stays null until onCreate creates it, which is why onActivityResult reaches it with a safe
     * call.
     */
    var callbackManager: CallbackManager? = null
    /**
     * An SDK LoginButton built in code and never put into the layout here; the visible
     * btn_facebook triggers it through performClick.
     */
    var loginButton: LoginButton? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back press closes the activity
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            requireActivity().finish()
        }
        requireView().findViewById<LoadingButton>(R.id.btn_login).setClickAndHideKeyboard {
            // The root view is disabled while a request runs (see the loading observer), so taps
            // during loading do nothing, and isMultiClicked drops rapid repeat taps.
            if (view?.isEnabled!! && !isMultiClicked()) {
                val username: String =
                    (requireView().findViewById<AppCompatEditText>(R.id.edit_user_name).text).toString()
                val password: String =
                    (requireView().findViewById<AppCompatEditText>(R.id.edit_password).text).toString()
                // If either field is empty, a warning is shown and login is not called. Here the
                // fourth argument is null, while the Facebook paths pass a user id in that
                // position.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    try {
                        viewModel.login(username, password, true, null)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    dialogWarning(getString(R.string.key_user_pass_must_not_empty))
                }
            }
        }
        requireView().findViewById<LoadingButton>(R.id.btn_signup).setClickAndHideKeyboard {
            if (view?.isEnabled!! && !isMultiClicked()) {
                // NavController throws when an action is not reachable from the current
                // destination, so navigation runs only while this screen is still current.
                if (findNavController().currentDestination?.id == R.id.loginFragment) {
                    findNavController().navigate(
                        R.id.action_loginFragment_to_register_graph,
                        bundleOf("MbcId" to "")
                    )
                }
            }
        }
        requireView().findViewById<TextView>(R.id.tv_forgot_password).setClickAndHideKeyboard {
            if (view?.isEnabled!! && !isMultiClicked()) {
                val username: String =
                    (requireView().findViewById<AppCompatEditText>(R.id.edit_user_name).text).toString()
                // Passes whatever is in the username field as MbcId, even an empty string, and
                // does not check the current destination first.
                findNavController().navigate(
                    R.id.action_loginFragment_to_forgot_password_flow,
                    bundleOf("MbcId" to username)
                )
            }
        }
        // Tapping the background clears focus from both fields before hiding the keyboard.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_root_view).setOnClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.edit_user_name).clearFocus()
            requireView().findViewById<AppCompatEditText>(R.id.edit_password).clearFocus()
            hideKeyboard()
        }
        requireView().findViewById<LoadingButton>(R.id.btn_facebook).setOnClickListener {
            if (!isMultiClicked()) {
                // Logging out of the current Facebook session first means each tap starts a new
                // SDK login instead of reusing a cached one.
                LoginManager.getInstance().logOut()
                loginButton?.performClick()
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.edit_user_name).setText(viewModel.preEmail)
        requireView().findViewById<AppCompatEditText>(R.id.edit_password).setText(viewModel.prePass)
        // Logs in automatically if the view model already holds both an email and a password.
        // Otherwise it uses a stored Facebook id with empty credentials. If neither is present,
        // the form waits for input.
        if (!TextUtils.isEmpty(viewModel.preEmail) && !TextUtils.isEmpty(viewModel.prePass)){
            viewModel.login(viewModel.preEmail.toString(), viewModel.prePass.toString(), true, "")
        } else if (!TextUtils.isEmpty(viewModel.fb_id)){
            viewModel.login("", "", true, viewModel.fb_id.toString())
        }
        // Skipping opens home with loginStatus 1, the same value the guest route in onCreate uses.
        requireView().findViewById<FrameLayout>(R.id.fl_skip).setOnClickListener {
            if (findNavController().currentDestination?.id == R.id.loginFragment) {
                findNavController().navigate(
                    R.id.action_global_homeFragment,
                    bundleOf("loginStatus" to 1)
                )
            }
        }
        if (args != null) {
            // In login-only mode, isLoginOnly hides the "or" row, the sign-up button and the
            // background image, and changes the forgot-password text from white to black_qdeli.
            val isLogin = !args.isLoginOnly
            requireView().findViewById<LinearLayout>(R.id.ll_or)?.isVisible = isLogin
            requireView().findViewById<LoadingButton>(R.id.btn_signup)?.isVisible = isLogin
            requireView().findViewById<ImageView>(R.id.iv_background)?.isVisible = isLogin
            requireView().findViewById<TextView>(R.id.tv_forgot_password)?.setTextColor(
                resources.getColor(
                    if (isLogin) R.color.white else R.color.black_qdeli
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The logo is loaded with Glide only when AppSingleton.appLogo holds a non-blank value, so
        // the layout's own image stays when there is none.
        AppSingleton.appLogo.value?.let {
            if (it.isNotBlank()) {
                AppSingleton.appLogo.value = it
                if (activity != null) Glide.with(requireActivity())
                    .load(it)
                    .into(requireView().findViewById<ImageView>(R.id.img_logo_jr))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Because setFragment(this) routes the SDK's login result to this fragment, this
        // forwarding is what lets the FacebookCallback registered in onCreate fire.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each generic message event opens a white dialog with a single OK button that dismisses
        // it.
        viewModel.snackbarMessage.observe(this, EventObserver {
            BaseWhiteDialog(
                message = it,
                positiveAction = { it?.dismiss() },
                positiveText = getString(R.string.string_dialog_ok)
            ).show(childFragmentManager, "ERROR_DIALOG")
        })
        viewModel.loginStatus.observe(this, EventObserver {
            // Events with dataValid false are ignored. Otherwise the checks run in a fixed order:
            // TIMEOUT, INCORRECT, WAIT_TO_SEND, ACTIVE_ACCOUNT, REACTIVE_ACCOUNT, then the
            // version-code check, then any non-null status. The first match wins, so a known error
            // status never reaches navigation.
            if (it.dataValid) {
                if (it.isSuccess() == StatusAuthen.TIMEOUT.type) {
                    BaseWhiteDialog(
                        message = getString(R.string.string_can_not_connect_to_server),
                        positiveAction = { it?.dismiss() },
                        positiveText = getString(R.string.string_dialog_ok)
                    ).show(childFragmentManager, "ERROR_DIALOG")
                } else if (it.isSuccess() == StatusAuthen.INCORRECT.type) {
                    // Uses the server's errMsg when present and falls back to the local string
                    // only when errMsg is null.
                    BaseWhiteDialog(
                        message = it.errMsg ?: getString(R.string.key_code_incorrect),
                        positiveAction = { it?.dismiss() },
                        positiveText = getString(R.string.string_dialog_ok)
                    ).show(childFragmentManager, "ERROR_DIALOG")
                } else if (it.isSuccess() == StatusAuthen.WAIT_TO_SEND.type) {
                    BaseWhiteDialog(
                        message = it.errMsg ?: getString(R.string.key_wait_to_send),
                        positiveAction = { it?.dismiss() },
                        positiveText = getString(R.string.string_dialog_ok)
                    ).show(childFragmentManager, "ERROR_DIALOG")
                } else if (it.isSuccess() == StatusAuthen.ACTIVE_ACCOUNT.type) {
                    // For an account that still needs activation, the positive action opens the
                    // register graph with the typed username as MbcId.
                    BaseDialog(
                        getString(R.string.nav_menu_notification),
                        message = it.errMsg
                            ?: getString(R.string.key_active_account),
                        actionText = getString(R.string.key_active),
                        isCancelable = true,
                        positiveAction = { dialog ->
                            dialog?.dismiss()
                            if (it.isSuccess() == StatusAuthen.REACTIVE_ACCOUNT.type) {
                                requireView().findViewById<AppCompatEditText>(R.id.edit_user_name).text.toString()
                            } else if (it.isSuccess() == StatusAuthen.ACTIVE_ACCOUNT.type) {
                                if (findNavController().currentDestination?.id == R.id.loginFragment) {
                                    findNavController().navigate(
                                        R.id.action_loginFragment_to_register_graph,
                                        bundleOf(
                                            "MbcId" to requireView().findViewById<AppCompatEditText>(
                                                R.id.edit_user_name
                                            ).text.toString()
                                        )
                                    )
                                }
                            }
                        }
                    ).show(childFragmentManager, "")
                } else if (it.isSuccess() == StatusAuthen.REACTIVE_ACCOUNT.type) {
                    // Shows account_expired when no errMsg is given. Its positive action dismisses
                    // the dialog and does not navigate.
                    BaseDialog(
                        getString(R.string.nav_menu_notification),
                        message = it.errMsg
                            ?: getString(R.string.account_expired),
                        actionText = getString(R.string.key_reactive_account),
                        isCancelable = true,
                        positiveAction = { dialog ->
                            dialog?.dismiss()
                            if (it.isSuccess() == StatusAuthen.REACTIVE_ACCOUNT.type) {
                                requireView().findViewById<AppCompatEditText>(R.id.edit_user_name).text.toString()
                            } else if (it.isSuccess() == StatusAuthen.ACTIVE_ACCOUNT.type) {
                                if (findNavController().currentDestination?.id == R.id.loginFragment) {
                                    findNavController().navigate(
                                        R.id.action_loginFragment_to_register_graph,
                                        bundleOf(
                                            "MbcId" to requireView().findViewById<AppCompatEditText>(
                                                R.id.edit_user_name
                                            ).text.toString()
                                        )
                                    )
                                }
                            }
                        }
                    ).show(childFragmentManager, "")
                } else if ((it.androidVersionCode?.toInt() ?: 0) > 31) {
                    // This is reached only for a status that matched none of the errors above and
                    // whose androidVersionCode, read with toInt, is greater than 31. A missing
                    // value counts as 0. For example, "40" shows this prompt, while "20" or null
                    // falls through to direct navigation. Cancel still goes home with the same
                    // status, and OK opens the store.
                    val myMessage = resources.getString(R.string.update_app_message)
                    val myNegativeButton = resources.getString(R.string.key_cancel)
                    val negativeAction: (Dialog?) -> Unit = { dialog ->
                        dialog?.dismiss()
                        it.isSuccess()?.let { status -> navigateToHomeScreen(status) }
                    }
                    val myPositiveButton = resources.getString(R.string.key_ok)
                    val positiveAction: (Dialog?) -> Unit = { dialog ->
                        dialog?.dismiss()
                        gotoPlayStore()
                    }
                    BaseWhiteDialog(
                        null,
                        myMessage,
                        myNegativeButton,
                        myPositiveButton,
                        false,
                        negativeAction,
                        positiveAction
                    ).show(childFragmentManager, "")
                } else if (it.isSuccess() != null) {
                    // The last case navigates home with the status; a null status leaves the user
                    // on this screen.
                    if (findNavController().currentDestination?.id == R.id.loginFragment) {
                        findNavController().navigate(
                            R.id.action_global_homeFragment,
                            bundleOf("loginStatus" to it.isSuccess())
                        )
                    }
                }
            }
        })
        viewModel.loginError.observe(this, EventObserver {
            // An empty error text is replaced by the cannot-connect message.
            dialogWarning(
                if (it.isNotEmpty()) it else getString(R.string.string_can_not_connect_to_server),
            )
        })
        viewModel.loading.observe(this, EventObserver {
            // A single flag drives three things: the button's loading state, the root view's
            // enabled flag that the click handlers check, and the full-screen loading overlay.
            view?.findViewById<LoadingButton>(R.id.btn_login)?.setupLoading(it)
            view?.isEnabled = !it
            requireView().findViewById<FrameLayout>(R.id.loading).isGone = !it
        })
        viewModel.uploadDeviceIdStatus.observe(this, EventObserver { })

        viewModel.forceUpdate.observe(this, EventObserver {
            // The message text comes from the event itself. Cancel only dismisses the dialog and
            // Update opens the store, and any exception while building or showing the dialog is
            // printed and dropped.
            try {
                val cancelText = resources.getString(R.string.key_cancel)
                val cancelAction: (Dialog?) -> Unit = { dialog -> dialog?.dismiss() }
                val confirmText = resources.getString(R.string.key_update)
                val confirmAction: (Dialog?) -> Unit = { dialog ->
                    dialog?.dismiss()
                    gotoPlayStore()
                }
                BaseWhiteDialog(
                    null,
                    it,
                    cancelText,
                    confirmText,
                    false,
                    cancelAction,
                    confirmAction
                ).show(childFragmentManager, "")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        })

        // The device's ANDROID_ID is stored globally only when it is not blank, so an earlier
        // value is kept otherwise.
        val android_id = Secure.getString(
            requireContext().contentResolver,
            Secure.ANDROID_ID
        )
        if (!android_id.isBlank()) {
            AppSingleton.deviceAndroidId = android_id
        }
        // The manager must exist before registerCallback below, which binds the SDK result to it.
        callbackManager = CallbackManagerImpl()
        // Set up the login fb
        loginButton = LoginButton(activity)
        // Only the email permission is requested from Facebook.
        loginButton?.setPermissions(Arrays.asList("email"))
        loginButton?.setFragment(this@LoginFragment)

        // Register the login button with the callbackManager
        loginButton?.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // A successful Facebook login reuses the normal login call with empty credentials
                // and the Facebook user id; cancel does nothing.
                viewModel.login("", "", true, result.accessToken.userId)
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
                error.printStackTrace()
                dialog(getString(R.string.key_cant_login_now))
            }
        })
        if (args != null){

            // Arguments can send the user away at once: guest mode goes home with loginStatus 1,
            // otherwise a register request opens the register graph with MbcId "-1". Both use the
            // same current-destination guard.
            if (args.isLoginAsGuest){
                if (findNavController().currentDestination?.id == R.id.loginFragment) {
                    findNavController().navigate(
                        R.id.action_global_homeFragment,
                        bundleOf("loginStatus" to 1)
                    )
                }
            }else{
                if (args.isRegister){
                    if (findNavController().currentDestination?.id == R.id.loginFragment) {
                        findNavController().navigate(
                            R.id.action_loginFragment_to_register_graph,
                            bundleOf("MbcId" to "-1")
                        )
                    }
                }
            }
        }
        // App settings are requested each time the fragment is created, after all observers above
        // are registered.
        viewModel.getAppSetting()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun navigateToHomeScreen(status: Int) {
        // Used by the update prompt's cancel action. It passes on the login status so home
        // receives the same value as a direct login.
        if (findNavController().currentDestination?.id == R.id.loginFragment) {
            findNavController().navigate(
                R.id.action_global_homeFragment,
                bundleOf("loginStatus" to status)
            )
        }
    }

    // Opens the store page, falling back to the web page when no store app handles the market link
    private fun gotoPlayStore() {
        try {
            // If the web fallback in the catch block also finds no handler, its exception is not
            // caught and leaves this method.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${context?.packageName}")
                )
            )
        } catch (ex: Exception) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${context?.packageName}")
                )
            )
        }
    }

    private fun dialogWarning(message: String, detail: String? = null) {
        // Both button labels are the close string and the only action given dismisses the dialog.
        // Any exception from showing it, such as showing after the state has been saved, is
        // printed and not rethrown.
        try {
            BaseWhiteDialog(
                null,
                message,
                getString(R.string.string_btn_close),
                getString(R.string.string_btn_close),
                false,
                { it?.dismiss() }
            ).show(childFragmentManager, "alert_dialog")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
