package de.calbezo.core.api.di.modules;

import dagger.Lazy;

import de.calbezo.core.api.RxCallAdapterFactory;
import de.calbezo.core.api.dao.ApiConfig;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.u.a.a_2;

/**
 * The three Retrofit builders differ only in which ApiConfig endpoint they use as the base URL.
 */
public class RetrofitModule {

    Converter.Factory provideConverterFactory() {
        return a_2.a();
    }

    CallAdapter.Factory provideCallAdapterFactory() {
        return RxCallAdapterFactory.create();
    }

    Retrofit provideRetrofit(
            CallAdapter.Factory callAdapterFactory, Converter.Factory converterFactory,
            Lazy<OkHttpClient> okHttpClient) {
        // ApiConfig must already have its endpoints when this runs. The client itself is taken
        // from the Lazy only when the first call is made.
        return new Retrofit.Builder()
                .a(ApiConfig.getInstance().getEndpoints().defaultUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .callFactory(request -> okHttpClient.get().newCall(request))
                .a();
    }

    Retrofit provideRetrofitAlternate(
            CallAdapter.Factory callAdapterFactory,
            Converter.Factory converterFactory, Lazy<OkHttpClient> okHttpClient) {
        return new Retrofit.Builder()
                .a(ApiConfig.getInstance().getEndpoints().alternateUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .callFactory(request -> okHttpClient.get().newCall(request))
                .a();
    }

    Retrofit provideRetrofitBackup(
            CallAdapter.Factory callAdapterFactory,
            Converter.Factory converterFactory, Lazy<OkHttpClient> okHttpClient) {
        return new Retrofit.Builder()
                .a(ApiConfig.getInstance().getEndpoints().backupUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory)
                .callFactory(request -> okHttpClient.get().newCall(request))
                .a();
    }

}
