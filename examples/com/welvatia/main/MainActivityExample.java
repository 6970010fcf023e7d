package com.welvatia.main;

import example.LuaScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of com.welvatia.main.MainActivity: a deep link launches it, then the Lua scripts' part runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {

    @Test
    public void run() throws Exception {
        LuaScript.play(MainActivity.class, "com.welvatia.main://open?room=42&from=share");
    }
}
