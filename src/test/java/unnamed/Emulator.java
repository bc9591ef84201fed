/*
 * Boots the game once in a headless emulator and reaches into it by reflection, finding fields and
 * methods by name up the class chain. Keys go through the canvas, waitFor polls a condition until
 * a deadline, and menu and play step the game to a known page or state.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, through its MIDlet class
 * loader, and reaches into the running game by reflection.
 */
final class Emulator
{
    private static Object view;

    /**
     * Synchronized so that tests calling it together start the host only once; later calls return
     * the cached canvas.
     */
    static synchronized Object view() throws Exception
    {
        if (view == null)
        {
            org.microemu.app.Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml",
                    "--propertiesjad", "game.jad", "--appclasspath", "target/classes", "ru.lanvetia.general.MIDlet" });
            // The canvas is read from the MIDlet that MIDletBridge reports as current.
            view = get(MIDletBridge.getCurrentMIDlet(), "canvas");
        }
        return view;
    }

    static Object game() throws Exception
    {
        return get(view(), "game");
    }

    static Class type(String name) throws Exception
    {
        // Loads through the game's own class loader, so static fields read on the result are those
        // of the running game.
        return view().getClass().getClassLoader().loadClass("unnamed." + name);
    }

    /** The game past the intro, on page 17, or on page 0 when answered. */
    static Object menu(boolean answered) throws Exception
    {
        final Object game = game();
        // Waits up to 20 s for the menu to exist, for it to show page 17 and for the game state to
        // be 4.
        waitFor(() -> get(game, "menu") != null && ((Integer)get(get(game, "menu"), "page")) == 17
                && ((Number)get(game, "state")).intValue() == 4, 20000);
        Thread.sleep(100);
        Object menu = get(game, "menu");
        if (answered)
        {
            key(-6);
            onPage(menu, 0);
        }
        return menu;
    }

    /** A new game from the main menu, through the level's intro, in play. */
    static Object play() throws Exception
    {
        Object menu = menu(true);
        // From page 0 this presses -2, then -5 and waits for page 16, then presses -6, waits for
        // state 11, presses another -5 and waits for state 5.
        key(-2);
        key(-5);
        onPage(menu, 16);
        key(-6);
        Class data = type("GameData");
        waitFor(() -> ((Number)get(data, "state")).intValue() == 11, 10000);
        key(-5);
        waitFor(() -> ((Number)get(data, "state")).intValue() == 5, 5000);
        return get(get(game(), "session"), "world");
    }

    /** Waits until the menu shows the page, and a frame more for its build to finish. */
    static void onPage(Object menu, int page) throws Exception
    {
        waitFor(() -> ((Integer)get(menu, "page")) == page, 10000);
        Thread.sleep(100);
    }

    static int state() throws Exception
    {
        return ((Number)get(type("GameData"), "state")).intValue();
    }

    static Object hero() throws Exception
    {
        return get(type("GameMap"), "player");
    }

    static Object get(Object target, String name) throws Exception
    {
        Field f = field(target instanceof Class ? (Class)target : target.getClass(), name);
        // A Class target means a static field, read with a null receiver.
        return f.get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        field(target instanceof Class ? (Class)target : target.getClass(), name).set(target instanceof Class ? null : target, value);
    }

    private static Field field(Class c, String name) throws Exception
    {
        // The nearest class that declares the name wins, so a subclass field hides one of the same
        // name higher up.
        for (; c != null; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                if (f.getName().equals(name))
                {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object target, String name, Object... args) throws Exception
    {
        for (Class c = target instanceof Class ? (Class)target : target.getClass(); c != null; c = c.getSuperclass())
        {
            for (Method m : c.getDeclaredMethods())
            {
                // Matches on name and argument count only; if two overloads match, the first one
                // getDeclaredMethods lists is taken, and that order is unspecified.
                if (m.getName().equals(name) && m.getParameterCount() == args.length)
                {
                    m.setAccessible(true);
                    // Boxed arguments are unboxed for primitive parameters, and an exception the
                    // method throws arrives wrapped in InvocationTargetException.
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Presses and releases a key as a player does, over a few frames. */
    static void key(int code) throws Exception
    {
        call(view(), "keyPressed", code);
        Thread.sleep(120);
        call(view(), "keyReleased", code);
        Thread.sleep(120);
    }

    static void waitFor(Callable<Boolean> condition, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call())
        {
            // The condition is checked before the deadline, so it gets at least one try even when
            // ms is 0.
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
