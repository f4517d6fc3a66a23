/*
 * Defines how progress moves from the reader to a callback. Subclasses choose how sendProgress
 * delivers a ProgressInfo and implement onProgress. MainThreadHandler passes each handled Message
 * back to the owner's dispatchMessage on its looper's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 
 * 包含用于进度的主要逻辑
 * 
 */
public abstract class ProgressNotifier {

    /**
     * 将进度消息发送适当的目标
     */
    protected abstract void sendProgress(ProgressInfo progress);

    /**
     * 当进度状态回调被发送时
     * @param bytesRead 读字节总数
     * @param contentLength 字节总数
     * @param done 如果标记为完成返回true
     */
    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);

    protected abstract void dispatchMessage(Message message);

    /**
     * The handler holds its owner strongly for as long as it exists.
     */
    protected static class MainThreadHandler extends Handler{

        private ProgressNotifier owner;

        public MainThreadHandler(ProgressNotifier owner, Looper looper) {
            super(looper);
            this.owner = owner;

        }

        @Override
        public void handleMessage(Message message) {
            // Every message is forwarded, whatever its what value; filtering is left to
            // dispatchMessage.
            this.owner.dispatchMessage(message);
        }
    }
}
