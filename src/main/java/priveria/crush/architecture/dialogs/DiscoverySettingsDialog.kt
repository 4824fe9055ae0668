/*
 * Lets the user edit the discovery search criteria: gender, maximum distance and age range. It
 * loads the stored SearchFilter, copies its values into the controls and into the selected*
 * fields, and then tracks each slider or segment change in those fields. Only the update button
 * writes the fields back, inside an execute transaction, then saves the filter and flags the
 * shared view model. setViewModel must be called before update is tapped.
 */
package priveria.crush.architecture.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar
import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar

import info.hoang8f.android.segmented.SegmentedGroup

import priveria.crush.R
import priveria.crush.architecture.models.SearchFilter
import priveria.crush.architecture.models.UserGender
import priveria.crush.architecture.models.conversation.RealmManagerInterface
import priveria.crush.architecture.models.conversation.execute
import priveria.crush.architecture.viewmodel.chat.ShareViewModel

class DiscoverySettingsDialog(ctx: Context?) : Dialog(ctx) {

    /**
     * lateinit, so reading it before setViewModel has run throws; the update button reads it.
     */
    lateinit var mviewModel: ShareViewModel
    var ctx = ctx
    /**
     * Starts as a fresh default filter; onCreate replaces it when SearchFilter.get finds a stored
     * one.
     */
    var searchFilter: SearchFilter = SearchFilter()
    /**
     * The selected* fields hold pending edits; they reach searchFilter only on update, so cancel
     * drops them.
     */
    var selectedGender: UserGender = UserGender.NONE
    /**
     * This default is overwritten by setValues from the filter's distance before the dialog is
     * used.
     */
    var selectedDistance: Int = 200
    var selectedMinAge: Int? = null
    var selectedMaxAge: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_discovery_settings)
        // With a stored filter, setValues reads the stored values; without one, it reads the
        // default instance's values.
        SearchFilter.get(ctx!!)?.let {
            searchFilter = it
            setValues()
        }
        setValues()

        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.updateButton).setOnClickListener {
            // The assignments to searchFilter run inside the transactions callback that execute
            // receives; saving happens only after that call returns.
            execute(object : RealmManagerInterface {
                override fun transactions() {
                    searchFilter.distance = selectedDistance
                    // The `!!` relies on setValues or the age listener having filled both ages.
                    searchFilter.minAge = selectedMinAge!!
                    searchFilter.maxAge = selectedMaxAge!!
                    searchFilter.gender = selectedGender.toString()
                }
            })
            searchFilter.save(ctx!!)
            // setChange(true) tells observers of the shared view model that the filter changed.
            mviewModel.setChange(true)
            dismiss()
        }
        // The label shows the raw value, while the stored distance is truncated by toInt.
        findViewById<CrystalSeekbar>(R.id.distanceBar).setOnSeekbarChangeListener { value ->
            findViewById<TextView>(R.id.distanceLabel).text = "$value km"
            selectedDistance = value.toInt()
        }
        findViewById<CrystalRangeSeekbar>(R.id.ageRangeBar).setOnRangeSeekbarChangeListener { minValue, maxValue ->
            findViewById<TextView>(R.id.ageRangeLabel).text = "$minValue - $maxValue"
            selectedMinAge = minValue.toInt()
            selectedMaxAge = maxValue.toInt()
        }
        // A checkedId other than the three buttons leaves selectedGender as it was.
        findViewById<SegmentedGroup>(R.id.segmentedGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.bothButton -> {
                    selectedGender = UserGender.NONE
                }
                R.id.maleButton -> {
                    selectedGender = UserGender.MALE
                }
                R.id.femaleButton -> {
                    selectedGender = UserGender.FEMALE
                }
            }
        }
    }

    /**
     * Changes only the checked radio button; callers such as setValues set selectedGender
     * themselves to keep both in step.
     */
    fun updateGenderFilter(gender: UserGender) {
        if (gender == UserGender.FEMALE) {
            findViewById<RadioButton>(R.id.femaleButton).isChecked = true
        } else if (gender == UserGender.MALE) {
            findViewById<RadioButton>(R.id.maleButton).isChecked = true
        } else if (gender == UserGender.NONE) {
            findViewById<RadioButton>(R.id.bothButton).isChecked = true
        }

    }

    fun setViewModel(viewModel: ShareViewModel) {
        mviewModel = viewModel
    }

    /**
     * Copies searchFilter into the selected* fields and the controls. The gender match is exact
     * and case-sensitive, so any string other than "male" or "female", or null, maps to NONE.
     */
    private fun setValues() {
        // gender
        if (searchFilter.gender == "male") {
            updateGenderFilter(UserGender.MALE)
            selectedGender = UserGender.MALE
        } else if (searchFilter.gender == "female") {
            updateGenderFilter(UserGender.FEMALE)
            selectedGender = UserGender.FEMALE
        } else {
            updateGenderFilter(UserGender.NONE)
            selectedGender = UserGender.NONE
        }

        // age
        selectedMinAge = searchFilter.minAge
        selectedMaxAge = searchFilter.maxAge
        selectedDistance = searchFilter.distance

        findViewById<TextView>(R.id.distanceLabel).text = "$selectedDistance km"
        // For example, min 18 and max 30 gives the label "18 - 30".
        findViewById<TextView>(R.id.ageRangeLabel).text = "$selectedMinAge - $selectedMaxAge"

        // apply() is called after each start value so the bar takes it on.
        findViewById<CrystalSeekbar>(R.id.distanceBar).setMinStartValue(selectedDistance.toFloat()).apply()
        findViewById<CrystalRangeSeekbar>(R.id.ageRangeBar).setMinStartValue(selectedMinAge!!.toFloat()).apply()
        findViewById<CrystalRangeSeekbar>(R.id.ageRangeBar).setMaxStartValue(selectedMaxAge!!.toFloat()).apply()

    }

}
