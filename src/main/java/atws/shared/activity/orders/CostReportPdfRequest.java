/*
 * Fetches an order's cost report as a PDF and opens it. As the cost report callback, it receives
 * the request JSON and a PDF link. It posts that JSON to the link with a file download request,
 * which runs inside an SSO web app launch. The downloaded file is opened as a PDF. Subclasses
 * choose the output file. The loading guard is released on each error path, and on success only
 * while it is still active; a canceled guard leaves the file saved but unopened.
 */
package atws.shared.activity.orders;

import android.app.Activity;

import atws.shared.activity.base.ActionHelper;
import atws.shared.persistent.FileOpenHelper;
import atws.shared.web.FileDownloadRequest;

import common.ILogger;

import java.io.File;
import java.util.HashMap;

import resources.ResourceStrings;

import org.json.JSONObject;

import app.ids.StringIds2;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.Logger;
import utils.ResultCallback;
import utils.TaggedLogger;

public abstract class CostReportPdfRequest implements ICostReportCallback {

    /**
     * The log tag comes from the runtime subclass's simple name, not from this abstract class.
     */
    public final ILogger logger = new TaggedLogger(getClass().getSimpleName());

    public final ActionHelper.LoadingGuard hourglass;
    public ActionHelper owner;

    public CostReportPdfRequest(ActionHelper owner, ActionHelper.LoadingGuard hourglass) {
        this.owner = owner;
        this.hourglass = hourglass;
    }

    public abstract File getOutputFile();

    @Override
    public void onError(String errorMessage) {
        owner.releaseLoading(hourglass);
        logger.error("Requesting Cost Report pdf failed. Error message: " + errorMessage);
        owner.showMessage(errorMessage);
    }

    @Override
    public void onResult(JSONObject input, String details, final String pdfLink) {
        Activity activity = owner.getActivity();
        if (activity == null) {
            logger.error("Cannot request Cost Report pdf, activity is missing");
            // Routes through this class's onError, so the hourglass is released and the localized
            // failure text is shown.
            onError(ResourceStrings.getString(StringIds2.cost_report_failed));
            return;
        }
        final File file = getOutputFile();
        HashMap<String, String> headers = new HashMap<>();
        // The download is a request carrying the order's JSON as its body, so the content type is
        // declared as JSON.
        headers.put("Content-Type", "application/json");
        FileDownloadRequest request = new FileDownloadRequest(pdfLink, file, input.toString(), headers, new ResultCallback() {
            @Override
            public void onError(String msg) {
                owner.releaseLoading(hourglass);
                Logger.logError(msg);
                owner.showMessage(ResourceStrings.getString(StringIds2.cost_report_failed));
            }

            @Override
            public void onResult(Object downloadResult) {
                onFileDownloaded((File) downloadResult);
            }

            public void onFileDownloaded(File downloadedFile) {
                // If the user canceled the loading guard while the download ran, the screen no
                // longer expects a result, so the file is not opened.
                if (hourglass.isActive()) {
                    owner.releaseLoading(hourglass);
                    // Opens the output file chosen before the download, with the PDF MIME type.
                    FileOpenHelper.open(file, activity, "application/pdf");
                } else {
                    logger.error("Hourglass canceled, skip PDF download callback. File is saved, but not opened automatically.");
                }
            }
        });
        // The download request runs through the SSO web app launch, so the request carries the
        // session parameters of that web app type.
        RestWebAppSsoParamsMgr.launchWebApp(activity, RestWebAppSsoParamsMgr.SSOTypeForWebApps.REUTERS2, request);
    }
}
