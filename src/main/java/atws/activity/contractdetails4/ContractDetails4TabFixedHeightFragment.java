/*
 * Tab fragment that uses a full-height layout and turns off dividers between sections, keeping the
 * inherited container id and behavior.
 */
package atws.activity.contractdetails4;

import atws.app.R;
public final class ContractDetails4TabFixedHeightFragment extends ContractDetails4TabFragment {

   @Override
   public int getLayoutResId() {
      return R.layout.contract_details_4_tab_fragment_layout_full_height;
   }

   @Override
   public boolean showsDividers() {
      return false;
   }

   @Override
   public String getFragmentName() {
      return "ContractDetails4TabFixedHeightFragment";
   }
}
