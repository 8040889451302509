/*
 * Checks that a value stored through Cacher can still be read after the singleton is dropped and
 * set up again, and that empty() removes it.
 */
package com.garsator.android.cache;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacherTest {

    @Test
    public void entriesSurviveANewInstanceUntilEmptied() throws Exception {
        Cacher.get().setSerializable("purchases", new ArrayList<>(Arrays.asList("a", "b")));

        // Clearing the private static instance by reflection and calling init again stands for a
        // fresh process, so the read below cannot come from the dropped object.
        Field instance = Cacher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Cacher.init(RuntimeEnvironment.getApplication());

        ArrayList<String> back = Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache());
        assertEquals(Arrays.asList("a", "b"), back);
        Cacher.get().empty();
        assertNull(Cacher.get().getSerializable("purchases", Policy.Factory.AlwaysUseCache()));
    }
}
