/*
 * Holds a single fixed int constant, stringA, for callers.
 */
package app.ids;

public abstract class ResourceIdsC {
  public static final int stringA = 2132017153;
}
