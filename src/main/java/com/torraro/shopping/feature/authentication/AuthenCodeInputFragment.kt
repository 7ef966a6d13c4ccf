/*
 * Collects an activation code typed across six text fields, sends it to the registration view
 * model for validation and offers a resend of the code. The continue button joins the fields,
 * checks the length and calls validateEmail with the stored id; a validateEmailStatus event then
 * starts a login with the view model's accountInput pair, and the loginStatus result goes to
 * LoginStatusObserverCallback. All view-model observers are registered in onActivityCreated
 * against viewLifecycleOwner. Failures show dialogs, and an authentication error also empties
 * every field and puts focus back on the first one.
 */
package com.torraro.shopping.feature.authentication

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels

import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.widget.BaseWhiteDialog
import com.torraro.shopping.core.widget.LoadingButton
import com.jrff.jffoods.R

import javax.inject.Inject

class AuthenCodeInputFragment : BaseFragment() {

  /**
   * Used by both view-model delegates below, so it must be injected before either of them is first
   * read in onViewCreated.
   */
  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  /**
   * Scoped to the register_graph navigation graph, so this state, including the id set in
   * onViewCreated, is shared with the other destinations of that graph.
   */
  val viewModel: RegistrationViewModel by navGraphViewModels(R.id.register_graph) {
    viewModelFactory
  }

  /**
   * Scoped to this fragment alone and used only to run the login after the code has been
   * validated.
   */
  internal val loginViewModel: LoginViewModel by viewModels { viewModelFactory }


  private var authenticationCode: String = ""

  /**
   * A code is sent only when the joined text reaches this length. For example, the fields
   * "1","2","3","4","5","" join to length 5, which shows the error dialog instead.
   */
  private val authenticationCodeEnough = 6
  private val args: AuthenCodeInputFragmentArgs by navArgs()


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    //enable Action Bar option menu
   setHasOptionsMenu(true)
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? = inflater.inflate(R.layout.fragment_authentication_code_input, null)


  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onDetach() {
    super.onDetach()
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    super.onPrepareOptionsMenu(menu)
    // Removes every item added by the activity or by other fragments, so no action-bar menu shows
    // on this screen.
    menu.clear()
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The callback is tied to the view lifecycle, so it is removed when the view is destroyed;
    // back pops one navigation entry.
    requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { // Go back to the previous Fragment.
      findNavController().popBackStack()
    }

    // Stores the id from the navigation arguments before any click, so validate and resend both
    // use it.
    viewModel.setMbcId(args.userId)

    // One listener is shared by all six fields. It moves focus based on which view currently has
    // focus, not on which field fired.
    val afterAuthenCodeChanged: (String) -> Unit = {
      getTextAndNextFocus(it)
    }

    view.findViewById<EditText>(R.id.edit_number_one)
        .afterTextChanged(afterAuthenCodeChanged)

    view.findViewById<EditText>(R.id.edit_number_two)
        .afterTextChanged(afterAuthenCodeChanged)

    view.findViewById<EditText>(R.id.edit_number_three)
        .afterTextChanged(afterAuthenCodeChanged)

    view.findViewById<EditText>(R.id.edit_number_four)
        .afterTextChanged(afterAuthenCodeChanged)

    view.findViewById<EditText>(R.id.edit_number_five)
        .afterTextChanged(afterAuthenCodeChanged)

    view.findViewById<EditText>(R.id.edit_number_six)
        .afterTextChanged(afterAuthenCodeChanged)


    /**
     * Continue button click listener
     */
    view.findViewById<LoadingButton>(R.id.btn_continue).setClickAndHideKeyboard {


      // Clears the code from the previous click before the six fields are joined in order.
      authenticationCode = ""
      authenticationCode = view.findViewById<EditText>(R.id.edit_number_one).text.toString()
      authenticationCode += view.findViewById<EditText>(R.id.edit_number_two).text.toString()
      authenticationCode += view.findViewById<EditText>(R.id.edit_number_three).text.toString()
      authenticationCode += view.findViewById<EditText>(R.id.edit_number_four).text.toString()
      authenticationCode += view.findViewById<EditText>(R.id.edit_number_five).text.toString()
      authenticationCode += view.findViewById<EditText>(R.id.edit_number_six).text.toString()

      if (authenticationCode.length < authenticationCodeEnough) {
        BaseWhiteDialog(null, getString(R.string.key_please_input_code),
            getString(R.string.string_dialog_ok), null, false, {}, null)
            .show(childFragmentManager, "ERROR_DIALOG")
      } else {
        // Restores the argument id if the stored id has become empty since onViewCreated.
        if (viewModel.mbcId.isEmpty()) {
          viewModel.setMbcId(args.userId)
        }
        //validate auth-code for mbcId
        viewModel.validateEmail(authenticationCode, viewModel.mbcId)
      }
    }

    view.findViewById<LinearLayout>(R.id.ll_resend).setClickAndHideKeyboard {
      //resend activation code for mbcId
      viewModel.mbcResendActivation(viewModel.mbcId)
    }
  }

  /**
   * Moves focus to the next code field once the focused one has been filled.
   */
  private fun getTextAndNextFocus(text: String) {
    // Empty text, such as that produced by clearInputCode's setText(""), moves no focus.
    if (!TextUtils.isEmpty(text)) {
      val view = requireView()
      // When nothing has focus, the id is -1 and no branch matches. The sixth field has no branch,
      // so focus stays on it after it is filled.
      when (activity?.currentFocus?.id ?: -1) {
        view.findViewById<EditText>(R.id.edit_number_one).id -> {
          view.findViewById<EditText>(R.id.edit_number_two).requestFocus()
        }
        view.findViewById<EditText>(R.id.edit_number_two).id -> {
          view.findViewById<EditText>(R.id.edit_number_three).requestFocus()
        }
        view.findViewById<EditText>(R.id.edit_number_three).id -> {
          view.findViewById<EditText>(R.id.edit_number_four).requestFocus()
        }
        view.findViewById<EditText>(R.id.edit_number_four).id -> {
          view.findViewById<EditText>(R.id.edit_number_five).requestFocus()
        }
        view.findViewById<EditText>(R.id.edit_number_five).id -> {
          view.findViewById<EditText>(R.id.edit_number_six).requestFocus()
        }
      }
    }
  }

  private fun clearInputCode() {
    val view = requireView()
    // Each setText fires the watcher with empty text, which getTextAndNextFocus ignores; focus is
    // then set explicitly on the first field.
    view.findViewById<EditText>(R.id.edit_number_one).setText("")
    view.findViewById<EditText>(R.id.edit_number_two).setText("")
    view.findViewById<EditText>(R.id.edit_number_three).setText("")
    view.findViewById<EditText>(R.id.edit_number_four).setText("")
    view.findViewById<EditText>(R.id.edit_number_five).setText("")
    view.findViewById<EditText>(R.id.edit_number_six).setText("")
    view.findViewById<EditText>(R.id.edit_number_one).requestFocus()
  }

  /**
   * Adapts TextWatcher to a lambda; only the after-change callback is forwarded, and it receives
   * the field's whole current text.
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

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // The handler is empty, so progress to login depends on validateEmailStatus instead.
    viewModel.authenticationStatus.observe(viewLifecycleOwner,
        EventObserver { authenticationResponse ->
        })
    viewModel.authenticationError.observe(viewLifecycleOwner, EventObserver {
      dialog(it)
      // Empties all six fields so the whole code is typed again after a failed validation.
      clearInputCode()
    })

    viewModel.resendActivationStatus.observe(viewLifecycleOwner, EventObserver {
      dialog(getString(R.string.key_please_check_activation_code))
    })

    viewModel.resendActivationError.observe(viewLifecycleOwner, EventObserver {
      dialog(getString(R.string.key_try_again))
    })

    viewModel.loading.observe(viewLifecycleOwner, EventObserver { loading ->
      adjustProgressView(loading)
    })

    viewModel.accountInputStatus.observe(viewLifecycleOwner, EventObserver { loginResponse ->
      if (loginResponse != null) {
        viewModel.setAccountLoginResponse(loginResponse)
      }
    })
    viewModel.accountInputError.observe(viewLifecycleOwner, EventObserver {
      dialog(getString(R.string.key_cant_login_now))
    })


    viewModel.validateEmailStatus.observe(viewLifecycleOwner, EventObserver {
      // Logs in with the accountInput pair already held by the shared view model, which means that
      // pair must be set before this screen's validation succeeds.
      loginViewModel.login(viewModel.accountInput.first, viewModel.accountInput.second, true, null)
    })

    // The login's answer: home on success, a dialog for the other statuses.
    loginViewModel.loginStatus.observe(viewLifecycleOwner, EventObserver(LoginStatusObserverCallback(this)))

  }
}
