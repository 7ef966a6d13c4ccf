/*
 * Full-screen dialog that reuses the order-success layout. It reads the PostAnswerResponse back
 * from its arguments. Its button posts a CloseQRCodeScreenEvent on the default EventBus and then
 * dismisses itself.
 */
package com.torraro.shopping.feature.checkout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.torraro.shopping.core.data.model.PostAnswerResponse
import com.torraro.shopping.core.event.CloseQRCodeScreenEvent
import com.torraro.shopping.core.widget.LoadingButton
import com.jrff.jffoods.R
import org.greenrobot.eventbus.EventBus

class CheckOutResultSuccessDialog() : DialogFragment() {

  // Kept in the arguments, so the framework can recreate the dialog with the no-argument
  // constructor.
  constructor(postAnswerResponse: PostAnswerResponse) : this() {
    arguments = Bundle().apply { putParcelable("postAnswerResponse", postAnswerResponse) }
  }

  /**
   * Read from the arguments on each access; throws if the dialog was created without the response
   * argument.
   */
  val postAnswerResponse: PostAnswerResponse
    get() = requireArguments().getParcelable("postAnswerResponse")!!

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_FullScreenDialog)
    // The dialog window may not exist yet in onCreate, so these calls are null-safe and can have
    // no effect.
    dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
    dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    dialog?.setCanceledOnTouchOutside(true)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_order_result_success, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.findViewById<LoadingButton>(R.id.btn_order_result_submit)
      .setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          // Posted before dismissing, so subscribers receive the close request even as the dialog
          // goes away.
          EventBus.getDefault().post(CloseQRCodeScreenEvent())
          dialog?.dismiss()
        }
      })
  }
}
