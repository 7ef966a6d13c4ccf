/*
 * Builds a bottom-sheet dialog from the edit/delete layout and routes taps on its edit, delete and
 * cancel rows. The caller sets position and both callbacks. Edit and delete first hide the sheet,
 * then pass the current position to their callback. Cancel only hides the sheet.
 */
package com.torraro.shopping.feature.chat.listener

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jrff.jffoods.R

class BottomSheetEditDelete(context: Context) {

    /**
     * Read when a row is tapped, not when the dialog is built, so it must hold the intended row
     * index by then.
     */
    var position = 0
    var mBottomSheetDialog: BottomSheetDialog? = null
    /**
     * Both callbacks must be assigned before their row is tapped, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var actionEdit: ((position: Int) -> Unit)
    lateinit var actionDelete: ((position: Int) -> Unit)
    var context: Context

    init {
        this.context = context
        mBottomSheetDialog = BottomSheetDialog(context)
        // The cast requires an Activity context; any other Context throws ClassCastException while
        // the object is being built.
        val layout_view: View = (this.context as Activity).layoutInflater.inflate(R.layout.bottomsheet_edit_delete, null)
        mBottomSheetDialog?.setContentView(layout_view)

        val ll_edit = layout_view.findViewById(R.id.fragment_history_bottom_sheet_edit) as LinearLayout
        val ll_delete = layout_view.findViewById(R.id.fragment_history_bottom_sheet_delete) as LinearLayout
        val ll_cancel = layout_view.findViewById(R.id.fragment_history_bottom_sheet_cancel) as LinearLayout

        // The sheet is hidden before the callback runs, so the callback sees the same position
        // value that was set for this showing.
        ll_edit.setOnClickListener {
            hide()
            actionEdit(position)
        }
        ll_delete.setOnClickListener {
            hide()
            actionDelete(position)
        }
        ll_cancel.setOnClickListener {
            hide()
        }
    }

    private fun hide() {
        mBottomSheetDialog?.hide()
    }
}
