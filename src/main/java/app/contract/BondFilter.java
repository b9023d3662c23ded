/*
 * Builds a bond filter message of type "bo", adding the GROUP field only when
 * StringUtils.isNotEmpty accepts the group text.
 */
package app.contract;

import fields.FieldDefs;

import fix.message.FixMessage;

import common.StringUtils;

public class BondFilter extends FixMessage
{
   public BondFilter()
   {
      super("bo");
   }

   public static BondFilter create(String group)
   {
      BondFilter filter = new BondFilter();

      filter.initFields();
      if(StringUtils.isNotEmpty(group))
      {
         filter.addField(FieldDefs.GROUP.create(group));
      }

      return filter;
   }
}
