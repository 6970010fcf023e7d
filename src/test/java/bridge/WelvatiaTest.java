/*
 * Robolectric tests that launch MainActivity through the BridgeTest harness and drive its static
 * helpers: the Android id, preference reads, Facebook login, location, photo picking and audio
 * recording. Each test launches the activity first. It then sets device state through Robolectric
 * shadows or harness helpers such as grant and install, calls one helper, and checks either the
 * return value or the Lua calls the helper produced. lua() is compared with strings of the form
 * name(value), the form in which the stubbed Cocos2dxLuaJavaBridge logs them, so each expected
 * entry is one call Lua would receive.
 */
package bridge;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.welvatia.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The jobs of com.welvatia.main.MainActivity alone, and its helpers of the first commit.
 */
public class WelvatiaTest extends BridgeTest {

    public WelvatiaTest() {
        super(MainActivity.class);
    }

    @Test
    public void androidIdIsAUuidAndRetriedWhileMissing() throws Exception {
        // Starts from an empty static androidID, so the reads below begin unset whatever an
        // earlier test left there.
        setStatic("androidID", "");
        launch(null);
        // This value yields an empty string rather than an id, and the next read shows the setting
        // is consulted again on a later call.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("", MainActivity.getAndroidID());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f");
        // A usable value becomes a name-based UUID of its UTF-8 bytes, so "5e1f" maps to the same
        // id string on every run.
        assertEquals(UUID.nameUUIDFromBytes("5e1f".getBytes(StandardCharsets.UTF_8)).toString(), MainActivity.getAndroidID());
        assertEquals(35, MainActivity.getAndroidVersion());
    }

    @Test
    public void stringsAreReadFromTheNamedPreferencesFile() {
        launch(null);
        activity.getSharedPreferences("game_cfg", Context.MODE_PRIVATE).edit().putString("server", "s2").commit();
        assertEquals("s2", ((MainActivity) activity).getStringFromXML("game_cfg", "server"));
        // A key absent from the preferences file gives an empty string, not null.
        assertEquals("", ((MainActivity) activity).getStringFromXML("game_cfg", "port"));
    }

    @Test
    public void facebookLoginNeedsTheAppAndReportsTheServiceError() {
        launch(null);
        // Before the Facebook app is installed, the login stops with "Not Installed". After
        // install it reaches the stubbed LoginManager, whose error becomes the second message.
        MainActivity.startLogin(0, "");
        install("com.facebook.katana");
        MainActivity.startLogin(0, "");
        // The msg of the second entry is the exception's toString: the class name, then the
        // message.
        assertEquals(Arrays.asList("notify_facebook_login_handler({\"ret\":1,\"msg\":\"Not Installed\"})",
                "notify_facebook_login_handler({\"ret\":1,\"msg\":\"com.facebook.FacebookException: No Facebook login service is available\"})"), lua());
    }

    @Test
    public void locationHelperSendsOneFix() {
        launch(null);
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MainActivity.startLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(106.25);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A second fix is fed on purpose. The single expected entry shows that the helper reports
        // only the first.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the work posted to the main looper before the Lua calls are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("notify_location_handler({\"x\":10.5,\"y\":106.25})"), lua());
    }

    @Test
    public void pickedPhotoIsSavedAsJpegAtTheGivenPath() throws Exception {
        launch(null);
        File source = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", source);
        File target = new File(activity.getCacheDir(), "avatar.jpg");
        MainActivity.openPhoto(target.getPath());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick returns a file Uri of a PNG, so the JPEG check below holds only if the helper
        // re-encodes the picture rather than copying it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        // 0xFF is the first byte of every JPEG file, the start of its SOI marker.
        assertEquals((byte) 0xFF, Files.readAllBytes(target.toPath())[0]);
        // The path goes to Lua as is, with no quotes around it.
        assertEquals(Arrays.asList("notify_photo_handler(" + target.getPath() + ")"), lua());
    }

    @Test
    public void recordingNeedsTheMicrophonePermission() {
        launch(null);
        String file = new File(activity.getCacheDir(), "voice.m4a").getPath();
        // Without RECORD_AUDIO, startRecord refuses and returns false.
        assertFalse(MainActivity.startRecord(file));
        grant(RECORD_AUDIO);
        assertTrue(MainActivity.startRecord(file));
        // Stops the recording begun above so it does not outlive the test.
        MainActivity.stopRecord();
    }
}
