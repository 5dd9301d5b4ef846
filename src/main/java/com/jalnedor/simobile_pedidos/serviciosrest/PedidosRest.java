package com.jalnedor.simobile_pedidos.serviciosrest;

import android.util.Log;

import com.jalnedor.simobile_pedidos.model.JSonEntidades.RestResponse;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class PedidosRest {
	private static final String TAG = "PedidosRest";

	/**
	 * Posts the orders as one JSON array to "<base>/Pedidos", with the device id in the DeviceId
	 * header. A 200 or 404 yields a fixed response and a 400 parses the error body. Any other code
	 * returns the raw error text, or the status message when there is no error body.
	 */
	public RestResponse post(String webServicesUrl, String idDispositivo, JSONArray pedidos) throws IOException {
		URL url = new URL(String.format("%s/Pedidos", webServicesUrl));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("DeviceId", idDispositivo);
		conn.setRequestProperty("Content-Type", "application/json");
		OutputStream out = new BufferedOutputStream(conn.getOutputStream());
		out.write(pedidos.toString().getBytes());
		out.flush();

		// This completes the request, so the body must be written and flushed before this call.
		int responseCode = conn.getResponseCode();

		if (responseCode == HttpURLConnection.HTTP_OK) {
			return new RestResponse(HttpURLConnection.HTTP_OK, "OK");
		} else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
			return new RestResponse(HttpURLConnection.HTTP_NOT_FOUND, "Not Found");
		} else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			return RestResponseParser.parse(conn.getErrorStream());
		} else if (conn.getErrorStream() == null) { // Sin cuerpo de error
			return new RestResponse(responseCode, conn.getResponseMessage());
		} else {
			// Reached only for codes other than 200, 404 and 400 that carry an error body. The
			// lines are joined without separators.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			Log.e(TAG, result.toString());
			return new RestResponse(responseCode, result.toString());
		}
	}
}
