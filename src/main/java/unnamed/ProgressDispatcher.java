/*
 * Carries download progress over to the main thread. sendProgress posts each ProgressInfo as a
 * what=1 message, and dispatchMessage hands it to onProgress while dropping the first report that
 * follows a finished one.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;

/**
 * 用于主线程的进度和回调。
 */
public abstract class ProgressDispatcher extends ProgressNotifier {

    /**
     * The handler is bound to the main looper, so dispatchMessage and onProgress run on the UI
     * thread.
     */
    protected MainThreadHandler mainHandler = new MainThreadHandler(this, Looper.getMainLooper());

    /**
     * After a done report this is 1, and the next report is not forwarded but resets it to 0. So
     * for reports done, not done, not done, onProgress gets the first and third.
     */
    private int completed = 0;

    @Override
    protected void sendProgress(ProgressInfo progress) {
        this.mainHandler.obtainMessage(1, progress).sendToTarget();

    }

    @Override
    protected void dispatchMessage(Message message) {
        if (message.what == 1) {
            // The ProgressInfo fields are read when the message is handled, not when it was sent.
            ProgressInfo progress=(ProgressInfo)message.obj;
            boolean done=progress.isDone();
            if(completed==0)
                onProgress(progress.getBytesRead(), progress.getContentLength(), progress.isDone());
             if(done==true){
                completed=1;
            }else{
                 completed=0;
            }

        }
    }

}
