/*
 * Subscription for the video page "video.html". It tracks picture-in-picture state, a title and a
 * size mode. Once subscribed, it sends the page an "open_video" message with the stored URL.
 * Incoming messages are filtered before use: "BT" payloads pass, "HS" messages are dropped, and
 * other types are logged but still pass. A "toggle_webapp_size" message from the page updates the
 * size mode and the fragment.
 */
package atws.activity.video;

import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.ActivityLauncher;

import common.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

import melneno.MessageHandler;
import melneno.WebDrivenCommand;

public class VideoSubscription extends WebDrivenSubscription {

   public boolean m_pictureInPicture;
   public String m_videoUrl;
   /**
    * The mode starts as "regular". toggleWebappSize swaps it with "extended", but the page may set
    * it to any non-empty string.
    */
   public String m_sizeMode = "regular";
   public String m_title;

   public VideoSubscription(BaseSubscription.SubscriptionKey subKey) {
      super(subKey);
   }

   @Override
   public MessageHandler createMessageHandler() {
      // The handler ignores every message; incoming data is handled by preProcessReceivedData
      // instead.
      return new MessageHandler(getVersion(), null) {
         @Override
         public void onMessage(JSONObject jsonObject) {}
      };
   }

   @Override
   public void onSubscribed(JSONObject query, JSONObject subscribe) throws JSONException {
      super.onSubscribed(query, subscribe);
      // Without a URL nothing is sent. Otherwise the page receives
      // {"action":"open_video","data":{"url":...}} through the consumer.
      if (m_videoUrl != null) {
         JSONObject data = new JSONObject().put("url", m_videoUrl);
         JSONObject embedded = new JSONObject().put("action", "open_video").put("data", data);
         getConsumer().sendMessage(embedded.toString());
      }
   }

   @Override
   public void prepareSubscribeRequest(JSONObject query, JSONObject subRequest) throws JSONException {
      super.prepareSubscribeRequest(query, subRequest);
      // The version is added under "V" after the base has filled the query.
      query.put("V", getVersion());
   }

   /**
    * Only the fields change here; the fragment is not updated.
    */
   public void setPictureInPictureState(boolean pipState, String title) {
      m_pictureInPicture = pipState;
      m_title = title;
   }

   private void applyWebappSize(String size, String title) {
      // The mode is recorded even when no fragment is attached, so a later toggle flips from this
      // value.
      m_sizeMode = size;
      VideoFragment fragment = (VideoFragment) getFragment();
      if (fragment != null) {
         fragment.toggleWebappSize(size, title);
      }
   }

   @Override
   public String getHtmlFileName() {
      return "video.html";
   }

   @Override
   public WebDrivenCommand.Type getCommandType() {
      return WebDrivenCommand.Type.VIDEO;
   }

   @Override
   public BaseSubscription.SurvivalLevel getSurvivalLevel() {
      return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
   }

   @Override
   public String preProcessReceivedData(JSONObject jMessage) {
      // getJSONObject and getString throw when "P" or "T" is missing, which lands in the catch,
      // logs the error and yields null. For example, T="BT" returns the payload text, T="HS"
      // returns null, and T="XY" logs a warning but still returns the payload.
      try {
         final JSONObject payload = jMessage.getJSONObject("P");
         final String t = jMessage.getString("T");

         if (Logger.isDebugEnabled()) {
            Logger.debug("VideoSubscription.preProcessReceivedData: " + jMessage);
         }

         if (!Logger.isEqual(t, "BT")) {
            if (StringUtils.equals(t, "HS")) {
               return null;
            } else {
               Logger.warning("VideoSubscription.preProcessReceivedData: unexpected message type=\"" + t + "\", " + jMessage);
            }
         }
         return payload != null ? payload.toString() : null;
      } catch (JSONException e) {
         Logger.error(e.getMessage(), true);
      }
      return null;
   }

   @Override
   public boolean handleUrl(WebDrivenFragmentHost wmClient, String s) {
      // Every URL is declined.
      return false;
   }

   public void setVideoUrl(String videoUrl) {
      m_videoUrl = videoUrl;
   }

   @Override
   public void onPause() {
      // Base pause handling is skipped while the app is in picture-in-picture mode.
      if (!ActivityLauncher.isInPictureInPictureMode()) {
         super.onPause();
      }
   }

   @Override
   public String preProcessCustomSentData(JSONObject jMessage, String msgType) throws JSONException {
      // getJSONObject throws if "data" is absent, and optString gives "" for a missing key, so an
      // absent size is ignored. For example, {"data":{"size":"extended"}} applies "extended" with
      // an empty title. Failures while applying are only logged, and this message type always
      // yields null.
      if ("toggle_webapp_size".equals(msgType)) {
         JSONObject data = jMessage.getJSONObject("data");
         Logger.debug("preProcessCustomSentData FIELD_TOGGLE_WEBAPP_SIZE data=" + data);
         final String size = data.optString("size");
         final String title = data.optString("title");
         Logger.debug(" size=" + size + "; title=" + title);
         if (StringUtils.isNotEmpty(size)) {
            try {
               applyWebappSize(size, title);
            } catch (Exception e) {
               Logger.err("onToggleWebappSize error: " + e, e);
            }
         }
         return null;
      } else {
         return super.preProcessCustomSentData(jMessage, msgType);
      }
   }

   public void toggleWebappSize() {
      // With mode "regular", this switches to "extended" with a fixed title. Any other mode,
      // including values set by the page, switches to "regular" with a null title.
      applyWebappSize(StringUtils.equals(m_sizeMode, "regular") ? "extended" : "regular", StringUtils.equals(m_sizeMode, "regular") ? "Real Vision" : null);
   }

   @Override
   public List getCapabilities() {
      // When picture-in-picture is unsupported, the result is null rather than an empty list.
      return ActivityLauncher.isPictureInPictureSupported() ? Arrays.asList(new String[]{"PIC_IN_PIC"}) : null;
   }

   public String getTitle() {
      return m_title;
   }
}
