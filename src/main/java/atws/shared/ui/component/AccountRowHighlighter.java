/*
 * Shows an account's id, or a hidden-account label when the account is anonymous, in a row's name
 * view. It also marks new accounts with a tinted background and a badge. The first bind that sees
 * a new account saves the container's current background and clears highlighted. Every later bind
 * then swaps between that saved drawable and the highlight, so the instance keeps state across
 * binds.
 */
package atws.shared.ui.component;

import account.Account;

import resources.ResourceStrings;

import app.ids.StringIds;
import app.ids.StringIds2;
import app.ids.ViewIds;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;

import common.StringUtils;

public class AccountRowHighlighter {
    public Drawable originalBackground;
    public final Drawable highlightBackground;
    public boolean highlighted = true;

    public AccountRowHighlighter(Context ctx) {
        highlightBackground = new PaintDrawable(BaseUIUtil.getColorAttr(ctx, StringIds.newAccountBackground));
    }
    
    public void bind(View container, Account account) {
        TextView accountName = (TextView)container.findViewById(ViewIds.accountName);
        TextView flashingBadge = (TextView)container.findViewById(ViewIds.flashingBadge);

        String id;
        if (account != null) {
            id = account.getId();
        } else {
            id = null;
        }
        
        // A null account or an empty id leaves the name view's previous text in place.
        if (StringUtils.isNotEmpty(id)) {
            accountName.setText(account.isAnonymous()? ResourceStrings.getString(StringIds2.hiddenAccount)  : id);
            if (accountName instanceof PrivacyModeTextView) {
                PrivacyModeTextView.bindAccount((PrivacyModeTextView) accountName, account);
            }
        }

        boolean newAccount = account != null && account.isNew();

        // highlighted starts true, so until a new account is bound the background is left alone
        // and the badge stays hidden.
        if (highlighted && newAccount) {
            originalBackground = container.getBackground();
            highlighted = false;
        }

        if (!highlighted) {
            container.setBackgroundDrawable(newAccount ? highlightBackground : originalBackground);
            if (newAccount) {
                flashingBadge.setVisibility(View.VISIBLE);
                flashingBadge.setText(StringIds2.newAccountBadge);
            } else {
                flashingBadge.setVisibility(View.GONE);
            }
        } else {
            flashingBadge.setVisibility(View.GONE);
        }
    }

}
