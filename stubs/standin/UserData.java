/*
 * Stand-in for the broker's server (not the real one): the users, accounts, allowed features and
 * misc urls it serves, read from its own data file (stubs/data/users.txt).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UserData {

    public static final class Account {
        public final String code;
        public final String alias;
        public final boolean paper;
        public final String flags;
        /** account.Account's type bits (16: a master account), or empty for a plain account. */
        public final String type;
        /** The advisor's allocation group the account belongs to, or empty. */
        public final String group;

        Account(String code, String alias, boolean paper, String flags, String type, String group) {
            this.code = code;
            this.alias = alias;
            this.paper = paper;
            this.flags = flags;
            this.type = type;
            this.group = group;
        }
    }

    public static final class User {
        public final String name;
        public final String password;
        public final List<Account> accounts;
        public final String features;
        /** The PIN of the user's second factor (the authenticator), or empty when the login asks none. */
        public final String secondFactorPin;

        User(String name, String password, List<Account> accounts, String features, String secondFactorPin) {
            this.name = name;
            this.password = password;
            this.accounts = accounts;
            this.features = features;
            this.secondFactorPin = secondFactorPin;
        }

        public List<Account> accounts(boolean paper) {
            List<Account> out = new ArrayList<>();
            for (Account account : accounts) {
                if (account.paper == paper) {
                    out.add(account);
                }
            }
            return out;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> urls = new LinkedHashMap<>();

    public static UserData load(Path file) throws IOException {
        UserData data = new UserData();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("@url ")) {
                String entry = line.substring(5).trim();
                int eq = entry.indexOf('=');
                data.urls.put(entry.substring(0, eq), entry.substring(eq + 1));
                continue;
            }
            String[] cols = line.split("\\|", -1);
            if (cols.length < 4) {
                throw new IOException("bad user line in " + file + ": " + line);
            }
            List<Account> accounts = new ArrayList<>();
            for (String spec : cols[2].split(",")) {
                String[] parts = spec.split(":");
                accounts.add(new Account(parts[0], parts[1], "paper".equals(parts[2]), parts.length > 3 ? parts[3] : "", parts.length > 4 ? parts[4] : "", parts.length > 5 ? parts[5] : ""));
            }
            data.users.put(cols[0], new User(cols[0], cols[1], accounts, cols[3], cols.length > 4 ? cols[4] : ""));
        }
        return data;
    }

    public User user(String name) {
        return name == null ? null : users.get(name);
    }
}
