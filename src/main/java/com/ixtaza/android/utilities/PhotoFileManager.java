package com.ixtaza.android.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Manages photo files on the device.
 */
public class PhotoFileManager {

    /**
     * Must equal the authority of the FileProvider the app declares, or getUriForFile cannot
     * resolve it.
     */
    public static final String PROVIDER_AUTHORITY_NAME = "com.ixtaza.android.fileprovider";

    public static final String LOG_TAG = PhotoFileManager.class.getName();
    private static final String ALBUM_NAME = "MyD";

    /**
     * Returns a new photo File in the album folder of the Pictures directory in the device's
     * external storage. The album folder is created if needed; the photo file itself is not.
     * @return new photo File
     */
    public static File createPhotoFile() throws IOException{
        String albumDirPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + ALBUM_NAME;
        File albumDir = new File(albumDirPath);
        // A failed mkdirs is only logged; the File is still returned, pointing into the missing
        // folder.
        if(!albumDir.exists() && !albumDir.mkdirs()){
            Log.d(LOG_TAG, "failed to create directory");
        }

        // Name the file after the current time
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // A photo taken at 14:05:09 gets a name ending "_140509.jpg", so two photos in the same
        // second get the same name.
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(albumDir.getPath() + File.separator + imageFileName);
    }

    /**
     * Return a Uri for this photo file.
     */
    public static Uri createPhotoUriForFile(Context context, File imageFile){
        // Throws IllegalArgumentException if the file lies outside the paths configured for this
        // provider.
        return FileProvider.getUriForFile(context, PROVIDER_AUTHORITY_NAME, imageFile);
    }

}
