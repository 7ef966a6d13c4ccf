package com.torraro.shopping.core.base

/**
 * Calls onFragmentResumeFirst on the first resume only, so a page loads its data when first shown.
 */
abstract class LazyFragment : BaseFragment() {
    private var resumed = false

    abstract fun onFragmentResumeFirst()

    override fun onResume() {
        super.onResume()
        if (!resumed) {
            resumed = true
            onFragmentResumeFirst()
        }
    }
}
