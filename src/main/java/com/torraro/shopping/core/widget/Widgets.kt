/*
 * Small view helpers that each override one or two framework hooks and share no state: a flag or a
 * call decides how the button and the pager react, while the snap helper and the decoration take
 * effect once they are attached to a RecyclerView.
 */
package com.torraro.shopping.core.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

/**
 * A button that is disabled and dimmed while its call runs.
 */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    /**
     * Both ways go through here, so setupLoading(false) re-enables the button and gives it full
     * opacity again; while loading, the button is at half opacity and takes no clicks.
     */
    fun setupLoading(loading: Boolean) {
        isEnabled = !loading
        alpha = if (loading) 0.5f else 1f
    }

    /**
     * Callers end the loading state with setupLoading(false).
     */
    fun startLoading() = setupLoading(true)
}

/** A ViewPager whose swiping can be turned off. */
class SwipeAbleViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {
    /**
     * When false, both hooks below return false, so drags never page; changing the page from code
     * is not affected, because setCurrentItem is not overridden.
     */
    var swipeEnabled = true

    /**
     * The && short-circuits, so with swiping off, super.onTouchEvent is never called and the pager
     * ignores the gesture.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean = swipeEnabled && super.onTouchEvent(ev)

    /**
     * Returning false here lets touches reach the page's own child views instead of being taken by
     * the pager.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = swipeEnabled && super.onInterceptTouchEvent(ev)
}

/** Snaps the item nearest the start edge to that edge. */
class StartSnapHelper : LinearSnapHelper() {
    /**
     * Gives the scroll needed to move the target's decorated start onto the start padding. For
     * example, a view starting at 120 px with 16 px padding gives 104 on the scrolling axis and 0
     * on the other; a view left of the padding gives a negative value and scrolls back.
     */
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        // A new helper is built on every call, and the layout manager's current orientation picks
        // between horizontal and vertical.
        val helper = if (layoutManager.canScrollHorizontally()) OrientationHelper.createHorizontalHelper(layoutManager)
        else OrientationHelper.createVerticalHelper(layoutManager)
        val distance = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        return if (layoutManager.canScrollHorizontally()) intArrayOf(distance, 0) else intArrayOf(0, distance)
    }
}

/** Leaves the given space below each item. */
class VerticalSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    /**
     * Only the bottom is set, so every item, the last one included, gets the space below it, and
     * the other sides keep what outRect already holds.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
