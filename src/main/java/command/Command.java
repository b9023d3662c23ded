package command;

/** A command that receives the replies of one kind of request (see commands.BaseCommand). */
public interface Command {
}
