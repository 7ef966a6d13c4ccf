/*
 * Registration form screen that collects profile fields, a zip code and an area, district and
 * ward, checks them, and asks a view model shared across the registration navigation graph to
 * create the account. Data comes back from the view model through observers, which fill field
 * hints and the area list, replace the district and ward lists, open a sheet of zip-code matches,
 * and move on to code entry once the email check reports. Picks from the three lists are handled
 * by separate listener classes that write into this fragment's public selection fields and lists.
 * Picking a zip address drops a hand-picked district and ward, and picking an area, or a district
 * or ward that differs from the zip address, drops the zip address.
 */
package com.torraro.shopping.feature.authentication.accountinput

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.data.model.ListRegistrationResponse
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.data.source.local.entity.Address
import com.torraro.shopping.core.data.source.local.entity.address.AddressDistrict
import com.torraro.shopping.core.data.source.local.entity.address.AddressWard
import com.torraro.shopping.core.widget.LoadingButton
import com.torraro.shopping.feature.authentication.RegistrationViewModel
import com.torraro.shopping.feature.authentication.enum_.RegistrationName
import com.torraro.shopping.feature.authentication.model.RegistrationArea
import com.torraro.shopping.feature.authentication.model.RegistrationItem
import com.torraro.shopping.feature.location.adapter.LocationAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jrff.jffoods.R
import javax.inject.Inject
import kotlinx.coroutines.launch

class AccountInputFragment : BaseFragment() {
    /**
     * Scoped to the register_graph navigation graph, so the graph's other screens share this
     * instance and the stored fields outlive this screen's view.
     */
    val viewModel: RegistrationViewModel by navGraphViewModels(R.id.register_graph) { viewModelFactory }
    private val args: AccountInputFragmentArgs by navArgs()

    var registrationResponse: ListRegistrationResponse? = null
    /**
     * Current picks; null means nothing chosen at that level, and the signup handler then sends an
     * empty id for it.
     */
    var selectedArea: RegistrationArea? = null
    var selectedDistrict: AddressDistrict? = null
    var selectedCityBlock: AddressWard? = null

    /**
     * Back the three pick dialogs. onPick reads them when a dialog opens and the listeners index
     * into them by the picked position, so dialog order is list order.
     */
    var registrationAreas: ArrayList<RegistrationArea> = arrayListOf()
    var registrationDistricts: ArrayList<AddressDistrict> = arrayListOf()
    var registrationCityBlocks: ArrayList<AddressWard> = arrayListOf()

    /**
     * Mirrors the zip-code field text on every change; null until the first edit.
     */
    var zipCode: String? = null
    /**
     * Address picked from the zip-code results. When set, its district and ward names are shown
     * and sent instead of ids from selectedDistrict and selectedCityBlock.
     */
    var zipCodeAddress: Address? = null

    /**
     * The single open zip-result sheet, if any; replaced on each new result and dismissed with the
     * view.
     */
    var addressBottomSheetDialog: BottomSheetDialog? = null
    var adapter: LocationAdapter? = null

    /**
     * Supplies the view model; viewModel is created lazily, so this must be injected before
     * viewModel is first read.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for the fragment to take part in the options menu, so onPrepareOptionsMenu below
        // is called.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_account_input, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The sheet's item callback writes to this view's fields, so the sheet must not outlive
        // the view.
        addressBottomSheetDialog?.dismiss()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Removes all menu items, so this screen shows no options menu.
        menu.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called for each new view, so a view rebuilt on coming back gets the hints again.
        viewModel.listRegistration()
        view.findViewById<AppCompatEditText>(R.id.et_zipcode)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Keeps zipCode equal to the field's current text, which the editor action and
                    // the signup handler read.
                    zipCode = view.findViewById<AppCompatEditText>(R.id.et_zipcode).text.toString()
                }

                override fun afterTextChanged(editable: Editable?) {
                }
            })

        // Any editor action, such as the keyboard's done key, starts the search; returning true
        // marks the action handled.
        view.findViewById<AppCompatEditText>(R.id.et_zipcode).setOnEditorActionListener { _, _, _ ->
            view.findViewById<AppCompatEditText>(R.id.et_zipcode).clearFocus()
            hideKeyboard()
            // A blank or unset zip code sends no search.
            if (!zipCode.isNullOrBlank()) {
                viewModel.searchByZipCode(zipCode)
            }
            true
        }

        view.findViewById<LoadingButton>(R.id.btn_signup).setOnClickListener {
            // Stored before the checks because validateName, validateAddress and
            // validatePhoneNumber take no arguments, so they can only check what the view model
            // already holds.
            viewModel.name = view.findViewById<AppCompatEditText>(R.id.et_name).text.toString()
            viewModel.address = view.findViewById<AppCompatEditText>(R.id.et_address).text.toString()
            viewModel.phoneNumber = view.findViewById<AppCompatEditText>(R.id.et_phone).text.toString()

            val email = view.findViewById<AppCompatEditText>(R.id.et_email).text.toString()
            val password = view.findViewById<AppCompatEditText>(R.id.et_password).text.toString()
            // An unpicked level becomes an empty string; for example, no area chosen gives areaId
            // "", which isValidAreaDistrictWard judges together with the zip names.
            val areaId: String = (selectedArea?.areaId ?: "").toString()
            val districtId: String = (selectedDistrict?.districtId ?: "").toString()
            val wardId: String = (selectedCityBlock?.wardId ?: "").toString()
            // Both names are empty when no zip address is picked.
            val disNamed = zipCodeAddress?.disNamed ?: ""
            val wardNamed = zipCodeAddress?.wardNamed ?: ""

            // Kotlin's infix and on Booleans does not short-circuit, so every check runs even
            // after one fails; the else branch runs them again to choose its messages.
            if (viewModel.validateName() and viewModel.validateAddress() and viewModel.validatePhoneNumber()
                and isValidEmail(email) and isValidPassword(password)
                and isValidZipCode(zipCode ?: "") and isValidAreaDistrictWard(areaId, districtId, wardId, disNamed, wardNamed)
                and view.findViewById<CheckBox>(R.id.cb_term).isChecked
            ) {
                viewModel.email = email
                viewModel.password = password
                viewModel.zipCode = zipCode ?: ""
                viewModel.areaId = areaId
                viewModel.districtId = districtId
                viewModel.wardId = wardId
                // For example, district name "X" and ward name "Y" give "X, Y"; with no zip
                // address an empty string is sent.
                viewModel.zipCodeAddress =
                    if (zipCodeAddress != null) "$disNamed, $wardNamed" else ""
                // Without a connection nothing is sent, though the values stored on the view model
                // above stay set.
                if (isNetworkConnected(requireContext())) {
                    // Launched in the view model's scope, so the call is tied to the view model's
                    // lifetime rather than to this view's.
                    viewModel.viewModelScope.launch {
                        view.findViewById<LoadingButton>(R.id.btn_signup).startLoading()
                        viewModel.createAccount()
                    }
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.check_your_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                // Each failed check shows its own toast, so several messages can appear one after
                // another.
                if (!viewModel.validateName()){
                    Toast.makeText(
                        context,
                        getString(R.string.your_name_is_required),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (!viewModel.validateAddress()){
                    Toast.makeText(
                        context,
                        getString(R.string.your_address_is_required),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (!viewModel.validatePhoneNumber()){
                    Toast.makeText(
                        context,
                        getString(R.string.your_phone_number_is_required),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Email and password share one message; or also evaluates both sides.
                if (!isValidEmail(email) or !isValidPassword(password)){
                    Toast.makeText(
                        context,
                        getString(R.string.your_email_and_password_is_required),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (!isValidZipCode(zipCode ?: "")) {
                    Toast.makeText(
                        context,
                        getString(R.string.your_zipcode_is_required),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (!isValidAreaDistrictWard(areaId, districtId, wardId, disNamed, wardNamed)) {
                    Toast.makeText(
                        context,
                        getString(R.string.your_area_is_required),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                if (!view.findViewById<CheckBox>(R.id.cb_term).isChecked){
                    Toast.makeText(
                        context,
                        getString(R.string.your_term_is_required),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        view.findViewById<TextView>(R.id.tv_term).setOnClickListener { }

        // Tapping the frame forwards to the field's long click, which opens the area list set up
        // by onPick below; the district and ward frames work the same way.
        view.findViewById<FrameLayout>(R.id.fl_area).setOnClickListener {
            view.findViewById<AppCompatEditText>(R.id.tv_area).requestFocus()
            view.findViewById<AppCompatEditText>(R.id.tv_area).performLongClick()
            hideKeyboard()
        }

        view.findViewById<FrameLayout>(R.id.fl_district).setOnClickListener {
            view.findViewById<AppCompatEditText>(R.id.tv_district).requestFocus()
            view.findViewById<AppCompatEditText>(R.id.tv_district).performLongClick()
            hideKeyboard()
        }

        view.findViewById<FrameLayout>(R.id.fl_city_block).setOnClickListener {
            view.findViewById<AppCompatEditText>(R.id.tv_city_block).requestFocus()
            view.findViewById<AppCompatEditText>(R.id.tv_city_block).performLongClick()
            hideKeyboard()
        }

        // The forwarded long clicks open a list of the loaded items and apply the picked one.
        view.findViewById<AppCompatEditText>(R.id.tv_area).onPick({ registrationAreas.map { it.name } }, AreaSpinnerListener(this))
        view.findViewById<AppCompatEditText>(R.id.tv_district).onPick({ registrationDistricts.map { it.districtName } }, DistrictSpinnerListener(this))
        view.findViewById<AppCompatEditText>(R.id.tv_city_block).onPick({ registrationCityBlocks.map { it.wardName } }, WardSpinnerListener(this))

        // Shows the loading dialog while the view model reports work in progress and hides it
        // afterwards.
        viewModel.loading.observe(viewLifecycleOwner, EventObserver {
            if (it) {
                showLoadingDialog(childFragmentManager)
            } else {
                hideLoadingDialog()
            }
        })

        // Each item's name selects the field whose hint it sets; names that match no field are
        // ignored.
        viewModel.listRegistrationStatus.observe(viewLifecycleOwner, EventObserver {
            registrationResponse = it

            if (registrationResponse?.listProfile != null) {
                for (profile in registrationResponse?.listProfile!!) {
                    when (profile.name) {
                        RegistrationName.EMAIL.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.et_email).setHint(profile)
                        }
                        RegistrationName.PASSWORD.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.et_password)
                                .setHint(profile)
                        }
                        RegistrationName.FULL_NAME.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.et_name).setHint(profile)
                        }
                        RegistrationName.PHONE_NUMBER.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.et_phone).setHint(profile)
                        }
                        else -> {}
                    }
                }
            }

            if (registrationResponse?.listAddress != null) {
                for (address in registrationResponse?.listAddress!!) {
                    when (address.name) {
                        RegistrationName.ZIPCODE.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.et_zipcode).setHint(address)
                        }
                        RegistrationName.AREA_ID.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.tv_area).setHint(address)
                        }
                        RegistrationName.DISTRICT_ID.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.tv_district).setHint(address)
                        }
                        RegistrationName.WARD_ID.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.tv_city_block).setHint(address)
                        }
                        RegistrationName.ADDRESS.keyName -> {
                            view.findViewById<AppCompatEditText>(R.id.et_address).setHint(address)
                        }
                        else -> {}
                    }
                }
            }

            // An empty or missing area list leaves the earlier areas in place.
            if (!registrationResponse?.listArea.isNullOrEmpty()) {
                registrationAreas.clear()
                registrationAreas.addAll(registrationResponse?.listArea!!)
            }
        })

        viewModel.listRegistrationError.observe(viewLifecycleOwner, EventObserver {
            // Ends the sign-up button's loading state so the form can be submitted again, then
            // shows the error text.
            view.findViewById<LoadingButton>(R.id.btn_signup).setupLoading(false)
            alert(supportFragmentManager = childFragmentManager, message = it)
        })

        // If the new districts don't include the zip address's district, the zip address, zip text
        // and district and ward picks are all reset. With no zip address the lookup compares
        // against null, so unless a district has a null id, the district and ward picks are
        // cleared whenever a list arrives, for example after an area is picked.
        viewModel.getDistrictStatus.observe(viewLifecycleOwner, EventObserver { districtResponses ->
            if (districtResponses.firstOrNull { it.districtId == zipCodeAddress?.districtId } == null) {
                zipCodeAddress?.clear()
                view.findViewById<AppCompatEditText>(R.id.tv_district).setText("")
                view.findViewById<AppCompatEditText>(R.id.tv_city_block).setText("")
                view.findViewById<AppCompatEditText>(R.id.et_zipcode).setText("")
                selectedDistrict = null
                selectedCityBlock = null
            }

            // The list is only replaced while the fragment is attached to a context.
            context?.apply {
                registrationDistricts.clear()
                registrationDistricts.addAll(districtResponses)
            }
        })

        // The same reset rule one level down: a ward list without the zip address's ward clears
        // the zip address, zip text and ward pick but keeps the district.
        viewModel.getWardStatus.observe(viewLifecycleOwner, EventObserver { wards ->
            if (wards.firstOrNull { it.wardId == zipCodeAddress?.wardId } == null) {
                zipCodeAddress?.clear()
                view.findViewById<AppCompatEditText>(R.id.tv_city_block).setText("")
                view.findViewById<AppCompatEditText>(R.id.et_zipcode).setText("")
                selectedCityBlock = null
            }
            context?.apply {
                registrationCityBlocks.clear()
                registrationCityBlocks.addAll(wards)
            }
        })

        // A zip search result opens a bottom sheet of matching addresses; a null address list
        // shows nothing.
        viewModel.zipCodeResult.observe(viewLifecycleOwner, EventObserver { zipCodeResult ->
            zipCodeResult.address?.let { list ->
                val callback: (Address) -> Unit =
                    { address: Address ->
                        addressBottomSheetDialog?.dismiss()
                        view.findViewById<AppCompatEditText>(R.id.et_zipcode).clearFocus()

                        try {
                            // Set before the district and ward requests below, so that when those
                            // lists arrive the observers above find these ids and keep the fields.
                            zipCodeAddress = address
                            // The zip address replaces a district and ward picked by hand, so their
                            // ids are not sent with it.
                            selectedDistrict = null
                            selectedCityBlock = null
                            // Null when the areas haven't loaded or none has this id, which leaves
                            // the area field empty.
                            selectedArea = registrationAreas.firstOrNull { it.areaId == address.areaId }
                            view.findViewById<AppCompatEditText>(R.id.tv_area).setText(selectedArea?.name)

                            address.areaId?.let { areaId -> viewModel.getDistrict(areaId) }
                            address.districtId?.let { districtId -> viewModel.getWards(districtId) }

                            // Filled from the zip address names rather than from the district and
                            // ward lists, which may not have arrived yet.
                            view.findViewById<AppCompatEditText>(R.id.tv_district).setText(zipCodeAddress?.disNamed)
                            view.findViewById<AppCompatEditText>(R.id.tv_city_block).setText(zipCodeAddress?.wardNamed)

                        } catch (e: Exception) {
                            // On failure, the fields already set before the exception stay as they
                            // are.
                            e.printStackTrace()
                        }
                    }

                // Only one sheet at a time: the earlier one is closed before a new one is built.
                // Without an activity the sheet stays null, and the safe calls below do nothing.
                addressBottomSheetDialog?.dismiss()
                addressBottomSheetDialog = activity?.let { BottomSheetDialog(it) }
                val sheetView =
                        layoutInflater.inflate(R.layout.bottom_sheet_zipcode_address, null, false)
                val rcAddress =
                    sheetView.findViewById<RecyclerView>(R.id.rc_address)

                // The adapter calls the callback above with the address the user taps.
                adapter = LocationAdapter(list, callback)
                rcAddress.layoutManager = LinearLayoutManager(activity)
                rcAddress.adapter = adapter

                sheetView.findViewById<LoadingButton>(R.id.lb_close).setOnClickListener {
                    addressBottomSheetDialog?.dismiss()
                }

                addressBottomSheetDialog?.setContentView(sheetView)
                addressBottomSheetDialog?.show()
            }
        })

        // Stores the credentials again and moves on to code entry with the returned id and email,
        // each empty when absent.
        viewModel.checkEmailStatus.observe(viewLifecycleOwner, EventObserver {
            viewModel.email = view.findViewById<AppCompatEditText>(R.id.et_email).text.toString()
            viewModel.password = view.findViewById<AppCompatEditText>(R.id.et_password).text.toString()
            val navController = findNavController()
            val currentDestination = navController.currentDestination
            // Navigates only while this screen is the current destination, so a late event does
            // not run this screen's action from another destination.
            if (currentDestination?.id == R.id.accountInputFragment) {
                val userId = it.id ?: ""
                val userEmail = it.email ?: ""

                val arg = Bundle()
                arg.putString("userEmail", userEmail)
                arg.putString("userId", userId)
                // The code screen receives -1 under this key.
                arg.putInt("CountDownTimer", -1)

                findNavController().navigate(
                    R.id.action_accountInputFragment_to_authenCodeInputFragment,
                    arg,
                    null
                )
            }
        })

        // Wrap the term into the right position with the given LANG
        val spannableString = SpannableString(
            getString(R.string.by_tapping_sign_up_you_agree_to_our_terms_and_conditions_and_privacy_policy)
        )
        // Opens the terms dialog as a child of this fragment; its text is drawn in blue, keeping
        // the default link styling.
        val agreeTermClickSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val termsDialog = TermsConditionsFragment.newInstance()
                termsDialog.show(
                    childFragmentManager,
                    TermsConditionsFragment::class.java.simpleName
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
            }
        }
        // Opens the privacy dialog in the same way as the terms span.
        val agreeTermPrivacyClickSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                val policyDialog = PrivacyPolicyFragment.newInstance()
                policyDialog.show(
                    childFragmentManager,
                    PrivacyPolicyFragment::class.java.simpleName
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE
            }
        }
        val textView = view.findViewById<TextView>(R.id.tv_term)
        // Link positions come from searching the localized string for fixed words; any other
        // language keeps the layout's text without links.
        when (AppSingleton.lang) {
            "ja" -> {
                // If a word is absent, indexOf returns -1 and setSpan throws; the catch then
                // leaves the layout's text as it was.
                try {
                    // The span runs from the first "規約" to just past the first "約".
                    spannableString.setSpan(
                        agreeTermClickSpan,
                        spannableString.indexOf("規約"),
                        spannableString.indexOf("約") + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The span runs from "プライバシーポリシー" to just past the "ー" of the first "ーに".
                    spannableString.setSpan(
                        agreeTermPrivacyClickSpan,
                        spannableString.indexOf("プライバシーポリシー"),
                        spannableString.indexOf("ーに") + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textView.text = spannableString
                    // LinkMovementMethod lets taps reach the ClickableSpans, and the transparent
                    // highlight hides the tap flash.
                    textView.movementMethod = LinkMovementMethod.getInstance()
                    textView.highlightColor = Color.TRANSPARENT
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "en" -> {
                try {
                    // "Conditions" is 10 characters long, so the span covers everything from
                    // "Terms" to the end of "Conditions".
                    spannableString.setSpan(
                        agreeTermClickSpan,
                        spannableString.indexOf("Terms"),
                        spannableString.indexOf("Conditions") + 10,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // The span covers the 14 characters starting at "Privacy".
                    spannableString.setSpan(
                        agreeTermPrivacyClickSpan,
                        spannableString.indexOf("Privacy"),
                        spannableString.indexOf("Privacy") + 14,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    textView.text = spannableString
                    textView.movementMethod = LinkMovementMethod.getInstance()
                    textView.highlightColor = Color.TRANSPARENT
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Turns the field's long click into a pick dialog whose item index is passed to listener.
     */
    private fun View.onPick(names: () -> List<String?>, listener: (Int) -> Unit) {
        setOnLongClickListener {
            AlertDialog.Builder(requireContext())
                .setItems(names().map { it ?: "" }.toTypedArray()) { _, which -> listener(which) }
                .show()
            true
        }
        // setOnLongClickListener makes the view long-clickable, so this turns that off; the
        // frames' clicks still open the dialog by calling performLongClick directly.
        isLongClickable = false
    }

    /**
     * Opens the url in an app that handles ACTION_VIEW. If starting it throws, for example because
     * no app handles it, the exception is printed and nothing else happens.
     */
    private fun gotoBrowser(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a non-blank label replaces the layout's hint, and mandatory "1" marks it; for example,
     * label "Email" with mandatory "1" gives "Email (*)".
     */
    fun EditText?.setHint(item: RegistrationItem) {
        if (!item.label.isNullOrBlank()) {
            if (item.mandatory == "1") {
                this?.hint = item.label + " (*)"
            } else {
                this?.hint = item.label
            }
        }
    }
}
