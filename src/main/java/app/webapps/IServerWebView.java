/*
 * A contract details web app section, built with the host and options from PersistentConfig and a
 * layout resource, that reports its web app type as IServer.
 */
package app.webapps;

import android.view.ViewGroup;

import app.contract.Contract;
import atws.activity.contractdetails2.ContractDetailsHost;
import atws.activity.contractdetails2.WebAppCdSection;
import atws.shared.persistent.PersistentConfig;

import melneno.WebAppType;

/**
 * Represents iserver  webview added to contract details page.
 */
public class IServerWebView extends WebAppCdSection {
  public IServerWebView(ViewGroup parentView, ContractDetailsHost host, Contract contract) {
    super(PersistentConfig.instance.getWebAppHost(), parentView, host, contract, 2131624425, PersistentConfig.instance.getWebAppOptions());
  }

  @Override
  public WebAppType getWebAppType() {
    return WebAppType.IServer;
  }
}
