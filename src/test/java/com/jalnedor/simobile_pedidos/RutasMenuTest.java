/*
 * Drives the route screen as a user would, on the shared jornada from Ruteo: tapping and
 * long-pressing stops, answering dialogs and clicking each options-menu item. Each test loads the
 * data and opens the screen on a day through abrir. It then acts and idles the main looper so
 * posted work runs. Finally it reads back the next started Intent, the latest AlertDialog or the
 * databases. The texto and filas helpers turn dialog views into strings, so a whole summary
 * compares in one assertion.
 */
package com.jalnedor.simobile_pedidos;

import static com.jalnedor.simobile_pedidos.Ruteo.abrir;
import static com.jalnedor.simobile_pedidos.Ruteo.cargarJornada;
import static com.jalnedor.simobile_pedidos.Ruteo.ctx;
import static com.jalnedor.simobile_pedidos.Ruteo.lista;
import static com.jalnedor.simobile_pedidos.Ruteo.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SincDB;
import com.jalnedor.simobile_pedidos.model.Email;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** La hoja de ruta, su lista y su menu principal. */
@RunWith(RobolectricTestRunner.class)
public class RutasMenuTest {

    @Test
    public void tocarUnaParadaAbreLaCargaDelPedido() {
        cargarJornada();
        RutasActivity activity = abrir(1);
        ListView lista = lista(activity);
        // Position 0 on day 1 is the Luna stop, and the click should start PedidosActivity rather
        // than open a dialog.
        lista.performItemClick(null, 0, lista.getAdapter().getItemId(0));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PedidosActivity.class.getName(), intent.getComponent().getClassName());
        // The extras carry the first stop's route id 1 and client id 10 from cargarJornada.
        assertEquals(1, intent.getIntExtra("ruta", 0));
        assertEquals(10, intent.getIntExtra("cliente", 0));
    }

    @Test
    public void eliminarElPedidoDeUnaParadaVisitada() {
        cargarJornada();
        RutasActivity activity = abrir(1);
        ListView lista = lista(activity);
        // Position 1 with id 2 is the Sol stop, the only day-1 stop with an order, so the long
        // press should ask to delete that order.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 2);
        AlertDialog dialogo = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("¿Desea eliminar el pedido seleccionado?", shadowOf(dialogo).getMessage());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the deletion finish before the databases and
        // counters are checked.
        ShadowLooper.idleMainLooper();

        assertEquals(Ruta.AVisitar, new RutasDB(ctx()).get("2").getIdEstadoVisita());
        assertEquals(0, new PedidosDB(ctx()).list(2, 11).size());
        // Deleting turns the visited stop back into one to visit, so the missing count rises from
        // 1 to 2.
        assertEquals("Faltan: 2", Ruteo.texto(activity, R.id.textFaltante));
    }

    @Test
    public void promediosDeLaJornada() {
        cargarJornada();
        RutasActivity activity = abrir(1);
        AlertDialog dialogo = menu(activity, R.id.menuPromedios);

        // The counts span the whole jornada, not just day 1. Sol and the day-2 closed Roca both
        // count as visited, Luna is the only one to visit, and the pending Mar is in neither
        // count.
        assertEquals("Clientes a visitar: 1", texto(dialogo, R.id.textClientesAVisitar));
        assertEquals("Clientes visitados: 2", texto(dialogo, R.id.textClientesVisitados));
        assertEquals("Total vendido: 400.00", texto(dialogo, R.id.textClientesTotal));
        // Worked example: Sol's lines are 3 at 100 and 2 at 50, giving 400. Divided over the 2
        // visited stops, Roca included with no sale, the average is 200.
        assertEquals("Promedio de venta: 200.00", texto(dialogo, R.id.textClientesPromedio));
    }

    @Test
    public void resumenPorRubroYPorProducto() {
        cargarJornada();
        // un codigo de producto de texto, con cero a la izquierda
        new ProductosDB(ctx()).insert(new Producto("0301", "30", "Yerba mate", "Yerba 1 kg", 40, 40, false, "10", true, true));
        // This line adds 1 unit at 40 in rubro 30 to Sol's order, giving a third row in each
        // summary.
        new PedidosDB(ctx()).insert(new Pedido(0, 2, "0301", null, 1, 40, "", 11, "30", 1, 0, 0, "", 0, ""));
        RutasActivity activity = abrir(1);

        AlertDialog rubros = menu(activity, R.id.menuResumenFamilia);
        assertEquals("Ventas por Rubro", shadowOf(rubros).getTitle());
        // Each row is description, quantity and amount. The expected rubro rows are 10 with 3 for
        // 300, 20 with 2 for 100, and 30 with 1 for 40.
        assertEquals("Rubro: 10|3|300 Rubro: 20|2|100 Rubro: 30|1|40", filas(rubros));
        rubros.dismiss();

        AlertDialog productos = menu(activity, R.id.menuResumenProducto);
        assertEquals("Ventas por Producto", shadowOf(productos).getTitle());
        assertEquals("Agua 500|3|300 Arroz 1 kg|2|100 Yerba 1 kg|1|40", filas(productos));
    }

    @Test
    public void exportarPorEmailAbreElSelectorConArchivoYDirecciones() {
        cargarJornada();
        // One address goes into the client database's email list and three into SincDB. The
        // recipient array must list that first one ahead of the three, in this order.
        new ClientesDB(ctx()).insert(new Email(1, "pedidos@empresa.example"));
        SincDB sinc = new SincDB(ctx());
        sinc.insertEmail1("uno@empresa.example");
        sinc.insertEmail2("dos@empresa.example");
        sinc.insertEmail3("tres@empresa.example");
        RutasActivity activity = abrir(1);
        menu(activity, R.id.menuExportarEmail);

        Intent selector = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent email = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        String asunto = email.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject doubles as the exported file name: a fixed prefix, vendor code 25, then
        // digits and dashes, then an _email suffix.
        assertTrue(asunto, asunto.matches("android-har-group-25-[0-9-]+_email\\.txt"));
        File archivo = new File(Environment.getExternalStorageDirectory(), "sinergia/" + asunto);
        // The file must really exist in the sinergia folder of external storage, which abrir
        // mounted, and be attached by that file URI.
        assertTrue(archivo.isFile());
        assertEquals(Uri.fromFile(archivo), email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new String[]{"pedidos@empresa.example", "uno@empresa.example",
                "dos@empresa.example", "tres@empresa.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Re-send builds a second chooser whose attachment name lacks the _email suffix but sits
        // in the same folder as the first export.
        menu(activity, R.id.menuReEnviarEmail);
        email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        asunto = email.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(asunto, asunto.matches("android-har-group-25-[0-9-]+\\.txt"));
        assertEquals(Uri.fromFile(new File(archivo.getParentFile(), asunto)), email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void busquedaAbreLaConfiguracion() {
        RutasActivity activity = abrir(0);
        menu(activity, R.id.busqueda);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configuracionPidePermisosYAbreElMenuDeSincronizacion() {
        RutasActivity activity = abrir(0);
        menu(activity, R.id.config);
        // The three permissions are requested one at a time, in this fixed order. Each request
        // shows up as the next started Intent only after the previous one was answered.
        for (String permiso : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            Intent pedido = shadowOf(activity).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pedido.getAction());
            assertArrayEquals(new String[]{permiso}, pedido.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            // Granting in the shadow application and then delivering a granted result mimics the
            // user accepting, so the activity moves on to the next permission.
            shadowOf(activity.getApplication()).grantPermissions(permiso);
            shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permiso})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        // Only after all three grants is the sync menu started.
        assertEquals(MenuSincroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acercaDeMuestraVersionYEmpresaYMasAbreLaTienda() {
        RutasActivity activity = abrir(0);
        AlertDialog dialogo = menu(activity, R.id.acercade);
        // The title holds the app name and version, and the message begins with the company name.
        assertEquals("Sinergia Pedidos g19.03.15.01", shadowOf(dialogo).getTitle());
        assertTrue(shadowOf(dialogo).getMessage().toString().startsWith("Empresa Ejemplo"));
        // The positive button opens a store search through an ACTION_VIEW Intent.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent tienda = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals("market://search?q=pub:Nimbo+Labs", tienda.getDataString());
    }

    @Test
    public void salirCierraLaAplicacionYAtrasPideConfirmacion() {
        RutasActivity activity = abrir(0);
        // Back is sent straight to onKeyDown, so the test sees the dialog the activity shows
        // instead of the activity finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialogo = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Salir", shadowOf(dialogo).getTitle());
        assertEquals("¿Desea salir de la aplicación?", shadowOf(dialogo).getMessage());
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!activity.isFinishing());

        menu(activity, R.id.menuSalir);
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads a TextView inside a dialog's inflated content; a missing id ends in a
     * NullPointerException.
     */
    static String texto(AlertDialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }

    /**
     * Renders every row of the dialog's list adapter with a null convertView. It joins
     * description, quantity and amount with '|' and rows with single spaces, so an empty adapter
     * yields an empty string.
     */
    static String filas(AlertDialog dialogo) {
        ListAdapter adapter = dialogo.getListView().getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View fila = adapter.getView(i, null, dialogo.getListView());
            sb.append(i > 0 ? " " : "")
                    .append(((TextView) fila.findViewById(R.id.ventasFamiliaDesc_corta)).getText()).append('|')
                    .append(((TextView) fila.findViewById(R.id.ventasFamiliaCantidad)).getText()).append('|')
                    .append(((TextView) fila.findViewById(R.id.ventasFamiliaPrecio)).getText());
        }
        return sb.toString();
    }
}
