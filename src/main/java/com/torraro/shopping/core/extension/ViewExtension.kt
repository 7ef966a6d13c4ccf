/*
 * Extension helpers for showing a view and appending styled text.
 */
package com.torraro.shopping.core.extension

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Appends the text with the spans over it.
 */
fun SpannableStringBuilder.append(text: CharSequence, vararg spans: Any): SpannableStringBuilder {
    // The spans cover the appended part only: appending "abc" to five characters spans 5 to 8, and
    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
    val start = length
    append(text)
    spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    return this
}
