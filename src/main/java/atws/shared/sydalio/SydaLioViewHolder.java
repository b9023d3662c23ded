package atws.shared.sydalio;

import chain.ThemeAttrResolver;

/** A web column's cell in an option chain's panel: it takes the panel's theme colours and options. */
public interface SydaLioViewHolder {
    void setAttrResolver(ThemeAttrResolver attrResolver);

    void setSydaLio(SydaLioOptions options);
}
