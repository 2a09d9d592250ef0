/*
 * Immutable value for one recorder_info row: the name, the path (a file path, or a MediaStore id
 * as text), the duration in ms and the time in ms since the epoch.
 */
package model;

/** One saved recording. */
public class TimedItem {

    private final String name;
    private final String path;
    private final long duration;
    private final long timestamp;

    public TimedItem(String name, String path, long duration, long timestamp) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
