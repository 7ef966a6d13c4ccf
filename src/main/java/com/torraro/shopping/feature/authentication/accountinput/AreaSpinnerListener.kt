/*
 * Applies a pick from the area list: it requests that area's districts, records the area, drops
 * any zip-code address, shows the area name, and clears the district and ward picks. The ward list
 * is also emptied because its wards belonged to the previous district; the district list is
 * replaced when the requested districts arrive.
 */
package com.torraro.shopping.feature.authentication.accountinput

import androidx.appcompat.widget.AppCompatEditText
import com.jrff.jffoods.R

class AreaSpinnerListener(
    private val fragment: AccountInputFragment
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val area = fragment.registrationAreas[position]
        area.areaId?.let { fragment.viewModel.getDistrict(it) }
        fragment.selectedArea = area

        if (fragment.zipCodeAddress != null) {
            try {
                fragment.requireView().findViewById<AppCompatEditText>(R.id.et_zipcode).setText("")
                fragment.zipCodeAddress = null
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        fragment.requireView().findViewById<AppCompatEditText>(R.id.tv_area).setText(area.name)

        if (fragment.selectedDistrict != null) {
            fragment.selectedDistrict = null
            fragment.requireView().findViewById<AppCompatEditText>(R.id.tv_district).setText("")
        }

        if (fragment.selectedCityBlock != null) {
            fragment.selectedCityBlock = null
            fragment.requireView().findViewById<AppCompatEditText>(R.id.tv_city_block).setText("")
        }

        fragment.registrationCityBlocks = arrayListOf()
    }
}
