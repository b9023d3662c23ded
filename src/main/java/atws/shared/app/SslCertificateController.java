/*
 * Guides the user through an untrusted server TLS certificate at login and holds the auth state
 * that LoginProcessor exposes. checkCertificateTrust sets canProceed from the server URL, the
 * trust result and the startup mode. showProblem opens the problem dialog with accept, cancel and
 * view buttons. View opens the certificate dialog, and closing it shows the problem dialog again.
 * Accept stores the certificate in TrustedCertificateStore, logs out, and then either repeats a
 * redirect or logs in again. createDialogs must run before either dialog field is used.
 */
package atws.shared.app;

import dialog.ParamsDialog;
import dialogs.TextDialog;

import login.LoginProcessor;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;
import app.navigation.AppState;
import app.navigation.ServiceLocator;

import resources.ResourceStrings;

import common.StringUtils;

import atws.shared.activity.base.ActionHelper;
import atws.shared.auth.ADsaManager;
import atws.shared.persistent.PersistentSettings;

import com.connection.auth2.AuthHandler;
import com.connection.auth2.AuthProcessor;
import com.connection.auth2.MobileAuthParams;
import com.connection.connect.ConnectParams;
import com.connection.connect.LoginMode;

import control.LogoutReason;

import java.security.cert.X509Certificate;

import utils.DialogParams;
import utils.Logger;

public class SslCertificateController implements LoginProcessor {
	/**
	 * Volatile; isAuthPending copies it into a local so the null check and isExpired act on the
	 * same object.
	 */
	public volatile AuthProcessor authResult;

	public boolean autoAccept;

    public boolean canProceed;
    public final ActionHelper activityHost;
    public final ActiveSession appHost;
    public SslProblemDialog problemDialog;
    public SslCertificateDialog certificateDialog;

	public SslCertificateController(ActionHelper activityHost, ActiveSession appHost) {
		this.activityHost = activityHost;
        this.appHost = appHost;
        // Auto-accept starts out equal to the paper-trading setting and can later be changed
        // through setAutoAccept.
        autoAccept = PersistentSettings.instance.isPaperTrading();
    }

    public boolean isCanProceed() {
        return canProceed;
    }

    public boolean isAuthPending() {
        AuthProcessor authResult = this.authResult;
        // Auth is pending when there is no result yet or the result has expired.
        return authResult == null || authResult.isExpired();
    }

    public void setAuthResult(AuthProcessor authResult) {
        this.authResult = authResult;
    }

    @Override
    public AuthProcessor getAuthResult() {
        return authResult;
    }

    @Override
    public boolean isAutoAccept() {
        return autoAccept;
    }

    @Override
    public void setAutoAccept(boolean autoAccept) {
        this.autoAccept = autoAccept;
    }

    public void createDialogs() {
        problemDialog = new SslProblemDialog();
        certificateDialog = new SslCertificateDialog();
    }

    public void checkCertificateTrust(AuthHandler.TrustCheck checkTrust) {
        String url = getController().getServerUrl();
        
        if (StringUtils.isNotEmpty(url)) {
            // The trust outcome is reported to ADsaManager only when a server URL is set.
            ADsaManager.onTrustChecked(checkTrust);
        }
        
        AppStartupParamsMgr.StartupMode sm = AppStartupParamsMgr.getStartupMode();

        // go on only with a server url, a trusted certificate and no read-write mode requirement
        canProceed =
            StringUtils.isNotEmpty(url)
                &&
                checkTrust.isKeyStoreLoaded()
                &&
                checkTrust.isTrusted()
                &&
                (sm == null ||
                !sm.rwModeRequire());
    }

    public void resetAuth(MobileAuthParams macp) {
        // Clears the auth result and the ADsa state first, then gives the new params to both the
        // app settings and the platform status.
        setAuthResult(null);
        ADsaManager.reset();

        getController().getAppSettings().setAuthParams(macp);
        getController().getPlatformStatus().setAuthParams(macp);
    }

    public SslProblemDialog getProblemDialog() {
        return problemDialog;
    }

    public final void onCertificateAccepted(String dlgType, String host, X509Certificate certificate) {
        Logger.log("User confirmed BadSslCertificate in " + dlgType + " dialog for host=" + host);
        
        // Recorded before logout and reconnect so that the trust check on the new connection finds
        // this certificate for the host.
        TrustedCertificateStore.addTrusted(host, certificate);
        
        AppState controller = getController();

        ConnectParams cp = controller.getConnectionParams();
        
        Logger.log("ConnectionParams=" + cp);
        
        // The redirect flag is read before logout and decides between repeating the redirect URL
        // and logging in again with the session's login params.
        boolean isRepeatRedirect = cp.isRedirect();
        LogoutHandler.logout(LogoutReason.SSL_CERTIFICATE);
        
        // redirect again or log in again
        if (isRepeatRedirect) {
            String redirectTo = cp.getRedirectUrl();
            Logger.log("repeat redirect to =" + redirectTo);
            controller.notifyServer(redirectTo);
        } else {
            Logger.log("relogin");
            controller.connectWith(appHost.getLoginParams(), LoginMode.RELOGIN);
        }
    }

	public static AppState getController() {
		return ServiceLocator.getAppState();
	}
	
	public final class SslProblemDialog extends ActionHelper.DialogController  {
		
		public DialogParams dp;
		public X509Certificate certificate;
		public String host;

		public SslProblemDialog() {
			// A qualified superclass constructor call, which binds this DialogController to the
			// activityHost instance. The labels are accept, cancel and view certificate.
			SslCertificateController.this.activityHost.super(StringIds2.acceptCertificateButton, StringIds2.cancelButton, StringIds2.viewCertificateButton);
		}
		
	    @Override
	    public void onAlternate() {
	    	Logger.log("open SslCertificate dialog");
	        // The close action shows this problem dialog again with the same text, so the user
	        // comes back to the accept/cancel choice.
	        certificateDialog.showCertificate(certificate, new Runnable() {
				@Override
				public void run() {
					show(dp.getText());
				}
	        });
	    }

	    @Override
	    public void onConfirm() {
	        onCertificateAccepted("SslCertificateProblem", host, certificate);
	    }

	    @Override
	    public void onCancel() {
	    	Logger.log("User canceled SslCertificateProblem dialog");
	    }

	    @Override
	    public TextDialog createDialog(Activity activity, String title, int pos, int neg, int alt, Runnable actionPos, Runnable actionNeg, Runnable actionAlt) {
	        // setupLayout and setupButtons are overridden to do nothing, and the three buttons are
	        // wired in setParams against the sslProblemDialog layout instead.
	        return new ParamsDialog(activity, -1, this.dp) {
	            @Override
	            public void setupLayout(Activity activity, int layoutId, Runnable pos, Runnable neg) {
	                // use our implementation, instead of parent
	            	
	            }

	            @Override
	            public void setupButtons(int layoutId, int pos, int neg, Runnable actionPos, Runnable actionNeg, Runnable actionLink) {
	                // use our implementation, instead of parent	            	
	            }

	            @Override
	            public boolean hasStandardLayout() {
	                return false;
	            }

	            @Override
	            public int getLayoutId() {
	                return LayoutIds2.sslProblemDialog;
	            }

	            @Override
	            public void setParams(final DialogParams dp) {
	                super.setParams(dp);
	                // Each button runs its action when there is one and then dismisses the dialog.
	                View.OnClickListener cl0 = new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        if (actionPos != null) {
	                            actionPos.run();
	                        }
	                        dismiss();
	                    }
	                };
	                Button button = (Button) getContentView().findViewById(ViewIds.positiveButton);
	                button.setText(pos);
	                button.setVisibility(View.VISIBLE);
	                button.setOnClickListener(cl0);
	                View.OnClickListener cl1 = new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        if (actionNeg != null) {
	                            actionNeg.run();
	                        }
	                        dismiss();
	                    }
	                };
	                button = (Button) getContentView().findViewById(ViewIds.negativeButton);
	                button.setText(neg);
	                button.setVisibility(View.VISIBLE);
	                button.setOnClickListener(cl1);
	                
	                View.OnClickListener cl2 = new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        if (actionAlt != null) {
	                            actionAlt.run();
	                        }
	                        dismiss();
	                    }
	                };
	                button = (Button) getContentView().findViewById(ViewIds.alternateButton);
	                button.setText(alt);
	                button.setVisibility(View.VISIBLE);
	                button.setOnClickListener(cl2);                

	                // This uses the controller's dp field, not the parameter passed to setParams.
	                SslProblemDialog.this.dp.setResizable(true);
	            }
	        };
	    }	    

	    public void showProblem(String host, X509Certificate serverCertificate, String message) {
	    	// Host and certificate are stored before show so that onConfirm and onAlternate can
	    	// use them later.
	    	this.certificate = serverCertificate;
	    	this.host = host;
	        dp = new DialogParams(ResourceStrings.format(StringIds2.sslProblemTitle, host), message);
	        show(dp.getText());
	    }
    
	}
	
    public final class SslCertificateDialog extends ActionHelper.DialogController {

        public X509Certificate certificate;
		public Runnable closeAction;

		public SslCertificateDialog() {
			// Only a confirm button; Integer.MAX_VALUE is passed for the other two labels.
			SslCertificateController.this.activityHost.super(StringIds2.certificateDialogButton, Integer.MAX_VALUE, Integer.MAX_VALUE);
		}

        @Override
	    public void onConfirm() {
	    	// closeAction comes from showCertificate, so onConfirm relies on showCertificate
	    	// having run first.
	    	closeAction.run();
	    }
	    
	    @Override
        public void onCancel() {
	    	Logger.log("User canceled SslCertificate dialog");
        }
        
        @Override
        public TextDialog createDialog(Activity activity, String title, int pos, int neg, int alt, Runnable leftCloseAction, Runnable rightCloseAction, Runnable linkAction) {
        	// Reads the certificate field, which showCertificate sets before calling show.
        	return new CertificateDialog(activity, pos, neg, leftCloseAction, rightCloseAction, certificate);
        }
        
        public void showCertificate(X509Certificate serverCertificate, Runnable close) {
        	this.certificate = serverCertificate;
        	this.closeAction = close;
	        show("");
        }
	}

}
