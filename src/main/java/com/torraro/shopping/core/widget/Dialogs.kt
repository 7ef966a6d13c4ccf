package com.torraro.shopping.core.widget

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * Base of the message dialogs below. Their texts and actions are not saved, so one that the
 * framework recreates (for example on rotation) closes at once.
 */
abstract class MessageDialog(isCancelable: Boolean) : DialogFragment() {

    init {
        setCancelable(isCancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }
}

/**
 * A message dialog with up to two buttons; each button dismisses the dialog and runs its action.
 */
class BaseWhiteDialog(
    private val title: String? = null,
    private val message: String? = null,
    private val negativeText: String? = null,
    private val positiveText: String? = null,
    isCancelable: Boolean = false,
    private val negativeAction: ((Dialog?) -> Unit)? = null,
    private val positiveAction: ((Dialog?) -> Unit)? = null,
) : MessageDialog(isCancelable) {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
        positiveText?.let { builder.setPositiveButton(it) { _, _ -> positiveAction?.invoke(dialog) } }
        negativeText?.let { builder.setNegativeButton(it) { _, _ -> negativeAction?.invoke(dialog) } }
        return builder.create()
    }
}

/**
 * A titled message with one action button.
 */
class BaseDialog(
    private val title: String? = null,
    private val message: String? = null,
    private val actionText: String? = null,
    isCancelable: Boolean = true,
    private val positiveAction: ((Dialog?) -> Unit)? = null,
) : MessageDialog(isCancelable) {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(actionText) { _, _ -> positiveAction?.invoke(dialog) }
            .create()
    }
}

/** The spinner shown while a call runs. */
class LoadingDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext()).apply { setContentView(ProgressBar(context)) }
}
