/*
 * Handles the server's answer to a price cap preset request. An error is logged, shown as a long
 * Toast in the platform context and passed to the wrapped ResultCallback. A success is parsed into
 * a PriceCapGetPresetResponse and handed to onResult.
 */
package atws.shared.activity.orders;

import android.widget.Toast;

import commands.ResponseCallback;

import fix.message.ServerResponse;

import app.navigation.ServiceLocator;

import utils.Logger;
import utils.ResultCallback;

public class PriceCapPresetCallback extends ResponseCallback
{
  public ResultCallback callback;

  public PriceCapPresetCallback( ResultCallback callback )
  {
    this.callback = callback;
  }

  @Override
  public void onError( String msg )
  {
    Logger.err( "PriceCapGetPresetRequest failed: " + msg );
    Toast.makeText( ServiceLocator.getPlatformServices().getContext(), msg, Toast.LENGTH_LONG ).show();
    callback.onError( msg );
  }

  @Override
  public void onSuccess( ServerResponse response )
  {
    PriceCapGetPresetResponse responseObj = PriceCapGetPresetResponse.fromMessage( response );
    callback.onResult( responseObj );
  }
}
