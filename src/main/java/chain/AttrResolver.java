package chain;

/** Gives the value of a theme attribute (a color or a dimension) for the option chain's cells. */
public interface AttrResolver {
    int resolve(int attr);
}
