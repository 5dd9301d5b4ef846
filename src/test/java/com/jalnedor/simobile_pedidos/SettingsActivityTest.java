/*
 * Opens the preferences screen with an extra delivery term in the database and checks the term
 * list and the summaries built from saved values. It then changes several preferences. Finally it
 * checks that both the summaries and SettingsHelper's getters return the new values.
 */
package com.jalnedor.simobile_pedidos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.jalnedor.simobile_pedidos.handler.PlazoEntregaDB;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** La pantalla de configuracion y lo que SettingsHelper lee de ella. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The android.preference API used here is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void configuracionCargaPlazosResumenesYGuardaLoElegido() {
        new PlazoEntregaDB(RuntimeEnvironment.getApplication()).insert(new PlazoEntrega(2, "Semanal", 7));
        ActivityController<SettingsActivity> controlador = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controlador.get();

        ListPreference plazos = (ListPreference) activity.findPreference("preferencias_plazo_entrega_dv");
        // Entries pair each term name with its id as the value. The list is expected to hold the
        // inserted term ahead of a Normal term with id 1 that the test does not insert.
        assertArrayEquals(new CharSequence[]{"Semanal", "Normal"}, plazos.getEntries());
        assertArrayEquals(new CharSequence[]{"2", "1"}, plazos.getEntryValues());
        // The discount summary shows its limit as negative; with nothing saved, both limits are
        // expected at 100.
        assertEquals("Descuento maximo: -100.00%", activity.findPreference("preferencias_porc_max_decuento").getSummary());
        assertEquals("Recargo maximo: 100.00%", activity.findPreference("preferencias_porc_max_recargo").getSummary());

        plazos.setValue("2");
        ((ListPreference) activity.findPreference("preferencias_busqueda_clientes")).setValue("BUSCAR_CLIENTE_DIRECCION");
        ((ListPreference) activity.findPreference("preferencias_ordenar_productos")).setValue("ORDENAR_PRODUCTO_CODIGO");
        ((EditTextPreference) activity.findPreference("preferencias_porc_max_decuento")).setText("15");
        ((EditTextPreference) activity.findPreference("url_sincronizacion")).setText("http://localhost:8080/webmovil/api");
        // A pause and resume cycle runs before the summaries are checked again.
        controlador.pause().resume();

        assertEquals("Descuento maximo: -15.00%", activity.findPreference("preferencias_porc_max_decuento").getSummary());
        assertEquals(2, SettingsHelper.plazoEntregaDefault(activity));
        // The 15 typed in is read back as -15, the same sign flip the summary shows.
        assertEquals(-15.0, SettingsHelper.porcenjateMaximoDecuento(activity), 0);
        assertEquals(SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_DIRECCION, SettingsHelper.buscarClientesPor(activity));
        assertEquals(SettingsHelper.OrdenProductos.ORDENAR_PRODUCTO_CODIGO, SettingsHelper.ordenarProductosPor(activity));
        assertEquals("http://localhost:8080/webmovil/api", SettingsHelper.getUrlSincronizacion(activity));
    }
}
