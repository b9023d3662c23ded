/*
 * Builds a scan filter message of type "et" whose SCAN_TYPE field is "S"; VolumeFilter shares the
 * type but uses "V".
 */
package app.contract;

import fields.FieldDefs;

import fix.message.FixMessage;

public class StockFilter extends FixMessage
{
   public StockFilter()
   {
      super("et");
   }

   public static StockFilter create()
   {
      StockFilter filter = new StockFilter();
      filter.initFields();
      filter.addField(FieldDefs.SCAN_TYPE.create("S"));
      return filter;
   }
}
