package atws.shared.persistent;

import keyvalue.KeyValueProperties;

/**
 * The intros of new features that the program shows once to a user (FeatureIntroManager keeps
 * their states). The program names none yet.
 */
public enum FeatureIntro {
    ;

    private static final int NAME = 1;
    private static final int STATE = 2;
    private static final int SHOWN_TIME = 3;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public enum State {
        STATE_INITIAL, STATE_TO_BE_SHOWN, STATE_SHOWN
    }

    private State m_state = State.STATE_INITIAL;
    private long m_shownTime;

    public State state() {
        return m_state;
    }

    public void state(State state) {
        m_state = state;
        if (state == State.STATE_SHOWN) {
            m_shownTime = System.currentTimeMillis();
        }
    }

    public boolean canBeShown() {
        return true;
    }

    public int priority() {
        return ordinal();
    }

    public boolean need24HourWait() {
        return true;
    }

    public boolean wasShownLessThan24hAgo() {
        return m_state == State.STATE_SHOWN && System.currentTimeMillis() - m_shownTime < DAY_MILLIS;
    }

    /**
     * Sets the intro's feature settings for a user who starts with this version; an intro whose
     * feature has settings overrides it.
     */
    public void applyDefaultsForNewUser() {
    }

    /** The same for a user who comes from an earlier version. */
    public void applyDefaultsForUpgradeUser() {
    }

    public String encode() {
        KeyValueProperties p = new KeyValueProperties();
        p.putObject(NAME, name());
        p.putObject(STATE, m_state.name());
        p.putLong(SHOWN_TIME, m_shownTime);
        return p.encode();
    }

    public void init(KeyValueProperties p) {
        m_state = State.valueOf(p.getString(STATE));
        m_shownTime = p.getLong(SHOWN_TIME);
    }
}
