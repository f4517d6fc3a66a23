package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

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
     * A null argument is replaced by a new OkHttpClient.Builder. The same builder is returned after
     * being modified.
     */
    public static OkHttpClient.Builder attachProgressTracking(OkHttpClient.Builder clientBuilder) {
        if(clientBuilder == null) clientBuilder = new OkHttpClient.Builder();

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
        clientBuilder.interceptors().add(new Interceptor(){

            @Override
            public Response intercept(final Interceptor.Chain chain) throws IOException {
                // Each response is rebuilt with its body() wrapped in a ProgressResponseBody
                // that reports reads.
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), progressListener))
                        .build();
            }
        });
        return clientBuilder;
    }


    public static void setProgressListener(ProgressNotifier notifier) {
        listener = notifier;
    }


}
