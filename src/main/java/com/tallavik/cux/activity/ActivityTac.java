/*
 * Captures the device log on request. A button click starts an AsyncTask on the thread pool, which
 * has logcat dump its buffer into a fresh file in the cache directory. The task reads that file
 * back as a string and shows it in a text view with a white background.
 */
package com.tallavik.cux.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.tallavik.cux.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ActivityTac extends AppCompatActivity {
    private Button gatherLogs;
    private TextView logs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tac);
        gatherLogs = (Button) findViewById(R.id.gatherLogs);
        logs = (TextView) findViewById(R.id.logs);
        gatherLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTask<String, String, String>(){
                    @Override
                    protected String doInBackground(String... strings) {
                        // The timestamped name keeps each dump separate, and the delete clears any
                        // leftover with that name before createNewFile.
                        File tempLogFile = new File(getCacheDir(), "log" + System.currentTimeMillis());
                        tempLogFile.delete();
                        String log = "";
                        try {
                            tempLogFile.createNewFile();
                            // logcat dumps the log into the new file, which is then read back.
                            Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-f", tempLogFile.getAbsolutePath()}).waitFor();
                            FileInputStream in = new FileInputStream(tempLogFile);
                            try {
                                log = new String(IOUtils.toByteArray(in));
                            } finally {
                                in.close();
                            }
                        } catch (IOException | InterruptedException e) {
                            e.printStackTrace();
                            log = "erorr";
                        }
                        return log;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        logs.setText(s);
                        logs.setBackgroundColor(Color.WHITE);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }
}
