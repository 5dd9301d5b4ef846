/*
 * Requests the product catalogue from a REST service and returns it as ProductosJSon[] wrapped in
 * a GetRestResponse, fulfilling RestGetter. get builds the "/Productos" endpoint, adds the device
 * id as a header and branches on the HTTP status. Only a 200 carries data. A 404, a 400 handled by
 * RestResponseParser, or any other status comes back as a code plus a message. Connection and URL
 * failures are thrown as IOException to the caller.
 */
package com.jalnedor.simobile_pedidos.serviciosrest.Get;

import android.util.Log;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.ProductosJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.RestResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ProductosRest implements RestGetter<ProductosJSon> {

    public GetRestResponse<ProductosJSon[]> get(final String baseURL, final String deviceId) throws IOException {
        // With a base of "X" this requests "X/Productos". The base is used verbatim.
        final URL requestURL = new URL(String.format("%s/Productos", baseURL));
        final HttpURLConnection request = (HttpURLConnection) requestURL.openConnection();
        request.setRequestMethod("GET");
        request.setRequestProperty("DeviceId", deviceId);

        final int responseCode = request.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) { // 200
            final InputStreamReader response = new InputStreamReader(request.getInputStream(), "UTF-8");

            final Gson gson = new Gson();

            final ProductosJSon[] productos = gson.fromJson(response, ProductosJSon[].class);
            return new GetRestResponse<>(HttpURLConnection.HTTP_OK, "OK", productos);
        }else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) { // 404
            // A 404 returns the fixed "Not Found" text with no data array and never reads a body.
            return new GetRestResponse<>(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) { // 400
            // Parsear errores de la respuesta
            return RestResponseParser.parseGet(request.getErrorStream());
        } else if (request.getErrorStream() == null) { // Sin cuerpo de error
            // No error body was sent, so the server's reason phrase is the only message available.
            return new GetRestResponse<>(responseCode, request.getResponseMessage());
        } else { // Cualquier otro error

            // The error lines are joined without separators, and the result is logged and returned
            // as the message.
            BufferedReader br = new BufferedReader(new InputStreamReader((request.getErrorStream())));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            Log.e("ProductosRest", sb.toString());
            return new GetRestResponse<>(responseCode, sb.toString());
        }
    }

}
