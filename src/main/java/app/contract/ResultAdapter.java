/*
 * Adapts a response handler to a two-method callback: messages and records pass straight through,
 * and the end of the stream arrives as one more message.
 */
package app.contract;

import callbacks.ResponseHandler;

import org.json.JSONObject;

import fix.message.ServerResponse;

import resources.Resources2;

/**
 * Wraps the record and encapsulates callback for handling
 */
public class ResultAdapter extends ResponseHandler
{
   public final ResultCallback callback;

   public ResultAdapter(ResultCallback callback)
   {
      this.callback = callback;
   }

   @Override
   public void onMessage(String message)
   {
      this.callback.onMessage(message);
   }

   @Override
   public void onEnd()
   {
      // The callback has no end method, so the end is signalled as the END_MESSAGE resource text
      // through onMessage.
      this.callback.onMessage(Resources2.getString(Resources2.END_MESSAGE));
   }

   @Override
   public void onRecord(JSONObject json, ServerResponse response)
   {
      this.callback.onRecord(json, response);
   }

   public static interface ResultCallback
   {
      void onRecord(JSONObject json, ServerResponse response);

      void onMessage(String message);
   }
}
