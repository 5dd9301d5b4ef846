/*
 * Adds a typed Content payload to RestResponse's code and message; RestResponseParser.parseGet
 * uses the two-argument constructor, so Content stays null there.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

public class GetRestResponse<T> extends RestResponse {
    public T Content;

    public GetRestResponse(Integer codigoError, String mensajeError) {
        super(codigoError, mensajeError);
    }

    public GetRestResponse(Integer codigoError, String mensajeError, T content) {
        super(codigoError, mensajeError);
        Content = content;
    }
}
