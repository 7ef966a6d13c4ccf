/*
 * Applies a pick from the ward list, dropping the zip-code address only when it names a different
 * ward, then records and shows the ward. Picking the zip address's own ward keeps both.
 */
package com.torraro.shopping.feature.authentication.accountinput

import androidx.appcompat.widget.AppCompatEditText
import com.jrff.jffoods.R

class WardSpinnerListener(
    private val fragment: AccountInputFragment
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val ward = fragment.registrationCityBlocks[position]
        if (fragment.zipCodeAddress != null && fragment.zipCodeAddress?.wardId != ward.wardId) {
            try {
                fragment.requireView().findViewById<AppCompatEditText>(R.id.et_zipcode).setText("")
                fragment.zipCodeAddress = null
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        fragment.selectedCityBlock = ward
        fragment.requireView().findViewById<AppCompatEditText>(R.id.tv_city_block).setText(ward.wardName)
    }
}
