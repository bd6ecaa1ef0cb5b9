/*
 * Checks under Robolectric that the test run builds DealApp as its application, and that App then
 * reports the DEAL_DOCTOR variant, with chat enabled and MY_TOP_DEALS not the running variant.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void theApplicationStartsTheVariantOfTheAppOrdinalResource() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof de.calbezo.app.main.DealApp);

        assertEquals(App.DEAL_DOCTOR, App.which());
        assertTrue(App.isChatEnabled());
        assertTrue(App.isNot(App.MY_TOP_DEALS));
    }
}
