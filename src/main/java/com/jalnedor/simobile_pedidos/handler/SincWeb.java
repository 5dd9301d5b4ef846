/*
 * Sends orders to, and reads the version from, the REST server configured in SettingsHelper, using
 * an AsyncTask for each call so network I/O runs off the main thread. Results are shown in
 * AlertDialogs built on ctx, so the context given to the constructor must be able to display
 * dialogs. postPedidos serializes the orders with Gson into a JSONArray, posts them with the
 * token, and marks them processed through PedidosJsonDB only when the server answers HTTP 200. The
 * ManejadorProgreso's Finalizar is called at the end of both the empty-list path and the posted
 * path.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.jalnedor.simobile_pedidos.handler.JSonEntidades.PedidosJsonDB;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.Pedidos;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RestResponse;
import com.jalnedor.simobile_pedidos.serviciosrest.PedidosRest;
import com.jalnedor.simobile_pedidos.serviciosrest.Version;
import com.jalnedor.simobile_pedidos.util.ManejadorProgreso;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

@Deprecated
public class SincWeb {
    private Context ctx;

    public  SincWeb(Context context) {
        ctx = context;
    }

    /**
     * The lint warning is suppressed although the anonymous AsyncTask holds references to this
     * SincWeb and ctx until onPostExecute finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public void mostrarVersionAPI(){
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... urls) {

                String Return;
                try {
                    Version version = new Version();
                    // urls[0] is the sync URL given to execute; on IOException the exception
                    // message is returned instead, so the dialog shows the error text where the
                    // version would appear.
                    Return = version.getVersion(urls[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                    Return = e.getMessage();
                }
                return Return;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                new AlertDialog.Builder(ctx)
                        .setTitle("Version")
                        .setMessage(result)
                        .setNegativeButton(android.R.string.yes, null)
                        .show();
            }
        }.execute(SettingsHelper.getUrlSincronizacion(ctx));

    }

    @SuppressLint("StaticFieldLeak")
    public void postPedidos(final List<Pedidos> pedidos, String token, final ManejadorProgreso mnj){

        Log.i("SincWeb", "Iniciando postPedidos");
        // pedidos must be non-null, since size() is called before any check.
        Log.v("SincWeb", String.format("Cantidad Pedidos %d", pedidos.size()));

        if(pedidos.size() > 0){
            Gson gson = new Gson();
            JSONArray pedidosArray = null;
            try {
                // The Gson output is parsed again by org.json because the task passes a JSONArray
                // to PedidosRest.post.
                pedidosArray = new JSONArray(gson.toJson(pedidos));
                Log.i("SincWeb", "Serialización Exitosa");
            }
            catch (JSONException jex){
                Log.w("SincWeb", "Error Serializando");
                jex.printStackTrace();
            }

            // Arguments arrive as Object varargs and are cast by position (URL, token, array), so
            // the order in execute must match these casts.
            new AsyncTask<Object, Integer, RestResponse>() {
                @Override
                protected RestResponse doInBackground(Object... objects) {

                    RestResponse Return;

                    try {
                        String urlServer = (String)objects[0];
                        String token = (String)objects[1];
                        JSONArray pedidosArray = (JSONArray)objects[2];
                        Log.v("SincWeb", "Antes de ejecutar ServiciosRest.PedidosRest.post");
                        PedidosRest pedidosRest = new PedidosRest();
                        Return = pedidosRest.post(urlServer, token, pedidosArray);
                    } catch (IOException e) {
                        Log.w("SincWeb", "Error en POST");
                        e.printStackTrace();
                        // 9999 stands for a local I/O failure, distinct from HTTP status codes;
                        // onPostExecute reports it like any other non-200 answer.
                        Return = new RestResponse(9999, e.getMessage()) ;
                    }
                    return Return;
                }
                @Override
                protected void onPostExecute(RestResponse result) {
                    super.onPostExecute(result);

                    // Only exactly 200 counts as success; a 201 or 204 from the server takes the
                    // error branch and nothing is marked.
                    if(result.CodigoError == HttpURLConnection.HTTP_OK) {
                        Log.v("SincWeb", String.format("Respuesta post: %d %s", result.CodigoError, result.MensajeError));
                        Log.v("enviarWeb", "Marcando Pedidos");
                        PedidosJsonDB db = new PedidosJsonDB();
                        // Marking happens on the UI thread and only after the server accepted the
                        // batch; on any other code the orders are left as they were.
                        db.setProcesados(ctx, pedidos);
                        new AlertDialog.Builder(ctx)
                                .setTitle("Envio de Pedidos")
                                .setMessage(String.format(Locale.getDefault(), "Se enviaron %d pedidos exitosamente.", pedidos.size()))
                                .setNegativeButton(android.R.string.yes, null)
                                .setCancelable(false)
                                .show();
                    }
                    else{
                        Log.e("SincWeb", String.format("Respuesta post: %d %s", result.CodigoError, result.MensajeError));
                        new AlertDialog.Builder(ctx)
                                .setTitle("Envio de Pedidos")
                                .setMessage(String.format(Locale.getDefault(),"Error: %d - %s", result.CodigoError, result.MensajeError))
                                .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                    Log.v("enviarWeb", "Finalizó envio");
                    mnj.Finalizar();
                }
        }.execute(SettingsHelper.getUrlSincronizacion(ctx), token, pedidosArray);
        }
        else {
            // An empty list sends no request and shows no dialog, so the caller's progress is
            // closed immediately.
            mnj.Finalizar();
        }
    }

}
