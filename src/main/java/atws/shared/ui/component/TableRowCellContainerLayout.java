/*
 * Caches its measured size for one pair of measure specs, so a repeated measure pass with the same
 * specs skips measuring the children. Any child add or remove clears the cache and passes the
 * invalidation up through parents that implement CacheInvalidator, ending in requestLayout at the
 * first parent that does not. The static flags turn caching off for all instances. The static
 * counters and timers gather statistics only while PerfLogger is enabled, and resetProfilers sets
 * them back to zero.
 */
package atws.shared.ui.component;

import profiling.CallTimer;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import atws.shared.ui.table.MeasurableLinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Linear layout that caches its measured size per measure spec pair and drops the cache,
 * up through its parents, whenever its children change.
 */
public class TableRowCellContainerLayout extends MeasurableLinearLayout implements CacheInvalidator {

  /**
   * The last size recorded while profiling; -1 means no measure has been counted yet, so the first
   * measure counts as a size change.
   */
  public int lastMeasuredWidth = -1;
  public int lastMeasuredHeight = -1;
  /**
   * Keyed by makeCacheKey; holds only the pair of measure specs the children were last measured with.
   */
  public java.util.Map measureCache = new HashMap();

  /**
   * Static, so one switch applies to every instance of this layout.
   */
  public static boolean cacheEnabled = true;
  public static boolean cacheSuspended = false;

  public static CallTimer measureProfiler = new CallTimer();
  public static CallTimer measureSuperProfiler = new CallTimer();
  public static int sameSizeCount = 0;
  public static int sizeChangeCount = 0;
  public static int cacheHitCount = 0;

  public TableRowCellContainerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Joins the two spec ints with an underscore; for example, specs 5 and 7 give "5_7".
   */
  public static String makeCacheKey(int widthMeasureSpec, int heightMeasureSpec) {
    return widthMeasureSpec + "_" + heightMeasureSpec;
  }

  public static void resetProfilers() {
    measureProfiler.reset();
    measureSuperProfiler.reset();
    sameSizeCount = 0;
    sizeChangeCount = 0;
    cacheHitCount = 0;
  }

  /**
   * Clears the measure cache and passes the invalidation on to the parent, or requests a layout
   * if the parent does not cache.
   */
  @Override
  public void invalidateCache() {
    measureCache.clear();
    ViewParent parent = getParent();
    if (parent instanceof CacheInvalidator) {
      ((CacheInvalidator) parent).invalidateCache();
    } else {
      // Only the top of the caching chain requests a layout; each caching ancestor below it just
      // clears its own cache.
      requestLayout();
    }
  }

  @Override
  public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
    // The cache is cleared before the child is inserted. A stale size is never returned because
    // the next measure always misses.
    invalidateCache();
    return super.addViewInLayout(child, index, params, preventRequestLayout);
  }

  @Override
  public boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
    invalidateCache();
    return super.addViewInLayout(child, index, params);
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // Here the invalidation runs after the insert; either order leaves the cache empty before the
    // next measure.
    super.addView(child, index, params);
    invalidateCache();
  }

  @Override
  public void removeAllViewsInLayout() {
    invalidateCache();
    super.removeAllViewsInLayout();
  }

  @Override
  public void removeView(View view) {
    invalidateCache();
    super.removeView(view);
  }

  @Override
  public void removeViewsInLayout(int start, int count) {
    invalidateCache();
    super.removeViewsInLayout(start, count);
  }

  @Override
  public void removeViewInLayout(View view) {
    invalidateCache();
    super.removeViewInLayout(view);
  }

  @Override
  public void removeViews(int start, int count) {
    invalidateCache();
    super.removeViews(start, count);
  }

  public void measureWithoutCache(int widthMeasureSpec, int heightMeasureSpec) {
    if (PerfLogger.enabled) {
      measureSuperProfiler.start();
    }
    // Measures the children directly; the result is neither read from nor written to the cache.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (PerfLogger.enabled) {
      measureSuperProfiler.stop();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (PerfLogger.enabled) {
      measureProfiler.start();
    }

    // Either flag set forces a real measure, and the profiling size counters below are skipped
    // too.
    if (!cacheEnabled || cacheSuspended) {
      measureWithoutCache(widthMeasureSpec, heightMeasureSpec);
    } else {
      String cacheKey = makeCacheKey(widthMeasureSpec, heightMeasureSpec);
      if (measureCache == null) {
        measureWithoutCache(widthMeasureSpec, heightMeasureSpec);
      } else {
        Point size = (Point) measureCache.get(cacheKey);
        if (size == null) { // not in cache
          measureWithoutCache(widthMeasureSpec, heightMeasureSpec);
          // Clearing before put keeps at most one entry, so a new spec pair evicts the old one;
          // alternating between two pairs misses every time.
          measureCache.clear();
          measureCache.put(cacheKey, new Point(getMeasuredWidth(), getMeasuredHeight()));
        } else { // cached
          // A hit restores the stored size without measuring the children. It is only correct
          // because every child change clears the cache.
          setMeasuredDimension(size.x, size.y);
          if (PerfLogger.enabled) {
            cacheHitCount++;
          }
        }
      }
      // Counts only passes that went through the cache path, comparing against the previous size
      // of this instance.
      if (PerfLogger.enabled) {
        int curMeasuredWidth = getMeasuredWidth();
        int curMeasuredHeight = getMeasuredHeight();
        if (curMeasuredWidth == lastMeasuredWidth && curMeasuredHeight == lastMeasuredHeight) {
          sameSizeCount++;
        } else {
          sizeChangeCount++;
          lastMeasuredWidth = curMeasuredWidth;
          lastMeasuredHeight = curMeasuredHeight;
        }
      }
    }

    if (PerfLogger.enabled) {
      measureProfiler.stop();
    }

  }

}
