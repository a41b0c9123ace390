/*
 * Country picker screen with three cards: Austria, Croatia and EU. Tapping a card updates
 * selectedCountry, shows only that card's check mark, and writes a number (1, 2 or 3) under
 * "selectedFlag" through Constant.editor. Austria is applied as the default when the view is
 * created. Continue stores selectedCountry's enum name through UserPreferences and navigates to
 * the jobs screen.
 */
package com.renrotor.eurocareerapp.ui.fragments.country

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.util.Constant
import com.renrotor.eurocareerapp.util.SelectedCountry
import com.google.android.material.card.MaterialCardView
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

//This Fragment let the user to select the country

@AndroidEntryPoint(Fragment::class)
class FlagsFragment : Hilt_FlagsFragment(), View.OnClickListener {
    /**
     * Defaults to AUSTRIA to match the check mark countrySelected shows at startup, so pressing
     * Continue without tapping anything saves AUSTRIA. It is not written to the state bundle, so a
     * recreated fragment starts at AUSTRIA again.
     */
    var selectedCountry: SelectedCountry = SelectedCountry.AUSTRIA
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_country, container, false)
    }

    @SuppressLint("CutPasteId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both helpers call requireView(), which only succeeds once onCreateView has returned a
        // view, so they must run here rather than earlier.
        initUi()
        countrySelected()
    }

    @SuppressLint("CutPasteId")
    private fun initUi() {
        requireView().findViewById<ImageView>(R.id.img_profile).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_selectedFlag).visibility = View.GONE
        // All three cards share this fragment as their listener, and onClick tells them apart by
        // view id.
        requireView().findViewById<MaterialCardView>(R.id.cv_austria).setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.cv_croatia).setOnClickListener(this)
        requireView().findViewById<MaterialCardView>(R.id.cv_eu).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btn_continue).setOnClickListener {
            val userPreferences = UserPreferences(requireContext())
            // The save runs in a standalone scope that is not bound to this fragment, and the
            // navigation below does not wait for it to finish.
            CoroutineScope(Dispatchers.Main).launch {
                // Stores the enum constant's name, for example "CROATIA" after the Croatia card
                // was tapped.
                userPreferences.saveCountry(selectedCountry.name)
            }
            findNavController().navigate(R.id.action_chooseCountryFragment_to_jobsFragment)
        }
    }

    @SuppressLint("CutPasteId")
    private fun countrySelected() {
        requireView().findViewById<ImageView>(R.id.img_austriaChecked).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_croatiaChecked).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_euChecked).visibility = View.GONE

        // If Constant.editor is null, nothing is recorded; apply() commits the write
        // asynchronously.
        Constant.editor?.putInt("selectedFlag", 1)
        Constant.editor?.apply()

    }

    override fun onClick(v: View?) {
        // A null view or an unmatched id falls through without changing anything.
        when (v?.id) {
            R.id.cv_austria -> {
                selectedCountry = SelectedCountry.AUSTRIA
                countrySelected()
            }

            // Same three steps as countrySelected, but for Croatia, recording 2; the EU branch
            // below records 3.
            R.id.cv_croatia -> {
                selectedCountry = SelectedCountry.CROATIA
                requireView().findViewById<ImageView>(R.id.img_austriaChecked).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.img_croatiaChecked).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_euChecked).visibility = View.GONE

                Constant.editor?.putInt("selectedFlag", 2)
                Constant.editor?.apply()
            }

            R.id.cv_eu -> {
                selectedCountry = SelectedCountry.EU
                requireView().findViewById<ImageView>(R.id.img_austriaChecked).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.img_croatiaChecked).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.img_euChecked).visibility = View.VISIBLE

                Constant.editor?.putInt("selectedFlag", 3)
                Constant.editor?.apply()
            }
        }
    }


}
