/*
 * Tests how DeviceDao turns the user's filtered and blocked categories into the category ids a
 * feed asks for, and how it builds the current push device. Each test starts the app fresh,
 * empties ContentCache and seeds three categories, 11, 12 and 14, so the id lists below are
 * derived from that fixed set.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.base.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import app.res.StringRes;

/**
 * The device's category filters and blocked categories, and the push device it keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceDaoTest {

    /**
     * The seeded categories; tests toggle these same instances, whose ids are the ones put into
     * the cache.
     */
    private Category household;
    private Category electronics;
    private Category audio;

    @Before
    public void setUp() {
        DaoTestSupport.startApp();
        // Reset before seeding, so categories and filters from an earlier test don't reach the
        // derived lists.
        ContentCache.reset();
        household = DaoTestSupport.category(11, "Haushalt", "category");
        electronics = DaoTestSupport.category(12, "Elektronik", "category");
        audio = DaoTestSupport.category(14, "Audio", "category");
        // The categories are put into the map categoriesFor hands back, which the test uses as the
        // cache's live map for this taxonomy.
        Map<Long, Category> categories = ContentCache.categoriesFor("category");
        categories.put(11L, household);
        categories.put(12L, electronics);
        categories.put(14L, audio);
    }

    @Test
    public void withoutFiltersListsAskForAllCategories() {
        // An empty id list means no restriction: with nothing filtered the deals list asks for
        // every category.
        assertTrue(DeviceDao.categoryIdsFor("deals").isEmpty());
        assertTrue(DeviceDao.getCategoryFilters("deals").isEmpty());
        assertFalse(DeviceDao.isFiltered("12", "category", false));
        // The last argument is the answer given while no filter was ever stored, so 12 reads as
        // filtered only when true is passed.
        assertTrue("the default holds while nothing was ever filtered", DeviceDao.isFiltered("12", "category", true));
    }

    @Test
    public void aFilteredCategoryIsLeftOutOfItsListsUntilToggledBack() {
        DeviceDao.toggleFiltered(electronics);

        assertTrue(DeviceDao.isFiltered("12", "category", false));
        // Filtering 12 stores it as a string id under "deals" and as a long among the unselected
        // ids; the deals list then asks for the other seeded ids, 11 and 14.
        assertEquals(Arrays.asList("12"), DeviceDao.getCategoryFilters("deals"));
        assertEquals(Arrays.asList(12L), DeviceDao.getUnselectedCategoryIds("category"));
        assertEquals(Arrays.asList("11", "14"), DeviceDao.categoryIdsFor("deals"));
        assertTrue("user deals have their own filter", DeviceDao.getCategoryFilters("user_deals").isEmpty());

        DeviceDao.toggleFiltered(electronics);

        // Toggling again clears it: even with true as default the answer is now false, because a
        // filter state has been stored, and the deals list is back to empty.
        assertFalse(DeviceDao.isFiltered("12", "category", true));
        assertTrue(DeviceDao.categoryIdsFor("deals").isEmpty());
    }

    @Test
    public void thePickedSelectionIsTheFilter() {
        // Setting the unselected ids is a second route to the same filter: with 11 and 14
        // unselected only 12 remains.
        DeviceDao.setUnselectedCategoryIds("category", Arrays.asList(11L, 14L));

        assertEquals(Arrays.asList("11", "14"), DeviceDao.getTermIds("category"));
        assertEquals(Arrays.asList("12"), DeviceDao.categoryIdsFor("deals"));

        DeviceDao.setUnselectedCategoryIds("category", Collections.<Long>emptyList());
        assertTrue(DeviceDao.categoryIdsFor("deals").isEmpty());
    }

    @Test
    public void blockedCategoriesAreLeftOutOfEveryList() {
        // Blocking 14 removes it from the requested ids although nothing is filtered, leaving 11
        // and 12.
        DeviceDao.toggleBlocked(audio);

        assertEquals(Arrays.asList(14L), DeviceDao.getBlockedCategoryIds());
        assertEquals(Arrays.asList("11", "12"), DeviceDao.categoryIdsFor("deals"));
        assertTrue("blocking is not filtering", DeviceDao.getCategoryFilters("deals").isEmpty());

        DeviceDao.toggleBlocked(audio);
        assertTrue(DeviceDao.getBlockedCategoryIds().isEmpty());
        assertTrue(DeviceDao.categoryIdsFor("deals").isEmpty());
    }

    @Test
    public void theDeviceIsRegisteredWithTheCurrentPushToken() {
        // A device saved without a token picks up the token stored later in preferences when
        // currentDevice builds it, and keeps its flags.
        Device device = new Device(null);
        device.setFlag("manual_push_enabled", true);
        DeviceDao.saveDevice(device);
        Preferences.putString(StringRes.key_push_token, "token-1");

        Device current = DeviceDao.currentDevice();

        assertEquals("token-1", current.getToken());
        assertTrue(current.getFlag("manual_push_enabled", false));
        // Without an id from the server the device has none yet, so the variant device stays off
        // until the token is marked registered.
        assertFalse(DeviceDao.hasDeviceId());
        assertFalse(DeviceDao.isVariantDeviceEnabled());

        Preferences.putBoolean(StringRes.key_push_token_registered, true);
        assertTrue("a registered token is updated under the device's own id", DeviceDao.isVariantDeviceEnabled());
    }
}
