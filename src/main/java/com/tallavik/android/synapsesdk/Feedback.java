/*
 * Builds and sends a feedback report as a multipart form POST. Submit asks GetEntity for the body.
 * GetEntity fills placeholders into empty fields, then adds the category, app version, current
 * user id and server address, and OS and memory details. It then attaches a zip of
 * SupplementalFiles and a zip of this app's logcat lines, each written first as a temp file in the
 * app cache directory. The request goes through HttpUtility with the 30-second client, and Submit
 * reports most failures as a returned string, though I/O errors are thrown.
 */
package com.tallavik.android.synapsesdk;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tallavik.android.synapsesdk.cop.OAuthRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class Feedback
{
    /**
     * The feedback host; a setting like CopRequest.URL, so that a run can point it elsewhere.
     */
    public static String URL = "https://feedback.vendor.example";

    /**
     * Report kinds; GetValue maps each one to the numeric category sent to the server.
     */
    public enum Category
    {
        GENERAL, FEATURE_REQUEST, BUG_REPORT;

        /**
         * Returns 1 for GENERAL, 2 for FEATURE_REQUEST and 3 for BUG_REPORT; the starting value 1
         * also covers any constant not listed in the switch.
         */
        static int GetValue(Category category)
        {
            int value = 1;
            switch (category)
            {
                case FEATURE_REQUEST:
                    value = 2;
                    break;
                case BUG_REPORT:
                    value = 3;
                    break;
                case GENERAL:
                default:
                    break;
            }

            return value;

        }
    }

    /**
     * GetEntity replaces null or empty values in these three text fields with "--notdefined"
     * before sending, and writes the replacement back into the field.
     */
    public String Title = "--notdefined";
    public String Description = "--notdefined";
    public String SupplementalData = "--notdefined";
    /**
     * Files to zip into the "dxdiag" part; a null or empty list means no such part is added.
     */
    public List<File> SupplementalFiles;
    public Category FeedbackCategory = Category.GENERAL;
    /**
     * When true, filtered logcat output is zipped and sent as the "zip_log" part.
     */
    public boolean IncludeLogs = true;

    /**
     * Sends the feedback report.
     *
     * @return null on success, otherwise the error response or message
     */
    public String Submit() throws IOException
    {
        String errorTxt = null;
        try
        {
            String url = URL + "/report/submit";
            // Building the entity zips files and reads logcat synchronously, so Submit blocks on
            // disk and process work before any network call starts.
            RequestBody entity = this.GetEntity();

            Log.e("feedback","url"+url);
            Log.e("feedback","payload:"+entity.toString());

            Request request = (OAuthRequest.createRequestBuilder()
                    .url(url)
                    .post(entity)
                    .build());

            //Begin request
            String response = HttpUtility.getInstance().getStringResponse(request, true);
            // Any reply containing the exact substring "error" is treated as a failure and
            // returned whole, while a reply with only "Error" does not match; a null reply or one
            // without the word counts as success.
            if (response == null || !response.contains("error")) {
                Log.e("feedback","response:"+response);
                Logger.d("feedback", "Feedback response: " + response);
            }
            else {
                errorTxt = response;
            }

        }
        catch (IOException e)
        {
            // I/O failures, including timeouts that HttpUtility turns into IOException, reach the
            // caller as exceptions rather than as a returned message.
            throw e;
        }
        catch (Exception e)
        {
            Logger.e("feedback", "ExecuteRequest failed", e);
            // Any other failure, such as missing app context or SDK state while building the
            // entity, is logged and its message becomes the return value.
            errorTxt = e.getMessage();
        }

        return errorTxt;
    }

    /**
     * The annotation only silences lint about totalMem below; the runtime SDK check further down
     * is what guards older devices.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private RequestBody GetEntity() throws UnsupportedEncodingException
    {
        // Placeholders keep every text part non-empty; the same "--notdefined" marker fills every
        // value the device cannot supply.
        if (TextUtils.isEmpty(Title))
            Title = "--notdefined";

        if (TextUtils.isEmpty(Description))
            Description = "--notdefined";

        if (TextUtils.isEmpty(SupplementalData))
            SupplementalData = "--notdefined";

        // Stays "--notdefined" if the package lookup throws NameNotFoundException.
        String version = "--notdefined";
        try
        {
            Context ctx = SynapseSDK.AppContext;
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.e("Feedback", "Unable to retrieve version information", e);
        }

        String server_ip = null;
        String id="0";
        try {
            server_ip = Authentication.getInstance().GetCurrentUser().GetServerIp();
            id=Authentication.getInstance().GetCurrentUser().GetId();
        }
        catch (Exception ex) {}
        if (server_ip == null) {
            server_ip = "0.0.0.0";
        }

        // The service code is sent zero-padded to four digits, so 12 becomes "0012"; codes with
        // more digits are sent in full, so 12345 stays "12345".
        int productID = SynapseSDK.GetInstance().GetServiceCode();


        // FORM type makes this a multipart/form-data body, with one part per field added below.
        MultipartBody.Builder reqBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        reqBodyBuilder.addFormDataPart("category", String.valueOf(Category.GetValue(FeedbackCategory)));
        reqBodyBuilder.addFormDataPart("product", String.format(Locale.ENGLISH, "%04d", productID));
        reqBodyBuilder.addFormDataPart("version", version);
        // The title part is a fixed word chosen by category, so BUG_REPORT sends "Problem" and
        // FEATURE_REQUEST sends "Suggestion".
        switch (FeedbackCategory)
        {
            case BUG_REPORT:
                reqBodyBuilder.addFormDataPart("title", "Problem");
                break;
            case FEATURE_REQUEST:
                reqBodyBuilder.addFormDataPart("title", "Suggestion");
                break;
            case GENERAL: default:
                reqBodyBuilder.addFormDataPart("title", "Others");
                break;
        }
        reqBodyBuilder.addFormDataPart("description", Description);
        reqBodyBuilder.addFormDataPart("extra_data", SupplementalData);
        Authentication.getInstance().cachedRazerId();
        // id is the server id read from the current user above, or "0".
        reqBodyBuilder.addFormDataPart("razer_id", id);
        reqBodyBuilder.addFormDataPart("server_ip", server_ip);
        // Language is always sent as "en", separately from the device locale sent as os_language.
        reqBodyBuilder.addFormDataPart("language", "en");
        reqBodyBuilder.addFormDataPart("os", SystemInfo.GetOsName());
        reqBodyBuilder.addFormDataPart("os_version", SystemInfo.GetOsVersion());
        reqBodyBuilder.addFormDataPart("os_language", SystemInfo.GetLocale());
        reqBodyBuilder.addFormDataPart("cpu_type", SystemInfo.GetArchitecture());
        //TODO is there a way to know?
        reqBodyBuilder.addFormDataPart("cpu_speed", "--notdefined");
        reqBodyBuilder.addFormDataPart("gpu_type", "--notdefined");
        reqBodyBuilder.addFormDataPart("gpu_speed", "--notdefined");
        reqBodyBuilder.addFormDataPart("memory_type", "--notdefined");
        reqBodyBuilder.addFormDataPart("memory_speed", "--notdefined");
        reqBodyBuilder.addFormDataPart("system", "1");
        reqBodyBuilder.addFormDataPart("device", "0");

        // MemoryInfo.totalMem exists only from API 16, so older devices get the placeholder; the
        // value sent is total RAM in bytes as a decimal string.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager actManager = (ActivityManager) SynapseSDK.AppContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;
            reqBodyBuilder.addFormDataPart("memory_size", String.valueOf(totalMemory));
        }
        else{
            reqBodyBuilder.addFormDataPart("memory_size", "--notdefined");
        }

        // Files are added before logs, so "dxdiag" comes before "zip_log" in the body; each part
        // is skipped silently if its zip cannot be built.
        AddFiles(reqBodyBuilder);
        AddLogs(reqBodyBuilder);

        return reqBodyBuilder.build();
    }

    /**
     * Writes the filtered log text into a single-entry zip in the cache directory and attaches it.
     * A null from GetLogs adds no part, while an empty string still produces a zip with an empty
     * entry.
     */
    private void AddLogs(MultipartBody.Builder reqBodyBuilder)
    {
        if (IncludeLogs)
        {
            FileOutputStream fileOutputStream = null;
            try
            {
                String logs = this.GetLogs();
                if (logs != null)
                {
                    File cacheDir = SynapseSDK.AppContext.getCacheDir();
                    File logsZip = File.createTempFile("logs", ".zip", cacheDir);

                    fileOutputStream = new FileOutputStream(logsZip);
                    ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
                    zipOutputStream.putNextEntry(new ZipEntry("Android_razer.log"));
                    //TODO its slow.
                    zipOutputStream.write(logs.getBytes());
                    zipOutputStream.closeEntry();
                    // Closing the zip stream writes the zip directory and closes the underlying
                    // file stream, so the file is complete before it is attached.
                    zipOutputStream.close();

                    // A null media type leaves the part without a Content-Type; the body reads the
                    // temp file when the request is sent, so the file must still exist then.
                    reqBodyBuilder.addFormDataPart("zip_log",logsZip.getName(),
                            RequestBody.create(null, logsZip));
                }
            }
            catch (IOException e)
            {
                // On failure the file stream is closed here because the success path closes it
                // through the zip stream; no part is added.
                Logger.e("Feedback", "Failed to add logs to feedback report", e);
                try
                {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                }
                catch (IOException e1)
                {
                    Logger.e("Feedback", "Parse failed", e1);
                }
            }
        }
    }

    /**
     * Dumps the logcat buffer once, since -d makes logcat exit instead of following, and keeps
     * lines that contain any collected process id. Returns null only if starting or reading the
     * process throws.
     */
    private String GetLogs()
    {
        try
        {
            List<String> processIds = this.GetProcessIds();

            Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            try
            {
                StringBuilder log = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    //Keeps only the lines that belong to the known processes
                    for (String pid : processIds) {
                        // Matching is a plain substring test, so an id like "12" also keeps lines
                        // whose other numbers contain "12"; break keeps a line from being appended
                        // twice when several ids match.
                        if (line.contains(pid)) {
                            log.append(line).append('\n');
                            break;
                        }
                    }
                }
                return log.toString();
            }
            finally
            {
                // finally closes the reader and destroys the logcat process even when reading
                // throws.
                bufferedReader.close();
                process.destroy();
            }
        }
        catch (Exception e)
        {
            Logger.e("Feedback", "Error reading logs", e);
        }
        return null;
    }

    /**
     * Collects process ids for GetLogs to filter on: one from each logcat line holding the
     * session-start marker, plus the current pid.
     */
    private List<String> GetProcessIds()
    {
        List<String> processIds = new ArrayList<>();
        try
        {
            Process process = Runtime.getRuntime().exec("logcat -d -v process");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            Pattern pat = Pattern.compile("[0-9]+");

            String currentProcessLine;
            try
            {
                while ((currentProcessLine = bufferedReader.readLine()) != null)
                {
                    if (currentProcessLine.contains("*** Session Start ***"))
                    {
                        // The first run of digits on the marker line is taken as that process's
                        // id.
                        Matcher mat = pat.matcher(currentProcessLine);
                        if (mat.find())
                        {
                            processIds.add(mat.toMatchResult().group());
                        }
                    }
                }
            }
            finally
            {
                bufferedReader.close();
                process.destroy();
            }

            // The current pid is appended last, so the filter keeps this process's lines even when
            // no marker lines exist; duplicates are harmless since GetLogs stops at the first
            // match.
            int currentProcessId = android.os.Process.myPid();
            processIds.add(String.valueOf(currentProcessId));

            return processIds;
        }
        catch (Exception e)
        {
            Logger.e("Feedback", "Error reading logs", e);
        }

        // Reached only after an exception; the list holds whatever ids were read before it, and
        // never the current pid.
        return processIds;
    }

    /**
     * Streams each supplemental file into one temp zip, naming each entry by the file name without
     * its directory, and attaches the zip as "dxdiag".
     */
    private void AddFiles(MultipartBody.Builder reqBodyBuilder)
    {
        if (SupplementalFiles != null && SupplementalFiles.size() != 0)
        {
            FileOutputStream fileOutputStream = null;
            try
            {
                File cacheDir = SynapseSDK.AppContext.getCacheDir();
                File logsZip = File.createTempFile("Supp", ".zip", cacheDir);

                fileOutputStream = new FileOutputStream(logsZip);
                ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);

                byte[] buffer = new byte[4096];
                for (File file : SupplementalFiles)
                {
                    // Opening a missing file throws outside the inner try, which abandons the
                    // whole zip and skips the part through the outer catch.
                    FileInputStream fileInputStream = new FileInputStream(file);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 4096);
                    try
                    {
                        //TODO this is synchronously reading a file. THis can be improved.

                        zipOutputStream.putNextEntry(new ZipEntry(file.getName()));

                        int count;
                        // Copies in 4096-byte chunks until read returns -1 at end of file.
                        while ((count = bufferedInputStream.read(buffer, 0, 4096))
                                != -1)
                        {
                            zipOutputStream.write(buffer, 0, count);
                        }
                        zipOutputStream.closeEntry();
                    }
                    catch (Exception e)
                    {
                        // A file whose copy fails is logged and skipped, and the zip continues; a
                        // second file with the same name also lands here because the zip stream
                        // rejects duplicate entry names.
                        Logger.e("Feedback", "Failed to add " + file.getName() + " to supplemental files.", e);
                    }
                    finally
                    {
                        bufferedInputStream.close();
                    }
                }
                // Closing writes the zip directory, so it must come after the last entry.
                zipOutputStream.close();

                reqBodyBuilder.addFormDataPart("dxdiag",logsZip.getName(),
                        RequestBody.create(null, logsZip));
            }
            catch (IOException e)
            {
                Logger.e("Feedback", "Failed to add logs to feedback report", e);
                try
                {
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                }
                catch (IOException e1)
                {
                    Logger.e("Feedback", "Parse failed", e1);
                }
            }
        }
    }
}
