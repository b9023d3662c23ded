/*
 * Builds a search filter message of type "f" holding the search text, the scope and the security
 * type's code.
 */
package app.contract;

import fields.FieldDefs;

import fix.message.FixMessage;

public class ContractFilter extends FixMessage
{
   public ContractFilter()
   {
      super("f");
   }

   /**
    * secType must be non-null, because its code is read through toString.
    */
   public static ContractFilter create(String text, SecurityType secType, String scope)
   {
      ContractFilter filter = new ContractFilter();
      filter.initFields();
      filter.addField(FieldDefs.SEARCH_TEXT.create(text));
      filter.addField(FieldDefs.SEARCH_SCOPE.create(scope));
      filter.addField(FieldDefs.SEC_TYPE.create(secType.toString()));
      return filter;
   }
}
