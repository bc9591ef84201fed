/*
 * Logger sends debug messages and error reports through static state that init sets. log prints
 * only in debug mode, and also to writer when one is set. showError prints in debug mode;
 * otherwise it shows a timed Alert on the stored MIDlet's display, or throws a RuntimeException
 * when no MIDlet was given.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Logger
{
    private static boolean debugMode = false;
    private static javax.microedition.midlet.MIDlet midletInstance = null;
    private static int alertTimeout;

    /**
     * A private constructor, since every member is static.
     */
    private Logger()
    {
    }
    
    /** An extra writer for debug messages; nothing sets it. */
    public static LogWriter writer = null;

    /**
     * Nothing is printed and showError throws until this has been called with a MIDlet.
     */
    public final static void init(MIDlet midlet, boolean debugMode, int alertTimeout)
    {
        Logger.midletInstance = midlet;
        Logger.debugMode = debugMode;
        Logger.alertTimeout = alertTimeout;
    }

    public final static void showError(String msg)
    {
        if (Logger.debugMode)
        {
            System.out.println(msg);
        }
        else if (Logger.midletInstance != null)
        {
            // The Alert is given no image and no alert type, and its timeout comes from init.
            Alert errorMessage = new Alert("Error!", msg, null, null);
            errorMessage.setTimeout(Logger.alertTimeout);
            Display.getDisplay(Logger.midletInstance).setCurrent(errorMessage);
        }
        else
        {
            throw new RuntimeException(msg);
        }
    }

    public final static void log(String msg)
    {
        if (Logger.debugMode)
        {
            System.out.println(msg);
            
            if (writer != null)	writer.write(msg, 0);
        }
    }
}
