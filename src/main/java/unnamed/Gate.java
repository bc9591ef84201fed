package unnamed;

/**
 * A monitor gate for the game loop: pass() waits while the gate is closed, and opening it wakes
 * every waiting thread.
 */
public final class Gate
{
    private boolean closed;

    public Gate(boolean closed)
    {
        this.closed = closed;
    }

    public final synchronized void pass()
    {
        while (closed)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // An interrupt ends the wait even while the gate is closed, so pass can return
                // with the gate still shut.
                return;
            }
        }
    }

    public final synchronized void close()
    {
        closed = true;
    }

    public final synchronized void open()
    {
        closed = false;
        notifyAll();
    }

    /**
     * Waits at most ms milliseconds; opening the gate ends the wait early.
     */
    public final synchronized void waitFor(long ms) throws InterruptedException
    {
        if (ms > 0)
        {
            // wait(0) would wait with no limit, so zero or negative times return at once.
            wait(ms);
        }
    }
}
