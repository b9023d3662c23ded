package command;

/** A command that receives complete replies of one type. */
public interface FullCommand extends Command {
    String getType();
}
