package atws.impact.converter;

import atws.activity.base.BaseFragment;
import atws.activity.base.BaseFragmentActivity;
import atws.shared.activity.base.BaseSubscription;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Abstract base for converter screens: each subclass supplies its toolbar behavior, current input
 * value, converter type and a way to reload data. isConversionEnabled returns null unless
 * overridden, so unboxing it without a null check would throw NullPointerException.
 */
public abstract class ImpactConverterBaseFragment extends BaseFragment<BaseSubscription> {

  public abstract BaseFragmentActivity.ToolbarBehavior getToolbarBehavior();

  public abstract String getInputValue();

  public abstract Type getConverterType();

  public abstract void reloadData();

  public Boolean isConversionEnabled() {
    return null;
  }

  public enum Type {
    FROM,
    TO,
    CONVERT,
    POST;

    /**
     * Returns the Kotlin entries list, built once from values() in declaration order.
     */
    public static EnumEntries<Type> getEntries() {
      return $ENTRIES;
    }

    private static final /* synthetic */ EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(Type.values());
  }

}
