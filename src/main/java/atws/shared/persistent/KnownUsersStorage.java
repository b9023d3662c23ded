/*
 * Stores known user names in groups, and each group is saved as a list of names. Adding a group
 * merges it into an existing group that shares any name with it; otherwise the group is appended.
 */
package atws.shared.persistent;

import common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KnownUsersStorage extends StorageBase {

    public KnownUsersStorage() {
        super("");
    }

    @Override
    public List toValues(Object item) {
        // Save and load go through a plain name list. createItem rebuilds each group with the list
        // constructor, which drops empty and repeated names.
        return toList((KnownUser) item);
    }

    @Override
    public String storageName(String separator) {
        return "KnownUsersStorage";
    }

    public void addUser(KnownUser user) {
        // Example: with [a, b] stored, adding [b, c] finds the stored group through b and merges
        // it into [a, b, c]. Only the first matching group takes in the names.
        KnownUser existingUser = findMatchingUser(user);

        if (existingUser == null) {
            items().add(user);
        } else {
            KnownUser.merge(existingUser, user);
        }
    }

    @Override
    public KnownUser createItem(List values) {
        return new KnownUser(values);
    }

    public static class KnownUser {

        public final List users = new ArrayList();

        public KnownUser(String us) {
            // Unlike the list constructor, this adds the name without the empty or duplicate
            // check.
            users.add(us);
        }

        public KnownUser(List al) {
            for (String us : (List<String>) al) {
                addIfValid(us);
            }
        }

        public void addIfValid(String us) {
            if (StringUtils.isNotEmpty(us) && !users.contains(us)) {
                users.add(us);
            }
        }

        public boolean containsUser(String us) {
            return StringUtils.isNotEmpty(us) && users.contains(us);
        }

        public Collection getUsers() {
            return users;
        }

        @Override
        public String toString() {
            return users.toString();
        }

        public final void addAllUsers(KnownUser user) {
            for (String us : (Collection<String>) user.getUsers()) {
                addIfValid(us);
            }
        }

        public static void merge(KnownUser user, KnownUser user2) {
            user.addAllUsers(user2);
        }
    }

    public List toList(KnownUser item) {
        return new ArrayList(item.getUsers());
    }

    public KnownUser findMatchingUser(KnownUser user) {
        final List list = items();
        final Collection userList = user.getUsers();
        // The outer loop runs over the new group's names, so the first of its names found in any
        // stored group decides the match.
        for (String itemUser : (Collection<String>) userList) {
            for (KnownUser existingUser : (List<KnownUser>) list) {
                if (existingUser.containsUser(itemUser)) {
                    return existingUser;
                }
            }
        }
        return null;
    }
}
