package bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts a MainActivity as the device does and calls its bridge members by name, as the engine's
 * Lua bridge does; Lua's side is read from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {

    protected final Class<? extends Activity> main;
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;

    protected BridgeTest(Class<? extends Activity> main) {
        this.main = main;
    }

    /** Both activities, for the tests that run the same job on each. */
    @Parameters(name = "{0}")
    public static Collection<Object[]> activities() {
        return Arrays.asList(new Object[][]{{com.welvatia.main.MainActivity.class}, {com.game.main.MainActivity.class}});
    }

    protected Activity launch(String link) {
        Intent intent = link == null ? new Intent() : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        controller = Robolectric.buildActivity(main, intent).setup().windowFocusChanged(true);
        activity = controller.get();
        return activity;
    }

    /** Calls the member of that name and argument count: a static one, else on the activity. */
    @SuppressWarnings("unchecked")
    protected <T> T call(String name, Object... args) {
        for (Method method : main.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return (T) method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError(main.getName() + " has no " + name);
    }

    /** Every Lua handler call so far, as name(value). */
    protected List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    protected void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** Sets a static field of the activity, as a new process would find it. */
    protected void setStatic(String name, Object value) throws Exception {
        java.lang.reflect.Field field = main.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }
}
