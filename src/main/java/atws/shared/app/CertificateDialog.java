/*
 * Shows an X.509 certificate in a dialog. The subject and issuer names are split into common name,
 * organization and organizational unit rows, and a third section holds the validity dates and the
 * certificate pins. The constructor sets the title and minimum width, then calls fillCertificate,
 * which looks up three section views in the layout. It fills them through DetailRows, which binds
 * three title/value pairs into three fixed row views, and PrincipalRows, which builds those pairs
 * from a parsed distinguished name. When a close action is given, the back key runs it.
 */
package atws.shared.app;

import dialogs.TextDialog;

import android.app.Activity;
import android.view.View;

import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;

import resources.ResourceStrings;

import atws.shared.util.BaseUIUtil;
import atws.shared.util.ScreenMetrics;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Map;

public class CertificateDialog extends TextDialog {
	
	public final Runnable closeAction;

	public CertificateDialog(Activity activity, Runnable closeAction, X509Certificate certificate) {
		// Single-button form: the positive label is certificateDialogButton and there is no
		// alternative action, so closeAction serves as both the button action and the back-key
		// action.
		this(activity, StringIds2.certificateDialogButton, Integer.MAX_VALUE, closeAction, null, certificate);
	}
	
	public CertificateDialog(Activity activity, int positiveText, int negativeText, Runnable closeAction, Runnable alternativeAction, X509Certificate certificate) {
		// The title is passed empty here and set from the resource string right after the super
		// call.
		super(activity, "", null, positiveText, negativeText, Integer.MAX_VALUE, closeAction, alternativeAction, null);
		
		setTitle(ResourceStrings.getString(StringIds2.certificateDialogTitle));
	
		// Kept so onBackPressed can run the same action as the positive button.
		this.closeAction = closeAction;
		
		int width = ScreenMetrics.getScreenWidth();
		
		boolean portrait = ScreenMetrics.isPortraitMetrics(activity);
		
		// Portrait keeps almost the full screen width, while landscape uses two thirds. For
		// example, 1080 becomes 1050 in portrait, and 1920 becomes 1280 in landscape.
		if (portrait) {
			width -= 30;
		} else {
			width =width * 2 / 3;
		}
		
		// Applied to the content view before the rows are filled, so the layout is measured at
		// this width.
		getContentView().setMinimumWidth(width);

		fillCertificate(certificate);
	}
	
	@Override
	public void onBackPressed() {
		// With a close action, back runs only that action and skips the default handling, so
		// whether the dialog closes depends on the action.
		if (closeAction != null) {
			closeAction.run();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public int getLayoutId() {
		return LayoutIds2.certificateDialog;
	}

	public static class DetailRows {

		public DetailRows(View detailView, String title1, String text1, String title2, String text2, String title3,
				String text3) {
			this(detailView, new String[][] { { title1, text1 }, { title2, text2 }, { title3, text3 }, });
		}

		/**
		 * params needs at least three entries of two strings each, or an
		 * ArrayIndexOutOfBoundsException is thrown. Entries past the third are ignored.
		 */
		public DetailRows(View detailView, String[][] params) {
			bindRow(detailView.findViewById(ViewIds.firstRow), params[0]);
			bindRow(detailView.findViewById(ViewIds.secondRow), params[1]);
			bindRow(detailView.findViewById(ViewIds.thirdRow), params[2]);
		}

		public static void bindRow(View row, String[] param) {
			BaseUIUtil.findTextView(row, ViewIds.rowTitle).setText(param[0]);
			// A null value is shown as the missingValue string wrapped in angle brackets, so
			// absent fields stay visible as rows.
			String text = param[1] != null ? param[1] : new String("<" + ResourceStrings.getString(StringIds2.missingValue) + ">");
			BaseUIUtil.findTextView(row, ViewIds.rowValue).setText(text);
		}
	}

	public static class PrincipalRows extends DetailRows {
		public PrincipalRows(View detailView, String title, Principal principal) {
			super(detailView, buildRows(principal));

			// Set after super has bound the three rows; the rowTitle lookup starts from detailView
			// itself rather than from one of its rows.
			BaseUIUtil.findTextView(detailView, ViewIds.rowTitle).setText(title);
		}

		public static String[][] buildRows(Principal principal) {
			String[][] rows = new String[3][];
			String[] cnRow = new String[2];
			String[] oRow = new String[2];
			String[] ouRow = new String[2];

			// The principal's string form is parsed into a map keyed by attribute name. A CN, O or
			// OU key missing from the map gives null, which bindRow shows as the missing-value
			// text.
			Map m = DistinguishedNames.parse(principal.toString());

			cnRow[0] = ResourceStrings.getString(StringIds2.commonNameLabel) + ":";
			cnRow[1] = (String) m.get("CN");

			oRow[0] = ResourceStrings.getString(StringIds2.organizationLabel) + ":";
			oRow[1] = (String) m.get("O");

			ouRow[0] = ResourceStrings.getString(StringIds2.organizationalUnitLabel) + ":";
			ouRow[1] = (String) m.get("OU");

			rows[0] = cnRow;
			rows[1] = oRow;
			rows[2] = ouRow;
			return rows;
		}
	}
	
	public final void fillCertificate(X509Certificate certificate) {
		View detailParent = getContentView();
		
		View subject = detailParent.findViewById(ViewIds.subjectDetails);
		new PrincipalRows(subject, ResourceStrings.getString(StringIds2.subjectLabel) + ":", certificate.getSubjectDN());

		View issuerParent = detailParent.findViewById(ViewIds.issuerDetails);
		new PrincipalRows(issuerParent, ResourceStrings.getString(StringIds2.issuerLabel) + ":", certificate.getIssuerDN());

		// Arrays.toString wraps the pins in brackets, e.g. "[a, b]"; the substring strips the
		// first and last character to give "a, b", and an empty array gives "".
		String sPins = Arrays.toString(HostnameVerifier.getPins(certificate));
		String pins = sPins.substring(1, sPins.length() - 1);
		
		View validityParent = detailParent.findViewById(ViewIds.validityDetails);
		new DetailRows(validityParent, 
				ResourceStrings.getString(StringIds2.validFromLabel) + ":", certificate.getNotBefore().toString(),
				ResourceStrings.getString(StringIds2.validToLabel) + ":", certificate.getNotAfter().toString(),
				ResourceStrings.getString(StringIds2.pinsLabel) + ":", pins);
	}	

}
