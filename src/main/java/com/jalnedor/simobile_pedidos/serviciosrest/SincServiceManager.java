/*
 * Coordinates synchronization runs as one process-wide BroadcastReceiver. getInstance creates it
 * and registers it for SincService status broadcasts; startIfNotRunning sets running, enqueues the
 * job and opens SincroWebActivity. onReceive stores each process's latest status, clears running
 * on a failed upload or the final NONE EXITOSO, shows a dialog when the configuration download
 * fails with a server response, then calls the registered callback, from which screens read the
 * getters.
 */
package com.jalnedor.simobile_pedidos.serviciosrest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jalnedor.simobile_pedidos.SincroWebActivity;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RestResponse;

import java.util.Locale;

public class SincServiceManager extends BroadcastReceiver
{
    /**
     * _instance keeps the Context stored in ctx for the life of the process; the annotation
     * silences lint's warning about a static field holding one.
     */
    @SuppressLint("StaticFieldLeak")
    private static SincServiceManager _instance = null;

    /**
     * Guards the one-time creation in getInstance and the check-and-set of running in
     * startIfNotRunning.
     */
    private static final Object lock = new Object();

    /**
     * Both are overwritten on every startIfNotRunning call, even when a run is already going; the
     * failure dialog uses ctx and shows and copies currentIMEI, so both are null until that method
     * has run.
     */
    private Context ctx;
    private String currentIMEI;

    /**
     * True from startIfNotRunning until onReceive sees PEDIDOS FALLIDO or NONE EXITOSO;
     * SincService reads it on its worker thread.
     */
    private boolean running = false;

    /**
     * Latest status per process, null until its first broadcast; RUTAS and CUENTASCORRIENTES have
     * no field.
     */
    private SincServiceStatus statusPedidos;
    private SincServiceStatus statusRubros;
    private SincServiceStatus statusClientes;
    private SincServiceStatus statusProductos;
    private SincServiceStatus statusRutasClientes;
    private SincServiceStatus statusProductosPrecios;
    private SincServiceStatus statusConfiguraciones;

    private StatusChanged statusChangedCallBack;

    /**
     * The receiver is registered only when the instance is first created, so contexts passed on
     * later calls are not used.
     */
    public static SincServiceManager getInstance(Context context)
    {
        if (_instance == null) {
            synchronized (lock) {
                if (_instance == null) {
                    _instance = new SincServiceManager();

                    LocalBroadcastManager.getInstance(context)
                            .registerReceiver(_instance, new IntentFilter(SincService.STATUS_BROADCAST_ACTION));
                }
            }
        }

        return _instance;
    }

    private SincServiceManager() { }

    /**
     * Enqueues a job only when no run is active, checking again under lock so two callers cannot
     * both enqueue. The progress screen opens on every call. The Intent sets no flags, so ctx must
     * be able to start an activity without FLAG_ACTIVITY_NEW_TASK, as an Activity can.
     */
    public void startIfNotRunning(Context ctx, String currentIMEI)
    {
        if (!running) {
            synchronized (lock) {
                if (!running) {
                    running = true;
                    Intent intent = new Intent().putExtra(SincService.IMEI, currentIMEI);
                    SincService.enqueueWork(ctx, SincService.class, SincService.JOB_ID, intent);
                }
            }
        }
        ctx.startActivity(new Intent(ctx, SincroWebActivity.class));
        this.ctx = ctx;
        this.currentIMEI = currentIMEI;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Missing or unknown codes fall back to NONE and PENDIENTE; a process code of 2300 maps to
        // CUENTASCORRIENTES, which the switch skips.
        SincServiceProcesos sincServiceProcesos = SincServiceProcesos.fromInteger(intent.getIntExtra(SincService.PROCESS_ID, SincServiceProcesos.NONE.valor()));
        SincServiceStatus sincServiceStatus = SincServiceStatus.fromInteger(intent.getIntExtra(SincService.CURRENT_STATUS, SincServiceStatus.PENDIENTE.valor()));
        RestResponse restResponse = intent.hasExtra(SincService.RESPONSE) ? (RestResponse) intent.getSerializableExtra(SincService.RESPONSE) : null;

        Log.v(SincService.TAG, String.format("%s %s %s", sincServiceProcesos.ToString(), sincServiceStatus.ToString(), isRunning()));

        switch (sincServiceProcesos) {
            case PEDIDOS:
                statusPedidos = sincServiceStatus;
                // A failed upload ends the run; the service itself skips the remaining steps.
                if (sincServiceStatus == SincServiceStatus.FALLIDO)
                    running = false;
                break;
            case RUBROS:
                statusRubros = sincServiceStatus;
                break;
            case CLIENTES:
                statusClientes = sincServiceStatus;
                break;
            case PRODUCTOS:
                statusProductos = sincServiceStatus;
                break;
            case RUTASCLIENTES:
                statusRutasClientes = sincServiceStatus;
                break;
            case PRODUCTOSPRECIOS:
                statusProductosPrecios = sincServiceStatus;
                break;
            case CONFIGURACIONES:
                statusConfiguraciones = sincServiceStatus;

                // Only a configuration download that failed with a server response opens a dialog;
                // failures from other exceptions show nothing.
                boolean error = sincServiceStatus == SincServiceStatus.FALLIDO & restResponse != null;
                if (error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setCancelable(true)
                            .setNegativeButton("Cerrar", null)
                            .setPositiveButton("Copiar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("IMEI", currentIMEI);
                                    cm.setPrimaryClip(clip);
                                }
                            });
                    AlertDialog alert = builder.create();
                    // For code 500 and message "Error" the text reads 500-Error, a blank line, Id
                    // Dispositivo: and then the id on its own line.
                    alert.setMessage(String.format(
                            Locale.getDefault(),
                            "%d-%s\n\nId Dispositivo:\n%s",
                            restResponse.CodigoError,
                            restResponse.MensajeError,
                            currentIMEI));
                    alert.show();
                }
                break;
            case NONE:
                // A NONE with PENDIENTE, the fallback for an unknown broadcast, changes nothing.
                if (sincServiceStatus == SincServiceStatus.EXITOSO) {
                    Log.v(SincService.TAG, "FINALIZANDO");
                    running = false;
                }
                break;
        }

        // Runs after every broadcast, including those for processes with no case above.
        if (statusChangedCallBack != null)
            statusChangedCallBack.statusChanged();
    }

    public StatusChanged getStatusChangedCallBack() {
        return statusChangedCallBack;
    }

    public void setStatusChangedCallBack(StatusChanged statusChangedCallBack) {
        this.statusChangedCallBack = statusChangedCallBack;
    }

    public boolean isRunning() { return running; }

    public SincServiceStatus getStatusPedidos() {
        return statusPedidos;
    }

    public SincServiceStatus getStatusRubros() {
        return statusRubros;
    }

    public SincServiceStatus getStatusClientes() {
        return statusClientes;
    }

    public SincServiceStatus getStatusProductos() {
        return statusProductos;
    }

    public SincServiceStatus getStatusRutasClientes() {
        return statusRutasClientes;
    }

    public SincServiceStatus getStatusProductosPrecios() {
        return statusProductosPrecios;
    }

    public SincServiceStatus getStatusConfiguraciones() {
        return statusConfiguraciones;
    }

    /**
     * True as soon as the upload failed; otherwise true only when the upload succeeded and all six
     * downloads are EXITOSO or FALLIDO. PEDIDOS EXITOSO with RUBROS still EJECUTANDO gives false,
     * and so does a field still null. The single & and | give the same results as && and || here.
     */
    public boolean areAllStatusFinalizadoFallido() {
        if (statusPedidos == SincServiceStatus.FALLIDO) return true;

        return (
            statusPedidos == SincServiceStatus.EXITOSO &
            (statusRubros == SincServiceStatus.EXITOSO | statusRubros == SincServiceStatus.FALLIDO) &
            (statusClientes == SincServiceStatus.EXITOSO | statusClientes == SincServiceStatus.FALLIDO) &
            (statusProductos == SincServiceStatus.EXITOSO | statusProductos == SincServiceStatus.FALLIDO) &
            (statusRutasClientes == SincServiceStatus.EXITOSO | statusRutasClientes == SincServiceStatus.FALLIDO) &
            (statusProductosPrecios == SincServiceStatus.EXITOSO | statusProductosPrecios == SincServiceStatus.FALLIDO) &
            (statusConfiguraciones == SincServiceStatus.EXITOSO | statusConfiguraciones == SincServiceStatus.FALLIDO)
            );
    }

    /**
     * Takes no arguments; the listener reads the status getters to find what changed.
     */
    public interface StatusChanged {
        void statusChanged();
    }
}
