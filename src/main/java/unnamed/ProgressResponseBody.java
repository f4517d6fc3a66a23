/*
 * Wraps an OkHttp ResponseBody so that every read from its source reports the running byte count
 * to a ProgressListener. Type and length come from the wrapped body, and only the source is
 * replaced by a counting ForwardingSource.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 带读取进度响应
 * 
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {

        this.body = body;
        this.listener = listener;

    }

    @Override
    public MediaType contentType() {
        return this.body.contentType();
    }

    @Override
    public long contentLength() {
        // OkHttp reports -1 when the length is unknown, and that value is passed on to the
        // listener as is.
        return this.body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and cached, so repeated calls share one byte counter
        // instead of starting again from zero.
        if(bufferedSource == null){
            bufferedSource = Okio.buffer(wrapSource(this.body.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source){
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks end of stream and adds nothing. For example, reads of 8192,
                // 100 and -1 report totals of 8192, 8292 and 8292.
                totalBytesRead += bytesRead != -1? bytesRead: 0;
                // The listener is called on every read, on the reading thread, and done is true
                // only on the final -1 read.
                ProgressResponseBody.this.listener.onProgress(totalBytesRead, ProgressResponseBody.this.body.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
