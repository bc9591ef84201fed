package unnamed;

import java.io.DataInputStream;

/**
 * Reader for one chunk of a data stream, given the chunk's id and size.
 */
public abstract class DataReader {
    public abstract void readData(DataInputStream stream, int chunkId, int chunkSize);
}
