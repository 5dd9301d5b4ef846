/*
 * Pulls the product category list ("Rubros") from a REST service into a GetRestResponse over
 * RubrosJSon[], as one RestGetter implementation. get builds the endpoint from the base URL, sends
 * the DeviceId header and maps the reply by status. On 200 the body is parsed into an array. A 404
 * and errors without a body return only a code and a message, 400 is delegated to
 * RestResponseParser, and other errors return the raw error body. IOException from URL building or
 * networking goes to the caller.
 */
package com.jalnedor.simobile_pedidos.serviciosrest.Get;

import android.util.Log;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RubrosJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.RestResponseParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RubrosRest implements RestGetter<RubrosJSon> {

    @Override
    public GetRestResponse<RubrosJSon[]> get(final String baseURL, final String deviceId) throws IOException {
        // A base of "X" yields "X/Rubros". A trailing slash on the base is not trimmed.
        final URL requestURL = new URL(String.format("%s/Rubros", baseURL));
        final HttpURLConnection request = (HttpURLConnection) requestURL.openConnection();
        request.setRequestMethod("GET");
        request.setRequestProperty("DeviceId", deviceId);

        final int responseCode = request.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_OK) { // 200
            final InputStreamReader response = new InputStreamReader(request.getInputStream(), "UTF-8");

            final Gson gson = new Gson();

            // The UTF-8 body must be a JSON array. Otherwise Gson throws an unchecked
            // JsonSyntaxException out of get.
            final RubrosJSon[] rubros = gson.fromJson(response, RubrosJSon[].class);
            return new GetRestResponse<>(HttpURLConnection.HTTP_OK, "OK", rubros);
        }else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) { // 404
            return new GetRestResponse<>(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) { // 400
            // Parsear errores de la respuesta
            return RestResponseParser.parseGet(request.getErrorStream());
        } else if (request.getErrorStream() == null) { // Sin cuerpo de error
            // getErrorStream is null when no error body came, so the reason phrase is used as the
            // message.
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
