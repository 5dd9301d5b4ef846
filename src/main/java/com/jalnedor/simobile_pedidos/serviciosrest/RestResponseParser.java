/*
 * Turns an HTTP response body into RestResponse objects with Gson, reading the stream as UTF-8.
 * parse fills only the code and message; parseGet reuses it and copies those two into a
 * GetRestResponse whose Content stays null.
 */
package com.jalnedor.simobile_pedidos.serviciosrest;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RestResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class RestResponseParser {
    /**
     * Package-private; PedidosRest calls it on the error stream of a 400 reply. The stream is read
     * here but not closed.
     */
    static RestResponse parse(InputStream inputStream) throws UnsupportedEncodingException {
        return new Gson().fromJson(new InputStreamReader(inputStream, "UTF-8"), RestResponse.class);
    }

    public static <T> GetRestResponse<T> parseGet(InputStream inputStream) throws UnsupportedEncodingException {
        RestResponse restResponse = parse(inputStream);
        return new GetRestResponse<T>(restResponse.CodigoError, restResponse.MensajeError);
    }
}
