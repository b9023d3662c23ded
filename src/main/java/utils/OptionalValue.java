package utils;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A container object which may or may not contain a non-null value.
 * If a value is present, {@code isPresent()} will return {@code true} and
 * {@code get()} will return the value.
 *
 * <p>Additional methods that depend on the presence or absence of a contained
 * value are provided, such as {@link #orElse(Object) orElse()}
 * (return a default value if value not present),
 *
 * @apiNote
 * <p>{@code Optional} is intended to provide a limited mechanism for library
 * method return types that need to clearly represent the notion of "no result,"
 * and where using {@code null} for such a return type is likely to cause
 * errors. A variable whose type is {@code Optional} should never itself be
 * {@code null}; it should always point to an {@code Optional} instance.
 *
 */
public final class OptionalValue {
  /**
   * empty() always returns this shared instance.
   */
  public static final OptionalValue EMPTY = new OptionalValue();

  public final Object value;

  public OptionalValue() {
    this.value = null;
  }

  public static OptionalValue empty() {
    return EMPTY;
  }

  /**
   * A null value throws NullPointerException, so of(null) fails. Use ofNullable for values that
   * may be null.
   */
  public OptionalValue(Object value) {
    this.value = Objects.requireNonNull(value);
  }

  public static OptionalValue of(Object value) {
    return new OptionalValue(value);
  }

  public static OptionalValue ofNullable(Object value) {
    return value == null ? empty() : of(value);
  }

  /**
   * On an empty value this returns itself without calling the predicate. A null predicate still
   * throws.
   */
  public OptionalValue filter(Predicate p) {
    Objects.requireNonNull(p);
    if (!isPresent())
      return this;
    else
      return p.test(value) ? this : empty();
  }

  public boolean isEmpty() {
    return !isPresent();
  }

  public Object get() {
    if (value == null) {
      throw new NoSuchElementException("No value present");
    }
    return value;
  }

  /**
   * The cast is unchecked: a consumer of the wrong type fails with ClassCastException inside
   * action, not here.
   */
  public <T> void ifPresent(Consumer<T> action) {
    Object v = value;
    if (v != null) {
      //noinspection unchecked
      action.accept((T)v);
    }
  }

  /**
   * emptyAction is called only when empty, and only then must it be non-null.
   */
  public <T> void ifPresentOrElse(Consumer<T> action, Runnable emptyAction) {
    Object v = value;
    if (v != null) {
      //noinspection unchecked
      action.accept((T)v);
    } else {
      emptyAction.run();
    }
  }

  /**
   * Equality is by contained value: two empties are equal, and of("a") equals of("a").
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof OptionalValue)) {
      return false;
    }

    OptionalValue other = (OptionalValue) obj;
    return Objects.equals(value, other.value);
  }

  public boolean isPresent() {
    return value != null;
  }

  /**
   * A mapper returning null yields an empty result rather than an error.
   */
  public OptionalValue map(Function mapper) {
    Objects.requireNonNull(mapper);
    if (!isPresent()) {
      return empty();
    } else {
      return OptionalValue.ofNullable(mapper.apply(value));
    }
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }

  public Object orElse(Object other) {
    return value != null ? value : other;
  }

  /**
   * For example, "Optional[5]", or "Optional.empty" with no value.
   */
  @Override
  public String toString() {
    return value != null
        ? String.format("Optional[%s]", value)
        : "Optional.empty";
  }
}
