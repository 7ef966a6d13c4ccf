/*
 * Hosts the chat pager, its tab strip and a search box, and sends what the user types to the chat
 * pages through the default EventBus. Every text change posts a SearchTextEvent. Enter or the
 * search icon posts a SearchConversationEvent or a SearchContactEvent, depending on the page
 * shown. These are posted only when AppSingleton.isOnline is true; otherwise an error dialog is
 * shown. Pausing empties the box and posts empty searches to both pages, and resuming moves back
 * to the first page.
 */
package com.torraro.shopping.feature.chat

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.event.SearchContactEvent
import com.torraro.shopping.core.event.SearchConversationEvent
import com.torraro.shopping.core.event.SearchTextEvent
import com.torraro.shopping.core.widget.BaseWhiteDialog
import com.torraro.shopping.core.widget.SwipeAbleViewPager
import com.google.android.material.tabs.TabLayout
import com.jrff.jffoods.R

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

class ChatHostFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private val viewModel by viewModels<ChatViewModel> { viewModelFactory }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView is safe to call here because onActivityCreated runs after onCreateView has
        // returned the view.
        with(requireView()) {
            findViewById<SwipeAbleViewPager>(R.id.vp_chat).apply {
                adapter = ChatHostAdapter(this@ChatHostFragment.context, childFragmentManager)
                // With a limit of 2 and only two pages, neither page is destroyed while the other
                // is shown.
                offscreenPageLimit = 2
            }
            // Tab labels come from ChatHostAdapter.getPageTitle.
            findViewById<TabLayout>(R.id.tabs_chat).setupWithViewPager(findViewById(R.id.vp_chat))
            findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // posts every change of the search text
                    EventBus.getDefault().post(
                        SearchTextEvent(findViewById<EditText>(R.id.et_search).text.toString())
                    )
                }

            })
            // the enter key starts the search
            findViewById<EditText>(R.id.et_search).setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    // Returning true consumes the key, so the EditText does not also handle the
                    // enter press.
                    searchEvent()
                    true
                } else {
                    false
                }
            }
            findViewById<ImageView>(R.id.iv_search).setOnClickListener { searchEvent() }
            findViewById<SwipeAbleViewPager>(R.id.vp_chat).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // On every page switch focus is dropped and the keyboard hidden; the typed text
                // stays in the box.
                override fun onPageSelected(position: Int) {
                        findViewById<EditText>(R.id.et_search).clearFocus()
                    hideKeyboard()
                }

            })

        }
    }

    /**
     * Picks the event by the pager's current page: page 0 gets SearchConversationEvent and any
     * other page gets SearchContactEvent, both carrying the full box text. When offline nothing is
     * posted, and a dialog whose OK action does nothing is shown instead. Focus and keyboard are
     * dropped in both cases.
     */
    private fun searchEvent() {
        val searchView = requireView().findViewById<EditText>(R.id.et_search)
        searchView.clearFocus()
        hideKeyboard()
        if (AppSingleton.isOnline) {
            if (requireView().findViewById<SwipeAbleViewPager>(R.id.vp_chat).currentItem == 0) {
                EventBus.getDefault().post(SearchConversationEvent(searchView.text.toString()))
            } else {
                EventBus.getDefault().post(SearchContactEvent(searchView.text.toString()))
            }
        } else {
            BaseWhiteDialog(
                message = resources.getString(R.string.string_err_net_disconnect),
                positiveText = getString(R.string.string_dialog_ok),
                positiveAction = {}
            ).show(childFragmentManager, "ERROR_DIALOG")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        return inflater.inflate(R.layout.fragment_chat_host, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // setText("") triggers the TextWatcher, so an empty SearchTextEvent is posted as well.
        requireView().findViewById<EditText>(R.id.et_search).setText("")
        // Empty queries go to both pages whichever one is shown, and without checking the online
        // state.
        EventBus.getDefault().post(SearchConversationEvent(""))
        EventBus.getDefault().post(SearchContactEvent(""))
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        val pager = requireView().findViewById<SwipeAbleViewPager>(R.id.vp_chat)
        // The move to page 0 waits 100 ms and runs on the main thread after onResume has returned.
        pager.postDelayed({
            pager.currentItem = 0

        }, 100)

    }

}
