/*
 * Drives the direct-debit request list, the authorization screen for one request, the
 * deposit-check details screen and the account configuration screen inside one host fragment.
 * State that must survive recreation or pass to a child activity lives in AccountListInfo, which
 * is parcelled into arguments, saved instance state and result intents, while ResultHashes drops
 * repeated model results. Each load runs from a PIN prompt (codes 7 to 10 in onPinResult) into a
 * model action, and that action's result callback updates AccountListInfo and the child fragments.
 * Screens are either swapped as child fragments under named back-stack entries or, in
 * multi-activity mode, opened as LorvaViaDdActivity with request codes 0 to 2, which
 * onActivityResult2 unwinds. Back presses and alert clicks are routed by alert ids 16 to 21.
 */
package atws.activity.lorvavia.directdebit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.MessageHost;
import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.activity.lorvavia.depositcheck.LorvaViaCheckDetailsFragment;
import atws.shared.app.BaseClient;
import atws.shared.auth.biometric.IbBiometricManager;
import atws.shared.util.AppUtils;

import fingerprint.BiometricCallback;

import checkmodel.DdCheck;
import checkmodel.GetCheckByIdAction;

import ddmodel.AuthorizeDenyAction;
import ddmodel.DdAccount;
import ddmodel.DdListItem;
import ddmodel.DdRequest;
import ddmodel.GetRequestByIdAction;
import ddmodel.GetRequestsAction;
import ddmodel.LorvaViaDdModel;

import ibkeyauth.LorvaViaPasswordInfo;

import java.util.Arrays;

import resources.ResourceStrings;

import utils.Logger;
import utils.TwsLocalBroadcastObserver;

/**
 * Drives the direct debit and deposit check screens inside an IB Key host. It loads the request
 * list with a PIN, opens one request for authorization or one check for details, and either swaps
 * child fragments or, in multi-activity mode, starts LorvaViaDdActivity for each screen and handles
 * its result.
 */
public class LorvaViaDdController extends LorvaViaFragmentController implements LorvaViaDdModel.LorvaViaDdModelListener,
        LorvaViaDdAllRequestsFragment.RequestListener, LorvaViaDdConfigFragment.AccountSelectionListener,
        LorvaViaDdAuthFragment.AuthActionListener, LorvaViaDdThirdpartyFragment.ThirdpartyListener
{
    /**
     * Parcelable state shared by the controller, its saved instance state and any
     * LorvaViaDdActivity it starts: the loaded accounts, display flags, the page limit, and which
     * request or check is open or being refreshed. References to requests and checks are parcelled
     * as ids and resolved again against the accounts when read.
     */
    public static class AccountListInfo implements Parcelable
    {
        /**
         * Accounts from the last successful list load, or null before one. findRequestById,
         * findCheckById and the Parcel constructor all search this array.
         */
        public DdAccount[] accounts;
        /**
         * Lazy cache of the enabled subset of accounts. setAccounts resets it to null so that
         * getFilteredAccounts recomputes it. It is not parcelled.
         */
        public DdAccount[] filteredAccounts;
        /**
         * Set to the transactionTypeFlags in effect when a list result arrives.
         * onTransactionTypeChanged tests new flags against it to decide whether a reload is
         * needed.
         */
        public int filterFlags;
        public int transactionTypeFlags; // transactions currently chosen for display in UI
        /**
         * Number of items asked for in getRequests. It starts at 30 and grows by 30 after each
         * successful load.
         */
        public int limit;
        /**
         * Request shown on the authorization screen. Non-null means that screen is open, which
         * handleBackPressed and finishAuthorization rely on.
         */
        public DdRequest authRequest;
        /**
         * Request whose by-id fetch is in flight. Its list row shows as updating until the result
         * or a cancelled PIN clears it.
         */
        public DdRequest requestToUpdate;
        /**
         * Check shown on the details screen. Non-null means that screen is open.
         */
        public DdCheck checkDetails;
        /**
         * Check whose by-id fetch, with images, is in flight.
         */
        public DdCheck checkToUpdate;
        /**
         * Set before the configuration activity is started, so that activity's controller opens
         * the configuration screen first.
         */
        public boolean accountListMode;
        /**
         * Read by onPinResult for PIN code 9 to choose between authorizing and denying.
         */
        public boolean updatePending = false; // true when authorizing, false when denying

        /**
         * Starts with no accounts, filterFlags 0 and a limit of 30. With filterFlags 0, any
         * nonzero flags count as not yet loaded in onTransactionTypeChanged.
         */
        public AccountListInfo(int transactionTypeFlags)
        {
            this.transactionTypeFlags = transactionTypeFlags;
            filterFlags = 0;
            limit = 30;
        }

        // Keeps only the enabled accounts; returns the same array if all of them are enabled.
        public final DdAccount[] filterAccounts(DdAccount[] accountsToFilter)
        {
            // A null input is returned as null, and elements must be non-null. The outer loop only
            // looks for the first disabled account. For [A on, B off, C on] it stops at B, copies
            // A and C into a three-slot array and trims it to length 2.
            if (accountsToFilter != null) {
                for (int i = 0; i < accountsToFilter.length; i++) {
                    if (accountsToFilter[i].isEnabled()) {
                        continue;
                    }

                    DdAccount[] result = new DdAccount[accountsToFilter.length];
                    int j = 0;
                    for (DdAccount acc : accountsToFilter) {
                        if (acc.isEnabled()) {
                            result[j++] = acc;
                        }
                    }

                    accountsToFilter = Arrays.copyOf(result, j);
                    break;
                }
            }

            return accountsToFilter;
        }

        public DdAccount[] getAccounts()
        {
            return accounts;
        }

        public DdCheck getCheckDetails()
        {
            return checkDetails;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        public DdCheck getCheckToUpdate()
        {
            return checkToUpdate;
        }

        /**
         * The enabled subset is computed on the first call after setAccounts and the cached array
         * is returned afterwards. While accounts is null the result stays null, so it is
         * recomputed on every call.
         */
        public DdAccount[] getFilteredAccounts()
        {
            if (filteredAccounts == null)
                filteredAccounts = filterAccounts(accounts);

            return filteredAccounts;
        }

        public DdRequest getAuthRequest()
        {
            return authRequest;
        }

        public DdRequest getRequestToUpdate()
        {
            return requestToUpdate;
        }

        public int getLimit()
        {
            return limit;
        }

        public int getFilterFlags()
        {
            return filterFlags;
        }

        public int getTransactionTypeFlags()
        {
            return transactionTypeFlags;
        }

        /**
         * Called after each successful list load, so successive loads ask for 30, then 60, then 90
         * items.
         */
        public void increaseLimit()
        {
            limit += 30;
        }

        public void setUpdatePending(boolean status)
        {
            updatePending = status;
        }

        public boolean isUpdatePending()
        {
            return updatePending;
        }

        public void setAccountListMode(boolean status)
        {
            accountListMode = status;
        }

        public boolean isAccountListMode()
        {
            return accountListMode;
        }

        /**
         * Linear search over every account's checks that returns the first check with a matching
         * id, or null. A null accounts array or null check arrays are skipped.
         */
        public DdCheck findCheckById(long id)
        {
            if (accounts != null)
                for (DdAccount acc : accounts) {
                    DdCheck[] results = acc.getChecks();
                    if (results != null)
                        for (DdCheck r : results) {
                            if (id == r.getId())
                                return r;
                        }
                }

            return null;
        }

        /**
         * Same search over every account's requests, returning the first match or null.
         */
        public DdRequest findRequestById(long id)
        {
            if (accounts != null)
                for (DdAccount acc : accounts) {
                    DdRequest[] results = acc.getRequests();
                    if (results != null)
                        for (DdRequest r : results) {
                            if (id == r.getId()) {
                                return r;
                            }
                        }
                }

            return null;
        }

        /**
         * Replacing the accounts clears the filtered cache. It does not re-resolve existing
         * authRequest or checkDetails references against the new array.
         */
        public void setAccounts(DdAccount[] newAccounts)
        {
            accounts = newAccounts;
            filteredAccounts = null;
        }

        public void setCheckDetails(DdCheck details)
        {
            checkDetails = details;
        }

        public void setCheckToUpdate(DdCheck checkToUpdate)
        {
            this.checkToUpdate = checkToUpdate;
        }

        public void setAuthRequest(DdRequest authRequest)
        {
            this.authRequest = authRequest;
        }

        public void setRequestToUpdate(DdRequest requestToUpdate)
        {
            this.requestToUpdate = requestToUpdate;
        }

        public void setTransactionTypeFlags(int transactionTypeFlags)
        {
            this.transactionTypeFlags = transactionTypeFlags;
        }

        public void setFilterFlags(int filterFlags)
        {
            this.filterFlags = filterFlags;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            // The field order here must match the Parcel constructor exactly. Accounts go first
            // because the constructor resolves the request and check ids against them.
            out.writeTypedArray(accounts, flags);
            out.writeInt(transactionTypeFlags);
            out.writeInt(filterFlags);
            out.writeInt(limit);

            // References are written as ids, with Long.MIN_VALUE meaning none.
            out.writeLong(authRequest != null ? authRequest.getId() : Long.MIN_VALUE);
            out.writeByte((byte)(updatePending ? 1 : 0));
            out.writeLong(requestToUpdate != null ? requestToUpdate.getId() : Long.MIN_VALUE);
            out.writeLong(checkDetails != null ? checkDetails.getId() : Long.MIN_VALUE);
            out.writeLong(checkToUpdate != null ? checkToUpdate.getId() : Long.MIN_VALUE);
            out.writeByte((byte)(accountListMode ? 1 : 0));
        }

        public AccountListInfo(Parcel in)
        {
            accounts = in.createTypedArray(DdAccount.CREATOR);
            transactionTypeFlags = in.readInt();
            filterFlags = in.readInt();
            limit = in.readInt();

            // The auth request is looked up by id in the accounts just read, so it becomes the
            // same object as the list entry. If no account holds that id, it stays null.
            long authRequestId = in.readLong();
            if (authRequestId != Long.MIN_VALUE)
                authRequest = findRequestById(authRequestId);

            updatePending = in.readByte() != 0;

            long requestId = in.readLong();
            if (requestId != Long.MIN_VALUE)
                requestToUpdate = (requestId == authRequestId ? authRequest : findRequestById(requestId));

            long checkDetailsId = in.readLong();
            if (checkDetailsId != Long.MIN_VALUE)
                checkDetails = findCheckById(checkDetailsId);

            long checkId = in.readLong();
            if (checkId != Long.MIN_VALUE)
                checkToUpdate = (checkId == checkDetailsId ? checkDetails : findCheckById(checkId));

            accountListMode = in.readByte() != 0;
        }

        public static final Parcelable.Creator<AccountListInfo> CREATOR = new Parcelable.Creator<AccountListInfo>()
        {
            @Override
            public AccountListInfo createFromParcel(Parcel in)
            {
                return new AccountListInfo(in);
            }

            @Override
            public AccountListInfo[] newArray(int size)
            {
                return new AccountListInfo[size];
            }
        };
    }

    /**
     * Keeps the hashCode of the last accepted result of each model action, so a result with the
     * same hash as the previous one is ignored. It is saved with the instance state, so the filter
     * carries across recreation.
     */
    public static class ResultHashes implements Parcelable
    {
        public int requestHash, checkHash, accountListHash;

        public ResultHashes()
        {
            // All three start at this holder's own hashCode, so a first result counts as new
            // unless its hash happens to equal that value.
            requestHash = checkHash = accountListHash = hashCode();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Written in the order accountListHash, requestHash, checkHash. The Parcel constructor
            // reads them in the same order, and changing one order without the other would swap
            // the fields.
            dest.writeInt(accountListHash);
            dest.writeInt(requestHash);
            dest.writeInt(checkHash);
        }

        public ResultHashes(Parcel p)
        {
            accountListHash = p.readInt();
            requestHash = p.readInt();
            checkHash = p.readInt();
        }

        /**
         * Returns false when the hash repeats the last accepted one; otherwise it records the new
         * hash and returns true. For hashes 5, 5, 7 the calls return true, false, true.
         */
        public boolean isNewRequestsResult(GetRequestsAction.GetRequestsResult result)
        {
            if (accountListHash == result.hashCode())
                return false;

            accountListHash = result.hashCode();

            return true;
        }

        public boolean isNewRequestByIdResult(GetRequestByIdAction.GetRequestByIdResult result)
        {
            if (requestHash == result.hashCode())
                return false;

            requestHash = result.hashCode();

            return true;
        }

        public boolean isNewCheckByIdResult(GetCheckByIdAction.GetCheckByIdResult result)
        {
            if (checkHash == result.hashCode()) // filtering out the same responses
                return false;

            checkHash = result.hashCode();

            return true;
        }

        public static final Creator<ResultHashes> CREATOR = new Creator<ResultHashes>()
        {
            @Override
            public ResultHashes createFromParcel(Parcel source)
            {
                return new ResultHashes(source);
            }

            @Override
            public ResultHashes[] newArray(int size)
            {
                return new ResultHashes[size];
            }
        };
    }

    /**
     * Title passed to the PIN prompts that load the list. It is read from the arguments written by
     * fillArguments.
     */
    public final int windowTitle;
    // retained fragment used as storage for the check images
    public ImageFragment imageFragment;
    /**
     * When true, each screen runs in its own LorvaViaDdActivity started for result instead of as a
     * child fragment of this host.
     */
    public final boolean multiActivityMode;
    /**
     * Request selected from outside, read from the arguments. When set, the first successful list
     * load tries to open that request's authorization screen instead of the list.
     */
    public AppUtils.RequestSelection requestSelection;
    public AccountListInfo accountListInfo;
    public ResultHashes resultHashes;
    /**
     * Child fragments currently shown. After recreation each is looked up again by tag and given
     * this controller as its listener.
     */
    public LorvaViaDdAllRequestsFragment requestsFragment;
    public LorvaViaDdAuthFragment authFragment;
    public LorvaViaCheckDetailsFragment checkFragment;
    public LorvaViaDdConfigFragment configFragment;
    /**
     * True while the first list load is still to be done. onResumeLoad starts that load, and a
     * successful onGetRequestsResult clears the flag.
     */
    public boolean initialTransactionsPending;
    /**
     * Back-stack size recorded before the first PIN or error screen of a list load, or -1 when
     * none is recorded. A successful load pops back to it so those entries disappear.
     */
    public int requestsBackStackId = -1;
    /**
     * Container view for the requests fragment. It is kept so that a fragment created later also
     * receives it.
     */
    public View view;

    public LorvaViaDdController(Bundle savedInstanceState, LorvaViaHostFragment host, int guid, Bundle arg)
    {
        super(savedInstanceState, host, guid, arg);

        windowTitle = arg.getInt("WINDOW_TITLE", 2132084122);

        FragmentManager childFm = getChildManager();
        // Looking up by tag first keeps a single image fragment, and setRetainInstance keeps its
        // cached bitmaps across configuration changes.
        imageFragment = (ImageFragment)childFm.findFragmentByTag("image");
        if (imageFragment == null) {
            imageFragment = new ImageFragment();
            imageFragment.setRetainInstance(true);
            childFm.beginTransaction().add(imageFragment, "image").commit();
        }

        // Get all info from arguments. It includes what kind of controller is used (DepositCheck or DirectDebit...)
        multiActivityMode = arg.getBoolean("IS_MULTI_ACTIVITY_MODE");
        requestSelection = AppUtils.requestSelectionFrom(arg);

        // Fresh start, where the arguments decide the first screen. An activity started by this
        // controller receives authRequest, checkDetails or accountListMode set, and that field
        // picks the branch in this order.
        if (savedInstanceState == null) {
            accountListInfo = arg.getParcelable("ACCOUNT_LIST_INFO");
            resultHashes = new ResultHashes();

            if (accountListInfo.getAuthRequest() != null) {
                showAuthorization(accountListInfo.getAuthRequest(), true);
            } else if (accountListInfo.getCheckDetails() != null) {
                ImageFragment.CachedBitmap bitmap = imageFragment.getBitmap(accountListInfo.getCheckDetails().getId());
                showCheckDetails(accountListInfo.getCheckDetails(), bitmap);
            } else if (accountListInfo.isAccountListMode()) {
                showConfiguration(false);
            } else {
                // No screen is shown yet. The list is loaded in onResumeLoad once the model
                // exists.
                initialTransactionsPending = true;
            }
        } else {
            accountListInfo = savedInstanceState.getParcelable("ACCOUNT_LIST_INFO");
            resultHashes = savedInstanceState.getParcelable("LorvaViaDdController.resultHashes");
            initialTransactionsPending = savedInstanceState.getBoolean("LorvaViaDdController.getInitialTransactions");
            requestsBackStackId = savedInstanceState.getInt("LorvaViaDdController.getRequestsBackStackId", requestsBackStackId);

            // Each child fragment the FragmentManager restored is wired to this controller again
            // through the same setup method used when it was first shown.
            requestsFragment = (LorvaViaDdAllRequestsFragment)childFm.findFragmentByTag("requests");
            if (requestsFragment != null) {
                setupRequestsFragment(savedInstanceState.getIntArray("LorvaViaDdController.expandedRequestsPositions"));
            }

            configFragment = (LorvaViaDdConfigFragment)childFm.findFragmentByTag("configuration");
            if (configFragment != null) {
                setupConfigFragment();
            }

            authFragment = (LorvaViaDdAuthFragment)childFm.findFragmentByTag("authorization");
            if (authFragment != null) {
                setupAuthFragment(accountListInfo.getAuthRequest());
            }

            LorvaViaDdThirdpartyFragment thirdpartyFragment = (LorvaViaDdThirdpartyFragment)childFm.findFragmentByTag("thirdparty");
            if (thirdpartyFragment != null)
                thirdpartyFragment.setListener(this);

            checkFragment = (LorvaViaCheckDetailsFragment)childFm.findFragmentByTag("check");
            // The check fragment is set up only when checkDetails survived. Its image comes from
            // the retained image fragment.
            if (checkFragment != null && accountListInfo.getCheckDetails() != null) {
                setupCheckFragment(accountListInfo.getCheckDetails(), imageFragment);
            }
        }
    }

    public static Intent createResultIntent(AccountListInfo accountListInfo, AppUtils.RequestSelection requestSelection)
    {
        // Result handed back to the starting controller with the updated AccountListInfo. The
        // request_id extra is added only when a selection exists.
        Intent data = new Intent();
        data.putExtra("ACCOUNT_LIST_INFO", accountListInfo);
        if (requestSelection != null)
            data.putExtra("request_id", requestSelection.getRequestId());
        return data;
    }

    public static int windowTitleFor(int transactionTypeFlags)
    {
        // Flags 1 and 2 each get their own title. A value of 3, or any other value, gets the
        // common title, and only values outside 1 to 3 are logged as errors.
        switch (transactionTypeFlags) {
            case 1:
                return 2132084121;
            case 2:
                return 2132084123;
            case 3:
                break;
            default:
                Logger.error("DirectDebit Controller is created, but neither DirectDebit nor DepositCheck is in transactionTypeFlags.");
                break;
        }
        return 2132084122;
    }

    public static boolean accountMatches(AppUtils.RequestSelection requestSelection, DdAccount a)
    {
        return requestSelection.getAccountId().equals(a.getId());
    }

    public static boolean requestMatches(AppUtils.RequestSelection requestSelection, DdRequest r)
    {
        // Account ids are compared with equals, but request ids are compared as text. A request
        // with id 42 matches a selection id of "42" but not "042".
        return requestSelection.getRequestId().equals(Long.toString(r.getId()));
    }

    public static Bundle newArguments(int transactionTypeFlags, boolean multiActivity, boolean compact)
    {
        return fillArguments(new Bundle(), transactionTypeFlags, multiActivity, compact);
    }

    public static Bundle fillArguments(Bundle arg, int transactionTypeFlags, boolean multiActivity, boolean compact)
    {
        // Writes a fresh AccountListInfo for the flags, the title derived from them, the mode flag
        // and the requests fragment's arguments, under the keys the constructor and
        // showAllRequests read.
        arg.putParcelable("ACCOUNT_LIST_INFO", new AccountListInfo(transactionTypeFlags));

        int windowTitle = windowTitleFor(transactionTypeFlags);
        arg.putInt("WINDOW_TITLE", windowTitle);

        arg.putBoolean("IS_MULTI_ACTIVITY_MODE", multiActivity);

        arg.putBundle("REQUESTS_FRAGMENT_ARGS", LorvaViaDdAllRequestsFragment.createArguments(windowTitle, compact));

        return arg;
    }

    public static Bundle withAccountListInfo(Bundle bundle, AccountListInfo accountListInfo)
    {
        // The copy gets the current AccountListInfo, while the caller's bundle keeps its own.
        Bundle withInfo = new Bundle(bundle);
        withInfo.putParcelable("ACCOUNT_LIST_INFO", accountListInfo);
        return withInfo;
    }

    public static Bundle argumentsForRequest(AppUtils.RequestSelection r)
    {
        // A selected request always uses flags 1, single-activity mode and the compact list.
        Bundle arg = fillArguments(new Bundle(), 1, false, true);
        AppUtils.putRequestSelection(arg, r);
        return arg;
    }

    public static Bundle[] argumentsForTypes(boolean multiActivity, boolean compact, int ... transactionTypes)
    {
        Bundle common = newTransactionArgs(LorvaViaDdModel.TRANSACTION_PREFIX); // make a common bundle affecting all transactionTypeFlags
        Bundle[] bundles = new Bundle[transactionTypes.length];

        // Each bundle starts as a copy of the common one, so every type shares those entries but
        // gets its own AccountListInfo and title.
        for (int i = transactionTypes.length - 1; i >= 0; i--)
            bundles[i] = fillArguments(new Bundle(common), transactionTypes[i], multiActivity, compact);

        return bundles;
    }

    @Override
    public void registerModelCallbacks()
    {
        ((LorvaViaDdModel) getModel2()).registerCallbacks(this);
    }

    @Override
    public LorvaViaDdModel createModel()
    {
        return getResourceUtil().createDdModel(getTransactionId());
    }

    @Override
    public void onResumeLoad()
    {
        // A new model is created and registered on every resume, and this controller becomes its
        // listener before any action starts here.
        assignAndRegisterModel(createModel());

        ((LorvaViaDdModel) getModel2()).setListener(this);

        // Only the first load runs here. With an active session the list is requested directly;
        // otherwise PIN code 7 is asked for and onPinResult starts the load.
        if (initialTransactionsPending) {
            if (accountListInfo.getAccounts() == null) {
                if (((LorvaViaDdModel) getModel2()).isSessionActive()) {
                    if (((LorvaViaDdModel) getModel2()).getRequests(
                            3, accountListInfo.getLimit(), null))
                    {
                        log.warning("Initial getRequests(...) is started with IB Key session (no PIN needed). This should not happen.");
                    }
                } else {
                    requestPin2(7, true, windowTitle, 2132084108, 2132085956);
                }
            } else {
                log.warning("Now m_getInitialTransactionsAtOnResume is true but m_accountListInfo.getAccounts() is not null. This should not happen.");
            }
        }
    }

    @Override
    public void onResumeHost()
    {
    }

    @Override
    public void onSaveInstanceStateHook(Bundle outState)
    {
        // Saves under the same keys the constructor reads on restore. Expanded list positions are
        // saved only while a requests fragment exists.
        outState.putParcelable("ACCOUNT_LIST_INFO", accountListInfo);
        outState.putParcelable("LorvaViaDdController.resultHashes", resultHashes);
        outState.putBoolean("LorvaViaDdController.getInitialTransactions", initialTransactionsPending);
        outState.putInt("LorvaViaDdController.getRequestsBackStackId", requestsBackStackId);

        final LorvaViaDdRequestsFragment fragment = requestsFragment;
        if (fragment != null) {
            outState.putIntArray("LorvaViaDdController.expandedRequestsPositions", fragment.getSelectedPositions());
        }
    }

    public void setupAuthFragment(DdRequest r)
    {
        // Gives the fragment the request's state and makes this controller receive its confirm and
        // cancel callbacks.
        authFragment.setAccountState(r);
        authFragment.setRequestListener(this);
    }

    public void setupCheckFragment(DdCheck r, ImageFragment imageFragment)
    {
        ImageFragment.CachedBitmap bitmap = imageFragment.getBitmap(r.getId());
        checkFragment.setDetailsFromImage(r, bitmap);
    }

    public void navigateToCheckScreen2(DdCheck r)
    {
        ImageFragment.CachedBitmap bitmap = imageFragment.getBitmap(r.getId());
        // A loaded check with a cached image opens at once. Otherwise the by-id fetch starts
        // without a PIN and the screen opens right away with whatever bitmap is cached, possibly
        // null, and onGetCheckByIdResult2 fills it in later. If the model does not start the
        // fetch, nothing opens.
        if (r.isLoaded() && bitmap != null) {
            accountListInfo.setCheckDetails(r);
            if (multiActivityMode)
                startDdActivity();
            else
                showCheckDetails(r, bitmap);
        } else { //will load image
            if (((LorvaViaDdModel) getModel2()).getCheckById(r.getId(), null)) {
                // Marking the row as updating and storing the check as checkToUpdate lets the
                // result callback or a cancelled PIN find the check and clear the mark.
                r.setUpdating(true);
                accountListInfo.setCheckDetails(r);
                accountListInfo.setCheckToUpdate(r);
                requestsFragment.notifyRequestChanged(r);
                if (multiActivityMode)
                    startDdActivity();
                else
                    showCheckDetails(r, bitmap);
            } else {
                log.warning("getModel().navigateToCheckScreen(...) asynchronous action couldn't be started from " +
                        "navigateToAuthScreen(...), because another action was running. Navigation is skipped.");
            }
        }
    }

    public void navigateToAuthScreen2(DdRequest r)
    {
        log.debug(".navigateToAuthScreen requestId: " + r.getId() );
        // The request is always fetched again before its authorization screen opens. The screen
        // shows the stored copy until onGetRequestByIdResult2 replaces its state.
        if (((LorvaViaDdModel) getModel2()).getRequestById(r.getId(), null)) {
            r.setUpdating(true);
            accountListInfo.setRequestToUpdate(r);
            accountListInfo.setAuthRequest(r);
            requestsFragment.notifyRequestChanged(r);
            if (multiActivityMode) {
                onHostPause();
                // Request code 0 lets onActivityResult2 handle the authorization outcome.
                getHost().startActivityForResult(LorvaViaDdActivity.createIntentWithArguments(getHost().requireContext(), withAccountListInfo(getArguments2(), accountListInfo)), 0);
            } else {
                showAuthorization(r, true);
            }
        } else {
            log.warning("getModel().getRequestById(...) asynchronous action couldn't be started from " +
                    "navigateToAuthScreen(...), because another action was running. Navigation is skipped.");
        }
    }

    public void finishAuthorization(int resultCode)
    {
        // Clearing authRequest first marks the authorization screen as closed for back handling. A
        // host started for result returns resultCode with the updated state and finishes;
        // otherwise the named entry is popped, which removes the authorization fragment and
        // everything above it.
        accountListInfo.setAuthRequest(null);
        authFragment = null;
        if (getHost().getHasCallingActivity()) {
            //we started activity, finish with result
            onHostPause();
            getHost().setActivityResult(resultCode, createResultIntent(accountListInfo, requestSelection));
            getHost().requireActivity().finish();
        } else {
            getChildManager().popBackStack("ddAuthorization", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void finishCheckDetails()
    {
        // Always returns RESULT_CANCELED without a selection; onActivityResult2 handles request
        // code 1 the same way whatever the result code.
        accountListInfo.setCheckDetails(null);
        if (getHost().getHasCallingActivity()) {
            onHostPause();
            getHost().setActivityResult(Activity.RESULT_CANCELED, createResultIntent(accountListInfo, null));
            getHost().requireActivity().finish();
        } else {
            getChildManager().popBackStack("cdDetails", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void navigateToConfiguration()
    {
        if (multiActivityMode) {
            // The flag set here makes the new activity open configuration under request code 2.
            // onActivityResult2 resets it when that activity returns.
            accountListInfo.setAccountListMode(true);

            onHostPause();
            getHost().startActivityForResult(LorvaViaDdActivity.createIntentWithArguments(getHost().requireContext(), withAccountListInfo(getArguments2(), accountListInfo)), 2);
        } else {
            showConfiguration(true);
        }
    }

    public void startDdActivity()
    {
        onHostPause();
        // Request code 1 marks the check details activity for onActivityResult2.
        getHost().startActivityForResult(LorvaViaDdActivity.createIntentWithArguments(getHost().requireContext(), withAccountListInfo(getArguments2(), accountListInfo)), 1);
    }

    public void showAuthorization(DdRequest r, boolean addToBackStack)
    {
        // The title comes from the request's info. The fragment is placed under the back-stack
        // name ddAuthorization, which finishAuthorization pops.
        authFragment = LorvaViaDdAuthFragment.newInstance(r.getInfo().getTitle());
        setupAuthFragment(r);
        replaceFragment2(authFragment, "authorization", addToBackStack, "ddAuthorization");
    }

    public void showCheckDetails(DdCheck r, ImageFragment.CachedBitmap bitmap)
    {
        // An existing check fragment is reused. It goes under the back-stack name cdDetails, which
        // finishCheckDetails pops.
        if (checkFragment == null) {
            checkFragment = LorvaViaCheckDetailsFragment.newInstance();
        }
        checkFragment.setDetailsFromImage(r, bitmap);
        replaceFragment2(checkFragment, "check", true, "cdDetails");
    }

    public void showAllRequests()
    {
        // Always builds a new list fragment from the REQUESTS_FRAGMENT_ARGS bundle written by
        // fillArguments.
        requestsFragment = new LorvaViaDdAllRequestsFragment();
        requestsFragment.setArguments(getArguments2().getBundle("REQUESTS_FRAGMENT_ARGS"));
        setupRequestsFragment();

        showFragment(requestsFragment, "requests");
    }

    public void showConfiguration(boolean addToBackStack)
    {
        // The constructor passes false when configuration is the first screen, and
        // navigateToConfiguration passes true.
        if (configFragment == null) {
            configFragment = new LorvaViaDdConfigFragment();
        }
        setupConfigFragment();

        showFragmentOptionalBackstack(configFragment, "configuration", addToBackStack);
    }

    public void setupRequestsFragment(int... expandedPositions)
    {
        // With accounts loaded, the fragment gets them and the expanded positions. Otherwise it
        // gets only the flags, and the accounts arrive later through onGetRequestsResult.
        if (accountListInfo.getAccounts() != null) {
            requestsFragment.setAccounts(accountListInfo.getTransactionTypeFlags(), accountListInfo.getAccounts(), expandedPositions);
        } else {
            requestsFragment.setTransactionTypeFlags(accountListInfo.getTransactionTypeFlags());
        }

        requestsFragment.setRequestListener(this);
        if (view != null) {
            requestsFragment.setContainerView(view);
        }
    }

    public void setupConfigFragment()
    {
        configFragment.setSelectionListener(this);
        // Only enabled accounts are passed to the configuration screen.
        if (accountListInfo.getFilteredAccounts() != null)
            configFragment.setAccounts(accountListInfo.getFilteredAccounts());
    }

    public void setRequestsView(View view)
    {
        this.view = view;
        if (requestsFragment != null) {
            requestsFragment.setContainerView(view);
        }

    }

    public void dismissProgress()
    {
        getResourceUtil().dismissProgress();
    }

    public void showThirdpartyDialog()
    {
        LorvaViaDdThirdpartyFragment thirdPartyFragment = new LorvaViaDdThirdpartyFragment();
        thirdPartyFragment.setListener(this);
        thirdPartyFragment.show(getChildManager(), "thirdparty");
    }

    public void openAccountManagement()
    {
        // The activity is finished before confirmLoginName is called with the model's login name.
        // finish does not stop the rest of this method.
        getHost().requireActivity().finish();
        BaseClient.getInstance().confirmLoginName(((LorvaViaDdModel) getModel2()).getLoginName());
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult2(requestCode, resultCode, intent);

        // The request codes match those used to start LorvaViaDdActivity: 0 for authorization, 1 for
        // check details, 2 for configuration.
        switch (requestCode) {
            case 2:
                // Cleared so the configuration mode does not carry into the next state passed to a
                // started activity.
                accountListInfo.setAccountListMode(false);
                break;
            case 1:
                // Whatever the child returned, the check row stops showing as updating and both
                // check fields are cleared.
                DdCheck cr = accountListInfo.getCheckToUpdate();
                if (cr != null) {
                    cr.setUpdating(false);
                    requestsFragment.notifyRequestChanged(cr);
                }
                accountListInfo.setCheckToUpdate(null);
                accountListInfo.setCheckDetails(null);
                break;
            case 0:
                // RESULT_OK leaves the request as it is, and any other code clears its updating
                // mark. RESULT_FIRST_USER, which handleBackPressed sends after an authorization
                // error alert, also asks for PIN code 8 to fetch the request again.
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_FIRST_USER) {
                        requestPinForAction(8, true, 2132084100, 2132085956, true, null);
                    }

                    DdRequest request = accountListInfo.getRequestToUpdate();
                    if (request != null) {
                        request.setUpdating(false);
                        requestsFragment.notifyRequestChanged(request);
                    }
                }

                accountListInfo.setAuthRequest(null);
                break;
        }
    }

    @Override
    public BackPressedResult handleBackPressed()
    {
        BackPressedResult backPressedResult = super.handleBackPressed();
        if (!backPressedResult.m_handled) {
            // Back on the authorization screen. Alerts 19 (the authorize or deny outcome) and 20
            // (its error) keep the request marked as updating before leaving; any other state
            // cancels.
            DdRequest r = accountListInfo.getAuthRequest();
            if (r != null) {
                int alertId = getAlertId();
                if (alertId == 19 || alertId == 20) {
                    accountListInfo.setRequestToUpdate(r);
                    accountListInfo.getRequestToUpdate().setUpdating(true);
                    if (requestsFragment != null) {
                        requestsFragment.notifyRequestChanged(accountListInfo.getRequestToUpdate());
                    }

                    // After the error, the screen closes with RESULT_FIRST_USER. When this host
                    // was not started for result, the refetch PIN (code 8) is asked for here;
                    // otherwise the caller asks for it in onActivityResult2.
                    if (alertId == 20) {
                        finishAuthorization(Activity.RESULT_FIRST_USER);
                        if (!getHost().getHasCallingActivity()) {
                            requestPinForAction(8, true, 2132084100, 2132085956, true, null);
                        }
                    } else if (alertId == 19) {
                        // After an outcome, the request is fetched again without a PIN. If the
                        // model does not start that fetch, PIN code 7 reloads the whole list
                        // instead.
                        finishAuthorization(Activity.RESULT_OK);
                        if (!((LorvaViaDdModel) getModel2()).getRequestById(r.getId(), null)) {
                            requestPinDefault(7, true, windowTitle, 2132084108, 2132085956, true, null);
                        }
                    }
                } else {
                    finishAuthorization(Activity.RESULT_CANCELED);
                }
                backPressedResult = BackPressedResult.HANDLED_AND_NOTBACK;
            } else if (accountListInfo.getCheckDetails() != null) {
                finishCheckDetails();
                backPressedResult = BackPressedResult.HANDLED_AND_NOTBACK;
            } else {
                // Outside both screens, the current alert decides. Alert 16 (list load error) and
                // alert 21 (account alert) let back proceed; 17 (request fetch error) pops its
                // alert and reloads the list; 18 (check fetch error) only pops its alert. Any
                // other alert keeps the superclass result.
                switch (getAlertId()) {
                    case 16:
                        backPressedResult = BackPressedResult.HANDLED_AND_BACK;
                        break;
                    case 17:
                        getChildManager().popBackStack();
                        ((LorvaViaDdModel) getModel2()).getRequests(3, accountListInfo.getLimit(), null);
                        backPressedResult = BackPressedResult.HANDLED_AND_NOTBACK;
                        break;
                    case 18:
                        getChildManager().popBackStack();
                        backPressedResult = BackPressedResult.HANDLED_AND_NOTBACK;
                        break;
                    case 21:
                        backPressedResult = BackPressedResult.HANDLED_AND_BACK;
                        break;
                }
            }
        }
        return backPressedResult;
    }

    @Override
    public void onConfirmRequest(long requestId)
    {
        // Records that the user authorizes, then asks for PIN code 9. onPinResult passes the flag
        // to authorizeDenyRequest.
        accountListInfo.setUpdatePending(true);
        requestPinDefault(9, true, 0, 2132084089, 2132084013, true, null);
    }

    @Override
    public void onCancelRequest(long requestId)
    {
        // Uses the same PIN code 9, but with the flag false, so the model denies the request.
        accountListInfo.setUpdatePending(false);
        requestPinInternal(9, true, 0, 2132084089, 2132083486,
                2131101019, true, null);
    }

    @Override
    public void onAuthorizeDenyResult(AuthorizeDenyAction.AuthorizeDenyResult result)
    {
        if (result == null)
            return;

        dismissProgressDialog();
        if (result.isError()) {
            // An error is shown as alert 20, which handleBackPressed treats as a failed
            // authorization.
            handleErrorInternal(result.getError(), 20, true);
        } else if (authFragment != null) {
            // Requires authRequest to still be set with a non-null accounts array. The account
            // count only picks which texts are shown.
            boolean hasAccounts = accountListInfo.getAuthRequest().getAccounts().length > 0;
            // Alert 19 is used for all three outcomes: completed authorization, authorization left
            // pending (shown with a back-stack entry) and denial.
            if (accountListInfo.isUpdatePending()) { // Complete Authorization
                if (result.isCompleted()) {
                    int stringId = hasAccounts ? 2132084084 : 2132084085;

                    showAlertExtended(
                            19,
                            true,
                            0,
                            false,
                            ResourceStrings.getString(2132084086),
                            ResourceStrings.getString(stringId),
                            null,
                            LorvaViaAlertFragment.successParams(),
                            2130968934,
                            2132083551,
                            0);
                } else {
                    int stringId = hasAccounts ? 2132084080 : 2132084081;
                    int title = hasAccounts ? 2132084082 : 2132084083;

                    showAlertWithBackstack(
                            19,
                            true,
                            0,
                            ResourceStrings.getString(title),
                            ResourceStrings.getString(stringId),
                            null,
                            LorvaViaAlertFragment.pendingParams(),
                            LorvaViaAlertFragment.pendingButtonParams(),
                            2132083551,
                            0);

                }
            } else { // Complete Rejection
                showAlertExtended(
                        19,
                        true,
                        0,
                        false,
                        ResourceStrings.getString(2132084088),
                        ResourceStrings.getString(2132084087),
                        null,
                        LorvaViaAlertFragment.deniedParams(),
                        2130969445,
                        2132083551,
                        0);
            }
            // Broadcast only after an outcome was shown, not after an error or when the
            // authorization fragment is gone.
            TwsLocalBroadcastObserver.broadcast("atws.PRIVACY_MODE_EXCEPTION");
        }
    }

    @Override
    public String getTransactionPrefix()
    {
        return LorvaViaDdModel.TRANSACTION_PREFIX;
    }

    @Override
    public void onPinResult(int requestCode, int stackSizeOnEntry, String pin)
    {
        // Each PIN code maps to one model action that takes the entered PIN. Code 7 loads the
        // list, 8 refetches requestToUpdate, 9 authorizes or denies authRequest, and 10 refetches
        // checkToUpdate with its images.
        switch (requestCode) {
            case 7:
                // When showProgress returns false, a progress screen is already up, so a repeated
                // PIN is dropped. Only the first back-stack size is kept, so a successful load
                // pops back past every PIN screen.
                if (showProgress()) {
                    if (requestsBackStackId < 0) {
                        requestsBackStackId = stackSizeOnEntry;
                    }

                    dismissProgress();
                    if (!((LorvaViaDdModel) getModel2()).getRequests(
                            3, accountListInfo.getLimit(), new LorvaViaPasswordInfo(pin))) {
                        log.err("LorvaViaDdModel.getRequests(PIN,...) is not stared, so another Action is running in " +
                                "the Model, but Model is brand new. Something is not ok.");
                    }
                } else {
                    log.warning("LorvaViaDdController.onRequestPinResult() for Get Requests ignored - progressFragment exist. fast clicks?");
                }
                break;
            case 8:
                // A non-negative stackSizeOnEntry means the PIN screen is on the back stack.
                // Popping inclusive removes it before the fetch starts.
                if (stackSizeOnEntry >= 0) {
                    getChildManager().popBackStack(stackSizeOnEntry, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                dismissProgress();

                // requestToUpdate must still be set here, as set when the fetch that needed this
                // PIN was first tried.
                if (!((LorvaViaDdModel) getModel2()).getRequestById(accountListInfo.getRequestToUpdate().getId(), new LorvaViaPasswordInfo(pin))) {
                    log.err("LorvaViaDdModel.getRequestById(PIN,...) is not stared, so another Action is running in " +
                            "the Model, but Model is brand new.  Something is not ok.");
                }
                break;
            case 9:
                if (showProgress()) {
                    dismissProgress();
                    if (!((LorvaViaDdModel) getModel2()).authorizeDenyRequest(accountListInfo.isUpdatePending(), accountListInfo.getAuthRequest(), new LorvaViaPasswordInfo(pin))) {
                        log.err("LorvaViaDdModel.authorizeDenyRequest(PIN,...) is not stared, so another Action is running in " +
                                "the Model, but Model is brand new.  Something is not ok.");
                    }
                } else {
                    log.warning("LorvaViaDdController.onRequestPinResult() for Disable Card ignored - progressFragment exist. fast clicks?");
                }
                break;
            case 10:
                if (stackSizeOnEntry >= 0) {
                    getChildManager().popBackStack(stackSizeOnEntry, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                dismissProgress();

                // checkToUpdate must still be set here, as set by navigateToCheckScreen2.
                if (!((LorvaViaDdModel) getModel2()).getCheckById(accountListInfo.getCheckToUpdate().getId(), new LorvaViaPasswordInfo(pin))) {
                    log.err("LorvaViaDdModel.getCheckById(PIN,...) is not stared, " +
                            "so another Action is running in the Model, but Model is brand new.  Something is not ok.");
                }
                break;
            default:
                log.err("Unexpected PIN request id = " + requestCode + " arrived.");
                break;
        }
    }

    @Override
    public boolean consumesBackPress(int requestCode)
    {
        switch (requestCode) {
            // Cancelling the PIN for loading the list finishes the activity.
            case 7:
                getHost().getActivity().finish();
                return true;
            case 8:
                // Cancelling the refetch PIN clears the request's updating mark, then closes the
                // authorization screen if it is open, or the activity otherwise.
                if (accountListInfo.getRequestToUpdate() != null) {
                    accountListInfo.getRequestToUpdate().setUpdating(false);
                    if (requestsFragment != null) {
                        requestsFragment.notifyRequestChanged(accountListInfo.getRequestToUpdate());
                    }
                    accountListInfo.setRequestToUpdate(null);
                } else {
                    log.err("Get PIN is cancelled for GetRequestById, but requestToUpdate is null. This is a contradicting state and should not happen.");
                }

                if (accountListInfo.getAuthRequest() != null) {
                    finishAuthorization(Activity.RESULT_CANCELED);
                } else {
                    getHost().getActivity().finish();
                }

                return true;
            // Cancelling the authorize or deny PIN needs no cleanup and takes the superclass
            // answer.
            case 9:
                break;
            case 10:
                // Clears the check's updating mark and closes check details if they are open.
                // Unlike codes 7 and 8, it returns the superclass answer.
                if (accountListInfo.getCheckToUpdate() != null) {
                    accountListInfo.getCheckToUpdate().setUpdating(false);
                    if (requestsFragment != null) {
                        requestsFragment.notifyRequestChanged(accountListInfo.getCheckToUpdate());
                    }
                    accountListInfo.setCheckToUpdate(null);
                } else {
                    log.err("Get PIN is cancelled for GetCheckById, but checkToUpdate is null. This is a contradicting state and should not happen.");
                }

                if (accountListInfo.getCheckDetails() != null) {
                    finishCheckDetails();
                }

                break;
            default:
                log.err("Unexpected PIN request id = " + requestCode + " arrived in Direct Debit onRequestPinCancelled(...).");
                break;
        }

        return super.consumesBackPress(requestCode);
    }

    @Override
    public void onGetRequestsResult(GetRequestsAction.GetRequestsResult result)
    {
        if (result == null || !resultHashes.isNewRequestsResult(result)) // filtering out the same responses
            return;

        dismissProgressDialog();

        if (result.isError()) {
            // An expired session is retried by asking for PIN code 7, which restarts the load with
            // the PIN.
            if (result.isSessionInvalid()) {
                log.warning("Invalid session during requesting transactions. Retrying with new session.");
                requestPinDefault(7, true, windowTitle, 2132084108, 2132085956, true, null);
            } else {
                // The error becomes alert 16. The returned stack size is kept only if no earlier
                // position was recorded, so the oldest entry is the one popped later.
                int stackSize = handleErrorWithText(result.getError(), 16, requestsFragment != null, multiActivityMode ? 2132086171 : 2132083231);
                if (requestsBackStackId < 0) {
                    requestsBackStackId = stackSize;
                }

            }
        } else {
            accountListInfo.setAccounts(result.getAccounts());
            // filterFlags records which flags this list was loaded under, for
            // onTransactionTypeChanged.
            accountListInfo.setFilterFlags(accountListInfo.getTransactionTypeFlags());

            // Pops the PIN and error entries pushed since the load began.
            if (requestsBackStackId >= 0) {
                getChildManager().popBackStack(requestsBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                requestsBackStackId = -1;
            }

            // Without a list fragment, the list or the selected request is shown only on the first
            // load. When a selection matches, the authorization screen opens and no list fragment
            // is created.
            if (requestsFragment == null) {
                if (initialTransactionsPending) {
                    if (requestSelection == null) {
                         showAllRequests();
                    } else {
                        if (!matchRequestToAccount(requestSelection)) {
                            showAllRequests();
                            MessageHost baseActivity = getHost().getBaseActivity2();
                            if (baseActivity != null) {
                                // inform the user that the selected request was not found
                                baseActivity.showMessage(
                                        ResourceStrings.getString(2132084261),
                                        ResourceStrings.getString(2132084248),
                                        null);
                            }
                        }
                    }
                }
            } else {
                requestsFragment.setAccounts(accountListInfo.getTransactionTypeFlags(), accountListInfo.getAccounts());
            }

            initialTransactionsPending = false;
            // Each successful load raises the limit, so the next load asks for 30 more items.
            accountListInfo.increaseLimit();

            TwsLocalBroadcastObserver.broadcast("atws.PRIVACY_MODE_EXCEPTION");
        }
    }

    public boolean matchRequestToAccount(AppUtils.RequestSelection requestSelection)
    {
        // findAny picks one match if several accounts or requests share an id. On success, the
        // request becomes authRequest, receives the selection details and its authorization screen
        // opens. Any miss returns false, and the caller then shows the list with a message.
        DdAccount account = Arrays.stream(accountListInfo.accounts)
                .filter(a -> accountMatches(requestSelection, a))
                .findAny()
                .orElse(null);
        if (account != null) {
            final DdRequest r = Arrays.stream(account.getRequests())
                    .filter(rr -> requestMatches(requestSelection, rr))
                    .findAny()
                    .orElse(null);

            if (r != null) {
                accountListInfo.setAuthRequest(r);
                r.setSelectionDetails(requestSelection.getSelectionDetails());
                showAuthorization(r, true);
                return true;
            } else {
                log.err(".onGetRequestsResult DD request with ID: " + requestSelection.getRequestId() + " was not found. Open list of DD requests");
            }
        } else {
            log.err(".onGetRequestsResult account: " + requestSelection.getAccountId() + " was not found. Open list of DD requests");
        }
        return false;
    }

    @Override
    public void onGetRequestByIdResult2(GetRequestByIdAction.GetRequestByIdResult result)
    {
        if (result == null || !resultHashes.isNewRequestByIdResult(result)) // filtering out the same responses
            return;

        if (result.isError()) {
            // An expired session asks for PIN code 8, whose result repeats the fetch for
            // requestToUpdate.
            if (result.isSessionInvalid()) {
                log.warning("Invalid session during requesting DirectDebit transaction for id. Retrying with new session.");
                requestPinForAction(8, true, 2132084100, 2132085956, true, null);
            } else {
                handleErrorInternal(result.getError(), 17, true);
            }
        } else {
            // The arrived id decides which record is updated. If none was pending, the record is
            // looked up by id; if a different one was pending, that one's updating mark is cleared
            // first.
            if (accountListInfo.getRequestToUpdate() == null) {
                accountListInfo.setRequestToUpdate(accountListInfo.findRequestById(result.getRequestData().id));
            } else if (accountListInfo.getRequestToUpdate().getId() != result.getRequestData().id) {
                log.err("requestToUpdate.id != arrivedRequest.id in onGetRequestByIdResult(...) - It is strange.");
                accountListInfo.getRequestToUpdate().setUpdating(false);
                if (requestsFragment != null)
                    requestsFragment.notifyRequestChanged(accountListInfo.getRequestToUpdate());

                accountListInfo.setRequestToUpdate(accountListInfo.findRequestById(result.getRequestData().id));
            }

            if (accountListInfo.getRequestToUpdate() == null) {
                log.err("A DD transaction requested for an ID is arrived, but related record (based on ID) is not found in the transaction list. It should not happen.");
            } else {
                // The list record is updated in place. When it is the request on the authorization
                // screen, that screen is refreshed with it.
                accountListInfo.getRequestToUpdate().update(result.getRequestData());
                if (requestsFragment != null) {
                    requestsFragment.notifyRequestChanged(accountListInfo.getRequestToUpdate());
                }

                if (accountListInfo.getAuthRequest() != null && accountListInfo.getAuthRequest().getId() == accountListInfo.getRequestToUpdate().getId()) {
                    accountListInfo.setAuthRequest(accountListInfo.getRequestToUpdate());
                    if (authFragment != null) {
                        authFragment.setAccountState(accountListInfo.getAuthRequest());
                    }
                }

                // Clearing requestToUpdate ends the fetch, so a later result with a new hash is
                // again matched by id.
                accountListInfo.setRequestToUpdate(null);
            }
        }
    }

    @Override
    public void onGetCheckByIdResult2(GetCheckByIdAction.GetCheckByIdResult result)
    {
        if (result == null || !resultHashes.isNewCheckByIdResult(result))
            return;

        if (result.isError()) {
            if (result.isSessionInvalid()) {
                log.warning("Invalid session during requesting DepositCheck transaction for id. Retrying with new session.");
                requestPinForAction(10, true, 2132084092, 2132085956, true, null);
            } else {
                // On an error other than an expired session, the pending check is released before
                // alert 18 so its row no longer shows as updating.
                DdCheck cr = accountListInfo.getCheckToUpdate();
                if (cr != null) {
                    cr.setUpdating(false);
                    if (requestsFragment != null) {
                        requestsFragment.notifyRequestChanged(accountListInfo.getCheckToUpdate());
                    }
                    accountListInfo.setCheckToUpdate(null);
                }
                handleErrorInternal(result.getError(), 18, true);
            }
        } else {
            // Same id matching as for requests: a missing pending check is looked up, and a
            // mismatched one is released first.
            if (accountListInfo.getCheckToUpdate() == null) {
                accountListInfo.setCheckToUpdate(accountListInfo.findCheckById(result.getCheckData().id));
            } else if (accountListInfo.getCheckToUpdate().getId() != result.getCheckData().id) {
                log.err("checkToShow.id != arrivedCheck.id in onGetCheckByIdResult(...) - It is strange.");
                accountListInfo.getCheckToUpdate().setUpdating(false);
                if (requestsFragment != null)
                    requestsFragment.notifyRequestChanged(accountListInfo.getCheckToUpdate());

                accountListInfo.setCheckToUpdate(accountListInfo.findCheckById(result.getCheckData().id));
            }

            if (accountListInfo.getCheckToUpdate() == null) {
                log.err("A DC transaction requested for an ID is arrived, but related record (based on ID) is not found in the transaction list. It should not happen.");
            } else {
                accountListInfo.getCheckToUpdate().update(result.getCheckData());
                // The images are cached in the retained image fragment under the check id, which
                // navigateToCheckScreen2 checks next time to skip the fetch.
                ImageFragment.CachedBitmap bitmap = new ImageFragment.CachedBitmap(result.getFrontImage(), result.getBackImage());
                imageFragment.putBitmap(bitmap, result.getCheckData().id);
                if (requestsFragment != null)
                    requestsFragment.notifyRequestChanged(accountListInfo.getCheckToUpdate());

                // When the updated check is the one on the details screen, that screen gets the
                // new data and images.
                if (accountListInfo.getCheckDetails() != null && accountListInfo.getCheckDetails().getId() == accountListInfo.getCheckToUpdate().getId()) {
                    accountListInfo.setCheckDetails(accountListInfo.getCheckToUpdate());
                    if (checkFragment != null) {
                        checkFragment.setDetailsFromImage(accountListInfo.getCheckDetails(), bitmap);
                    }
                }
                accountListInfo.setCheckToUpdate(null);
            }
        }
    }

    @Override
    public void onHostPause()
    {
    }

    @Override
    public void onRequestClick(final DdListItem request, View view)
    {
        // The item type selects the action. Type 3 opens authorization, 9 opens check details, 5
        // opens configuration and 6 loads more with the current limit; other types are ignored.
        switch (request.getType()) {
            case 3:
                navigateToAuthScreen2((DdRequest)request);
                break;
            case 9:
                navigateToCheckScreen2((DdCheck)request);
                break;
            case 5:
                navigateToConfiguration();
                break;
            case 6:
                // The load is tried without a PIN first. If the model does not start it, PIN code
                // 7 is asked for instead.
                if (((LorvaViaDdModel) getModel2()).getRequests(3, accountListInfo.getLimit(), null)) {
                    showProgress();
                } else {
                    requestPinDefault(7, true, windowTitle, 2132084108, 2132085956, true, null);
                }
                break;
        }
    }

    @Override
    public void onAccountSelected(DdAccount account, View view)
    {
        // Whatever account is picked, alert 21 is shown. Its positive button opens account
        // management, and back simply proceeds.
        showSimpleAlert(
                21,
                true,
                ResourceStrings.getString(2132084115),
                ResourceStrings.getString(2132084114),
                LorvaViaAlertFragment.warningParams(getHost().requireContext()),
                2132085854,
                0);
    }

    @Override
    public void onTransactionTypeChanged(int newTransactionTypeFlags)
    {
        // Unchanged flags do nothing.
        if (accountListInfo.getTransactionTypeFlags() == newTransactionTypeFlags)
            return;

        accountListInfo.setTransactionTypeFlags(newTransactionTypeFlags);

        // For example, filterFlags 1 and new flags 3 give ~1 & 3 = 2, so items for flag 2 are
        // missing and are loaded. filterFlags 3 and new flags 1 give 0, so the list only filters
        // what it already has.
        if ((~accountListInfo.getFilterFlags() & accountListInfo.getTransactionTypeFlags()) != 0) {
            // the loaded requests do not cover the new flags, request them again
            if (((LorvaViaDdModel) getModel2()).getRequests(accountListInfo.getTransactionTypeFlags(), accountListInfo.getLimit(), null)) {
                showProgress();
            } else {
                requestPinDefault(7, true, windowTitle, 2132084108, 2132085956, true, null);
            }
        } else {
            requestsFragment.setTransactionTypeFlags(accountListInfo.getTransactionTypeFlags());
        }
    }

    @Override
    public void onConfigureClicked()
    {
        navigateToConfiguration();
    }

    @Override
    public void onPositiveClick(int alertId)
    {
        switch (alertId) {
            case 16:
                // Alert 16 in single-activity mode pops back to the position saved before the
                // failed load, then falls through to a back press; with no saved position it goes
                // straight to the back press. In multi-activity mode it asks for PIN code 7 again
                // and stops there.
                if (!multiActivityMode && requestsBackStackId >= 0) {
                    getChildManager().popBackStack(requestsBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    requestsBackStackId = -1;
                } else if (multiActivityMode) {
                    boolean hasRequestListFragment = requestsFragment != null;
                    requestPinDefault(7, true, windowTitle, 2132084108, 2132085956, hasRequestListFragment, null);
                    break;
                }
                // falls through
            case 17:
            case 18:
            case 19:
            case 20:
                // Alerts 17 to 20 are closed through the activity's back press, so
                // handleBackPressed applies its rules to them.
                getHost().requireActivity().onBackPressed();
                break;
            case 21:
                openAccountManagement();
                break;
            default:
                super.onPositiveClick(alertId);
                break;
        }
    }

    @Override
    public void onContinue()
    {
        showThirdpartyDialog();
    }

    @Override
    public void onThirdpartySelected(LorvaViaDdThirdpartyFragment fragment)
    {
        Logger.info("onActionButtonClicked() at LorvaviaDdThirdpartyFragment. Opening Account Management.");
        // The dialog is dismissed before account management finishes the activity.
        fragment.dismiss();
        openAccountManagement();
    }

    @Override
    public IbBiometricManager createBiometricManager(Fragment fragment, BiometricCallback biometricCallback)
    {
        // In multi-activity mode only biometric authenticators are allowed; otherwise the
        // superclass decides.
        if (multiActivityMode) {
            return new IbBiometricManager(fragment.requireActivity(), biometricCallback, IbBiometricManager.AUTHENITATORS_TO_USE.BIOMETRY_ONLY);
        }
        return super.createBiometricManager(fragment, biometricCallback);
    }
}
