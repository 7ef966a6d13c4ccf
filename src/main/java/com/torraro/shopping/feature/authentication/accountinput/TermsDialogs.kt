/*
 * Two dialog fragments that show fixed string resources in an AlertDialog with a single close
 * button; they hold no state, and callers create them through newInstance and show them.
 */
package com.torraro.shopping.feature.authentication.accountinput

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.jrff.jffoods.R

/** The terms and conditions, in a dialog. */
class TermsConditionsFragment : DialogFragment() {
    /**
     * Passing null as the button's listener still closes the dialog when the button is pressed,
     * because AlertDialog dismisses on button clicks.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(R.string.terms_title).setMessage(R.string.terms_content)
            .setPositiveButton(R.string.key_close, null).create()

    companion object {
        // Takes no arguments, since the dialog's content comes only from resources.
        fun newInstance() = TermsConditionsFragment()
    }
}

/** The privacy policy, in a dialog. */
class PrivacyPolicyFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(R.string.privacy_title).setMessage(R.string.privacy_content)
            .setPositiveButton(R.string.key_close, null).create()

    companion object {
        fun newInstance() = PrivacyPolicyFragment()
    }
}
