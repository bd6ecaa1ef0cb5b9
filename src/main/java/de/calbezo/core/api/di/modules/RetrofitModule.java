/*
 * Builds Retrofit instances that differ only in base URL: default, alternate or backup, read from
 * ApiConfig's endpoints when each method runs. All three use the Gson converter and Rx call
 * adapter factories passed in, and take the OkHttp client as a Lazy.
 */
package de.calbezo.core.api.di.modules;

import dagger.Lazy;

import de.calbezo.core.api.RxCallAdapterFactory;
import de.calbezo.core.api.dao.ApiConfig;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitModule {

    Converter.Factory provideConverterFactory() {
        return GsonConverterFactory.create();
    }

    CallAdapter.Factory provideCallAdapterFactory() {
        return RxCallAdapterFactory.create();
    }

    Retrofit provideRetrofit(
            CallAdapter.Factory callAdapterFactory, Converter.Factory converterFactory,
            Lazy<OkHttpClient> okHttpClient) {
        // The call factory resolves the Lazy only when the first request is made, so building
        // Retrofit never builds the client; later requests reuse the client that Lazy returned.
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getEndpoints().defaultUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .callFactory(request -> okHttpClient.get().newCall(request))
                .build();
    }

    Retrofit provideRetrofitAlternate(
            CallAdapter.Factory callAdapterFactory,
            Converter.Factory converterFactory, Lazy<OkHttpClient> okHttpClient) {
        // Same setup as provideRetrofit but with alternateUrl, which is read once here; later
        // changes in ApiConfig do not reach this instance.
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getEndpoints().alternateUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .callFactory(request -> okHttpClient.get().newCall(request))
                .build();
    }

    Retrofit provideRetrofitBackup(
            CallAdapter.Factory callAdapterFactory,
            Converter.Factory converterFactory, Lazy<OkHttpClient> okHttpClient) {
        // Same setup with backupUrl, read once when this method runs.
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.getInstance().getEndpoints().backupUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .callFactory(request -> okHttpClient.get().newCall(request))
                .build();
    }

}
