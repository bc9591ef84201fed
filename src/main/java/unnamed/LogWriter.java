package unnamed;

/**
 * An extra log writer that Logger.log hands each debug message to, when one is set.
 */
public interface LogWriter
{
    public void write(String msg, int level);
}
