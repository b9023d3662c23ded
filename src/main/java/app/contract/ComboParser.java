/*
 * Turns a message's tokens into a filter: each token's tag picks a column key that parses its
 * value, the security type list becomes the legs, and a group token also yields extraData.
 */
package app.contract;

import java.util.List;

import fields.Field;
import fields.FieldDefs;
import fields.TagNode;

import fix.message.MessageToken;
import fix.message.TokenLists;

public class ComboParser extends BaseFilter
{
   public List legs;
   public ContractGroup extraData;

   public static ComboParser parse(List tokens)
   {
      ComboParser parser = new ComboParser();
      int size = tokens.size();

      for(int i = 0; i < size; ++i)
      {
         MessageToken token = (MessageToken)tokens.get(i);
         FieldDefs.ColumnKey key = FieldDefs.keyForTag(token.getTag());
         Field field = key.parse(token.getValue());
         // For "STK;OPT" the legs become STOCK and OPTION. A later list token replaces earlier
         // legs, and legs stay null when there is no list token.
         if(key == FieldDefs.SEC_TYPE_LIST)
         {
            parser.legs = SecurityType.parseTypes((String)((TagNode)field).getValue());
         }
         else
         {
            parser.addField(field);
         }
      }

      if(TokenLists.contains(tokens, FieldDefs.GROUP))
      {
         parser.extraData = ContractGroup.fromTokens(tokens);
      }

      return parser;
   }
}
