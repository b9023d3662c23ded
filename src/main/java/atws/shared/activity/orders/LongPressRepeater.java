/*
 * Turns a held touch into repeated onPress calls for one direction, which the up flag fixes. A
 * press starts a Timer whose first task runs after 300 ms and hands off to scheduleRepeat, which
 * posts a notification and schedules itself again with a shrinking delay. A release or cancel
 * stops the Timer under the shared lock. Timer threads never call the callback directly: each
 * notification is posted through the Handler.
 */
package atws.shared.activity.orders;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements long-press/release processing used to trigger repeating operations by User hold event
 */
public class LongPressRepeater implements View.OnTouchListener
{
  public final boolean up;
  public final Callback callback;

  /**
   * Counts repetitions of the current hold; cancelTimer resets it to 0, so each new hold starts
   * again from the slowest delay.
   */
  public final AtomicInteger pressCount = new AtomicInteger();

  /**
   * Bound to the Looper of the thread that builds the repeater, so onPress runs on that thread
   * rather than on the Timer thread.
   */
  public final Handler handler = new Handler();
  public final Object lock = new Object();

  /**
   * Non-null only while a press is held; scheduleRepeat checks it under the lock, so a task
   * already running when the timer is cancelled schedules nothing more.
   */
  public Timer timer;

  public LongPressRepeater( boolean up, Callback callback )
  {
    this.up = up;
    this.callback = callback;
  }

  public final void cancelTimer()
  {
    if( timer != null )
    {
      timer.cancel();
      timer = null;
      pressCount.set( 0 );
    }
  }

  /**
   * Notify spinner callback (action)
   */
  public final void notifyCallback()
  {
    callback.onPress(up);
  }

  public void postNotify()
  {
    handler.post(() -> notifyCallback());
  }

  // Repeat delay shrinks by 50 ms with each repetition, down to 50 ms
  public final void scheduleRepeat( boolean nonFirst )
  {
    synchronized( lock ) {
      if (timer == null) return;
      // The first repeat fires at once; after that, pc=1 gives 450 ms, pc=9 gives 50 ms, and pc=10
      // gives 0, which is raised to 50.
      int period = 0;
      if (nonFirst) {
        int pc = pressCount.incrementAndGet();
        period = 500 - pc * 50;
        if (period <= 0)
          period = 50;
      }
      timer.schedule(new TimerTask() {
          @Override
          public void run() {
              postNotify();
              scheduleRepeat(true);
          }
      },
      period);
    }
  }

  /**
   * stop repeating sequence
   */
  public void stopRepeat()
  {
    synchronized( lock )
    {
      cancelTimer();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // don't process touch events while the view is not visible
    if( v.getVisibility() != View.VISIBLE )
    {
      return false;
    }

    switch( event.getAction() )
    {
      case MotionEvent.ACTION_DOWN:
      {
        synchronized( lock )
        {
          cancelTimer();

          timer = new Timer( "Long Press-" + (up ? "UP" : "DOWN") + "-Spinner" );
          timer.schedule( new TimerTask()
          {
            @Override
            public void run()
            {
              scheduleRepeat( false );
            }
          }, 300 );
        }
        break;
      }

      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      {
        synchronized( lock )
        {
          // Stop repeating and cancel timer, if short press, then emit additional click event.
          if( timer != null )
          {
            cancelTimer();
            // Any release that still finds a timer posts one more notification, after a long hold
            // as well as after a tap; ACTION_CANCEL stops without notifying.
            if( event.getAction() == MotionEvent.ACTION_UP )
            {
              postNotify();
            }
          }
        }
        break;
      }
    }
    // The event is never consumed, so the view's own touch handling still runs.
    return false;
  }

  public interface Callback
  {
    void onPress(boolean up);
  }
}
