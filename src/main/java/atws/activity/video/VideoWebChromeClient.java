/*
 * Chrome client that moves web video between a normal content view and a full-screen container.
 * When the WebView offers a FrameLayout custom view, a posted task hides the normal view, adds the
 * layout to the full-screen container and flips isVideoFullScreen. Hiding reverses these steps and
 * notifies the stored callback. Both steps call the subclass's setFullScreenMode. A back press
 * while in full screen triggers hiding first.
 */
package atws.activity.video;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import atws.shared.web.LoggingWebChromeClient;
import atws.shared.web.WebAppProcessor;

import common.ILogger;

import utils.Logger;

public abstract class VideoWebChromeClient extends LoggingWebChromeClient {

   public final View nonFullScreenView;
   public final ViewGroup fullScreenView;

   /**
    * These are set when the custom view is shown. Hiding clears the callback and the flag.
    */
   public WebChromeClient.CustomViewCallback customViewCallback;
   public FrameLayout customViewLayout;
   public boolean isVideoFullScreen;

   public VideoWebChromeClient(View nonFullscreenVideoContentView, ViewGroup fullScreenVideoContentView, WebAppProcessor webAppContext, ILogger listener) {
      super(webAppContext, listener);
      Logger.log("VideoWebChromeClient<> nonFullScreenView=" + nonFullscreenVideoContentView + "; fullScreenView=" + fullScreenVideoContentView);
      nonFullScreenView = nonFullscreenVideoContentView;
      fullScreenView = fullScreenVideoContentView;
   }

   @Override
   public void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
      // Views other than FrameLayout are ignored, and their callback is never invoked. The flag is
      // set only when the posted task runs on the Handler's looper, so a back press before then
      // returns false.
      try {
         Logger.log("onShowCustomView: " + view);
         if (view instanceof FrameLayout) {
            new Handler().post(new Runnable() {
               @Override
               public void run() {
                  try {
                     FrameLayout frameLayout = (FrameLayout) view;
                     Logger.log(" focusedChild: " + frameLayout.getFocusedChild() + "; m_nonFullScreenView: " + nonFullScreenView + "; m_fullScreenView: " + fullScreenView);
                     customViewCallback = callback;
                     customViewLayout = frameLayout;
                     nonFullScreenView.setVisibility(View.GONE);
                     fullScreenView.addView(customViewLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                     fullScreenView.setVisibility(View.VISIBLE);
                     isVideoFullScreen = true;
                     setFullScreenMode(true);
                  } catch (Exception e) {
                     Logger.err("onShowCustomView.post error: " + e, e);
                  }
               }
            });
         }
      } catch (Exception e) {
         Logger.err("onShowCustomView error: " + e, e);
      }
   }

   /**
    * True means the press was used to leave full screen, so the caller should not handle it
    * further.
    */
   public boolean handleBackPressed() {
      Logger.debug("VideoWebChromeClient.onBackPressed() m_isVideoFullScreen=" + isVideoFullScreen);
      if (isVideoFullScreen) {
         onHideCustomView();
         return true;
      } else {
         return false;
      }
   }

   public abstract void setFullScreenMode(boolean flag);

   @Override
   public void onHideCustomView() {
      Logger.log("onHideCustomView() m_isVideoFullScreen=" + isVideoFullScreen);
      // When not in full screen nothing happens. Inside the task, the callback is told only while
      // the container is attached and a callback exists, but the views are restored in every case.
      if (isVideoFullScreen) {
         new Handler().post(new Runnable() {
            @Override
            public void run() {
               if (fullScreenView.isAttachedToWindow() && customViewCallback != null) {
                  try {
                     customViewCallback.onCustomViewHidden();
                  } catch (Exception e) {
                     Logger.err("Error calling callback.onCustomViewHidden(): " + e, e);
                  }
               }
               nonFullScreenView.setVisibility(View.VISIBLE);
               fullScreenView.removeView(customViewLayout);
               fullScreenView.setVisibility(View.GONE);
               isVideoFullScreen = false;
               customViewCallback = null;
               setFullScreenMode(false);
            }
         });
      }
   }

   /**
    * The requested orientation is ignored and handling is the same as the two-argument form.
    */
   @Override
   public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
      onShowCustomView(view, callback);
   }
}
