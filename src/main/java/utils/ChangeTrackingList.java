package utils;

import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
* List which indicates whether it's content has changed.
*/
public class ChangeTrackingList<E> extends CopyOnWriteArrayList<E> {
  public final AtomicBoolean changed = new AtomicBoolean();
  public ChangeListener changeListener;

  /**
   * The copy keeps the source's flag. The Collection constructor below starts unchanged.
   */
  public ChangeTrackingList(ChangeTrackingList<? extends E> other) {
    super(other);
    changed.set(other.changed.get());
  }

  @Override
  public boolean add(E e) {
    // Marks changed even if the list already held an equal element.
    boolean success = super.add(e);
    markChanged();
    return success;
  }

  @Override
  public boolean addAll(Collection<? extends E> c) {
    boolean addedSomething = super.addAll(c);
    if (addedSomething) {
      markChanged();
    }
    return addedSomething;
  }

  @Override
  public E remove(int index) {
    E e = super.remove(index);
    // Removing a null element leaves the flag unchanged. An invalid index throws before any
    // marking.
    if (e != null) {
      markChanged();
    }
    return e;
  }

  @Override
  public void add(int index, E element) {
    super.add(index, element);
    markChanged();
  }

  @Override
  public boolean addAll(int index, Collection<? extends E> c) {
    boolean success = super.addAll(index, c);
    if (success) {
      markChanged();
    }
    return success;
  }

  @Override
  public boolean remove(Object o) {
    boolean success = super.remove(o);
    if (success) {
      markChanged();
    }
    return success;
  }

  public ChangeTrackingList(Collection<? extends E> c) {
    super(c);
  }

  public ChangeTrackingList() {
    super();
  }

  /** @return index of the item if found, -1 otherwise. */
  public int findIndex(Object item, Comparator c) {
    // Linear scan calling compare(element, item). size() and get() are read on each pass, so
    // concurrent changes can shift indices.
    for (int i = 0; i < size(); i++) {
      if (c.compare(get(i), item) == 0) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int addAllAbsent(Collection<? extends E> c) {
    // Marks changed even when nothing was added (res == 0).
    int res = super.addAllAbsent(c);
    markChanged();
    return res;
  }

  @Override
  public boolean addIfAbsent(E e) {
    boolean res = super.addIfAbsent(e);
    if (res) {
      markChanged();
    }
    return res;
  }

  /**
   * Returns true if list content has changed since creation or last reset, false otherwise.
   * Refer to {@link #resetChanged()} for more information on reset.
   */
  public boolean isChanged() {
    return changed.get();
  }

  public ChangeTrackingList(boolean changed) {
    super();
    this.changed.set(changed);
  }

  public void setChangeListener(final ChangeListener changeListener) {
    this.changeListener = changeListener;
  }

  @Override
  public void clear() {
    // Clearing an already empty list does not mark it changed.
    boolean wasEmpty = isEmpty();
    super.clear();
    if (wasEmpty != isEmpty()) {
      markChanged();
    }
  }

  /**
   * Clears change flag for the list content.
   */
  public void resetChanged() {
    changed.set(false);
  }

  public final void markChanged() {
    changed.set(true);
    // A local copy, so a listener cleared concurrently cannot become null between the check and
    // the call.
    ChangeListener listener = changeListener;
    if (listener != null) {
      listener.onChanged();
    }
  }

  /**
   * Sets 'changed' flag to the passed value.
   * However if list has been changed these changes will mark list as changed again.
   * So it is a useful tool to initialize 'changed' value.
   * If you need to reset change flag use {@link #resetChanged()} method instead.
   */
  public void setChanged(boolean val) {
    changed.set(val);
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    boolean success = super.removeAll(c);
    if (success) {
      markChanged();
    }
    return success;
  }

  /** Listener for events when list changes this flag.
   *
   * @see #setChangeListener(ChangeListener)
   */
  public interface ChangeListener {
    void onChanged();
  }
}
