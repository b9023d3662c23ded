package atws.activity.lorvavia.challenge;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.activity.lorvavia.debitcard.LorvaViaBasePinFragment;
import atws.app.R;
import atws.lorvavia.LorvaViaError;
import atws.lorvavia.LorvaViaPinStatus;
import atws.shared.app.ActiveSession;
import atws.shared.log.Uploader;

import challengemodel.ChallengeModel;

import com.connection.auth2.AuthMessage;

import ibkeymodel.LorvaViaChangePinModel;

import control.ControlRegistry;

import challengeparams.ChallengeParams;

import common.StringUtils;

import app.navigation.ServiceLocator;

import resources.ResourceStrings;

/**
 * The second-factor challenge screen's controller: it shows LorvaViaChallengeFragment in the mode
 * that the start gave (a seamless link, a challenge from the server, the contact-us PIN, or a
 * challenge that the user types) and takes its buttons. The server's challenge at login is answered
 * with the authenticator's PIN (AuthMessage's digest of the challenge with it), which the engine's
 * stand-in keeps once the server takes the login (LorvaViaChangePinModel), and the login goes on;
 * the other modes need the authenticator engine, which this program does not hold: this stand-in
 * answers a request for them as not available.
 */
public class LorvaViaChallengeController extends LorvaViaFragmentController implements LorvaViaChallengeFragment.ChallengeListener {

    private static final String CHALLENGE_TAG = "LorvaViaChallengeFragment";
    private static final int LOGIN_PIN = 1;

    private final ChallengeParams m_params;

    public LorvaViaChallengeController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId, ChallengeParams params) {
        super(savedInstanceState, hostFragment, transactionId);
        m_params = params;
    }

    /** The screen's mode from what it was started with. */
    public LorvaViaChallengeMode getChallengeMode() {
        if (StringUtils.isNotEmpty(m_params.getSeamlessUrl())) {
            return LorvaViaChallengeMode.PIN_SEAMLESS;
        }
        if (StringUtils.isNotEmpty(m_params.getChallenge())) {
            return m_params.isPushless() ? LorvaViaChallengeMode.PUSHLESS_CHALLENGE : LorvaViaChallengeMode.PIN;
        }
        return m_params.isContactUsPin() ? LorvaViaChallengeMode.CONTACT_US_PIN : LorvaViaChallengeMode.PIN_AND_CHALLENGE;
    }

    @Override
    public String getTransactionPrefix() {
        return ChallengeModel.TRANSACTION_PREFIX;
    }

    @Override
    public Object createModel() {
        return new ChallengeModel(m_params);
    }


    @Override
    public void onResumeHost() {
        Fragment current = getChildManager().findFragmentById(getTransactionId());
        if (current instanceof LorvaViaChallengeFragment) {
            // A recreated page gets its listener back.
            ((LorvaViaChallengeFragment) current).setListener(this);
        } else if (current == null) {
            LorvaViaChallengeFragment page = new LorvaViaChallengeFragment();
            page.setArguments(LorvaViaChallengeFragment.newArguments(getChallengeMode(), false, m_params.isReadOnly()));
            page.setListener(this);
            showFragment(page, CHALLENGE_TAG);
        }
    }

    private LorvaViaChallengeFragment challengePage() {
        Fragment current = getChildManager().findFragmentByTag(CHALLENGE_TAG);
        return current instanceof LorvaViaChallengeFragment ? (LorvaViaChallengeFragment) current : null;
    }

    /** A response code for the challenge: the engine's work, answered as not available here. */
    private void generate(String input) {
        log.info(".generate: mode " + getChallengeMode() + ", input length " + (input != null ? input.length() : 0)
                + ": the response code needs the authenticator engine, which is not in this program");
        handleErrorInternal(new LorvaViaError(0, ResourceStrings.getString(R.string.NOT_AVAILABLE)), 0, true);
    }

    @Override
    public void onPasscodeSubmitted(String pinCode) {
        logPinSubmitted(pinCode);
        onGenerateClicked();
    }

    @Override
    public void onGenerateClicked() {
        if (getChallengeMode() == LorvaViaChallengeMode.PIN) {
            requestPinForAction(LOGIN_PIN, true, R.string.IB_KEY_PIN_EMPTY, R.string.GENERATE, false, null);
        } else {
            generate(m_params.getChallenge());
        }
    }

    /** The PIN for the server's challenge: its response goes to the login, which then goes on. */
    @Override
    public void onPinResult(int requestId, int backstackId, String pin) {
        if (StringUtils.isEmpty(pin)) {
            ((LorvaViaBasePinFragment) getChildManager().findFragmentById(getTransactionId())).updatePinState(LorvaViaPinStatus.EMPTY);
            return;
        }
        LorvaViaChangePinModel.onChallengeAnswered(pin);
        ControlRegistry.getInstance().sendAuthResponse(m_params.getChallenge(), AuthMessage.answer(m_params.getChallenge(), pin),
                null, AuthMessage.RESPONSE_SECOND_FACTOR);
        getHost().requireActivity().finish();
    }

    /** The code was read: the user goes back to where it is typed. */
    @Override
    public void onNextClicked() {
        getHost().requireActivity().finish();
    }

    @Override
    public void onRetryClicked() {
        LorvaViaChallengeFragment page = challengePage();
        if (page != null) {
            page.resetPasscode();
        }
    }

    @Override
    public void onChangeDeviceClicked() {
        getHost().requireActivity().finish();
    }

    /** The user goes on without the second factor: the login runs again with read-only access. */
    @Override
    public void onReadOnlyClicked() {
        ActiveSession session = ServiceLocator.getAppState().getAppConfig();
        if (session != null && ControlRegistry.getInstance().isConnected()) {
            ControlRegistry.getInstance().getActiveConnectionHandler().getCredentialStore().clear();
            session.loginReadOnly();
        }
        getHost().requireActivity().finish();
    }

    /** Sends this screen's log (the diagnostics of the authenticator) for support. */
    public void sendDiagnostics() {
        Activity activity = getHost().getActivity();
        if (activity != null) {
            Uploader.upload(activity, false, Uploader.LogType.USER);
        }
    }

    /** Back on an alert page returns to the challenge page. */
    @Override
    public void onPositiveClick(int id) {
        onNegativeClick(id);
    }
}
