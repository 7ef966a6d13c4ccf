/*
 * Shared base for the screens, with state kept per fragment instance: the time of the last click
 * for isMultiClicked, and at most one tracked loading spinner that showLoadingDialog creates and
 * hideLoadingDialog dismisses and forgets. Message dialogs and the spinner go through this
 * fragment's child manager unless a manager is passed in. observe binds LiveData to the view's
 * lifecycle, so subclasses call it only while a view exists.
 */
package com.torraro.shopping.core.base

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.jrff.jffoods.R
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.util.StringUtils
import com.torraro.shopping.core.widget.BaseWhiteDialog
import com.torraro.shopping.core.widget.LoadingDialog
import dagger.android.support.AndroidSupportInjection

/**
 * The screens' base: injects the fragment's @Inject members when it is attached, and holds the
 * dialogs, keyboard and field checks they share.
 */
open class BaseFragment : Fragment() {

    private var lastClickTime = 0L
    private var loadingDialog: LoadingDialog? = null

    override fun onAttach(context: Context) {
        // Injected before super.onAttach, so the fields are set before any later lifecycle
        // callback uses them; a fragment with no injector bound in the graph makes this call
        // throw.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    fun View.setClickAndHideKeyboard(action: () -> Unit) = DataRepository.setClickAndHideKeyboard(this, action)

    /** True for a click within half a second of the one before. */
    fun isMultiClicked(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // The first call compares against 0 and so gives false; calls at 1000 ms and 1300 ms give
        // true for the second. The time is stored either way, so taps every 400 ms keep returning
        // true.
        val multi = now - lastClickTime < 500
        lastClickTime = now
        return multi
    }

    fun hideKeyboard() {
        // Prefers the activity's focused view and falls back to the fragment's root view; it does
        // nothing when neither exists, as before onCreateView.
        val view = activity?.currentFocus ?: view ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun dialog(message: String) {
        BaseWhiteDialog(message = message, positiveText = getString(R.string.string_dialog_ok))
            .show(childFragmentManager, "MESSAGE_DIALOG")
    }

    fun alert(supportFragmentManager: FragmentManager, message: String) {
        BaseWhiteDialog(message = message, positiveText = getString(R.string.string_dialog_ok))
            .show(supportFragmentManager, "ALERT_DIALOG")
    }

    fun adjustProgressView(loading: Boolean) = if (loading) showLoadingDialog(childFragmentManager) else hideLoadingDialog()

    fun showLoadingDialog(fragmentManager: FragmentManager) {
        // Only one spinner at a time: while one is tracked, a further call does nothing, even with
        // a different manager.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog().also { it.show(fragmentManager, "LOADING_DIALOG") }
        }
    }

    fun hideLoadingDialog() {
        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state is
        // saved, for example when a call ends in the background; clearing the field lets the next
        // show create a new spinner.
        loadingDialog?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true

    /**
     * viewLifecycleOwner throws when there is no view, and observers stop with the view, so a
     * recreated view gets no duplicates.
     */
    fun <T> observe(data: LiveData<T>, block: (T) -> Unit) =
        data.observe(viewLifecycleOwner, Observer { block(it) })

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun isValidPassword(password: String): Boolean = StringUtils.isPassValid(password)

    /** Seven digits, with or without the hyphen after the third. */
    fun isValidZipCode(zipCode: String): Boolean = Regex("\\d{3}-?\\d{4}").matches(zipCode)

    /**
     * An area, and a district and a ward each picked from the lists or named by a zip-code address.
     */
    fun isValidAreaDistrictWard(area: String, district: String, ward: String, disNamed: String, wardNamed: String): Boolean =
        area.isNotEmpty() && (district.isNotEmpty() || disNamed.isNotEmpty()) && (ward.isNotEmpty() || wardNamed.isNotEmpty())
}
