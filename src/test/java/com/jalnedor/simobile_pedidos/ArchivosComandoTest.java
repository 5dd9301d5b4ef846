/*
 * Robolectric tests for the command files that RutasActivity reacts to in the sinergia folder of
 * external storage. Each test creates an empty file, polls the main looper until the screen
 * reacts, and then checks the started activity, dialog, exported files or tables. Ruteo's
 * cargarJornada, abrir and ctx load a day's routes and open the screen.
 */
package com.jalnedor.simobile_pedidos;

import static com.jalnedor.simobile_pedidos.Ruteo.abrir;
import static com.jalnedor.simobile_pedidos.Ruteo.cargarJornada;
import static com.jalnedor.simobile_pedidos.Ruteo.ctx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.Ruta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Los archivos de comando de la carpeta de trabajo (sinergia/). */
@RunWith(RobolectricTestRunner.class)
public class ArchivosComandoTest {

    static File carpeta() {
        return new File(Environment.getExternalStorageDirectory(), "sinergia");
    }

    static void crear(String nombre) throws Exception {
        // The assert fails the test at once if the file already exists, because an existing file
        // would never be seen as newly created.
        assertTrue(new File(carpeta(), nombre).createNewFile());
    }

    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds, each idling the main looper so posted
        // callbacks run; the final assert fails if the condition never held.
        for (int i = 0; i < 200 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condicion.getAsBoolean());
    }

    static int archivos(String carpeta, String patron) {
        // The suffix pattern is a regex, so callers escape the dot; a missing folder makes list
        // return null, which counts as zero.
        String[] nombres = new File(Environment.getExternalStorageDirectory(), carpeta)
                .list((d, n) -> n.matches("android-har-group-25-[0-9-]+" + patron));
        return nombres == null ? 0 : nombres.length;
    }

    @Test
    public void alIniciarBorraComandosViejosYSincPreguntaProcesarOEliminar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        carpeta().mkdirs();
        crear("sinc.txt");
        crear("clientes.csv");
        crear("rutas.csv");
        crear("borrar.txt");
        crear("exportar.txt");
        cargarJornada();
        RutasActivity activity = abrir(0);
        assertFalse(new File(carpeta(), "borrar.txt").exists());
        assertFalse(new File(carpeta(), "exportar.txt").exists());
        // Four routes still loaded shows that the stale borrar.txt was removed without emptying
        // the data.
        assertEquals(4, new RutasDB(ctx()).list().size());
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Archivos de Sincronización encontrados", shadowOf(dialogo).getTitle());
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(carpeta(), "sinc.txt").exists());
        assertFalse(new File(carpeta(), "clientes.csv").exists());
        assertFalse(new File(carpeta(), "rutas.csv").exists());

        crear("sinc.txt");
        activity = abrir(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(SincroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sincCreadoAbreLaImportacion() throws Exception {
        RutasActivity activity = abrir(0);
        crear("sinc.txt");
        // sinc.txt is created only after the screen is open, so only the running watcher can
        // react, hence the polling.
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SincroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportarCreadoExportaLasVentas() throws Exception {
        cargarJornada();
        RutasActivity activity = abrir(1);
        crear("exportar.txt");
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Las ventas fueron exportadas con éxito", shadowOf(dialogo).getMessage());
        assertEquals(1, archivos("sinergia", "\\.txt"));
        // Expects route 2 back in the to-visit state after the export.
        assertEquals(Ruta.AVisitar, new RutasDB(ctx()).get("2").getIdEstadoVisita());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the message reloads RutasActivity for the same day, carried in the diaelegido
        // extra.
        Intent recarga = shadowOf(activity).getNextStartedActivity();
        assertEquals(RutasActivity.class.getName(), recarga.getComponent().getClassName());
        assertEquals(1, recarga.getIntExtra("diaelegido", 0));

        // Solo la hoja recargada atiende los archivos de orden; la que se cerró ya no abre otra importación.
        RutasActivity recargada = Robolectric.buildActivity(RutasActivity.class, recarga).setup().get();
        crear("sinc.txt");
        esperar(() -> shadowOf(recargada).peekNextStartedActivity() != null);
        assertEquals(SincroActivity.class.getName(),
                shadowOf(recargada).getNextStartedActivity().getComponent().getClassName());
        // The pause gives the closed screen's watcher time to react to sinc.txt; it must start
        // nothing.
        Thread.sleep(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backupCreadoCopiaLasVentasSinBorrarlas() throws Exception {
        cargarJornada();
        // un backup.txt de una corrida anterior se borra al abrir, para que el nuevo se vea creado
        carpeta().mkdirs();
        crear("backup.txt");
        RutasActivity activity = abrir(1);
        // This createNewFile succeeds only because opening the screen deleted the earlier
        // backup.txt.
        crear("backup.txt");
        // Waits for the copy in sinergia_backup, then expects the same file in sinergia, both
        // orders of route 2 still present and no dialog shown.
        esperar(() -> archivos("sinergia_backup", "_backup\\.txt") == 1);
        assertEquals(1, archivos("sinergia", "_backup\\.txt"));
        assertEquals(2, new PedidosDB(ctx()).list(2, 11).size());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void borrarCreadoVaciaLosDatos() throws Exception {
        cargarJornada();
        RutasActivity activity = abrir(1);
        crear("borrar.txt");
        // borrar.txt empties the routes and then restarts RutasActivity.
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(0, new RutasDB(ctx()).list().size());
        assertEquals(RutasActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
