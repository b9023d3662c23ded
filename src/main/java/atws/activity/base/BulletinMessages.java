/*
 * Shows bulletin messages for a BaseActivity. showPendingTasksOrBulletin is the widest entry
 * point. A PendingTasksMessage in the pending_portal_tasks category opens a bottom sheet and
 * records when it was shown; other pending-task messages show nothing; any other message goes to
 * showBulletin. showBulletin uses the account approved dialog when the display rule is
 * ACCOUNT_APPROVED (case ignored) and otherwise a NoticeBar built by showMessageDialog, whose
 * controls open the link URLs, the bulletin URL or an actions bottom sheet. Relogin links are
 * found by parsing each link URL into a MobileTool.
 */
package atws.activity.base;

import bulletin.BulletinMessage;

import common.StringUtils;

import core.CoreHolder;
import portal.PendingTasksMessage;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import atws.activity.openaccount.AccountApprovedDialog;
import atws.app.R;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.AlertDialogFragment;
import atws.shared.ui.component.ActionsBottomSheetFragment;
import atws.shared.ui.component.NoticeBar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.MobileTool;

import java.util.List;

import app.attrs.AppContext;

import utils.Logger;

/**
 * Holds only static helpers; being abstract, it cannot be instantiated directly.
 */
public abstract class BulletinMessages {

    /**
     * Shared bulletin utility methods.
     */

    public static boolean hasReloginLinks(final List<BulletinMessage.BulletinLink> links) {
        // True when at least one link passes isReloginLink.
        return Logger.isNotEmpty(BaseUIUtil.filterListWith(links, link -> isReloginLink((BulletinMessage.BulletinLink) link)));
    }

    public static boolean isReloginLink(final BulletinMessage.BulletinLink link) {
        MobileTool mt = null;
        // A URL that fails to parse or map is logged and leaves mt null, which is not equal to
        // RELOGIN_LIVE, so the link counts as not being a relogin link.
        try {
            mt = MobileTool.getMobileToolByURI(Uri.parse(link.getUrl()));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return StringUtils.objectsEqual(mt, MobileTool.RELOGIN_LIVE);
    }

    public static void onOpenBulletinClick(final BulletinMessage msg, View v) {
        AppContext.getInstance().openUrl(msg.getUrl(), true);
    }

    public static void onOpenLinkClick(final BulletinMessage.BulletinLink link, View v) {

        AppContext.getInstance().openUrl(link.getUrl(), true);
    }

    public static void onShowActionsClick(final BaseActivity activity, final BulletinMessage msg, View v) {
        // Show actions bottom sheet for the bulletin
        ActionsBottomSheetFragment.Companion.show(activity, msg);

    }

    public static void showAccountApprovedDialog(final BaseActivity activity, final BulletinMessage msg) {

        FragmentManager fm = activity.getSupportFragmentManager();

        // The rule is checked here as well because this method is public; any other rule logs an
        // error and falls back to the notice built by showMessageDialog.
        if ("ACCOUNT_APPROVED".equalsIgnoreCase(msg.getDisplayRule())) {
            List<BulletinMessage.BulletinLink> links = msg.getLinks();
            // linksCount guards against null or empty links: with 0 links neither button gets a
            // caption, with 1 link only the positive button does, and with 2 or more the first two
            // captions are used.
            int linksCount = Logger.isEmpty(links) ? 0 : links.size();

            // Set bundle for bulletin message
            Bundle bundle = new AlertDialogFragment.Builder()
                    .message(msg.getMessage())
                    .positiveButton(linksCount > 0 ? links.get(0).getCaption() : null)
                    .negativeButton(linksCount > 1 ? links.get(1).getCaption() : null)
                    .build();

            // Set bundle for link of the dialog
            bundle.putString(AccountApprovedDialog.Companion.getUrl(), linksCount > 0 ? links.get(0).getUrl() : null);

            AccountApprovedDialog dialog = new AccountApprovedDialog();
            // Pass arguments to the dialog fragment
            dialog.setArguments(bundle);
            dialog.show(fm, null);
        } else {
            Logger.error("Not impact build or ACCOUNT_APPROVED_DISPLAY_RULE missing. Showing old style toast.");
            showMessageDialog(activity, msg);
        }
    }

    public static void showMessageDialog(final BaseActivity activity, final BulletinMessage msg) {
        // canAction is true when the bulletin has a dismiss caption.
        boolean canAction = StringUtils.isNotEmpty(msg.getDismissCaption());
        // Example: 1 link and no dismiss caption gives true, so the link becomes an inline action;
        // 1 link plus a dismiss caption, or 2 links, gives false, so the actions go to a bottom
        // sheet.
        boolean simpleActions = msg.getLinks().size() == 0 || (msg.getLinks().size() == 1 && !canAction);
        // True with no links or when the first caption is one word ("Open" passes, "Open account"
        // does not); the next line forces it to false when a dismiss caption exists.
        boolean simpleCaption = msg.getLinks().size() == 0 || msg.getLinks().get(0).getCaption().split(" ").length == 1;
        simpleCaption = simpleCaption && !canAction;

        // The second argument to make is -2 when any link is a relogin link, and
        // NoticeBar.defaultDuration otherwise.
        int verticalOverlayOffset = hasReloginLinks(msg.getLinks()) ? -2 : NoticeBar.defaultDuration;
        //Bulletin notice
        NoticeBar noticeBar = NoticeBar.make(
                activity.getContentContainer(),
                verticalOverlayOffset,
                simpleActions,
                simpleCaption);

        // Convert HTML to Span.
        Spanned messageSpan = Html.fromHtml(msg.getMessage());
        SpannableString spannableMessage = new SpannableString(messageSpan);
        spannableMessage.setSpan(new RelativeSizeSpan(0.9f), messageSpan.length(), spannableMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Bulletin message
        noticeBar.setText(spannableMessage);

        // Include more info (bulletin itself) link
        if (StringUtils.isNotEmpty(msg.getUrl())) {
            // The more-info view is wired only when the bulletin has a URL; otherwise it keeps no
            // click handler.
            View v = noticeBar.getView().findViewById(R.id.bulletin_more_info);
            v.setOnClickListener((view) -> onOpenBulletinClick(msg, view));
        }

        // Dismiss action when dismiss caption is defined
        if (canAction) {
            noticeBar.setDismissAction(true, msg.getDismissCaption());
        }

        // Single link: first link action; otherwise bottom sheet with the actions
        if (msg.getLinks().size() > 0 && simpleActions) {
            BulletinMessage.BulletinLink firstLink = msg.getLinks().get(0);
            noticeBar.setAction(firstLink.getCaption(), (view) -> onOpenLinkClick(firstLink, view));
        } else if (!simpleActions) {
            // Reached only when there are several links, or a link plus a dismiss caption.
            noticeBar.setActionsClickListener((view) -> onShowActionsClick(activity, msg, view));
        }
        // Display bulletin notice
        noticeBar.show();

    }

    /**
     * Displays the bulletin as account approved dialog or as notice.
     *
     * @param activity BaseActivity
     * @param msg      BulletinMessage
     */
    public static void showBulletin(final BaseActivity activity, final BulletinMessage msg) {

        if ("ACCOUNT_APPROVED".equalsIgnoreCase(msg.getDisplayRule())) {
            showAccountApprovedDialog(activity, msg);
        } else {
            showMessageDialog(activity, msg);
        }
    }

    /**
     * Shows pending tasks bottom sheet or the bulletin.
     *
     * @param activity BaseActivity
     * @param msg      BulletinMessage
     */
    public static void showPendingTasksOrBulletin(final BaseActivity activity, final BulletinMessage msg) {

        FragmentManager fm = activity.getSupportFragmentManager();

        // A PendingTasksMessage in any other category shows nothing at all.
        if (msg instanceof PendingTasksMessage) {
            PendingTasksMessage pendingTasksMsg = (PendingTasksMessage) msg;

            // Check if its pending tasks portal if so render it inside BottomSheetFragment
            if (StringUtils.stringsEqual("pending_portal_tasks", pendingTasksMsg.getCategory())) {

                // Set bundle for bulletin message
                Bundle bundle = new Bundle();
                bundle.putString("cqe.url", pendingTasksMsg.getUrl());
                bundle.putString("cqe.message", pendingTasksMsg.getMessage());
                bundle.putString("cqe.linkcaption", pendingTasksMsg.getLinkCaption());

                CqePendingTasksBottomSheetFragment bsf = new CqePendingTasksBottomSheetFragment();
                bsf.setArguments(bundle);
                bsf.show(fm, null);

                // After the sheet is shown, the core holder is notified and the current time is
                // stored as the last shown time.
                CoreHolder.getInstance().onPendingTasksShown();

                PersistentState storage = UserPersistentStorage.getStorageApi();
                // When no user storage exists, the shown time is simply not saved.
                if (storage != null) {
                    storage.setPendingTasksShownTime(System.currentTimeMillis());
                }
            }
        } else {
            showBulletin(activity, msg);
        }
    }
}
