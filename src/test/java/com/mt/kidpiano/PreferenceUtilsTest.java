/*
 * Checks PreferenceUtils: which value types save and read back, what saving null does, and how
 * defaults, has, delete and clear behave. Before each test, the singleton's instance field is
 * nulled by reflection so that getInstance builds a fresh one.
 */
package com.mt.kidpiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mt.kidpiano.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PreferenceUtils prefs;

    /** Robolectric keeps statics between tests: start from a new process's instance, on this context. */
    @Before
    public void newProcess() throws Exception {
        // The name must match the private static field in PreferenceUtils, or every test here
        // fails with NoSuchFieldException.
        Field instance = PreferenceUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        prefs = PreferenceUtils.getInstance(context);
    }

    @Test
    public void savesEachSupportedTypeAndReadsItBack() {
        prefs.save("boolean", true);
        prefs.save("int", 7);
        prefs.save("float", 1.5f);
        prefs.save("long", 9L);
        prefs.save("string", "text");
        // An enum is stored by its name and reads back as the string NEW, not as the enum.
        prefs.save("enum", Thread.State.NEW);
        assertEquals(true, prefs.get("boolean"));
        assertEquals(7, (int) prefs.get("int"));
        assertEquals(1.5f, prefs.get("float"), 0f);
        assertEquals(9L, (long) prefs.get("long"));
        assertEquals("text", prefs.get("string"));
        assertEquals("NEW", prefs.get("enum"));
    }

    @Test(expected = RuntimeException.class)
    public void refusesAnUnsupportedType() {
        // A double has no supported form, so save must throw a RuntimeException.
        prefs.save("double", 1.5d);
    }

    @Test
    public void keepsDefaultsDeletesAndClears() {
        prefs.save("key", "old");
        // Saving null must leave the previous value in place rather than delete it.
        prefs.save("key", null);
        assertEquals("old", prefs.get("key", "default"));
        assertEquals("default", prefs.get("missing", "default"));
        assertTrue(prefs.has("key"));
        prefs.delete("key");
        assertFalse(prefs.has("key"));
        prefs.save("key", "value");
        prefs.clear(context);
        assertFalse(prefs.has("key"));
    }
}
