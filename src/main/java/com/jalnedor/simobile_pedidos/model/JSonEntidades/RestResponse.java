/*
 * Carries an error code and message; it is Serializable so SincService can put it in a broadcast
 * Intent and SincServiceManager can read it back.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

import java.io.Serializable;

public class RestResponse implements Serializable {
    public Integer CodigoError;
    public String MensajeError;

    private RestResponse() {
    }

    public RestResponse(Integer codigoError, String mensajeError) {
        this();
        CodigoError = codigoError;
        MensajeError = mensajeError;
    }
}
