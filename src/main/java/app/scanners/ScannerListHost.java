/*
 * Scanner controller for the scanner list screen: it builds a ScannerAdapter bound to itself,
 * shows the scanner title in the toolbar, and handles row taps. A tap on a row with valid contract
 * info either expands it, when it is expandable and collapsed, or otherwise opens contract details
 * for it; rows without valid contract info are ignored. Closing finishes the hosting activity.
 */
package app.scanners;

import app.navigation.ServiceLocator;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import atws.activity.base.BaseActivity;
import atws.shared.util.RequestCodes;

import contractdetails.ContractDetailsData;

import scanner.ScannerController;
import scanner.ScannerPresenter;

import scanner2.ScannerRow;

import utils.Logger;

public class ScannerListHost extends ScannerController {

  @Override
  public AdapterView.OnItemClickListener getOnItemClickListener() {
    return new ItemClickHandler();
  }

  @Override
  public void close() {
    getActivity().finish();
  }

  @Override
  public void applyScanner() {
    ((BaseActivity) fragment.getActivity())
        .getPrimaryToolbar()
        .setTitleText(scanner.getTitle());
  }

  @Override
  public ScannerAdapter createAdapter(ScannerPresenter scannerPresenter) {
    return new ScannerAdapter(getActivity(), scannerPresenter, this);
  }

  public final void showContractDetails(ScannerRow row) {
    Intent intent;
    intent = new Intent(getActivity(), ServiceLocator.defaultContractDetails());

    // The record's description is copied onto the contract info so it travels to the details
    // screen inside ContractDetailsData.
    row.getContractInfo().setDescription(row.getRecord().getDescription());

    intent.putExtra("atws.contractdetails.data", new ContractDetailsData(row.getContractInfo()));

    // Started for a result under the contract-details request code, so the activity's result
    // handling can tell this return apart.
    getActivity().startActivityForResult(intent, RequestCodes.CONTRACT_DETAILS);
  }

  public class ItemClickHandler implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView parent, View view, int rowNum, long id) {
      // Any exception during a tap, such as a failed cast, is logged and the tap is dropped.
      try {
        ScannerAdapter adapter = ((ScannerAdapter) getAdapter());
        ScannerRow item = (ScannerRow) adapter.getItem(rowNum);
        if (item.getContractInfo().isValid()) {
          if (item.isExpandable() && !item.isExpanded()) {
            if (item.isExpanded()) {
              adapter.collapseAll();
              fragment.getListView().postInvalidate();
            } else {
              // All rows collapse first so only the tapped row ends up expanded; the list is
              // redrawn before the expansion.
              adapter.collapseAll();
              fragment.getListView().postInvalidate();
              adapter.expandRow(rowNum);
            }
          } else {
            showContractDetails(item);
          }
        }
      } catch (Exception e) {
        Logger.logException(e);
      }
    }
  }
}
