package xcnf.tools.command;

/**
 * A command run with arguments, e.g. {@link DeleteUserViewLayout}.
 */
public interface Command {

	Object execute(Object... args) throws CommandExecutionException;

}
