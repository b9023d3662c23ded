package atws.activity.base;

import app.ids.ViewIds;

import android.view.View;
import android.widget.Button;

import common.StringUtils;

public class DialogButtons {
    public final Button secondButton;
    public final Button firstButton;

    /**
     * Each button is optional in the layout; a missing one leaves its field null. A button without
     * a runnable is GONE. An empty or null label keeps the layout's text.
     */
    public DialogButtons(View viewContainer, CharSequence charSequence, final Runnable runnable, CharSequence charSequence2, final Runnable runnable2) {
        firstButton = (Button) viewContainer.findViewById(ViewIds.first_button);
        if (firstButton != null) {
            if (StringUtils.isNotEmpty(charSequence)) {
                firstButton.setText(charSequence);
            }
            firstButton.setVisibility(runnable != null ? View.VISIBLE : View.GONE);
            if (runnable != null) {
                firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runnable.run();
                    }
                });
            }
        }
        secondButton = (Button) viewContainer.findViewById(ViewIds.second_button);
        if (secondButton != null) {
            if (StringUtils.isNotEmpty(charSequence2)) {
                secondButton.setText(charSequence2);
            }
            secondButton.setVisibility(runnable2 != null ? View.VISIBLE : View.GONE);
            if (runnable2 != null) {
                secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        runnable2.run();
                    }
                });
            }
        }
    }
}
