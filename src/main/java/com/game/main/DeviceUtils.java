/*
 * Static device helpers behind MainActivity's Lua bridge: clipboard, images, window flags, app
 * and build facts, network state, QR codes, vibration, settings, files and preferences. init keeps
 * the running activity, which every other member uses, so it must run first.
 */
package com.game.main;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Only static members are used and the class is abstract, so it is never instantiated directly.
 * The helpers that read activity throw a NullPointerException if called before init, while md5,
 * getBuildModel, isSimulator, removeFile and saveImage do not touch it.
 */
public abstract class DeviceUtils {

    /**
     * Log tag for the failures that writeBitmap and makeQrCode catch and swallow.
     */
    private static final String TAG = "DeviceUtils";

    /**
     * One static slot shared by the whole process; each init call replaces whatever activity was
     * stored before.
     */
    protected static Activity activity;

    /**
     * The last call wins, so calling it again from a newly created activity points every helper at
     * that activity.
     */
    public static void init(Activity act) {
        activity = act;
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the text argument.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // clearPrimaryClip exists only from Android P. Older releases get an empty plain-text clip
        // instead, so a later paste yields "" rather than the old content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboard.clearPrimaryClip();
        } else {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * JPEG for a ".jpg" or ".jpeg" path, PNG for any other.
     */
    public static void saveImage(Bitmap bitmap, String path) {
        // Lowercasing makes the extension check ignore case, so "Shot.JPG" ends in ".jpg" and is
        // written as JPEG.
        String lower = path.toLowerCase();
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        writeBitmap(bitmap, jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, path);
    }

    /**
     * Quality is fixed at 100; PNG is lossless and ignores it. An IOException is logged and not
     * rethrown, so the caller gets no sign that the file was not written.
     */
    private static void writeBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saving " + path + " failed", e);
        }
    }

    /**
     * false forbids screenshots (FLAG_SECURE), true allows them again.
     */
    public static void setScreenshotState(final boolean enabled) {
        // Window flags are changed on the UI thread, so a call from another thread returns before
        // the flag takes effect.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        });
    }

    public static String getGameVersionName() {
        try {
            // Flags 0 ask for no extra package data; the versionName field is all that is read.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppPackageName() {
        return activity.getPackageName();
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    /**
     * Text is hashed as UTF-8 bytes, so the result is the usual lowercase hex form, e.g.
     * md5("hello") = "5d41402abc4b2a76b9719d911017c592".
     */
    public static String md5(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints "ff" instead
                // of "ffffffff". %02x pads to two digits, so 16 digest bytes always give 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so a missing one is rethrown
            // unchecked instead of being returned as a result.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MD5 of the first signing certificate, or "" when the package has none.
     */
    public static String getApkSign() {
        try {
            Signature[] signatures = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed, so any further signers do not affect the
            // result.
            return md5Hex(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isWifi() {
        return activeNetworkHas(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isNetInVpn() {
        return activeNetworkHas(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Shared by isWifi and isNetInVpn. A null capabilities object gives false instead of throwing.
     */
    private static boolean activeNetworkHas(int transport) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(transport);
    }

    /**
     * The display cutout's top safe inset in pixels; 0 below Android P or without a cutout.
     */
    public static int getNotchHeight() {
        // getDisplayCutout exists only from Android P, so older devices report no notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        // getRootWindowInsets can be null while the decor view is not attached, so both that case
        // and a missing cutout give 0.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public static boolean isSimulator() {
        // This is a heuristic over build properties, and any single match is enough to return
        // true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.MANUFACTURER.contains("Genymotion");
    }

    /**
     * A black-on-white QR code of content, width x height pixels, saved as PNG at savePath.
     */
    public static void makeQrCode(String content, int width, int height, String savePath) {
        try {
            // The BitMatrix has the requested size. Invalid content or dimensions throw
            // WriterException, and that is logged below.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: point (x, y) sits at y*width+x, so with width
                    // 200 the point (3, 2) is at index 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            writeBitmap(bitmap, Bitmap.CompressFormat.PNG, savePath);
        } catch (WriterException e) {
            // On failure nothing is written at savePath, and the caller is not told.
            Log.e(TAG, "QR code failed", e);
        }
    }

    public static void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both branches give a 200 ms buzz; VibrationEffect is required from Android O, and
            // the plain duration call is used before that.
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(200);
        }
    }

    public static void setLocation() {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void installApk(String path) {
        // The authority must match a FileProvider declared as the package name plus ".provider";
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK starts the installer in
        // its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void removeFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so only the last delete
        // is attempted for those.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are removed depth first, because a folder can be deleted only once it
                // is empty. delete's boolean results are ignored, so a partial failure is silent.
                removeFile(child);
            }
        }
        file.delete();
    }

    public static boolean isAppInstalled(String pkg) {
        try {
            // Only the lookup's success matters; NameNotFoundException means the package is not
            // visible, and that gives false.
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getStringFromXml(String key, String defaultValue) {
        // This reads the app's default SharedPreferences. defaultValue is returned when the key is
        // absent, and a stored non-string value makes getString throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, defaultValue);
    }
}
