package com.torraro.shopping.core

import androidx.lifecycle.Observer

/**
 * A value delivered once through LiveData: getContentIfNotHandled returns it the first time only.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}

/**
 * Runs the handler only for an event whose content has not been handled yet.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        if (event != null && !event.hasBeenHandled) {
            @Suppress("UNCHECKED_CAST")
            onEventUnhandledContent(event.getContentIfNotHandled() as T)
        }
    }
}
