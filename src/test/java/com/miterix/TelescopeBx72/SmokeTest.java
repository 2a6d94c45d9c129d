package com.miterix.TelescopeBx72;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        TestDevice.phone();
        MainActivity a = TestDevice.start().get();
        assertNotNull(a.findViewById(R.id.zoomRoller));
    }
}
