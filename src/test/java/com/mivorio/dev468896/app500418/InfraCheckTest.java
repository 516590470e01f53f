package com.mivorio.dev468896.app500418;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfraCheckTest {
    @Test
    public void appResourcesLoad() {
        assertEquals("Mivorio", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
