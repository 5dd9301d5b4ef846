/*
 * Turns the orders into JSON with Gson, posts them with PedidosRest to the sync URL from
 * SettingsHelper, and on HTTP 200 hands the same list to PedidosJsonDB.setProcesados. A failed
 * connection is turned into a response shaped like a server refusal, so both cases leave the
 * orders unmarked and end in RestResponseException. An empty list sends nothing and returns
 * normally.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.handler.JSonEntidades.PedidosJsonDB;
import com.jalnedor.simobile_pedidos.handler.Sinc.RestResponseException;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.Pedidos;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RestResponse;
import com.jalnedor.simobile_pedidos.serviciosrest.PedidosRest;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends locally stored orders to the sync endpoint and marks them processed only after the server
 * accepts them; a refused upload throws RestResponseException.
 */
public class SincWeb2 {
    private Context ctx;

    public SincWeb2(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * entidades must be non-null, since size() is read first; AuthorizationToken is passed
     * unchanged to PedidosRest.post.
     */
    public void postPedidos(List<Pedidos> entidades, String AuthorizationToken) throws RestResponseException {
        //Pedidos
        if (entidades.size() > 0) {
            Gson gson = new Gson();
            JSONArray jsonArray = null;
            try {
                // Gson writes the list as a JSON string, which is then parsed into the JSONArray
                // that PedidosRest.post takes.
                jsonArray = new JSONArray(gson.toJson(entidades));
                Log.i("SincWeb", "Serialización Exitosa");

            } catch (JSONException e) {
                Log.w("SincWeb", "Error Serializando");
                e.printStackTrace();
            }
            RestResponse respuesta = null;
            String url = SettingsHelper.getUrlSincronizacion(ctx);

            Log.v("SincWeb", "Antes de ejecutar ServiciosRest.PedidosRest.post");
            try {
                respuesta = new PedidosRest().post(url, AuthorizationToken, jsonArray);
            } catch (IOException e) {
                Log.w("SincWeb", "Error en POST");
                e.printStackTrace();
                // The synthetic code 9999 is not 200, so a failed connection falls into the else
                // branch below and is thrown with the exception message.
                respuesta = new RestResponse(9999, e.getMessage());
            }
            // Only code 200 marks the orders as processed; on any other code they stay unmarked and
            // the refusal is thrown.
            if (respuesta.CodigoError == HttpURLConnection.HTTP_OK) {
                Log.v("SincWeb", String.format("Respuesta post: %d %s", respuesta.CodigoError, respuesta.MensajeError));

                Log.v("enviarWeb", "Marcando Pedidos");
                PedidosJsonDB pedidosjsondb = new PedidosJsonDB();
                pedidosjsondb.setProcesados(ctx, entidades);
                Log.v("SincService.STATUS", String.format("Se enviaron %d pedidos exitosamente.", entidades.size()));

            } else {
                Log.e("SincWeb", String.format("Respuesta post: %d %s", respuesta.CodigoError, respuesta.MensajeError));
                throw new RestResponseException(respuesta);
            }
            Log.v("enviarWeb", "Finalizó envio");
        }
    }

}
