/*
 * Keeps every FeatureIntro's saved state in one string and decides which intro to show next. The
 * list of intros is encoded into one string and decoded back, and a pending upgrade state from the
 * platform is turned into per-intro states once. getTopFeatureIntro applies that pending state
 * first. It then picks the highest-priority intro that is due and allowed to show, subject to a
 * 24-hour limit on showing intros back to back.
 */
package atws.shared.persistent;

import common.StringUtils;
import utils.Tokenizer;

import app.navigation.ServiceLocator;

import atws.shared.app.BaseTwsPlatform;

import keyvalue.Decoder;
import keyvalue.Encoder;
import keyvalue.KeyValueProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import utils.Logger;

/**
 * Controls access to all FeatureIntro settings.
 */
public class FeatureIntroManager implements Encoder, Decoder {

    public static FeatureIntroManager instance = null;

    /**
     * The key-value separator written twice; it splits one intro's encoding from the next.
     */
    public final static String separator = KeyValueProperties.SEPARATOR + KeyValueProperties.SEPARATOR;

    public static FeatureIntroManager getInstance() {
        if (instance == null) {
            instance = new FeatureIntroManager();
        }
        return instance;
    }

    /*
     * Applies the pending last upgrade state ("new user" or "upgrade") to every FeatureIntro,
     * saves the changes if any intro was updated and then clears the pending state.
     */
    public void checkUpgrade() {

        String lastUpgradeState = PersistentSettings.instance.getLastUpgradeState();

        Logger.log("checkUpgrade() lastUpgradeState=" + lastUpgradeState);

        if (StringUtils.isNotEmpty(lastUpgradeState)) {
            boolean anySet = false;
            for (FeatureIntro featureIntro : FeatureIntro.values()) {
                Logger.log(" featureIntro=" + featureIntro);

                // NEW_USER touches every intro. One that can be shown now is marked SHOWN and
                // given new-user defaults, so getTopFeatureIntro skips it; the others wait as
                // TO_BE_SHOWN.
                if (lastUpgradeState.equals(BaseTwsPlatform.UpgradeState.NEW_USER.codeName())) {

                    if (featureIntro.canBeShown()) {

                        Logger.log(featureIntro.name() + " set as SHOWN, applyDefaults");
                        featureIntro.state(FeatureIntro.State.STATE_SHOWN);
                        featureIntro.applyDefaultsForNewUser();

                    } else {
                        featureIntro.state(FeatureIntro.State.STATE_TO_BE_SHOWN);
                    }
                    anySet = true;

                } else if (lastUpgradeState.equals(BaseTwsPlatform.UpgradeState.UPGRADE.codeName())) {

                    // UPGRADE moves only intros still in STATE_INITIAL, so intros already shown or
                    // queued keep their state.
                    if (featureIntro.state() == FeatureIntro.State.STATE_INITIAL) {
                        Logger.log(featureIntro.name() + " set as TO_BE_SHOWN");
                        featureIntro.state(FeatureIntro.State.STATE_TO_BE_SHOWN);
                        featureIntro.applyDefaultsForUpgradeUser();
                        anySet = true;
                    }
                }
            }
            if (anySet) {
                SharedPersistentStorage.instance().saveFeatureIntro();
            }

            // Cleared even when nothing changed or the state matched neither case, so the upgrade
            // is applied only once.
            PersistentSettings.instance.setLastUpgradeState(null);
        }
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (FeatureIntro item : FeatureIntro.values()) {
            String encoded = item.encode();
            // No separator goes before the first item, so three intros encode as A + sep + B + sep
            // + C.
            if (sb.length() != 0) {
                sb.append(separator);
            }
            sb.append(encoded);
        }
        return sb.toString();
    }

    @Override
    public void decode(String data) {
        Tokenizer tokenizer = new Tokenizer(data, separator);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            KeyValueProperties p = new KeyValueProperties(token);
            // The intro name is field 1 of each token's properties. Tokens naming no current intro
            // are skipped, and intros missing from the data keep their current state.
            FeatureIntro item = findByName(p.getString(1));
            if (item != null) {
                item.init(p);
            }
        }
    }

    public static FeatureIntro findByName(String name) {

        for (FeatureIntro item : FeatureIntro.values()) {
            if (item.name().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the top FeatureIntro that can be shown,
     * or null if none can be displayed.
     */
    public FeatureIntro getTopFeatureIntro() {

        // Accounts that aren't paid return before checkUpgrade runs, so a pending upgrade state
        // stays pending until a paid account asks.
        if (!ServiceLocator.getAppState().isPaidAccount()) {
            Logger.log(" not allowed to display FeatureIntro for Demo or Free");
            return null;
        }

        checkUpgrade();

        Logger.log("getTopFeatureIntro()");

        List result = new ArrayList(FeatureIntro.values().length);


        for (FeatureIntro intro : FeatureIntro.values()) {
            Logger.log(" featureIntro=" + intro + ", canBeShown=" + intro.canBeShown());

            if (intro.state() == FeatureIntro.State.STATE_TO_BE_SHOWN && intro.canBeShown()) {
                result.add(intro);
            }
        }

        // Sorts by priority, highest first: for priorities 3 and 5 the comparator returns 5 - 3 =
        // 2, which puts the 5 first.
        Collections.sort(result, new Comparator() {
            public int compareByPriority(FeatureIntro i1, FeatureIntro i2) {
                return i2.priority() - i1.priority();
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByPriority((FeatureIntro) o1, (FeatureIntro) o2);
            }
        });

        Logger.log("getTopFeatureIntro() sorted=" + result);

        if (!result.isEmpty()) {
            FeatureIntro topItem = (FeatureIntro) result.get(0);
            // Only the top intro is checked. If it must wait 24 hours and any intro was shown
            // within that time, null is returned without trying the next one.
            if (topItem.need24HourWait() && hasRecentIntro()) {
                Logger.log(" not allowed to display multiple FeatureIntro dialogs in 24 h");
                return null;
            }
            return topItem;
        } else {
            return null;
        }
    }

    public static boolean hasRecentIntro() {
        for (FeatureIntro item : FeatureIntro.values()) {
            if (item.wasShownLessThan24hAgo()) {
                return true;
            }
        }
        return false;
    }

}
