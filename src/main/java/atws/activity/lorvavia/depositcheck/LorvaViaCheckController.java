package atws.activity.lorvavia.depositcheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.app.R;
import atws.lorvavia.LorvaViaError;
import atws.lorvavia.LorvaViaPinStatus;

import checkmodel.DdCheck;
import checkmodel.GetCheckByIdAction.CheckData;

import ddmodel.DdAccount;

import ibkeyflow.LorvaViaCheckListener;

import resources.ResourceStrings;

/**
 * The check deposit flow's logic (LorvaViaCheckHostFragment): the service's disclaimer first;
 * once it is accepted the deposit goes on with the authenticator's PIN. Started with autoStart,
 * the flow skips the disclaimer that the user accepted before. What the service does not give
 * (LorvaViaCheckListener) ends the flow with its message. With the PIN the server's accounts open the
 * deposit page; each photo is the camera's (ACTION_IMAGE_CAPTURE's small bitmap), and the deposit
 * sent goes to the accepted page, or to the failed page with the server's reasons.
 */
public class LorvaViaCheckController extends LorvaViaFragmentController implements LorvaViaCheckDisclaimerFragment.DisclaimerListener,
        LorvaViaCheckDepositFragment.DepositListener, LorvaViaCheckListener.CheckCallback {

    private static final String AUTO_START = "LorvaViaCheckController.autoStart";
    private static final String DISCLAIMER_TAG = "disclaimer";
    private static final int DEPOSIT_PIN = 1;
    private static final int FRONT_PHOTO = 2;
    private static final int BACK_PHOTO = 3;
    private static final String DEPOSIT_TAG = "deposit";

    private Bitmap m_front;
    private Bitmap m_back;
    private DdAccount m_account;

    public static Bundle createArguments(boolean autoStart) {
        Bundle args = new Bundle();
        args.putBoolean(AUTO_START, autoStart);
        return args;
    }

    public LorvaViaCheckController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId, Bundle arguments) {
        super(savedInstanceState, hostFragment, transactionId, arguments);
    }

    @Override
    public String getTransactionPrefix() {
        return LorvaViaCheckListener.TRANSACTION_PREFIX;
    }

    @Override
    public Object createModel() {
        return new LorvaViaCheckListener(ResourceStrings.getString(R.string.NOT_AVAILABLE));
    }

    @Override
    public void onResumeHost() {
        Fragment current = getChildManager().findFragmentById(getTransactionId());
        if (current instanceof LorvaViaCheckDisclaimerFragment) {
            ((LorvaViaCheckDisclaimerFragment) current).setListener(this);
        } else if (current instanceof LorvaViaCheckDepositFragment) {
            ((LorvaViaCheckDepositFragment) current).setListener(this);
        } else if (current == null) {
            Bundle args = getStartArguments();
            if (args != null && args.getBoolean(AUTO_START)) {
                onAccept();
                return;
            }
            LorvaViaCheckListener model = (LorvaViaCheckListener) getModel2();
            String disclaimer = model.getDisclaimer();
            if (disclaimer == null) {
                handleError(model.getError());
            } else {
                LorvaViaCheckDisclaimerFragment page = LorvaViaCheckDisclaimerFragment.newInstance(disclaimer);
                page.setListener(this);
                showFragment(page, DISCLAIMER_TAG);
            }
        }
    }

    /** The disclaimer accepted: the deposit asks the PIN first (on the back stack over the disclaimer, the first page else). */
    @Override
    public void onAccept() {
        boolean overDisclaimer = getChildManager().findFragmentByTag(DISCLAIMER_TAG) != null;
        requestPin2(DEPOSIT_PIN, overDisclaimer, R.string.DEPOSIT_CHECK_DISCLAIMER_HEADER, R.string.DEPOSIT_CHECK_DISCLAIMER_HEADER, R.string.BTN_CONTINUE);
    }

    /** The deposit's accounts come from the service with the PIN. */
    @Override
    public void onPinResult(int requestId, int backstackId, String pin) {
        if (requestId == DEPOSIT_PIN) {
            showProgress();
            ((LorvaViaCheckListener) getModel2()).requestAccounts(pin, this);
        } else {
            super.onPinResult(requestId, backstackId, pin);
        }
    }

    @Override
    public void onAccounts(DdAccount[] accounts, LorvaViaError error) {
        dismissProgressDialog();
        if (error != null) {
            handleError(error);
        } else {
            // the PIN page's back stack entry goes with it, so Back (the confirmation's OK) leaves the flow
            getChildManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            LorvaViaCheckDepositFragment page = LorvaViaCheckDepositFragment.newInstance(accounts, null, true);
            page.setListener(this);
            showFragment(page, DEPOSIT_TAG);
        }
    }

    @Override
    public void onCaptureFront() {
        getHost().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FRONT_PHOTO);
    }

    @Override
    public void onCaptureBack() {
        getHost().startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), BACK_PHOTO);
    }

    /** The camera's photo (its "data" bitmap) goes on the deposit page. */
    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        LorvaViaCheckDepositFragment page = (LorvaViaCheckDepositFragment) getChildManager().findFragmentByTag(DEPOSIT_TAG);
        if (resultCode != Activity.RESULT_OK || data == null || page == null) {
            return;
        }
        Bitmap photo = data.getParcelableExtra("data");
        if (requestCode == FRONT_PHOTO) {
            m_front = photo;
            page.setFrontImage(photo);
            page.setFrontValid(true);
        } else if (requestCode == BACK_PHOTO) {
            m_back = photo;
            page.setBackImage(photo);
            page.setBackValid(true);
        }
    }

    /** The account's info: how much it may take. */
    @Override
    public void onAccountSelected(DdAccount account) {
        LorvaViaCheckLimitFragment sheet = new LorvaViaCheckLimitFragment();
        sheet.setContent(account.getInfoText());
        sheet.show(getChildManager(), "limit");
    }

    /** An amount above 0 and both photos are sent; else the page marks what is missing. */
    @Override
    public void onSubmit(DdAccount account, double amount, String accountId) {
        LorvaViaCheckDepositFragment page = (LorvaViaCheckDepositFragment) getChildManager().findFragmentByTag(DEPOSIT_TAG);
        page.showAmountError(amount > 0 ? LorvaViaPinStatus.NO_ERROR : () -> ResourceStrings.getString(R.string.INVALID_VALUE));
        page.setFrontValid(m_front != null);
        page.setBackValid(m_back != null);
        if (amount > 0 && m_front != null && m_back != null) {
            m_account = account;
            showProgress();
            ((LorvaViaCheckListener) getModel2()).deposit(account, amount, m_front, m_back, this);
        }
    }

    @Override
    public void onDeposited(CheckData check, String[] reasons) {
        dismissProgressDialog();
        if (check != null) {
            LorvaViaCheckAcceptedFragment page = LorvaViaCheckAcceptedFragment.newInstance2();
            page.setDetails(new DdCheck(m_account, check), m_front);
            showFragment(page, "accepted");
        } else {
            LorvaViaCheckFailedFragment page = LorvaViaCheckFailedFragment.newInstance(reasons);
            page.setBitmap(m_front);
            showFragmentOptionalBackstack(page, "failed", true);
        }
    }
}
