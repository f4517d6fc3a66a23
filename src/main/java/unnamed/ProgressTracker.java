package unnamed;

import java.io.IOException;

/**
 * 附着在HTTP客户端上的进度跟踪器
 * 
 */
public class ProgressTracker {
    /**
     * Static, so all requests share one listener and one ProgressInfo. Each update overwrites that
     * same object before it is passed on.
     */
    private static ProgressNotifier listener;
    private static ProgressInfo progress = new ProgressInfo();

    /**
     * A null argument is replaced by a new ga.a. The same builder is returned after being
     * modified.
     */
    public static ga.a attachProgressTracking(ga.a clientBuilder) {
        if(clientBuilder == null) clientBuilder = new ga.a();

        final ProgressListener progressListener = new ProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // With no listener set, updates are dropped without touching the shared
                // ProgressInfo.
                if (listener == null) return;
                progress.setBytesRead(bytesRead);
                progress.setContentLength(contentLength);
                progress.setDone(done);
                listener.sendProgress(progress);
            }
        };

        // 用带进度的响应体包装每个响应
        clientBuilder.a().add(new fx(){

            @Override
            public gf a(final fx.a chain) throws IOException {
                // Each response is rebuilt with its g() body wrapped in a ProgressResponseBody
                // that reports reads.
                gf response = chain.a(chain.a());
                return response.h()
                        .a(new ProgressResponseBody(response.g(), progressListener))
                        .a();
            }
        });
        return clientBuilder;
    }


    public static void setProgressListener(ProgressNotifier notifier) {
        listener = notifier;
    }


}
