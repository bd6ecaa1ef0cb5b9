package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppTest {

    @Test
    public void variantComesFromTheAppOrdinalResource() {
        App.setup(RuntimeEnvironment.getApplication());

        assertEquals(App.DEAL_DOCTOR, App.which());
        assertTrue(App.isChatEnabled());
        assertTrue(App.isNot(App.MY_TOP_DEALS));
    }
}
