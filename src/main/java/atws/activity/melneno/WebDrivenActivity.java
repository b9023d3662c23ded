/*
 * Screen that hosts a WebDrivenFragment as its main fragment and is shown only to a logged-in
 * user. New intents, back presses, nav menu clicks and the default style are passed to that
 * fragment after it is cast from getMainFragment, and each step is skipped when there is no
 * fragment. Leaving goes through onSetupComplete, which either hands exit to the nav menu or
 * finishes with the optional result intent.
 */
package atws.activity.melneno;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import atws.activity.base.BaseActivity;
import atws.activity.base.DefaultStyled;
import atws.activity.base.GatedHook;
import atws.activity.navmenu.NavMenuHandler;

import control.ControlRegistry;

import utils.OptionalValue;

/**
 * Common parent for native Activities
 * that deploy a {@link WebDrivenFragment}
 */
public abstract class WebDrivenActivity extends atws.activity.base.FragmentHostActivity implements DefaultStyled, GatedHook {

   /**
    * Both the base gate and the registry's login state must pass, so a logged-out user never sees
    * the screen.
    */
   @Override
   public boolean isAllowedToShow() {
      return super.isAllowedToShow() && ControlRegistry.getInstance().isLoggedIn();
   }

   public boolean showsHeaderTitle() {
      return false;
   }

   @Override
   public boolean supportsNavMenu() {
      return true;
   }

   public boolean supportsRotation() {
      return true;
   }

   public boolean isAdjustResize() {
      return true;
   }

   @Override
   public void handleConfigurationLayout(Configuration newConfig) {
      applyToolbarSizes();
      super.handleConfigurationLayout(newConfig);
   }

   /**
    * @return result to set when finishing, or null
    */
   public Intent getResultIntent() {
      return null;
   }

   /**
    * @return type of content container to display
    */
   public BaseActivity.ContainerType getContainerType() {
      return BaseActivity.ContainerType.COORDINATOR_LAYOUT;
   }

   /**
    * Subclasses choose the container by overriding getContainerType; the choice is applied before
    * the base creation runs.
    */
   @Override
   public void onCreateContent(Bundle savedInstanceState) {
      setContainerType(getContainerType());
      super.onCreateContent(savedInstanceState);
   }

   @Override
   public void onNewIntentGuarded(Intent intent) {
      // The base handles the intent first, and then the fragment sees it; with no fragment the
      // intent reaches only the base.
      super.onNewIntentGuarded(intent);
      WebDrivenFragment fragment = (WebDrivenFragment) getMainFragment();
      if (fragment != null) {
         fragment.handleNewIntent(intent);
      }
   }

   /** The web app is done: the screen closes with its result. */
   public void finishWebApp() {
      // RESULT_OK is set only for a non-null result intent; otherwise the screen finishes without
      // setting a result.
      Intent resultIntent = getResultIntent();
      if (resultIntent != null) {
         setResult(Activity.RESULT_OK, resultIntent);
      }
      finish();
   }

   @Override
   public void onSetupComplete() {
      // When enabled, exit is left to the nav menu handler; otherwise the same steps as
      // finishWebApp set the optional result and finish.
      if (isEnabled()) {
         NavMenuHandler.handleExit(this, getNavMenuController());
      } else {
         Intent resultIntent = getResultIntent();
         if (resultIntent != null) {
            setResult(Activity.RESULT_OK, resultIntent);
         }
         finish();
      }
   }

   @Override
   public void onBackPressed() {
      // The fragment gets the first chance to consume the press, and only a false return closes
      // the screen through onSetupComplete. With no fragment the press is ignored and the base
      // back handling never runs.
      WebDrivenFragment fragment = (WebDrivenFragment) getMainFragment();
      if (fragment != null && !fragment.handleBackPressed()) {
         onSetupComplete();
      }
   }

   /**
    * @param v the navigation element that was clicked
    */
   @Override
   public final void onNavMenuClick(View v) {
      // The fragment answers with three states: null means it dealt with the click and nothing
      // follows, true completes the screen, and false falls back to the base nav menu handling.
      // The method is final, so subclasses cannot change this routing.
      WebDrivenFragment fragment = (WebDrivenFragment) getMainFragment();
      if (fragment != null) {
         Boolean done = fragment.onNavMenuClick(v);
         if (done != null) {
            if (done) {
               onSetupComplete();
            } else {
               super.onNavMenuClick(v);
            }
         }
      }
   }

   @Override
   public OptionalValue getDefaultStyle() {
      // Without a fragment there is no style, so an empty value is returned.
      WebDrivenFragment fragment = (WebDrivenFragment) getMainFragment();
      return fragment != null ?
            fragment.getDefaultStyle() :
            OptionalValue.empty();
   }

}
