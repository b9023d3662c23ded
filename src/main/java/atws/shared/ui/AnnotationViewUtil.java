/*
 * Wires a compliance annotation on an account event to a title view and an optional info icon. A
 * positive annotation type enables taps and shows an icon; any other state disables the label and
 * hides the icon. A tap stores the annotation in the execution filter and sends a
 * structured-property request for its id. On response, a
 * ComplianceAnnotationBottomSheetDialogFragment is shown over the top activity unless one is
 * already attached.
 */
package atws.shared.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import account.AccountEvent;

import app.ids.DrawableIds;
import app.navigation.ServiceLocator;
import resources.ResourceStrings;

import atws.shared.activity.account.ComplianceAnnotationBottomSheetDialogFragment;
import atws.shared.structuredproperty.StructuredPropertyRequest;
import atws.shared.structuredproperty.StructuredPropertyResponse;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import fix.message.FixMessage;

import dranetra.StructuredPropertyListener;
import dranetra.StructuredPropertyRequests;

import utils.Logger;

public abstract class AnnotationViewUtil {

  public static void bindAnnotation(final AccountEvent annotation, final View moveToListener,
      final ImageView infoIcon, final String title, final int titleResId) {
    // Same as bindAnnotationViews, except the annotation title comes from a string resource id.
    bindAnnotationViews(annotation, moveToListener, infoIcon, title, ResourceStrings.getString(titleResId));
  }

  /**
   * Binds click handling and the icon of the given annotation to the views.
   */
  public static void bindAnnotationViews(final AccountEvent annotation, final View titleLabel,
      final ImageView infoIcon, final String title, final String annotTitle) {
    // A type of 0 or below counts as no annotation. Types other than 1 or 2 still enable taps, but
    // setAnnotationIcon then hides the icon; for example, type 3 gives a clickable label with no
    // icon.
    if (annotation != null && annotation.getType() > 0) {
      titleLabel.setOnClickListener(view -> openAnnotationLink(annotation, title, annotTitle, view));
      if (infoIcon != null) {
        infoIcon.setOnClickListener(view -> openAnnotationIcon(annotation, title, annotTitle, view));
        BaseUIUtil.setVisibleOrGone(infoIcon, true);
        setAnnotationIcon(infoIcon, annotation.getType());
      }

      titleLabel.setEnabled(true);
    } else {
      BaseUIUtil.setVisibleOrGone(infoIcon, false);
      // The listener is removed so that a listener from an earlier binding can no longer fire.
      titleLabel.setOnClickListener(null);
      titleLabel.setEnabled(false);
    }
  }

  /**
   * Clear view data from annotation. Hide annotation view
   */
  public static void clearAnnotation(final View moveToListener, final ImageView infoIcon) {
    // Unlike the else branch of bindAnnotationViews, this leaves the label's enabled state
    // unchanged and needs a non-null icon.
    moveToListener.setOnClickListener(null);
    infoIcon.setVisibility(View.GONE);
  }

  /**
   * Taps on the label and on the icon both end in openAnnotation with the same arguments.
   */
  public static void openAnnotationLink(AccountEvent annotation, final String title, final String annotTitle, final View anchor) {
    openAnnotation(annotation, title, annotTitle);
  }

  public static void openAnnotationIcon(AccountEvent annotation, final String title, final String annotTitle, final View anchor) {
    openAnnotation(annotation, title, annotTitle);
  }

  public static void openAnnotation(AccountEvent annotation, final String title, final String annotTitle) {
    // An annotation without an id does nothing on tap: it creates no filter entry and sends no
    // request.
    if (annotation.getId() != null) {
      // Stored under the screen title before the request is sent, so the entry is recorded even if
      // the request later fails.
      ControlRegistry.getInstance().getOrCreateExecutionFilter().storeAnnotation(
          title, annotation.getId() );
      //Fetch Structured Property Response
      final FixMessage annotationMessage = StructuredPropertyRequests.ANNOTATION.create(annotation.getId());

      final StructuredPropertyRequest req = new StructuredPropertyRequest(new StructuredPropertyListener() {
        @Override
        public void onResponse(StructuredPropertyResponse structuredPropertyResponse) {
          Activity activity = ServiceLocator.getTopActivity();
          // If the top activity is not a FragmentActivity, the response is dropped without any
          // message.
          if (activity instanceof FragmentActivity) {

            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("ComplianceAnnotationBottomSheetDialogFragment");

            // The tag lookup stops a second response, such as one from a repeated tap, from
            // stacking another sheet while one is attached under the same tag.
            if (fragment == null) {
              // Create and show the dialog.
              ComplianceAnnotationBottomSheetDialogFragment annotationDialog = ComplianceAnnotationBottomSheetDialogFragment.Companion
                  .newInstance(structuredPropertyResponse, title, annotation.getId());
              annotationDialog.show(fragmentManager, "ComplianceAnnotationBottomSheetDialogFragment");
            }
          }
        }

        @Override
        public void onError(String error) {
          Logger.warning("Failed to get annotation response: " + error);
        }
      });

      ControlRegistry.getInstance().sendMessage(annotationMessage, req);
    }
  }

  public static void setAnnotationIcon(ImageView infoIcon, final int annotType) {
    // Clears any tint so that the chosen drawable shows in its own colours.
    ImageViewCompat.setImageTintList(infoIcon, null);
    switch (annotType) {
      case 1:
        infoIcon.setImageResource(DrawableIds.ic_fix_f);
        break;
      case 2:
        infoIcon.setImageResource(DrawableIds.ic_fix_v);
        break;
      default:
        // Any other type hides the icon, even though bindAnnotationViews has just made it visible.
        BaseUIUtil.setVisibleOrGone(infoIcon, false);
    }
  }
}
