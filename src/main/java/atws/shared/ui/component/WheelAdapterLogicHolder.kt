package atws.shared.ui.component

import android.os.Bundle

/**
 * The quantity wheel's logic as a field hands it to the editor sheet: the field's slider info (its
 * value, step, maximum and digits, NumericEntryField.createSliderInfo).
 */
class WheelAdapterLogicHolder(val sliderInfo: Bundle)
