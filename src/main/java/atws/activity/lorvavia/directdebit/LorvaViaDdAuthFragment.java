/*
 * Shows one DdRequest, named accountState, with its header, description, amount and status texts,
 * accept/decline/continue buttons, and a list of its sub-requests through the inherited
 * setRequests. The accountId from the arguments becomes the title text. setAccountState may run
 * before or after the view exists. Before, createViewGuarded fills the views or hides the root.
 * After, setAccountState toggles visibility and refreshes the views itself. Each button reads the
 * listener and accountState at click time and passes the request id.
 */
package atws.activity.lorvavia.directdebit;

import atws.app.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.util.BaseUIUtil;

import ddmodel.DdRequest;

import resources.ResourceStrings;

import utils.DateUtils2;

/**
 * Direct debit fragment for displaying pending request details and cancelling actions.
 */
public class LorvaViaDdAuthFragment extends LorvaViaDdRequestsFragment<LorvaViaDdAuthFragment.AuthActionListener, DdRequest> {
    /**
     * While this is null the root view stays GONE and the buttons do nothing.
     */
    public DdRequest accountState;

    public TextView headerText;
    public TextView descriptionText;
    public TextView statusText;
    public TextView amountText;
    public TextView actionText;
    public View     acceptButton;
    public View     rejectButton;
    public View     optionalSection;
    public View     optionalDivider;
    public RecyclerView requestsList;
    public View emptyView;

    /**
     * The id is stored under "accountId", and createViewGuarded reads it from there. A fragment
     * built without these arguments fails there on getArguments().
     */
    public static LorvaViaDdAuthFragment newInstance(final String accountId ) {
        final LorvaViaDdAuthFragment f = new LorvaViaDdAuthFragment();
        final Bundle args = new Bundle();
        args.putString("accountId", accountId );
        f.setArguments(args);
        return f;
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment, and its
     * arguments are then restored by the framework.
     */
    public LorvaViaDdAuthFragment() {}

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        super.onCreateGuarded2(savedInstanceState);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return requestsList;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dd_auth, container, false);

        optionalSection = v.findViewById(R.id.optionalSection);
        optionalDivider = v.findViewById(R.id.optionalDivider);
        requestsList = v.findViewById(R.id.dataItems);
        emptyView = v.findViewById(R.id.emptyView);

        headerText = v.findViewById(R.id.statDesc);
        descriptionText = v.findViewById(R.id.text1);
        statusText = v.findViewById(R.id.statValue);
        amountText = v.findViewById(R.id.amountText);
        actionText = v.findViewById(R.id.btnText);

        String accountId = getArguments().getString("accountId");
        TextView tv = v.findViewById(R.id.title);
        tv.setText(accountId);

        View continueButton = v.findViewById( R.id.btnContinue );
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getRequestListener() != null) {
                    ((AuthActionListener) getRequestListener()).onContinue();
                }
            }});

        acceptButton = v.findViewById(R.id.btnAccept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getRequestListener() != null && accountState != null) {
                    ((AuthActionListener) getRequestListener()).onConfirmRequest(accountState.getId());
                }
            }
        });

        rejectButton = v.findViewById(R.id.btnDecline);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getRequestListener() != null && accountState != null) {
                    ((AuthActionListener) getRequestListener()).onCancelRequest(accountState.getId());
                }
            }
        });

        // The views are filled only when the state arrived before view creation. Otherwise the
        // root starts hidden until setAccountState supplies one.
        if (accountState != null) {
            updateViews();
        } else {
            v.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public boolean isInteractive() {
        // Returning false stops the inherited item-click listener from forwarding list taps to
        // onRequestClick.
        return false;
    }

    public void setAccountState(DdRequest accountState) {
        this.accountState = accountState;
        View v = getView();
        if (accountState == null) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        } else {
            if (this.accountState.isEmpty()) {
                // An empty state pushes a zero-length array, so the list is cleared rather than
                // left with old items.
                super.setRequests(new DdRequest[0]);
            } else {
                super.setRequests(this.accountState.getRequests());
            }

            // Before the view exists v is null, and createViewGuarded later applies the stored
            // state.
            if (v != null) {
                v.setVisibility(View.VISIBLE);
                updateViews();
            }
        }
        Activity act = getActivity();
        if (act != null) {
            // The title is refreshed on every call, null state included, through getTitleRes.
            act.setTitle(getTitleRes());
        }
    }

    @Override
    public int getTitleRes() {
        // Example: a state with two sub-requests gives VRF_TITLE_REQUESTS. A null state or zero
        // sub-requests gives VRF_TITLE_ACCOUNT_REQUEST.
        if (accountState != null && accountState.getRequests().length > 0) {
            return R.string.VRF_TITLE_REQUESTS;
        } else {
            return R.string.VRF_TITLE_ACCOUNT_REQUEST;
        }
    }

    /**
     * Requires a non-null accountState and bound views. The three colors come from theme
     * attributes: negative, positive and primary text.
     */
    private void updateViews() {
        Context ctx = amountText.getContext();
        int redColor = BaseUIUtil.resolveColor(ctx, R.attr.BigUtxtNegValue);
        int greenColor = BaseUIUtil.resolveColor(ctx, R.attr.BigUtxtPosValue);
        int declineColor = BaseUIUtil.resolveColor(ctx, R.attr.BigUtxtPrimaryColor);

        headerText.setText(accountState.getHeaderText(greenColor, declineColor));
        descriptionText.setText(accountState.getDescriptionText(declineColor));
        amountText.setText(accountState.getAmountText(redColor, declineColor));
        statusText.setText(accountState.getStatusText());

        // An empty state hides the action text, both buttons, the optional section and the
        // divider, and shows only emptyView.
        if (accountState.isEmpty()) {
            actionText.setVisibility(View.GONE);
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            // optionalSection is null-checked but optionalDivider is not, so the layout must
            // contain the divider.
            if (optionalSection != null) {
                optionalSection.setVisibility(View.GONE);
            }
            optionalDivider.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            actionText.setVisibility(View.VISIBLE);
            // A rejectable request shows the allow message. Otherwise the deny message embeds the
            // formatted date between bold tags, and the result is parsed as HTML.
            if (accountState.canReject()) {
                actionText.setText(R.string.VRF_MSG_REQUEST_ALLOW);
            } else {
                String htmlText =
                    ResourceStrings.format(R.string.VRF_MSG_REQUEST_DENY,
                                         DateUtils2.formatDate(accountState.getDate()),
                                         "<b>",
                                         "</b>");
                actionText.setText(Html.fromHtml(htmlText));
            }
            BaseUIUtil.setVisible(acceptButton, accountState.canAccept());
            BaseUIUtil.setVisible(rejectButton, accountState.canReject());

            emptyView.setVisibility(View.GONE);

            // The optional section and its divider appear only when the state has at least one
            // sub-request.
            if (accountState.getRequests().length > 0) {
                if (optionalSection != null) {
                    optionalSection.setVisibility(View.VISIBLE);
                }
                optionalDivider.setVisibility(View.VISIBLE);
            } else {
                if (optionalSection != null) {
                    optionalSection.setVisibility(View.GONE);
                }
                optionalDivider.setVisibility(View.GONE);
            }
        }
    }

    public interface AuthActionListener extends LorvaViaDdRequestsFragment.RequestListener {
        void onCancelRequest(long requestId);
        void onConfirmRequest(long requestId);
        void onContinue();
    }

}
