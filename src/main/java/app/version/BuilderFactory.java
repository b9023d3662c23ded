/*
 * Each call returns a fresh TimingBuilder seeded with TimingDefaults.DEFAULT.
 */
package app.version;

public abstract class BuilderFactory {
    public static final TimingBuilder newBuilder() {
        return new TimingBuilder(TimingDefaults.DEFAULT);
    }
}
