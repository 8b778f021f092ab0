/*
 * Downloads the content archive from the context's URL into the context's target file and reports
 * the absolute path through onCompleted, or null on failure. The constructor registers the task
 * with its context and marks the app state as downloading default content. AppState keeps the
 * content length seen on the previous attempt. When that length still matches the server's, a
 * partial file is continued with a range request rather than fetched again. Progress goes to the
 * context at most about once a second, and that is also the only point inside the copy loop where
 * an interrupt is noticed.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import android.util.Log;

import com.zallerex.littlereader.data_access_layer.app_state.AppState;
import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.IContentAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

public class TaskFetchContent extends LongTask<TaskFetchContent.ITaskContextFetchContent> implements IContentAction {


	public interface ITaskContextFetchContent extends ITaskContext<String>, IActionContext
	{
		void setTask(TaskFetchContent task);

		String getContentURL();
		
		File getTargetFile();

		void publishProgress(int totalSize, int downloadedSize);
	}

	public TaskFetchContent(ExecutorService executorService, ITaskContextFetchContent context)
	{
		super(executorService, context);
        context.setTask(this);
        AppState.setInitializationState(AppState.EInitializationState.DOWNLOADING_DEFAULT_CONTENT);
	}

	@Override
	public void run()
	{
        ITaskContextFetchContent context = getContext();

        String filePath = null;
        InputStream input = null;
        OutputStream output = null;
        File file = context.getTargetFile();
        filePath = file.getAbsolutePath();
        HttpURLConnection connection = null;
        Thread currentThread = Thread.currentThread();

        try {
            // Both timeouts are 30 seconds here and on every reconnect below, so a stalled server
            // ends in the catch block rather than blocking the pool thread.
            URL url = new URL(context.getContentURL());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.connect();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // A file whose size equals the reported length counts as complete and is returned
            // without reading the body. If the server reports -1, this branch is never taken,
            // because a file length is never negative.
            if(file.exists()&& file.length() == fileLength)
            {
                // already fully downloaded
                context.onCompleted(filePath);
                return;
            }

            // download the file
            boolean resume = false;
            int downloadedSize;
            int lengthContent = AppState.getContentLength();
            // Resume only when the stored length equals the server's current length, so a partial
            // file is never extended with bytes of different content. For example, with 1000
            // stored, 1000 reported and 400 bytes on disk, the new request asks for "bytes=400-".
            // Otherwise the new length is stored for the next attempt.
            if(file.exists()&& lengthContent == fileLength)
            {
                // same content as before: continue the partial download with a range request
                connection.disconnect();
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestProperty("Range", "bytes=" + file.length() + "-");
                connection.setRequestProperty("x-ms-version", "2011-08-18");
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                connection.connect();
                resume = true;
            }
            else
            {
                AppState.setContentLength(fileLength);
            }
            // Checked once before any body is read, so a task cancelled during the handshake stops
            // here and reports null.
            if(currentThread.isInterrupted())
                throw new InterruptedException();
            if(resume)
            {
                try {
                    input = new BufferedInputStream(connection.getInputStream());
                    // If the server ignores the range and answers with anything but 206, the body
                    // is the whole file, so resume is cleared and the file is rewritten from the
                    // start.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                        resume = false;
                } catch (Exception e) {
                    // If resuming fails, the partial file is deleted and a plain full-length
                    // request is opened in its place.
                    Log.e("TaskFetchContent","resuming downloading",e);
                    resume = false;
                    input = null;
                    file.delete();
                    connection.disconnect();
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setConnectTimeout(30 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    connection.connect();
                }
            }

            downloadedSize = 0;
            // Reuses the stream already opened while checking the resume response, so that
            // response's body is not requested twice.
            input = input == null ? new BufferedInputStream(connection.getInputStream()) : input;
            File parent = file.getParentFile();
            if(!parent.exists()){
                parent.mkdirs();
            }
            // Opens in append mode only when resuming; otherwise any existing bytes are
            // overwritten.
            output = new FileOutputStream(file, resume);

            byte data[] = new byte[8192];
            int count;
            if(resume)
            {
                // On resume the count starts at the bytes already on disk, so progress is measured
                // against the full length. In the example above, progress begins at 400 of 1000.
                downloadedSize = (int) file.length();
            }
            long lastSet = System.currentTimeMillis();
            while ((count = input.read(data)) != -1) {
                downloadedSize += count;
                long currentTime = System.currentTimeMillis();
                // Progress and the interrupt check run only when more than 1000 ms have passed
                // since the last report. A read that returns sooner skips both.
                if(currentTime - lastSet > 1000)
                {
                    context.publishProgress(fileLength, downloadedSize);
                    if(currentThread.isInterrupted()) {
                        connection.disconnect();
                        throw new InterruptedException();
                    }
                    lastSet = currentTime;
                }
                // writing data to file
                output.write(data, 0, count);
            }
            output.flush();
        } catch (Exception e) {
            // Any failure, including an interrupt, is reported as a null path. The partial file
            // stays on disk unless it was deleted on the resume-failure path above.
            filePath = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Runs after the streams are closed, so the context only sees the file once it is complete
        // and released.
        context.onCompleted(filePath);
	
		}

}
