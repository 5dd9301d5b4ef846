/*
 * Wraps a failed RestResponse in a checked exception whose message is "Respuesta post: " followed
 * by the error code and message. The response itself stays available to callers through
 * getResponse.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import com.jalnedor.simobile_pedidos.model.JSonEntidades.RestResponse;

import java.util.Locale;

public class RestResponseException extends Exception {

    private RestResponse response;

    public RestResponseException(RestResponse response) {
        super(String.format(
                Locale.getDefault(),
                "Respuesta post: %d %s",
                response.CodigoError,
                response.MensajeError
        ));
        this.response = response;
    }

    public RestResponse getResponse() {
        return response;
    }
}
