/*
 * Base of the download steps. Each subclass names itself, and its public get passes a RestGetter
 * and a SincWebGuardar to the protected get. That method fetches from the configured sync URL,
 * checks the status and hands the content to the saver. The name is used only in log lines.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import android.content.Context;
import android.util.Log;

import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.RestGetter;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import java.io.IOException;
import java.net.HttpURLConnection;

public abstract class SincWebGetter {

    private String nombre;

    SincWebGetter(String nombre) {
        this.nombre = nombre;
    }

    protected <T> void get(
            Context context,
            String usuario,
            RestGetter<T> getter,
            SincWebGuardar<T> guardar
    ) throws Exception {
        Log.i("SincWeb", String.format("Iniciando get%s", this.nombre));

        GetRestResponse<T[]> rr;
        try {
            String host = SettingsHelper.getUrlSincronizacion(context);
            Log.v("SincWeb", "Antes de ejecutar ServiciosRest.getter.get");
            // An IOException becomes a response with code 9999 and the exception message, so
            // network failures take the same throw path as HTTP errors; other exceptions propagate
            // unchanged.
            rr = getter.get(host, usuario);
        } catch (IOException exc) {
            Log.w("SincWeb", "Error en GET");
            exc.printStackTrace();
            rr = new GetRestResponse<T[]>(9999, exc.getMessage());
        }

        // Anything but 200 throws RestResponseException, so the saver never runs and the stored
        // data is left as it was.
        if (rr.CodigoError != HttpURLConnection.HTTP_OK) {
            Log.e("SincWeb", String.format("Respuesta post: %d %s", rr.CodigoError, rr.MensajeError));
            throw new RestResponseException(rr);
        }

        Log.v("SincWeb", String.format("Respuesta post: %d %s", rr.CodigoError, rr.MensajeError));
        Log.v("enviarWeb", String.format("Importando %s", this.nombre));

        long registrosGuardados = guardar.Guardar(rr.Content, context);

        Log.v("SincService.STATUS", String.format(
                "Se recibieron %d %s exitosamente.",
                registrosGuardados,
                this.nombre
        ));
        Log.v("enviarWeb", "Finalizó envio");
    }

    public abstract void get(
            Context context,
            String usuario
    ) throws Exception;
}
