package unnamed;

import java.io.DataInputStream;

/**
 * Reader for one block of a data stream. The length and count parameters are supplied by the
 * caller.
 */
public abstract class DataReader {
    public abstract void readData(DataInputStream stream, int length, int count);
}
