/*
 * Reads a server reply's security types and exchange codes and passes them to the listener as
 * lists, or passes the error text when the reply reports failure.
 */
package app.contract;

import callbacks.ResponseCallback2;

import fields.FieldDefs;

import fix.message.ServerResponse;

import common.StringUtils;

import utils.CodecUtils;
import utils.StringList;

/**
 * Handles different Security types
 */
public class ListingHandler extends ResponseCallback2
{
   public final ListingListener listener;

   public ListingHandler(ListingListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void handleRecord(ServerResponse message)
   {
      String types = FieldDefs.SEC_TYPES.read(message.getFields());
      String exchangeCodes = FieldDefs.EXCHANGES.read(message.getFields());
      // Only an explicit false result is an error; a reply without the result flag counts as
      // success.
      if(FieldDefs.RESULT_OK.has(message.getFields()) && !FieldDefs.RESULT_OK.readFlag(message.getFields()))
      {
         this.listener.onError(FieldDefs.ERROR_TEXT.read(message.getFields()));
      }
      else
      {
         // An empty text gives null rather than an empty list, while "STK;OPT" splits into two
         // entries.
         StringList secTypes = StringUtils.isNotEmpty(types)?CodecUtils.split(types, ";"):null;
         StringList exchanges = StringUtils.isNotEmpty(exchangeCodes)?CodecUtils.split(exchangeCodes, ";"):null;
         this.listener.onResult(secTypes, exchanges);
      }
   }
}
