/*
 * Provides a connectivity check plus helpers that store one String per file in app-private
 * storage. Writes wrap the file stream in a CipherOutputStream using AES's shared encrypt cipher
 * and then use Java serialization; reads reverse this with the shared decrypt cipher, so these
 * files are meant to be read back through readPrivateFile. Errors never propagate: the write
 * reports false, the read returns null, and the delete reports whether the file is gone.
 */
package com.velvatec.portal.lionic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class CommonUtil {

    /**
     * Returns true as soon as any listed network reports CONNECTED, and false when none does or
     * when anything throws. On the newer branch a null ConnectivityManager causes a
     * NullPointerException, which the catch turns into false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Network objects and getAllNetworks exist only from Lollipop, hence the split by SDK
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network mNetwork : networks) {
                    // This returns null for a network that has just disappeared; such a network is
                    // skipped.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                    if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        return true;
                    }
                }
            } else {
                if (connectivityManager != null) {
                    NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                    if (info != null) {
                        for (NetworkInfo anInfo : info) {
                            if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Serializes data as a Java String object through the shared encrypt cipher into app-private
     * storage. It replaces any existing file and returns true once the write, flush and close complete.
     */
    public static boolean writePrivateFile(Context context, String fileName, String data) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean isSuccess = false;
        try {
            // MODE_PRIVATE keeps the file private to the app and overwrites any existing file of
            // the same name.
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(new CipherOutputStream(fos, AES.getEncryptCipher()));
            oos.writeObject(data);

            oos.flush();
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the object stream also closes the cipher stream, which finalizes the
                // cipher and writes its last block; without this close the file cannot be
                // decrypted. A failure while closing turns an earlier success into false.
                if (oos != null)
                    oos.close();

                if (fos != null)
                    fos.close();

            } catch (IOException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public static String readPrivateFile(Context context, String fileName) {
        InputStream fis = null;
        ObjectInputStream ois = null;
        String result = null;
        try {
            fis = context.openFileInput(fileName);
            // Decryption happens as the object stream reads, so the cipher must match the one used
            // by writePrivateFile.
            ois = new ObjectInputStream(new CipherInputStream(fis, AES.getDecryptCipher()));
            // The cast throws ClassCastException if the file holds some other object; that, a
            // decryption error or a corrupt stream all land in the generic catch and yield null.
            result = (String) ois.readObject();
        } catch (FileNotFoundException e) {
            // A missing file is the normal case of nothing stored yet, so it returns null without
            // printing a stack trace.
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();

                if (ois != null)
                    ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean deletePrivateFile(Context context, String fileName) {
        // getFileStreamPath resolves a name in the same directory that openFileOutput and
        // openFileInput use.
        File file = context.getApplicationContext().getFileStreamPath(fileName);
        // A file that does not exist counts as deleted, so deleting twice still returns true.
        return !file.exists() || file.delete();
    }
}
