/*
 * Wires the two standard buttons of a dialog layout. Each button is looked up by its fixed view id
 * in the given container, gets its label when one is given, and runs its Runnable on click. A
 * button whose action is null is hidden and gets no listener, and a layout without a button leaves
 * that field null.
 */
package atws.activity.base;

import app.ids.ViewIds;

import android.view.View;
import android.widget.Button;

import common.StringUtils;

public class DialogButtons {
    public final Button secondButton;
    public final Button firstButton;

    public DialogButtons(View viewContainer, CharSequence firstLabel, final Runnable firstAction, CharSequence secondLabel, final Runnable secondAction) {
        firstButton = viewContainer.findViewById(ViewIds.first_button);
        if (firstButton != null) {
            if (StringUtils.isNotEmpty(firstLabel)) {
                firstButton.setText(firstLabel);
            }
            // GONE rather than INVISIBLE, so a button without an action takes no room in the
            // layout.
            firstButton.setVisibility(firstAction != null ? View.VISIBLE : View.GONE);
            if (firstAction != null) {
                firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        firstAction.run();
                    }
                });
            }
        }
        secondButton = viewContainer.findViewById(ViewIds.second_button);
        if (secondButton != null) {
            if (StringUtils.isNotEmpty(secondLabel)) {
                secondButton.setText(secondLabel);
            }
            secondButton.setVisibility(secondAction != null ? View.VISIBLE : View.GONE);
            if (secondAction != null) {
                secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        secondAction.run();
                    }
                });
            }
        }
    }
}
