package fileutil;

/**
 * Where stored data is sent on; the event store only holds it.
 */
public interface DataSink {
}
