/*
 * Declares one Retrofit GET call that sends a device id and an integer version as query
 * parameters.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.response.ApiResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface TrackingApiService {

    @GET("/register_mcom_device")
    ApiResponse trackMcomInstallation(@Query("device_id") String deviceId, @Query("version") int version);

}
