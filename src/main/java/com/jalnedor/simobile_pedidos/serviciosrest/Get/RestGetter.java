/*
 * Contract for GET fetchers: from a base URL and device id, yield a GetRestResponse over T[].
 */
package com.jalnedor.simobile_pedidos.serviciosrest.Get;

import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;

import java.io.IOException;

public interface RestGetter<T> {

    public GetRestResponse<T[]> get(final String baseURL, final String deviceId) throws IOException ;
}
