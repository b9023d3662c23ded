/*
 * Static set of strings backed by ConcurrentHashMap, so threads can add and test entries without
 * locking.
 */
package control;


import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import utils.Logger;

/**
 * Global thread-safe set of strings.
 */
public abstract class StringSetRegistry {
    public static final Set entries = Collections.newSetFromMap(new ConcurrentHashMap());

    public static boolean addEntry(String e) {
        // Returns false both for text that Logger.isNotEmpty rejects and for a string already
        // present.
        return Logger.isNotEmpty(e) ? entries.add(e) : false;
    }

    public static void addEntries(List l) {
        if (Logger.isEmpty(l)) {
            return;
        }
        String e;
        for (Iterator it = l.iterator(); it.hasNext();) {
            e = (String)it.next();
            addEntry(e);
        }
    }

    public static boolean containsEntry(String s) {
        // A null argument makes the backing ConcurrentHashMap throw NullPointerException.
        return entries.contains(s);
    }
}
