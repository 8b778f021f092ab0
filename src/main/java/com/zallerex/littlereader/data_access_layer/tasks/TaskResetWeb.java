/*
 * Rebuilds the web content folder. It first deletes the existing web path. When the context
 * supplies a URL, it downloads an archive to the target file path, extracts it toward the
 * directory of the web path and then deletes the archive. Without a URL, it extracts the bundled
 * raw resource instead. Progress from removal, download and extraction all reaches the context
 * through onProgressChanged.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import android.util.Log;

import com.zallerex.littlereader.data_access_layer.content.IActionContext;
import com.zallerex.littlereader.data_access_layer.content.IContentAction;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.Pathes;
import com.zallerex.littlereader.utils.FileExtractor;
import com.zallerex.littlereader.utils.FileRemover;
import com.zallerex.littlereader.utils.IProgressListener;
import com.zallerex.littlereaderandroid.R;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.io.FilenameUtils;

public class TaskResetWeb extends LongTask<TaskResetWeb.IContextResetWeb>  implements IContentAction, IProgressListener {


    public interface IContextResetWeb extends ITaskContext<Boolean>, IActionContext {

        String getWebPath();

        String getTargetFilePath();

        String getWebURL();

        void publishProgress(int progressMax, int progress);


    }


    public  TaskResetWeb(ExecutorService executorService, IContextResetWeb context) {
        super(executorService, context);
    }


    @Override
    public void run() {
        IContextResetWeb context = getContext();


        boolean result = false;
        String path = context.getWebPath();
        try {
            // A removal failure is only logged, so the rebuild continues over whatever is left in
            // the folder.
            new FileRemover(path, this).execute();
            } catch (Exception e) {
                Log.i("TaskResetWeb -> doInBackground remove web", e.getMessage());

            }
        // The URL decides between downloading and using the bundled resource.
        if(context.getWebURL() != null) {
            path = context.getTargetFilePath();
            // Clears any archive left at the target path before it is written again.
            try {
                new FileRemover(path, this).execute();
            } catch (Exception e) {
                Log.i("TaskResetWeb -> doInBackground remove webTemp", e.getMessage());
            }
                try {
                    URL url = new URL(context.getWebURL());
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    // Timeouts here are 10 seconds, and any timeout ends in the catch below with
                    // the result still false.
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    connection.connect();

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(connection.getInputStream());

                    OutputStream output = new FileOutputStream(path);


                    byte data[] = new byte[8192];
                    int downloadedSize = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {

                        downloadedSize += count;
                        // Progress is published after every chunk read, with no time throttle. The
                        // total is -1 when the server sends no length.
                        context.publishProgress(fileLength, downloadedSize);

                        // writing data to file
                        output.write(data, 0, count);

                    }
                    input.close();
                    output.flush();
                    output.close();

                    // The rule pairs the name "Web" with the directory part of the web path.
                    // FilenameUtils.getFullPath keeps the prefix up to and including the last
                    // separator, so "/a/b/web" gives "/a/b/".
                    List<FileExtractor.EntryInfo> rules = new ArrayList<>();
                    rules.add(new FileExtractor.EntryInfo("Web", FilenameUtils.getFullPath(Pathes.getWebPath())));
                    new FileExtractor(ContextHelper.getApplicationContext()).extract(path, rules, this);
                    // Set only after both download and extraction finish, so any exception leaves
                    // the result false.
                    result = true;
                } catch (Exception e) {
                    Log.i("TaskResetWeb -> doInBackground", e.getMessage());
            }
            finally {
                // Runs on success and failure alike, so the downloaded archive never outlives the
                // task.
                try {
                    new FileRemover(path, this).execute();
                } catch (Exception e) {
                    Log.i("TaskResetWeb -> doInBackground remove webTemp", e.getMessage());
                }
            }
        }
        else {
            // The bundled branch reports true whatever the extractor returns.
            extractMediaResource( R.raw.web,Pathes.getWebPath(),this);
            result = true;
        }

        context.onCompleted(result);
    }

    @Override
    public void onProgressChanged(int max, int progress) {
        getContext().publishProgress(max, progress);
    }

    /**
     * Extracts the raw resource into the directory part of the given path and returns the
     * extractor's own result.
     */
    private boolean extractMediaResource(int raw,String path, IProgressListener listener)
    {
        return new FileExtractor(ContextHelper.getApplicationContext()).extractFromRaw(raw,FilenameUtils.getFullPath(path), listener);
    }
}
