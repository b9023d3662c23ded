package app.contract;

import control.Record;

import java.util.List;

import fields.FieldDefs;

import fix.message.FixMessage;

import fix.message.MessageToken;

public abstract class BaseFilter extends FixMessage
{
   public BaseFilter()
   {
      super("");
   }

   public BaseFilter(BaseFilter msg)
   {
      super(msg);
   }

   /**
    * Stops at the first token whose tag equals SPECIAL_MARK's tag. An empty list gives false, and
    * every element read up to a match is cast to MessageToken.
    */
   public static boolean hasFlagged(List fields)
   {
      int listSize = fields.size();

      for(int i = 0; i < listSize; ++i)
      {
         MessageToken token = (MessageToken)fields.get(i);
         if(token.getTag() == FieldDefs.SPECIAL_MARK.getTag())
         {
            return true;
         }
      }

      return false;
   }

   public String getDefaultCode()
   {
      return (String)FieldDefs.SEC_TYPE.get(this);
   }

   public void addAllFrom(BaseFilter filter)
   {
      this.getFieldList().addAll(filter.getFieldList());
   }

   public String getRawString()
   {
      return (String)FieldDefs.RAW_STRING.get(this);
   }

   public String getSecondary()
   {
      return (String)FieldDefs.SECONDARY.get(this);
   }

   /**
    * A filter is special when the mark field is set while the SEC_TYPE field is absent.
    */
   public boolean isSpecial()
   {
      return FieldDefs.SPECIAL_MARK.get(this) != null && FieldDefs.SEC_TYPE.get(this) == null;
   }

   public String getSecType()
   {
      return Record.paxosMode?"PaXoS":(String)FieldDefs.SEC_TYPE_LABEL.get(this);
   }

   public String getTertiary()
   {
      return (String)FieldDefs.TERTIARY.get(this);
   }

   public int getCount()
   {
      return FieldDefs.COUNT.readInt(this);
   }
}
