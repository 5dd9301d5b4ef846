/*
 * Downloads the client list from a REST service and wraps the result in a GetRestResponse, as the
 * RestGetter for clients. The one get call builds the endpoint from the base URL, sends the device
 * id in a DeviceId header, then branches on the HTTP status. A 200 is parsed into a ClientesJSon
 * array, a 404 or an error without a body returns only a status and a message, a 400 goes to
 * RestResponseParser, and any other error returns the raw error text. Failures to build the URL or
 * reach the server reach the caller as IOException.
 */
package com.jalnedor.simobile_pedidos.serviciosrest.Get;

import android.util.Log;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.ClientesJSon;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.serviciosrest.RestResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClientesRest implements RestGetter<ClientesJSon> {

    @Override
    public GetRestResponse<ClientesJSon[]> get(final String baseURL, final String deviceId) throws IOException {
        // A base of "X" gives "X/Clientes". A base that already ends in a slash would give a
        // double slash.
        final URL requestURL = new URL(String.format("%s/Clientes", baseURL));
        final HttpURLConnection request = (HttpURLConnection) requestURL.openConnection();
        request.setRequestMethod("GET");
        request.setRequestProperty("DeviceId", deviceId);

        // Reading the status code is what sends the request, and it blocks until the server
        // answers.
        final int responseCode = request.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) { // 200
            final InputStreamReader response = new InputStreamReader(request.getInputStream(), "UTF-8");

            final Gson gson = new Gson();

            final ClientesJSon[] clientes = gson.fromJson(response, ClientesJSon[].class);
            return new GetRestResponse<>(HttpURLConnection.HTTP_OK, "OK", clientes);
        }else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) { // 404
            return new GetRestResponse<>(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) { // 400
            // Parsear errores de la respuesta
            return RestResponseParser.parseGet(request.getErrorStream());
        } else if (request.getErrorStream() == null) { // Sin cuerpo de error
            return new GetRestResponse<>(responseCode, request.getResponseMessage());
        } else { // Cualquier otro error

            BufferedReader br = new BufferedReader(new InputStreamReader((request.getErrorStream())));
            StringBuilder sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }

            Log.e("ClientesRest", sb.toString());
            return new GetRestResponse<>(responseCode, sb.toString());
        }
    }
}
