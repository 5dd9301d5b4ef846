/*
 * Retrieves product price entries from a REST service as ProductosPreciosJSon[] inside a
 * GetRestResponse, implementing RestGetter. A single get call forms the "/ProductosPrecios" URL,
 * adds the DeviceId header and sends the request when it reads the status. The outcome decides
 * what comes back: parsed data on 200, a fixed message on 404, RestResponseParser's result on 400,
 * and otherwise the reason phrase or the raw error body. I/O and URL problems propagate as
 * IOException.
 */
package com.jalnedor.simobile_pedidos.serviciosrest.Get;

import android.util.Log;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.ProductosPreciosJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.RestResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProductosPreciosRest implements RestGetter<ProductosPreciosJSon> {

    public GetRestResponse<ProductosPreciosJSon[]> get(final String baseURL, final String deviceId) throws IOException {
        // Plain string concatenation: a base of "X" becomes "X/ProductosPrecios", with no escaping
        // or slash handling.
        final URL requestURL = new URL(String.format("%s/ProductosPrecios", baseURL));
        final HttpURLConnection request = (HttpURLConnection) requestURL.openConnection();
        request.setRequestMethod("GET");
        request.setRequestProperty("DeviceId", deviceId);

        final int responseCode = request.getResponseCode();
        // Only 200, 404 and 400 are handled on their own; every other status, other 2xx codes
        // included, falls to the last two branches, by whether an error body came.
        if (responseCode == HttpURLConnection.HTTP_OK) { // 200
            final InputStreamReader response = new InputStreamReader(request.getInputStream(), "UTF-8");

            final Gson gson = new Gson();

            // Gson reads the whole UTF-8 stream and expects a JSON array at top level. Any other
            // shape raises an unchecked JsonSyntaxException, which escapes get.
            final ProductosPreciosJSon[] precios = gson.fromJson(response, ProductosPreciosJSon[].class);
            return new GetRestResponse<>(HttpURLConnection.HTTP_OK, "OK", precios);
        }else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) { // 404
            return new GetRestResponse<>(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) { // 400
            // Parsear errores de la respuesta
            return RestResponseParser.parseGet(request.getErrorStream());
        } else if (request.getErrorStream() == null) { // Sin cuerpo de error
            return new GetRestResponse<>(responseCode, request.getResponseMessage());
        } else { // Cualquier otro error

            // The error body is read line by line with the platform default charset, not UTF-8.
            // readLine drops line terminators, so a two-line body "a" then "b" comes back as "ab".
            BufferedReader br = new BufferedReader(new InputStreamReader((request.getErrorStream())));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            // The joined error text is both logged as an error and returned as the response
            // message.
            Log.e("ProductosPreciosRest", sb.toString());
            return new GetRestResponse<>(responseCode, sb.toString());
        }
    }
}
