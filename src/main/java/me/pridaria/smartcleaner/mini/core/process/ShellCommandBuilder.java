/*
 * Builds commands that run the queued lines in an sh or su shell on a background thread.
 */
package me.pridaria.smartcleaner.mini.core.process;

public final class ShellCommandBuilder extends CommandBuilder {

    public ShellCommandBuilder() {
        super(new Options());
    }

    @Override
    public final CommandBuilder setStdoutListener(final StreamListener listener) {
        getOptions().stdoutListener = listener;
        return this;
    }

    @Override
    public final Options getOptions() {
        return super.getOptions();
    }

    @Override
    public Command build() {
        return create();
    }

    /**
     * The builder passes on its own Options object, so the command keeps references to the
     * builder's env map and command list.
     */
    public final ThreadedCommand create() {
        return new ThreadedCommand(options);
    }

}
