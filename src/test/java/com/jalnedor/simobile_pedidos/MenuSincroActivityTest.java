/*
 * Robolectric tests for MenuSincroActivity on a device with phone and storage permissions granted
 * and an id outside the licence list. The tests drive the menu through its buttons, menu items,
 * dialogs, or command files dropped in sinergia. Helpers find a button by its text, read and press
 * the latest AlertDialog, and poll the main looper while the file watcher reacts. Sales data comes
 * from ExportarVentasTest.cargarVentas.
 */
package com.jalnedor.simobile_pedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.handler.BackupDB;
import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.PlazoEntregaDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SincDB;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.Email;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

/** El menu de sincronizacion (MenuSincroActivity) y sus archivos de orden. */
@RunWith(RobolectricTestRunner.class)
public class MenuSincroActivityTest {
    private Application app;
    private File sinergia;

    @Before
    public void preparar() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sinergia = new File(Environment.getExternalStorageDirectory(), "sinergia");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // un dispositivo que no esta en la lista de licencias
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("990000000000001");
    }

    /**
     * Depth-first search for the first Button whose text equals texto exactly; returns null when
     * none matches, so the caller's click then throws.
     */
    private static Button boton(View v, String texto) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(texto)) return (Button) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = boton(((ViewGroup) v).getChildAt(i), texto);
            if (b != null) return b;
        }
        return null;
    }

    private static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String mensaje() {
        return shadowOf(dialogo()).getMessage().toString();
    }

    /**
     * Idling the main looper after the click runs what the button posts, such as the next dialog
     * or finish.
     */
    private static void pulsar(int boton) {
        dialogo().getButton(boton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void aceptar() {
        pulsar(AlertDialog.BUTTON_POSITIVE);
    }

    /** Espera a que el FileObserver del menu atienda el archivo de orden. */
    private static <T> T esperar(Supplier<T> hasta) throws Exception {
        T r = null;
        // Polls every 20 ms for up to ten seconds, idling the main looper each round, and returns
        // the first non-null value, or null on timeout for the caller to assert on.
        for (long fin = System.currentTimeMillis() + 10000; r == null && System.currentTimeMillis() < fin; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            r = hasta.get();
        }
        return r;
    }

    @Test
    public void configuraDirectorioYCasillasYCopiaElId() {
        // The URL is stored before RutasActivity opens so that the menu can show it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("url_sincronizacion", "http://servidor.pedidos/api").commit();
        RutasActivity rutas = Robolectric.setupActivity(RutasActivity.class);
        // The config menu item of RutasActivity produces the intent that opens the menu, the same
        // path a user takes.
        shadowOf(rutas).clickMenuItem(R.id.config);
        Intent intent = shadowOf(rutas).getNextStartedActivity();
        MenuSincroActivity a = Robolectric.buildActivity(MenuSincroActivity.class, intent).setup().get();

        TextView id = a.findViewById(R.id.activity_menu_sincro_device_id);
        assertEquals("990000000000001", id.getText().toString());
        assertEquals("http://servidor.pedidos/api", ((TextView) a.findViewById(R.id.activity_menu_sincro_url)).getText().toString());
        assertEquals(sinergia.getPath() + "/", ((TextView) a.findViewById(R.id.activity_menu_sincro_directorio_archivos)).getText().toString());
        // Clicking the device id opens a dialog; accepting it copies the id to the clipboard.
        id.performClick();
        aceptar();
        ClipboardManager portapapeles = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("990000000000001", portapapeles.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(a).clickMenuItem(R.id.menuDirectorioDescarga);
        EditText directorio = dialogo().findViewById(R.id.inputDirectorioSincro);
        // The directory dialog starts with the public Downloads folder plus a trailing slash; the
        // typed value is what SincDB.getDirectorio later returns.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/", directorio.getText().toString());
        directorio.setText("/sdcard/pedidos/");
        aceptar();
        shadowOf(a).clickMenuItem(R.id.menuEnvioEmail);
        int[] casillas = {R.id.inputEmail1, R.id.inputEmail2, R.id.inputEmail3};
        // Distinct values in the three boxes let the check below prove that each one is saved to
        // its own SincDB field.
        for (int i = 0; i < 3; i++)
            ((EditText) dialogo().findViewById(casillas[i])).setText("v" + i + "@x.com");
        aceptar();

        SincDB sinc = new SincDB(app);
        assertEquals("/sdcard/pedidos/", sinc.getDirectorio());
        assertEquals("v0@x.com v1@x.com v2@x.com", sinc.getEmail1() + " " + sinc.getEmail2() + " " + sinc.getEmail3());
    }

    @Test
    public void sinLicenciaNoHaceBackupNiVentasNiSincro() {
        ExportarVentasTest.cargarVentas(app);
        // On an unlicensed device each of the three buttons shows the not-activated message; the
        // negative button closes the menu without starting any screen.
        for (String texto : new String[]{"Backup de ventas", "Generar ventas", "Sincronizar"}) {
            MenuSincroActivity a = Robolectric.setupActivity(MenuSincroActivity.class);
            boton(a.getWindow().getDecorView(), texto).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(mensaje().startsWith("La aplicación no fue activada"));
            pulsar(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // After all three attempts nothing was written to sinergia, both visited routes remain and
        // BackupDB is empty.
        assertEquals(0, sinergia.list().length);
        assertEquals(2, new RutasDB(app).visitados());
        assertEquals(0, new BackupDB(app).list().size());
    }

    @Test
    public void exportarTxtGeneraLasVentasYLimpiaLaRuta() throws Exception {
        ExportarVentasTest.cargarVentas(app);
        MenuSincroActivity a = Robolectric.setupActivity(MenuSincroActivity.class);
        // The dialog current at setup is kept so the wait below can tell when a new one appears
        // for exportar.txt.
        AlertDialog antes = dialogo();
        new File(sinergia, "exportar.txt").createNewFile();
        assertNotSame(antes, esperar(() -> dialogo() != antes ? dialogo() : null));
        assertEquals("Al exportar las ventas, la hoja de ruta quedara en blanco", mensaje());
        aceptar();

        // Even without a licence, exportar.txt exports both routes into one file and makes no
        // sinergia_backup copy.
        assertEquals("Las ventas fueron exportadas con exito", mensaje());
        File[] ventas = sinergia.listFiles((d, n) -> n.startsWith("android-har-group-77-"));
        String texto = new String(Files.readAllBytes(ventas[0].toPath()), "ISO-8859-1");
        assertEquals("77\r\n\r\n" + ExportarVentasTest.CLIENTE_10 + "\r\n\r\n" + ExportarVentasTest.CLIENTE_11, texto);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "sinergia_backup").exists());
        // The route sheet is cleared: no visited routes, route 1's observations emptied and its
        // orders deleted, while the exported text stays in BackupDB.
        assertEquals(0, new RutasDB(app).visitados());
        assertEquals("", new RutasDB(app).get("1").getObservaciones());
        assertEquals(0, new PedidosDB(app).list(1, 10).size());
        // lo que respalda backup_ventas.txt
        assertEquals(texto, new BackupDB(app).list().get(0).getBackup());
        // Accepting the success message finishes the menu.
        aceptar();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sincTxtAbreLaImportacion() throws Exception {
        MenuSincroActivity a = Robolectric.setupActivity(MenuSincroActivity.class);
        new File(sinergia, "sinc.txt").createNewFile();
        // getNextStartedActivity consumes the intent, so the wait returns it directly once the
        // watcher has reacted to sinc.txt.
        Intent intent = esperar(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(SincroActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void limpiarVaciaLasTablasYDejaElPlazoPorDefecto() {
        ExportarVentasTest.cargarVentas(app);
        new ClientesDB(app).insert(new Cliente("10", "d", "1", "", "LUNA", "1", "RI", "", ""));
        // The Email row is stored through ClientesDB.insert and read back by listemail below.
        new ClientesDB(app).insert(new Email(1, "a@x.com"));
        new PlazoEntregaDB(app).insert(new PlazoEntrega(2, "Semanal", 7));
        MenuSincroActivity a = Robolectric.setupActivity(MenuSincroActivity.class);
        boton(a.getWindow().getDecorView(), "Limpiar").performClick();
        // Limpiar asks twice, and both dialogs must be accepted before any data is removed.
        assertEquals("Se eliminaran todos los datos de la unidad", mensaje());
        aceptar();
        assertEquals("Si existen ventas guardadas se eliminaran", mensaje());
        aceptar();

        assertTrue(a.isFinishing());
        // Summed counts check that several tables are empty in a single assert.
        assertEquals(0, new RutasDB(app).list().size() + new RutasDB(app).visitados());
        assertNull(new ClientesDB(app).get(10));
        assertNull(new ProductosDB(app).get("P1"));
        assertEquals(0, new PedidosDB(app).list(1, 10).size() + new ClientesDB(app).listemail().size());
        // After clearing, plazos hold one default row named Normal instead of the inserted weekly
        // one.
        List<PlazoEntrega> plazos = new PlazoEntregaDB(app).list();
        assertEquals(1, plazos.size());
        assertEquals("Normal", plazos.get(0).getNombre());
    }
}
