/*
 * Names single bit positions of a BigInteger feature mask and adds each constructed instance to
 * one static set, which describeFeatures walks to list the bits that are set. Instances match by
 * bit alone, so the name plays no part in equals or hashCode.
 */
package control;


import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import utils.Logger;

/**
 * Encapsulates setting for various optional features of the application or control.
 */
public class FeatureBit {
    public static Set registry = new HashSet();
    public final int bit;
    public final String name;

    public FeatureBit(int bit, String name) {
        this.bit = bit;
        this.name = name;
        for (Iterator i = registry.iterator(); i.hasNext();) {
            FeatureBit fr = (FeatureBit) i.next();
            // A registered instance that Logger.isEqual matches to this one is reported as an
            // error, but construction still goes on.
            if (Logger.isEqual(this, fr)) {
                String msg = "Attempt to add duplicate feature bit: " + bit + " name:" + fr.getName() + " duplicate:" + name;
                Logger.err(msg, new Exception(msg));
            }
        }
        // When equals finds the bit already present, HashSet.add keeps the earlier instance, so
        // the later name is never listed.
        registry.add(this);
    }

    public final boolean isSet(BigInteger featureBits) {
        return featureBits.testBit(bit);
    }

    /**
     * Names come out in HashSet iteration order, not bit order, and the header is returned even
     * when no bit matches.
     */
    public static String describeFeatures(BigInteger featureBits) {
        StringBuilder sb = new StringBuilder(" On features:\n");
        for (Iterator it = registry.iterator(); it.hasNext();) {
            FeatureBit fb = (FeatureBit) it.next();
            if (fb.isSet(featureBits)) {
                sb.append(fb.getName()).append("(").append(fb.getBit()).append(");");
            }
        }
        return sb.toString();
    }

    public int getBit() {
        return bit;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FeatureBit)) {
            return false;
        }
        FeatureBit rec = (FeatureBit) o;
        return Logger.isEqual(bit, rec.bit);
    }

    @Override
    public int hashCode() {
        return 17 * bit;
    }
}
