/*
 * Runs one synchronization job on JobIntentService's worker thread: it uploads the pending orders,
 * then downloads six data sets, reporting each step as a local broadcast that SincServiceManager
 * records. Before each phase it reads the manager singleton's running flag, which
 * startIfNotRunning sets before enqueueing and onReceive clears on PEDIDOS FALLIDO or NONE
 * EXITOSO. The device id from the IMEI extra goes to the upload and every download.
 */
package com.jalnedor.simobile_pedidos.serviciosrest;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnedor.simobile_pedidos.handler.JSonEntidades.PedidosJsonDB;
import com.jalnedor.simobile_pedidos.handler.Sinc.RestResponseException;
import com.jalnedor.simobile_pedidos.handler.Sinc.SincWebClientes;
import com.jalnedor.simobile_pedidos.handler.Sinc.SincWebConfiguraciones;
import com.jalnedor.simobile_pedidos.handler.Sinc.SincWebGetter;
import com.jalnedor.simobile_pedidos.handler.Sinc.SincWebProductos;
import com.jalnedor.simobile_pedidos.handler.Sinc.SincWebProductosPrecios;
import com.jalnedor.simobile_pedidos.handler.Sinc.SincWebRubros;
import com.jalnedor.simobile_pedidos.handler.Sinc.SincWebRutasClientes;
import com.jalnedor.simobile_pedidos.handler.SincWeb2;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.Pedidos;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RestResponse;

import java.util.List;

public class SincService extends JobIntentService
{
    /**
     * Fixed job id that SincServiceManager passes to enqueueWork; every run is queued under this
     * one id.
     */
    public static final int JOB_ID = 1000;
    public static final String TAG = "SincService.STATUS";
    /**
     * Action SincServiceManager registers for in getInstance; the broadcasts go through
     * LocalBroadcastManager, so only receivers in this process get them.
     */
    public static final String STATUS_BROADCAST_ACTION = "com.sinergia.simobile.ServiciosRest.SincService.STATUS_BROADCAST";
    /**
     * Extra keys of each status broadcast: PROCESS_ID holds SincServiceProcesos.valor(),
     * CURRENT_STATUS holds SincServiceStatus.valor(), and RESPONSE holds a RestResponse only when
     * one is given.
     */
    public static final String PROCESS_ID = "com.sinergia.simobile.ServiciosRest.SincService.PROCESS_ID";
    public static final String CURRENT_STATUS = "com.sinergia.simobile.ServiciosRest.SincService.CURRENT_STATUS";
    public static final String RESPONSE = "com.sinergia.simobile.ServiciosRest.SincService.RESPONSE";
    /**
     * Extra key under which startIfNotRunning stores the device id; onHandleWork passes it on
     * unchanged.
     */
    public static final String IMEI = "IMEI";

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String idUnicoDispositivos = intent.getStringExtra(IMEI);

        // Resets all nine processes to PENDIENTE, so the manager drops the states of the previous
        // run before areAllStatusFinalizadoFallido is read again. RUTAS and CUENTASCORRIENTES are
        // never reported later and have no case in the manager's switch, so their broadcasts only
        // log and fire the callback.
        if (SincServiceManager.getInstance(this).isRunning())
        {
            BroadcastStatus(SincServiceProcesos.PEDIDOS, SincServiceStatus.PENDIENTE);
            BroadcastStatus(SincServiceProcesos.CONFIGURACIONES, SincServiceStatus.PENDIENTE);
            BroadcastStatus(SincServiceProcesos.RUTAS, SincServiceStatus.PENDIENTE);
            BroadcastStatus(SincServiceProcesos.CLIENTES, SincServiceStatus.PENDIENTE);
            BroadcastStatus(SincServiceProcesos.RUTASCLIENTES, SincServiceStatus.PENDIENTE);
            BroadcastStatus(SincServiceProcesos.CUENTASCORRIENTES, SincServiceStatus.PENDIENTE);
            BroadcastStatus(SincServiceProcesos.RUBROS, SincServiceStatus.PENDIENTE);
            BroadcastStatus(SincServiceProcesos.PRODUCTOS, SincServiceStatus.PENDIENTE);
            BroadcastStatus(SincServiceProcesos.PRODUCTOSPRECIOS, SincServiceStatus.PENDIENTE);
        }

        // The manager clears running when it receives a PEDIDOS FALLIDO broadcast. sendBroadcast
        // delivers later on the main thread, so a failed upload returns here itself instead of
        // relying on the next check.
        if (SincServiceManager.getInstance(this).isRunning())
        {
            // Sent before the pending orders are read, so a failure in PedidosJsonDB also shows as
            // a failed upload.
            BroadcastStatus(SincServiceProcesos.PEDIDOS, SincServiceStatus.EJECUTANDO);

            try
            {
                List<Pedidos> pedidosList = new PedidosJsonDB().getPendientes(this);
                SincWeb2 sincWeb2 = new SincWeb2(this);

                // Returning without an exception is what counts as a successful upload.
                sincWeb2.postPedidos(pedidosList, idUnicoDispositivos);
                BroadcastStatus(SincServiceProcesos.PEDIDOS, SincServiceStatus.EXITOSO);
            }
            catch(Exception ex)
            {
                // Any exception while reading or posting pending orders, or a refused upload
                // (RestResponseException), lands here. The cause is not broadcast, only FALLIDO,
                // and the run ends: no download replaces the data of orders that did not go up.
                BroadcastStatus(SincServiceProcesos.PEDIDOS, SincServiceStatus.FALLIDO);
                // Skips the downloads and the final NONE broadcast; the PEDIDOS FALLIDO just sent
                // is what clears running.
                return;
            }
        }

        // The downloads run in this fixed order. A failed one is broadcast, and the rest still
        // run. RutasClientes empties every table (RutasDB.deleteAll), the e-mails included, so
        // the configuration comes down after it.
        if (SincServiceManager.getInstance(this).isRunning())
        {
            EjecutarGetter(new SincWebRutasClientes(), this, idUnicoDispositivos, SincServiceProcesos.RUTASCLIENTES);
            EjecutarGetter(new SincWebConfiguraciones(), this, idUnicoDispositivos, SincServiceProcesos.CONFIGURACIONES);
            EjecutarGetter(new SincWebClientes(), this, idUnicoDispositivos, SincServiceProcesos.CLIENTES);
            EjecutarGetter(new SincWebRubros(), this, idUnicoDispositivos, SincServiceProcesos.RUBROS);
            EjecutarGetter(new SincWebProductos(), this, idUnicoDispositivos, SincServiceProcesos.PRODUCTOS);
            EjecutarGetter(new SincWebProductosPrecios(), this, idUnicoDispositivos, SincServiceProcesos.PRODUCTOSPRECIOS);

            // Sent even when some downloads failed; it is the manager's signal to clear running,
            // so without it startIfNotRunning would never enqueue another job.
            BroadcastStatus(SincServiceProcesos.NONE, SincServiceStatus.EXITOSO);
        }
    }

    /**
     * Reports one download as EJECUTANDO, then EXITOSO or FALLIDO. A RestResponseException
     * forwards the server response in the broadcast, which the manager shows in a dialog only for
     * CONFIGURACIONES; any other exception is reported with no response. No exception leaves this
     * method, so one failed download does not stop the next.
     */
    private void EjecutarGetter(SincWebGetter sincWebGetter, Context context, String idUnicoDispositivos, SincServiceProcesos proceso)
    {
        BroadcastStatus(proceso, SincServiceStatus.EJECUTANDO);

        try {
            sincWebGetter.get(context, idUnicoDispositivos);
            BroadcastStatus(proceso, SincServiceStatus.EXITOSO);
        }
        catch (RestResponseException ex) {
            BroadcastStatus(proceso, SincServiceStatus.FALLIDO, ex.getResponse());
        }
        catch (Exception ex) {
            BroadcastStatus(proceso, SincServiceStatus.FALLIDO);
        }
    }

    /**
     * Leaves out the RESPONSE extra, so the manager reads a null response.
     */
    private void BroadcastStatus(SincServiceProcesos sincServiceProcesos, SincServiceStatus sincServiceStatus)
    {
        BroadcastStatus(sincServiceProcesos, sincServiceStatus, null);
    }

    private void BroadcastStatus(SincServiceProcesos sincServiceProcesos, SincServiceStatus sincServiceStatus, RestResponse restResponse)
    {
        Intent localIntent =
                new Intent(STATUS_BROADCAST_ACTION)
                .putExtra(PROCESS_ID, sincServiceProcesos.valor())
                .putExtra(CURRENT_STATUS, sincServiceStatus.valor());

        if (restResponse != null) {
            localIntent.putExtra(RESPONSE, restResponse);
        }

        // The manager's onReceive runs later on the main thread, so its state and the UI callback
        // change after this method returns.
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }
}
