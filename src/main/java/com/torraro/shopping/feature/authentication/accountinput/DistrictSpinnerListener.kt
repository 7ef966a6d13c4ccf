/*
 * Applies a pick from the district list: it requests that district's wards, drops the zip-code
 * address only when it names another district, then records and shows the district and clears any
 * ward pick. Picking the zip address's own district therefore keeps the zip code.
 */
package com.torraro.shopping.feature.authentication.accountinput

import androidx.appcompat.widget.AppCompatEditText
import com.jrff.jffoods.R

class DistrictSpinnerListener(
    private val fragment: AccountInputFragment
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val district = fragment.registrationDistricts[position]
        district.districtId?.let { fragment.viewModel.getWards(it) }
        if (fragment.zipCodeAddress != null && fragment.zipCodeAddress?.districtId != district.districtId) {
            try {
                fragment.requireView().findViewById<AppCompatEditText>(R.id.et_zipcode).setText("")
                fragment.zipCodeAddress = null
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        fragment.selectedDistrict = district
        fragment.requireView().findViewById<AppCompatEditText>(R.id.tv_district).setText(district.districtName)

        if (fragment.selectedCityBlock != null) {
            fragment.selectedCityBlock = null
            fragment.requireView().findViewById<AppCompatEditText>(R.id.tv_city_block).setText("")
        }
    }
}
