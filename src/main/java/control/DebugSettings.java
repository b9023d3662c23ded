package control;

import utils.SimulationFlag;

/**
 * The connection faults a debug build can simulate, each a flag the debug actions cycle: a delay,
 * an error answer, a timeout and a disconnect.
 */
public final class DebugSettings {

    public static final SimulationFlag delaySimulation = new SimulationFlag("delay");
    public static final SimulationFlag errorSimulation = new SimulationFlag("error");
    public static final SimulationFlag timeoutSimulation = new SimulationFlag("timeout");
    public static final SimulationFlag disconnectSimulation = new SimulationFlag("disconnect");

    private DebugSettings() {
    }
}
