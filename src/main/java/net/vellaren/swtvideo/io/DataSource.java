package net.vellaren.swtvideo.io;

/**
 * A DataSource
 * 
 */
abstract public class DataSource {

    private long startTime;

    private String identifier;

    private String sourceName;

    private DataReader reader;

    /**
     * @param startTime
     *            the start time
     * @param identifier
     *            the data source's identifier
     * @param sourceName
     *            the data source's name
     */
    public DataSource(long startTime, String identifier, String sourceName) {
        this.startTime = startTime;
        this.identifier = identifier;
        this.sourceName = sourceName;
    }

    public String getSourceName() {
        return sourceName;
    }

    abstract public String toString();

    /**
     * Get the DataSource's associated {@link DataReader}. If necessary,
     * initializes the {@link DataReader}.
     * 
     * @return the DataReader for this DataSource
     */
    public DataReader getReader() {
        // The reader is created lazily on first request and reused afterwards.
        if (reader == null) {
            reader = initializeReader();
        }
        return reader;
    }

    /**
     * Initializes the associated {@link DataReader}.
     * 
     * @return the initialized {@link DataReader}
     */
    abstract public DataReader initializeReader();

    /**
     * Closes the underlying {@link DataReader}.
     * 
     */
    public void close() {
        // If no reader was ever requested there is nothing to close. The reference is kept, so
        // getReader after close returns the closed reader.
        if (reader != null) {
            reader.close();
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public long getStartTime() {
        return startTime;
    }

}
