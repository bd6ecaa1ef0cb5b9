package de.calbezo.core.api;

import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceEvent;

import g.b.b_2;
import g.b.o;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.v.l;

/**
 * These paths have no leading slash and resolve under the base URL's path. Dropping the trailing
 * slash from that base URL would make Retrofit discard its last segment.
 */
public interface ReactivePushApiService {

    @POST("devices/{id}/events")
    b_2 createDeviceEvent(@Path("id") String registrationId, @Body DeviceEvent body);

    @GET("devices/{id}")
    o<Device> getDevice(@Path("id") String registrationId);

    /**
     * The application and variant ids are ints in the path. The returned Device is the server's
     * copy.
     */
    @POST("applications/{application_id}/variants/{variant_id}/devices")
    o<Device> registerVariantDevice(@Path("application_id") int applicationId, @Path("variant_id") int variantId, @Body Device device);

    @l("devices/{id}")
    o<Device> updateDevice(@Path("id") String registrationId, @Body Device device);
}
