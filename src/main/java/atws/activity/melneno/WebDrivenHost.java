package atws.activity.melneno;

import android.app.Activity;

import melneno.WebDrivenRequest;

/**
 * UI host of web driven content.
 */
public interface WebDrivenHost {

   /**
    * @param request the request to handle
    * @return true if the request is handled by the host
    */
   boolean handleRequest(WebDrivenRequest request);

   /**
    * @param messageType type of the message
    * @param url         of the web page
    * @return true if the message can be handled, false otherwise.
    */
   default boolean shouldHandleMessage(int messageType, String url) {
      // By default every message type and URL is accepted.
      return true;
   }

   Activity getActivity();

}
