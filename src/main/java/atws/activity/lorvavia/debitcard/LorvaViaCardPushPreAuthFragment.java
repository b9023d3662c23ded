/*
 * Shows a pushed pre-authorization for the user to confirm. The payment reference with account id,
 * the currency and the labelled prn come from the arguments written by newInstance. The link and
 * the confirm and cancel buttons report to a PreAuthActionListener, so the fragment itself makes
 * no decision and the listener carries the outcome.
 */
package atws.activity.lorvavia.debitcard;

import app.lorvavia.merchant.PaymentInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.shared.ui.component.LinkTextView;
import atws.shared.util.BaseUIUtil;

import resources.ResourceStrings;

public class LorvaViaCardPushPreAuthFragment extends LorvaViaBaseFragment {

    /**
     * Must be set through setListener before the user can tap, because each click handler calls it
     * without a null check.
     */
    public PreAuthActionListener listener;

    @Override
    public int getTitleRes() {
        return 2132083181;
    }

    public static LorvaViaCardPushPreAuthFragment newInstance(String prn, PaymentInfo payment) {
        LorvaViaCardPushPreAuthFragment fragment = new LorvaViaCardPushPreAuthFragment();
        Bundle bundle = new Bundle();
        bundle.putString("prn", prn);
        bundle.putParcelable("payment", payment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131624488, container, false);
        Bundle args = getArguments();
        String prn = args.getString("prn");
        // Arguments must hold a PaymentInfo under "payment", as newInstance writes it; otherwise
        // getReference below fails.
        PaymentInfo payment = args.getParcelable("payment");

        ((TextView) view.findViewById(2131427816)).setText(payment.getReference() + " " + payment.getAccountId());
        ((TextView) view.findViewById(2131430113)).setText(payment.getCurrency());

        ((TextView) view.findViewById(2131430869)).setText(ResourceStrings.getString(2132085459) + ": " + prn);

        LinkTextView link = view.findViewById(2131428819);
        // The link text is HTML from resources, rendered as spannable text, and tapping the link
        // runs listener.onLinkClicked.
        link.setText(BaseUIUtil.fromHtml(ResourceStrings.getString(2132083553)), TextView.BufferType.SPANNABLE);
        link.setLinkClickAction(new Runnable() {
            @Override
            public void run() {
                listener.onLinkClicked();
            }
        }, true);

        view.findViewById(2131428747).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        view.findViewById(2131427916).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        return view;
    }

    public void setListener(PreAuthActionListener listener) {
        this.listener = listener;
    }

    public interface PreAuthActionListener {
        void onConfirm();

        void onCancel();

        void onLinkClicked();
    }
}
