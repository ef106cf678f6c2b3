package me.pridaria.smartcleaner.mini.core.process;

/**
 * Fluent setters write straight into the shared Options; build() turns them into a Command.
 */
public abstract class CommandBuilder {

    protected final Options options;

    public CommandBuilder(final Options options) {
        this.options = options;
    }

    /**
     * Sets the Collection in which the stdout of the command will be collected
     * in (in line per line mode) by the LineCollector
     * 
     * @param collection
     *            the Collection in which the stdout will be collected
     * @return this builder for chaining
     */
    public final CommandBuilder setStdoutSink(final Object collection) {
        // The sink is passed to the stdout StreamListener; LineCollector ignores any sink that is
        // not a List.
        options.stdoutSink = collection;
        return this;
    }

    /**
     * Adds a command to be executed
     * 
     * @param command
     *            the command to add
     * @return this builder for chaining
     */
    public final CommandBuilder addCommand(final String command) {
        // Commands are sent in insertion order, one per line; duplicates are kept.
        options.commands.add(command);
        return this;
    }

    /**
     * Adds an environmental variable. These are set first and then are the
     * commands executed
     * 
     * @param key
     *            the env variable name to set
     * @param val
     *            the value of the env variable
     * @return this builder for chaining
     */
    public final CommandBuilder setEnv(final String key, final String val) {
        // A repeated key replaces the earlier value; entries are written as shell assignments
        // before any command.
        options.env.put(key, val);
        return this;
    }

    /**
     * Sets if root should be gained
     * 
     * @param root
     *            true if a root should be gained, false otherwhise
     * @return this builder for chaining
     */
    public final CommandBuilder setRoot(final boolean root) {
        // true starts "su" instead of "sh".
        options.root = root;
        return this;
    }

    /**
     * Without a stdout listener no thread reads stdout, and the sink gets no lines.
     */
    public CommandBuilder setStdoutListener(final StreamListener listener) {
        options.stdoutListener = listener;
        return this;
    }

    /**
     * Milliseconds passed to Thread.join; 0 waits without limit.
     */
    public final CommandBuilder setTimeout(final long timeout) {
        options.timeout = timeout;
        return this;
    }

    public Options getOptions() {
        return options;
    }

    /**
     * Clears all commands
     */
    public final CommandBuilder clearCommands() {
        // Env, root, timeout and sinks stay as they are, so the builder can be reused for a new
        // batch.
        options.commands.clear();
        return this;
    }

    public abstract Command build();
}
