/*
 * Shows one client's current-account screen. It displays the client's name and id from ClientesDB
 * and the balance from CtaCteClienteDB. A list uses an AdapterCtaCteCliente that is handed the
 * route and client ids.
 */
package com.jalnedor.simobile_pedidos;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.adapter.AdapterCtaCteCliente;
import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.CtaCteClienteDB;
import com.jalnedor.simobile_pedidos.model.Cliente;

public class CtaCteClienteActivity extends Activity {

	private TextView textNombreClienteCtaCte;
	private TextView textFichaCtaCte;
	private TextView textSaldoCtaCte;
	private ListView listCtaCteCliente;
	private int rutaID;
	private int clienteID;
	private Cliente cliente;
	private Double saldo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cta_cte_cliente);
		textNombreClienteCtaCte = (TextView)findViewById(R.id.textNombreClienteCtaCte);
		textFichaCtaCte = (TextView)findViewById(R.id.textFichaCtaCte);
		textSaldoCtaCte = (TextView)findViewById(R.id.textSaldoCtaCte);
		listCtaCteCliente = (ListView)findViewById(R.id.listCtaCteCliente);
		// Both ids default to 0 when the extras are missing.
		rutaID = getIntent().getIntExtra("ruta", 0);
		clienteID = getIntent().getIntExtra("cliente",0);
		ClientesDB cdb = new ClientesDB(this);
		cliente = cdb.get(clienteID);
		CtaCteClienteDB ctadb = new CtaCteClienteDB(this);
		
		// The balance is shown through String.valueOf, so 1500.5 appears as "1500.5", with no
		// currency sign and no fixed decimals.
		saldo = ctadb.getSaldoCliente(clienteID);
		
		textNombreClienteCtaCte.setText(String.valueOf(cliente.getNombre()));
		textFichaCtaCte.setText(String.valueOf(cliente.getId()));
		textSaldoCtaCte.setText(String.valueOf(saldo));
		
		// The adapter gets only the two ids, not the client or balance loaded here.
		AdapterCtaCteCliente adapter = new AdapterCtaCteCliente(this,rutaID,clienteID);
		
		listCtaCteCliente.setAdapter(adapter);
	}

}
