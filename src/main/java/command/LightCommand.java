package command;

/** A command that receives replies carrying only the requested fields. */
public interface LightCommand extends Command {
}
