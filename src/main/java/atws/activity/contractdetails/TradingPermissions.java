package atws.activity.contractdetails;

import android.app.Activity;

import java.util.List;

import access.AccessRightHelper;
import atws.shared.app.BaseClient;
import common.StringUtils;
import control.Record;
import links.LinkEntry;
import links.LinksDescriptor;
import uar.UserAccessRight;
import utils.Logger;

/**
 * The contract's trading permissions as the record gives them (ColumnIds.TRADING_PERMISSIONS): null
 * until they come, empty when the account may not trade the contract. A user without them may ask
 * for them on the trading permissions page, or fund the account, as the user's links allow.
 */
public class TradingPermissions {

    public static boolean hasTradingPermission(Record record) {
        return record != null && StringUtils.isNotEmpty(record.tradingPermissions());
    }

    /** The user's links offer the trading permissions page. */
    public static boolean canRequestTradingPermission(Record record) {
        return AccessRightHelper.instance.hasAccess(UserAccessRight.TRADE_PERM);
    }

    /** The user's links offer a deposit. */
    public static boolean canFundAccount(Record record) {
        return AccessRightHelper.instance.hasAccess(UserAccessRight.FINANCIAL_INBOUND);
    }

    /** Opens the trading permissions page of the user's links. */
    public static void enableTrading(Record record, Activity activity) {
        String url = linkUrl(LinksDescriptor.TRADING_PERMISSIONS);
        if (url == null) {
            Logger.warn("TradingPermissions.enableTrading: no trading permissions link for " + (record != null ? record.getConidEx() : null));
            return;
        }
        BaseClient.instance().openUrl(activity, url);
    }

    private static String linkUrl(LinksDescriptor descriptor) {
        List<LinkEntry> links = AccessRightHelper.instance.getRights(descriptor.linkType());
        if (links != null) {
            for (LinkEntry link : links) {
                if (descriptor.linkId().equals(link.id()) && !link.isHidden() && StringUtils.isNotEmpty(link.url())) {
                    return link.url();
                }
            }
        }
        return null;
    }
}
