/*
 * Loads categories for a taxonomy, first turning a few taxonomy names into a base taxonomy plus a
 * filter and version.
 */
package de.calbezo.core.api.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.types.CategoryList;

public class CategoryListRequest extends RetrofitSpiceRequest<CategoryList, MainApiService> {

    private final String taxonomy;
    private final String filter;
    private final String version;

    public CategoryListRequest(String taxonomy) {
        super(CategoryList.class, MainApiService.class);
        // Any name starting with post_tag is sent as post_tag with version 1. Only the exact name
        // gets the push filter, so "post_tag_x" is sent with a null filter.
        if(taxonomy.startsWith("post_tag")) {
            this.taxonomy = "post_tag";
            switch (taxonomy) {
                case "post_tag":
                    this.filter = "_taxonomy_app_pushfilter";
                    break;
                default:
                    this.filter = null;
                    break;
            }
            this.version = "1";
        }
        else if(taxonomy.equals("shop_top")) {
            this.taxonomy = "shop";
            this.filter = taxonomy;
            this.version = "1";
        }
        else {
            // Other names pass through with a null filter and version.
            this.taxonomy = taxonomy;
            this.filter = null;
            this.version = null;
        }
    }

    @Override
    public CategoryList loadDataFromNetwork() {
        return getService().getCategories(taxonomy, filter, version);
    }
}
