/*
 * Builds a scan filter message of type "et" whose SCAN_TYPE field is "V"; StockFilter shares the
 * type but uses "S".
 */
package app.contract;

import fields.FieldDefs;

import fix.message.FixMessage;

public class VolumeFilter extends FixMessage
{
   public VolumeFilter()
   {
      super("et");
   }

   public static VolumeFilter create()
   {
      VolumeFilter filter = new VolumeFilter();
      filter.initFields();
      filter.addField(FieldDefs.SCAN_TYPE.create("V"));
      return filter;
   }
}
