/*
 * Fetches a raw file by a URL given at call time, and meta.json parsed into MetaData; that path
 * has no leading '/', so it resolves against the base URL's path.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.MetaData;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ReactiveDataApiService {

    @GET
    Single<ResponseBody> getDataFile(@Url String url);

    @GET("meta.json")
    Single<MetaData> getMetaData();
}
