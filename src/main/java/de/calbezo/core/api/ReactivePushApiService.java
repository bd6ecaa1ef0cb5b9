/*
 * Retrofit calls for push-device records: register a device under an application id and a variant
 * id, read or replace it by registration id, and post events for it. The paths lack a leading '/',
 * so they extend the base URL's path instead of replacing it. createDeviceEvent returns a
 * Completable, which ignores any response body.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceEvent;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.PUT;

public interface ReactivePushApiService {

    @POST("devices/{id}/events")
    Completable createDeviceEvent(@Path("id") String registrationId, @Body DeviceEvent body);

    @GET("devices/{id}")
    Single<Device> getDevice(@Path("id") String registrationId);

    @POST("applications/{application_id}/variants/{variant_id}/devices")
    Single<Device> registerVariantDevice(@Path("application_id") int applicationId, @Path("variant_id") int variantId, @Body Device device);

    @PUT("devices/{id}")
    Single<Device> updateDevice(@Path("id") String registrationId, @Body Device device);
}
