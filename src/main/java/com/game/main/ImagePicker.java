/*
 * Picks an image for Lua: pick opens the system's image picker, and the image that comes back is
 * saved as a JPEG in the cache folder, whose path goes to the Lua handler named at pick.
 */
package com.game.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePicker {

    private static final String TAG = "ImagePicker";
    private static final int REQUEST_CODE = 16;

    private MainActivity activity;
    private String handlerName;

    public void init(MainActivity act) {
        activity = act;
    }

    public void pick(String handlerName) {
        this.handlerName = handlerName;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only a result of this picker's request that carries an image is taken.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Log.e(TAG, "saving the picked image failed", e);
            return;
        }
        MainActivity.notifyLuaHandler(handlerName, file.getAbsolutePath());
    }
}
