/*
 * Receives cumulative bytes read, the total length and a done flag.
 */
package unnamed;

/**
 * 进度监听器接口BODY读取
 * 
 */
public interface ProgressListener {
    void onProgress(long bytesRead, long totalBytes, boolean done);

}
