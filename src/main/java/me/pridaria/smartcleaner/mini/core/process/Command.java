package me.pridaria.smartcleaner.mini.core.process;

/**
 * Executable interface
 * 
 */
public interface Command {

    /**
     * Executes the command with shell
     */
    public void execute();

    /**
     * Returns the exit code that the ShellRunnable was completed with
     * 
     * @return the exit code that the ShellRunnable was completed with
     */
    public int getExitCode();

}
