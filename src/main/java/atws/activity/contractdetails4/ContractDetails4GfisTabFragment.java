/*
 * Tab fragment that uses its own layout and makes full_v_container the view resized by
 * bottom-sheet height broadcasts, inheriting everything else.
 */
package atws.activity.contractdetails4;

import atws.app.R;
public class ContractDetails4GfisTabFragment extends ContractDetails4TabFragment {

   @Override
   public int getLayoutResId() {
      return R.layout.contract_details_4_tab_gfis_fragment_layout;
   }

   @Override
   public int getContainerId() {
      return R.id.full_v_container;
   }

   @Override
   public String getFragmentName() {
      return "ContractDetails4GfisTabFragment";
   }
}
