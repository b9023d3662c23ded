package ui;

import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/** The look of a field's label (the name above a value). */
public class LabelUtils {

    public static void applyStyle(TextView label) {
        if (label != null) {
            TextViewCompat.setTextAppearance(label, android.R.style.TextAppearance_Material_Caption);
        }
    }
}
