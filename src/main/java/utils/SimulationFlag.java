/*
 * A named, switchable simulation flag whose override is tri-state: null means no simulation, TRUE
 * means on and FALSE means off. Callers read it through checkSimulation or resolve, which call
 * evaluate first so that computeOverride supplies an initial state at most once. cycleState and
 * toggle then change the state by hand and log each change. Most nested subclasses change only
 * that initial state, the default passed to the constructor, or resolve, mostly by combining
 * isSimulationRunning with AppType checks.
 */
package utils;

import control.AppType;

public class SimulationFlag {
    public static boolean logChanges = true;
    public final String name;
    /**
     * Volatile so that a state set by cycleState or toggle on one thread is seen by readers on
     * another.
     */
    public volatile Boolean override;
    /**
     * Set once the initial computation has run, so a later return to null through cycleState does
     * not recompute it.
     */
    public boolean evaluated;
    public final TaggedLogger log;

    public SimulationFlag(String name) {
        this.name = name;
        log = new TaggedLogger("Simulation " + name + ":");
    }

    public SimulationFlag(String name, Boolean defaultValue) {
        this.name = name;
        log = new TaggedLogger("Simulation " + name + ":");
        override = defaultValue;
    }

    public Boolean computeOverride() {
        return override;
    }

    public final String describeState() {
        return override == null ? "NO SIMULATION" : (override ? "ON" : "OFF");
    }

    public boolean isSimulationOn() {
        return override != null && override.booleanValue();
    }

    public Boolean cycleState() {
        if (override == null) {
            override = Boolean.TRUE;
        } else if (override) {
            override = Boolean.FALSE;
        } else {
            override = null;
        }
        log.debug(describeState(), logChanges);
        return override;
    }

    public Boolean toggle() {
        // A flag with no simulation stays that way; only ON and OFF swap.
        override = override == null ? null : !override;
        log.debug(describeState(), logChanges);
        return override;
    }

    public boolean checkSimulation() {
        evaluate();
        return isSimulationOn();
    }

    public boolean resolve(boolean fallback) {
        evaluate();
        // A null override defers to the caller's fallback, so a flag that never got a state leaves
        // the decision to the caller.
        return override != null ? override : fallback;
    }

    /** Simulations apply at all (the app session allows them, as in a test build). */
    public static boolean isEnabled() {
        return AppSession.isEnabled();
    }

    public boolean isEnabled(boolean fallback) {
        return resolve(fallback);
    }

    public boolean enabled() {
        return checkSimulation();
    }

    public void evaluate() {
        // Runs computeOverride only while no state is set and only on the first such call; a null
        // result leaves the flag unset but still marks it evaluated.
        if (override == null && !evaluated) {
            evaluated = true;
            override = computeOverride();
            log.debug("initial " + describeState(), logChanges);
        }
    }

    @Override
    public String toString() {
        return name + " " + describeState();
    }

    public static class ActiveSimulation extends SimulationFlag {
        public ActiveSimulation(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            // Never OFF: ON while a simulation is running, otherwise no simulation.
            return isSimulationRunning() ? Boolean.TRUE : null;
        }
    }

    public static class AccountSimulation extends SimulationFlag {
        public AccountSimulation(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            // Never null, so evaluation yields either ON or OFF.
            return isSimulationRunning();
        }
    }

    public static class ImpactSimulation extends AccountSimulation {
        public ImpactSimulation(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            boolean isImpact = AppType.impact();
            // An impact app always evaluates ON, whatever the running check says.
            return Logger.valueOrDefault(super.computeOverride(), isImpact) || isImpact;
        }
    }

    public static class NonImpactSimulation extends AccountSimulation {
        public NonImpactSimulation(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            // Inverted: running outside an impact app leaves the flag unset, so resolve uses its
            // fallback; every other case is OFF.
            return super.computeOverride() && !AppType.impact() ? null : Boolean.FALSE;
        }
    }

    public static class ImpactDefaultSimulation extends SimulationFlag {
        public ImpactDefaultSimulation(String name) {
            // AppType.impact() is read at construction: non-impact apps start OFF and never
            // compute, while impact apps start unset and get the same null from the base
            // computeOverride.
            super(name, AppType.impact() ? null : Boolean.FALSE);
        }
    }

    public static class ImpactAwareSimulation extends SimulationFlag {
        public ImpactAwareSimulation(String name) {
            super(name);
        }

        @Override
        public boolean resolve(boolean fallback) {
            // An impact app always resolves false, even when the flag is ON or the fallback is
            // true.
            return super.resolve(fallback) && !AppType.impact();
        }
    }

    public static class NonGlobalTraderSimulation extends AccountSimulation {
        public NonGlobalTraderSimulation(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            boolean isNonGlobalTrader = AppType.impactNonGlobalTrader();
            // OFF unless AppType.impactNonGlobalTrader() is true.
            return Logger.valueOrDefault(super.computeOverride(), isNonGlobalTrader) && isNonGlobalTrader;
        }
    }

    public static class NonImpactDefaultSimulation extends AccountSimulation {
        public NonImpactDefaultSimulation(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            return Logger.valueOrDefault(super.computeOverride(), !AppType.impact()) && !AppType.impact();
        }
    }

    public static class ForcedOffSimulation extends SimulationFlag {
        public ForcedOffSimulation(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            // Starts OFF on first evaluation; cycleState can still change it afterward.
            return Boolean.FALSE;
        }
    }

    public static class ValuedSimulation extends SimulationFlag {
        public long value;

        public ValuedSimulation(String name, Boolean defaultValue, long initialValue) {
            super(name, defaultValue);
            this.value = initialValue;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return super.toString() + ";value=" + value;
        }
    }

    public static class UnsetSimulation extends SimulationFlag {
        public UnsetSimulation(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            // Evaluation leaves the flag with no simulation until it is cycled by hand.
            return null;
        }
    }

    public static class NonGlobalTraderSimulation2 extends ActiveSimulation {
        public NonGlobalTraderSimulation2(String name) {
            super(name);
        }

        @Override
        public Boolean computeOverride() {
            // This is OFF unless AppType.impactNonGlobalTrader() is true; otherwise it follows
            // ActiveSimulation, ON while running and unset if not.
            return AppType.impactNonGlobalTrader() ? super.computeOverride() : Boolean.FALSE;
        }
    }

    public static boolean isSimulationRunning() {
        AppSession session = AppSession.getInstance();
        // No session instance means no simulation; only a debug build runs simulations.
        return session != null && session.isDebugBuild();
    }

    public static boolean isSimulationActive() {
        return isSimulationRunning();
    }
}
