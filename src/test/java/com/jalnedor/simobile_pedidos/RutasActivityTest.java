/*
 * Seeds one client and stop on day 1 and another on day 2 directly into the databases. It then
 * opens the route screen, moves the day spinner to position 1, and checks that the list and both
 * counters cover only the day-1 stop.
 */
package com.jalnedor.simobile_pedidos;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.Ruta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RutasActivityTest {

    @Test
    public void muestraLasParadasDelDiaElegido() {
        ClientesDB clientes = new ClientesDB(RuntimeEnvironment.getApplication());
        clientes.insert(new Cliente("10", "San Martin", "100", "", "ALMACEN LUNA", "1", "RI", "20-1-1", ""));
        clientes.insert(new Cliente("11", "Belgrano", "200", "", "KIOSCO SOL", "1", "RI", "20-1-2", ""));
        RutasDB rutas = new RutasDB(RuntimeEnvironment.getApplication());
        // The last Ruta argument is the day, so this stop is the only one position 1 should show.
        rutas.insert(new Ruta(1, 10, 1));
        rutas.insert(new Ruta(2, 11, 2));

        RutasActivity activity = Robolectric.setupActivity(RutasActivity.class);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // Idling the main looper lets the queued selection callback reload the list and counters
        // before they are read.
        ShadowLooper.idleMainLooper();

        ListView lista = activity.findViewById(R.id.listaRutas);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("ALMACEN LUNA", ((Ruta) lista.getAdapter().getItem(0)).getNombreCliente());
        assertEquals("Faltan: 1", ((TextView) activity.findViewById(R.id.textFaltante)).getText().toString());
        // No stop was moved out of its initial state, so one stop is left to visit and none is
        // pending.
        assertEquals("Pend: 0", ((TextView) activity.findViewById(R.id.textPendiente)).getText().toString());
    }
}
