package unnamed;

import java.io.IOException;

/**
 * 带读取进度响应
 * 
 */
public class ProgressResponseBody extends gg {
    private final gg body;
    private final ProgressListener listener;
    private ij bufferedSource;

    public ProgressResponseBody(gg body, ProgressListener listener) {

        this.body = body;
        this.listener = listener;

    }

    @Override
    public fy contentType() {
        return this.body.contentType();
    }

    @Override
    public long contentLength() {
        return this.body.contentLength();
    }

    @Override
    public ij source() {
        // The wrapped source is created once and cached, so every read adds to a single running
        // total.
        if(bufferedSource == null){
            bufferedSource = iq.a(wrapSource(this.body.source()));
        }
        return bufferedSource;
    }

    private iw wrapSource(iw source) {
        return new im(source){
            long totalBytesRead = 0L;

            @Override
            public long read(ih sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A return of -1 marks end of stream and is not added. Reads of 8192 and 3000
                // followed by -1 report 8192, 11192, and then 11192 with done set.
                totalBytesRead += bytesRead != -1? bytesRead: 0;
                // Reports progress on every read, including the final end-of-stream read.
                ProgressResponseBody.this.listener.onProgress(totalBytesRead, ProgressResponseBody.this.body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
