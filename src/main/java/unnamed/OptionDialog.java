package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Hands an address to the platform with MIDlet.platformRequest.
 */
public final class OptionDialog
{
    /**
     * MIDP 2.0 always has platformRequest.
     */
    public static final boolean isEnabled()
    {
        return true;
    }

    /**
     * 0 when the platform opened the address, 1 when the game must close first, 2 when the
     * platform can't open it.
     */
    public static final int openUrl(MIDlet midlet, String url)
    {
        try
        {
            // platformRequest returns true when the MIDlet must exit before the request is served,
            // which maps to 1.
            return midlet.platformRequest(url) ? 1 : 0;
        }
        catch (ConnectionNotFoundException e)
        {
            // This exception means the platform cannot handle the address.
            Logger.log("OptionDialog::openUrl = " + e);
            return 2;
        }
    }
}
