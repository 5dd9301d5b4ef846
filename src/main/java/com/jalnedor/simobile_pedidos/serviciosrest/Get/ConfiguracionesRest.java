/*
 * Fetches company configuration records over REST and returns them as a GetRestResponse typed over
 * EmpresasConfiguracionesJSon[], as one RestGetter implementation. get appends the endpoint to the
 * base URL, tags the request with the device id header and lets the status code pick the branch.
 * Only a 200 yields data. The 404, 400 and other error paths return a status with a message, and
 * the 400 path uses RestResponseParser. URL and connection failures surface as IOException.
 */
package com.jalnedor.simobile_pedidos.serviciosrest.Get;

import android.util.Log;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.EmpresasConfiguracionesJSon;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.serviciosrest.RestResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfiguracionesRest implements RestGetter<EmpresasConfiguracionesJSon> {

    public GetRestResponse<EmpresasConfiguracionesJSon[]> get(final String baseURL, final String deviceId) throws IOException {
        // For example, a base of "X" gives "X/EmpresasConfiguraciones", so the base is expected to
        // have no trailing slash.
        final URL requestURL = new URL(String.format("%s/EmpresasConfiguraciones", baseURL));
        final HttpURLConnection request = (HttpURLConnection) requestURL.openConnection();
        request.setRequestMethod("GET");
        request.setRequestProperty("DeviceId", deviceId);

        final int responseCode = request.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) { // 200
            // The body is decoded as UTF-8, and Gson maps the top-level JSON array onto the array
            // type. Malformed JSON throws Gson's unchecked JsonSyntaxException rather than
            // IOException.
            final InputStreamReader response = new InputStreamReader(request.getInputStream(), "UTF-8");

            final Gson gson = new Gson();

            final EmpresasConfiguracionesJSon[] configuraciones = gson.fromJson(response, EmpresasConfiguracionesJSon[].class);
            return new GetRestResponse<>(HttpURLConnection.HTTP_OK, "OK", configuraciones);
        }else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) { // 404
            return new GetRestResponse<>(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) { // 400
            // Parsear errores de la respuesta
            return RestResponseParser.parseGet(request.getErrorStream());
        } else if (request.getErrorStream() == null) { // Sin cuerpo de error
            // getErrorStream returns null when the server sent no error body, so the reason phrase
            // from the status line becomes the message.
            return new GetRestResponse<>(responseCode, request.getResponseMessage());
        } else { // Cualquier otro error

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
