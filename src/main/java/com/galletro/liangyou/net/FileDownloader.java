/*
 * Downloads one file asynchronously and streams its body into the cache directory. downloadFile
 * builds a one-off Retrofit client on the OkHttp builder that ProgressTracker returns. It
 * registers the dispatcher through a static ProgressTracker call before enqueuing the request. On
 * a response it hands the body to a new thread. That thread builds the target path from the URL's
 * file name, confirms the path stays inside the cache directory, and writes the bytes with
 * writeBodyToFile. Write errors are reported through ErrorReporter rather than rethrown.
 */
package com.galletro.liangyou.net;

import android.content.Context;

import com.galletro.liangyou.App;
import com.galletro.liangyou.utils.AppConfig;
import com.galletro.liangyou.utils.AppEnvUtils;
import com.galletro.liangyou.utils.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.ProgressDispatcher;
import unnamed.ProgressTracker;

public class FileDownloader {

    public static void downloadFile(final Context context, final String fileUrl, final ProgressDispatcher dispatcher) {
        final long startTime = System.currentTimeMillis();
        OkHttpClient.Builder clientBuilder = ProgressTracker.attachProgressTracking(null);
        // The builder needs a base URL, but getFileByUrl passes its address with @Url. An absolute
        // fileUrl therefore replaces this base, and a relative one is resolved against it.
        Retrofit downloadRetrofit = new Retrofit.Builder()
                .baseUrl("http://download.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build();
        ProgressTracker.setProgressListener(dispatcher);
        DownloadServes downLoadServes = downloadRetrofit.create(DownloadServes.class);
        Call<ResponseBody> call = downLoadServes.getFileByUrl(fileUrl);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
                // On Android, Retrofit delivers onResponse on the main thread, so the blocking
                // disk write is moved to its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file name comes from the URL. A name containing .. segments could
                        // resolve outside the cache directory, which is why the check below runs
                        // before anything is written.
                        String filePath = AppConfig.cacheDir + File.separator + AppEnvUtils.fileNameOf(fileUrl);
                        String dirPath = AppConfig.cacheDir + File.separator;
                        if (!isInsideDir(dirPath, filePath)) {
                            return;
                        }
                        writeBodyToFile(response.body(), filePath);
                    }
                }).start();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The target must
     * start with the base plus a trailing separator, so a sibling such as /x/cache2/f does not
     * match the base /x/cache. An IOException during canonicalization counts as outside, so
     * nothing is written.
     */
    private static boolean isInsideDir(String dirPath, String filePath) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns false at once for a null body; Retrofit gives a null body for non-2xx responses.
     * Otherwise it copies the body in 4096-byte chunks until read returns -1 and returns true only
     * after the final flush. The inner catch handles stream errors. The outer catch covers
     * prepareFile and the close calls in finally, which can themselves throw.
     */
    private static boolean writeBodyToFile(ResponseBody response, String filePath) {
        if (response == null)
            return false;
        try {
            File file = new File(filePath);
            AppEnvUtils.prepareFile(filePath);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                inputStream = response.byteStream();
                outputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.reportError(App.appContext, e);
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportError(App.appContext, e);
            return false;
        }
    }


}
