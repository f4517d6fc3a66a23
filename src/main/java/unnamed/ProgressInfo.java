/*
 * Plain holder for a download's progress: bytes read so far, the body's total length, and a flag
 * set once the end was reached. It has no logic of its own, so callers must keep the three fields
 * consistent.
 */
package unnamed;

/**
 * The state of a download: bytes read so far, the body's length, and whether the end was read.
 */
public class ProgressInfo {

    private long bytesRead;
    private long contentLength;
    private boolean done;

    public long getBytesRead() {
        return bytesRead;
    }

    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
