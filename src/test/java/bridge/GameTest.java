/*
 * Covers the jobs that only com.game.main.MainActivity offers, each started through its static
 * bridge members. Results are checked by the Lua handler calls logged so far, or by the intents,
 * dialogs and sensor listeners that the shadows hold. The tests drive location, photo, recording,
 * shake, login and payment with simulated system events: location fixes, activity results, sensor
 * readings and billing updates. Order matters inside several tests, for example enabling shakes
 * before readings count or idling the looper before a delayed event is allowed.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.game.main.GooglePayManager;
import com.game.main.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The jobs of com.game.main.MainActivity alone, through its own managers.
 */
public class GameTest extends BridgeTest {

    /**
     * Runs only against the game activity, not against both.
     */
    public GameTest() {
        super(MainActivity.class);
    }

    @Test
    public void stringsAreReadFromTheDefaultPreferences() {
        launch(null);
        // getStringFromXML here reads the default preferences and treats its second argument as
        // the fallback.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("lang", "vi").commit();
        assertEquals("vi", ((MainActivity) activity).getStringFromXML("lang", "en"));
        assertEquals("en", ((MainActivity) activity).getStringFromXML("sound", "en"));
        // With no notch reported, the height is 0.
        assertEquals(0, MainActivity.getNotchInScreenHeight());
    }

    @Test
    public void eachLocationStartSendsItsOwnFix() {
        launch(null);
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Two fixes are simulated per start, yet each start yields exactly one handler call, so a
        // start delivers a single fix.
        for (double latitude : new double[]{10.5, 21.25}) {
            MainActivity.startLocation();
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(106.5);
            shadowOf(locations).simulateLocation(fix);
            shadowOf(locations).simulateLocation(fix);
            ShadowLooper.idleMainLooper();
        }
        // x carries the latitude and y the longitude.
        assertEquals(Arrays.asList("notify_location_handler({\"x\":10.5,\"y\":106.5})",
                "notify_location_handler({\"x\":21.25,\"y\":106.5})"), lua());
    }

    @Test
    public void locationWithoutProvidersLeadsToTheSettings() {
        launch(null);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, starting location shows a dialog whose
        // positive button opens the location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity.startLocation();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void pickedPhotoReachesLuaAsAJpegFile() throws Exception {
        launch(null);
        File source = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", source);
        // openPhoto starts a pick for a result; an unrelated result under another request code, 99
        // here, is ignored and reaches no handler.
        MainActivity.openPhoto("on_photo");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 99);
        Intent image = new Intent().setData(Uri.fromFile(source));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, image);
        assertTrue(lua().isEmpty());
        // Only the pick's own result sends the handler the path of a saved file, which starts with
        // the JPEG marker 0xFF 0xD8 even though the source was PNG.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, image);
        String call = lua().get(0);
        assertTrue(call.startsWith("on_photo("));
        File saved = new File(call.substring("on_photo(".length(), call.length() - 1));
        assertEquals((byte) 0xFF, Files.readAllBytes(saved.toPath())[0]);
        assertEquals((byte) 0xD8, Files.readAllBytes(saved.toPath())[1]);
    }

    @Test
    public void recordingNeedsPermissionAndStopSendsTheFile() {
        launch(null);
        // Without record-audio permission the start fails; with it, stop sends exactly one call
        // whose argument is the recording's .m4a path.
        assertFalse(MainActivity.startRecord("on_voice"));
        grant(RECORD_AUDIO);
        assertTrue(MainActivity.startRecord("on_voice"));
        MainActivity.stopRecord();
        assertEquals(1, lua().size());
        assertTrue(lua().get(0).matches("on_voice\\(.*\\.m4a\\)"));
    }

    @Test
    public void shakesReachLuaOnlyWhileEnabledAndResumed() {
        launch(null);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The shake reading has a magnitude near 40, against about 9.8 for the resting reading, so
        // only the shake counts.
        float[] shake = {30f, 25f, 9.8f};
        // Readings sent before shakes are enabled reach no handler.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
        MainActivity.setShakeEnabled(true);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0.5f, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
        // A second shake right after the first is dropped, so one call is logged; after two
        // seconds pass, a new shake counts again.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
        assertEquals(Arrays.asList("notify_shake_handler()"), lua());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
        assertEquals(2, lua().size());
        // Pausing removes the listener, and after resuming, disabling shakes leaves no listener
        // registered.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        MainActivity.setShakeEnabled(false);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void lineLoginResultReachesLua() {
        launch(null);
        // A canceled login result reaches the handler as ret 1 with a message.
        MainActivity.startLogin(0, "");
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("notify_line_login_handler({\"ret\":1,\"msg\":\"Login cancelled\"})"), lua());
    }

    @Test
    public void purchasesReachLuaAsTheStoreAnswers() throws Exception {
        launch(null);
        // The first call carries valid JSON, yet the product cannot be found, so a failure with
        // nothing after the colon follows; the second argument is not JSON and fails with the
        // parser's message.
        MainActivity.startPay(1, "{\"productId\":\"coins_100\"}");
        MainActivity.startPay(1, "coins_100");
        // The manager sits in a private static field, which is read by reflection so billing
        // updates can be fed to it directly.
        Field field = MainActivity.class.getDeclaredField("googlePayManager");
        field.setAccessible(true);
        GooglePayManager pay = (GooglePayManager) field.get(null);
        // Paid: the store hands over a purchase, as only a test can make it do here.
        pay.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok\"}", "sig")));
        // A non-OK code reaches Lua as a purchase failure carrying the code and the debug message,
        // 1 and cancelled here.
        pay.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).setDebugMessage("cancelled").build(), null);
        assertEquals(Arrays.asList("notify_pay_handler({\"ret\":1,\"msg\":\"product not found: \"})",
                "notify_pay_handler({\"ret\":1,\"msg\":\"bad request: Value coins_100 of type java.lang.String cannot be converted to JSONObject\"})",
                "notify_pay_handler({\"ret\":0,\"token\":\"tok\",\"orderId\":\"GPA.1\"})",
                "notify_pay_handler({\"ret\":1,\"msg\":\"purchase failed: 1 cancelled\"})"), lua());
    }
}
