/*
 * Loads route-to-client assignments from a REST service and returns them as RutasClientesJSon[] in
 * a GetRestResponse, implementing RestGetter. get forms the "/RutasClientes" URL, adds the device
 * id header, sends the request and branches on the status code. Parsed data is returned only for
 * 200. A 404 gives a fixed message, a 400 is handed to RestResponseParser, and other codes yield
 * either the reason phrase or the error body text. Failures opening or reading the connection are
 * thrown as IOException.
 */
package com.jalnedor.simobile_pedidos.serviciosrest.Get;

import android.util.Log;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RutasClientesJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.RestResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RutasClientesRest implements RestGetter<RutasClientesJSon> {

    @Override
    public GetRestResponse<RutasClientesJSon[]> get(final String baseURL, final String deviceId) throws IOException {
        // A base of "X" gives "X/RutasClientes", so the base URL must not end in a slash.
        final URL requestURL = new URL(String.format("%s/RutasClientes", baseURL));
        final HttpURLConnection request = (HttpURLConnection) requestURL.openConnection();
        request.setRequestMethod("GET");
        request.setRequestProperty("DeviceId", deviceId);

        final int responseCode = request.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) { // 200
            // Only this branch decodes as UTF-8. Gson then reads the stream into the array, and
            // malformed JSON raises an unchecked JsonSyntaxException.
            final InputStreamReader response = new InputStreamReader(request.getInputStream(), "UTF-8");

            final Gson gson = new Gson();

            final RutasClientesJSon[] rutasClientes = gson.fromJson(response, RutasClientesJSon[].class);
            return new GetRestResponse<>(HttpURLConnection.HTTP_OK, "OK", rutasClientes);
        }else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) { // 404
            return new GetRestResponse<>(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) { // 400
            // Parsear errores de la respuesta
            return RestResponseParser.parseGet(request.getErrorStream());
        } else if (request.getErrorStream() == null) { // Sin cuerpo de error
            return new GetRestResponse<>(responseCode, request.getResponseMessage());
        } else { // Cualquier otro error

            // Reached only when an error body exists. It is read with the platform default
            // charset, and readLine strips line breaks, so a two-line body "a" then "b" becomes
            // "ab".
            BufferedReader br = new BufferedReader(new InputStreamReader((request.getErrorStream())));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            Log.e("RubrosRest", sb.toString());
            return new GetRestResponse<>(responseCode, sb.toString());
        }
    }
}
