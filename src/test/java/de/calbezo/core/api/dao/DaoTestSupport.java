/*
 * Starts the Robolectric application the way the store tests need it, and builds Post and Category
 * models by parsing small JSON strings with one shared Gson, so tests get objects shaped as the
 * server sends them.
 */
package de.calbezo.core.api.dao;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.calbezo.core.api.App;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppContext;

import org.robolectric.RuntimeEnvironment;

/**
 * Start-up as DealApp.onCreate does it (variant from app_ordinal, context, settings) and models
 * parsed from the server's JSON, for the store tests.
 */
final class DaoTestSupport {

    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

    private DaoTestSupport() {
    }

    static Application startApp() {
        Application app = RuntimeEnvironment.getApplication();
        App.setup(app);
        AppContext.init(app, GSON, null);
        ApiConfig.init(app);
        return app;
    }

    /**
     * The id goes in as a JSON number and also forms the title, so post 7 is titled "Deal 7"; date
     * is put between quotes unescaped, so it must be a plain string in the GSON date pattern.
     */
    static Post post(long id, boolean fixed, String date) {
        return GSON.fromJson("{\"id\":" + id + ",\"type\":\"post\",\"title\":\"Deal " + id + "\",\"fixed\":" + fixed
                + ",\"date\":\"" + date + "\"}", Post.class);
    }

    /**
     * Name and taxonomy are inserted unescaped, and the taxonomy lands in the JSON's type field.
     */
    static Category category(long id, String name, String taxonomy) {
        return GSON.fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\",\"type\":\"" + taxonomy + "\"}", Category.class);
    }
}
