/*
 * Closes a sale for one route and client. onCreate loads the client's Pedido rows from PedidosDB
 * into list, shows them under a title with the sold quantity and total, and, when the
 * delivery-term setting is on, preselects the route's stored delivery term in a spinner. finalizar
 * is reached from the Terminar button or the close menu item. It saves the selected delivery term
 * to the route, then either finishes at once or asks in a dialog whether to mail the order summary
 * to the client, the company, or both. rutaID, clienteID and list are filled in onCreate and read
 * later by finalizar and its dialog handlers.
 */
package com.jalnedor.simobile_pedidos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalnedor.simobile_pedidos.adapter.AdapterCierrePedidos;
import com.jalnedor.simobile_pedidos.adapter.AdapterPlazoEntrega;
import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SincDB;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;
import com.jalnedor.simobile_pedidos.util.TipoExportacion;
import com.jalnedor.simobile_pedidos.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CierreVentaActivity extends Activity {
	/**
	 * Route and client ids from the launching intent; they stay 0 when the intent carries no
	 * extras, and are passed on to PedidosDB, RutasDB, ClientesDB and SincDB.
	 */
	private int clienteID;
	private int rutaID;
	/**
	 * Order lines loaded once in onCreate; the mail body built in finalizar reads this same list.
	 */
	private ArrayList<Pedido> list;
	/**
	 * Filled with items and read only when SettingsHelper.plazoEntregaPedido is true; otherwise it
	 * is hidden.
	 */
	private Spinner spinnerPlazoEntrega;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the process-wide default locale, so later default-locale formatting anywhere in the
		// app follows English conventions such as '.' as the decimal separator.
		Locale.setDefault(new Locale("en", "US"));
		setContentView(R.layout.activity_cierre_venta);
		double cantVendida = 0;
		double totalVendido = 0;
		boolean estadistica = false;
		ListView lista = (ListView) findViewById(R.id.listaCierrePedido);
		list = new ArrayList<Pedido>();
		PedidosDB pdb = new PedidosDB(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			rutaID = extras.getInt("ruta");
			clienteID = extras.getInt("cliente");
			cantVendida = extras.getDouble("cantVendida");
			totalVendido = extras.getDouble("totalVendido");
			estadistica = extras.getBoolean("estadistica");
		
		}
		// In statistics mode the Terminar button is disabled; the close menu item still calls
		// finalizar.
		if(estadistica)((Button)findViewById(R.id.botonCierreTerminar)).setEnabled(false);
		
		
		list.addAll(pdb.list(rutaID, clienteID));
		
		Log.i("CierreVentaActivity", "elementos pedidos: " + list.size());

		AdapterCierrePedidos adapter ;
		adapter = new AdapterCierrePedidos(this, list);
		
		// Example: cantVendida 3.0 and totalVendido 12.5 give "3.0 Items $ 12.50"; the count uses
		// Double's own text form while the total is fixed to two decimals.
		this.setTitle(cantVendida + " Items $ " + String.format(Locale.ENGLISH, "%.2f", totalVendido));
		
		lista.setAdapter(adapter);
		spinnerPlazoEntrega = (Spinner) findViewById(R.id.spinnerPlazoEntrega);
		View labelPlazoEntrega = findViewById(R.id.labelPlazoEntrega);
		if(SettingsHelper.plazoEntregaPedido(this)){
			AdapterPlazoEntrega plazoEntregaAdapter = new AdapterPlazoEntrega(this);
			spinnerPlazoEntrega.setAdapter(plazoEntregaAdapter);
			RutasDB rdb = new RutasDB(this);
			// The route's stored delivery-term id; 0 or less leaves the spinner on its default
			// item. A positive id is turned into a list position by the adapter, and a negative
			// result leaves the selection untouched.
			int posicion = rdb.get(String.valueOf(rutaID)).getIdPlazoEntrega();
			if(posicion > 0){				
				posicion = plazoEntregaAdapter.getPosition(posicion);
				if(posicion >= 0){
					spinnerPlazoEntrega.setSelection(posicion);
				}
			}
		}
		else{
			// With the setting off, both the spinner and its label are removed from the layout,
			// and finalizar skips the delivery-term update.
			spinnerPlazoEntrega.setVisibility(View.GONE);
			labelPlazoEntrega.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cierre_venta, menu);
		return true;
	}
	
	/**
	 * Click handler; the View argument is ignored, as in the other View-taking overloads.
	 */
	public void cierreTerminar(View v) {
		finalizar();
	}
	
	public void cierreVolver(View v){	
		cierreVolver();
	}
	
	/**
	 * Reopens PedidosActivity for the same route and client and finishes this screen, so it is not
	 * left on the back stack.
	 */
	public void cierreVolver(){	
		Intent resultIntent = new Intent(this, PedidosActivity.class);
        resultIntent.putExtra("ruta", rutaID);
        resultIntent.putExtra("cliente", clienteID);
        startActivityForResult(resultIntent, 0);
        this.finish();	
	}
	
	public void cargarObservaciones(View v){		
		cargarObservaciones();
	}
	
	public void finalizar(){
		boolean enviarMailACliente = SettingsHelper.enviarMailACliente(this);
		boolean enviarMailAEmpresa = SettingsHelper.enviarMailAEmpresa(this);
		// The delivery term is stored before any dialog, so it is saved with or without mail and
		// whether the operator answers Si or No.
		if(SettingsHelper.plazoEntregaPedido(this)){
			//Actualizar el plazo de entrega del pedido a la ID correspondiente
			//del item seleccionado en el Spinner
			PlazoEntrega plazoEntrega = (PlazoEntrega) spinnerPlazoEntrega.getSelectedItem();
			
			// The selected item is cast to PlazoEntrega, matching the AdapterPlazoEntrega set on
			// the spinner in onCreate, and its id is stored on the route.
			RutasDB rdb = new RutasDB(this);
			rdb.updatePlazoEntrega(rutaID, plazoEntrega.getId());
		}
		//consultar al operador si quiere enviar el pedido por e-mail a la empresa y/o el cliente
		if(enviarMailACliente | enviarMailAEmpresa ){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Enviar E-mail");
			
			LayoutInflater inflater = getLayoutInflater();
			View v = inflater.inflate(R.layout.pregunta_envio_mail_empresa_cliente, null);
			builder.setView(v);
			
			final CheckBox pregunta_envio_mail_check_cliente = (CheckBox)v.findViewById(R.id.pregunta_envio_mail_check_cliente);
			final CheckBox pregunta_envio_mail_check_empresa = (CheckBox)v.findViewById(R.id.pregunta_envio_mail_check_empresa);
			
			// The checkboxes start from the settings, so a destination that is off in the settings
			// starts unchecked but can still be ticked.
			pregunta_envio_mail_check_cliente.setChecked(enviarMailACliente);
			pregunta_envio_mail_check_empresa.setChecked(enviarMailAEmpresa);
			
			
			builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// to stays null unless the client has a non-blank email, in which case it
					// holds only that trimmed address.
					String[] to = null;
					File outputFile = null;
					
					// For one order line the body reads "Resumen de pedido:\n\nCliente:
					// <name>\n\nProductos y cantidades: \n<short description> <quantity>\n", with
					// one such line per Pedido.
					StringBuilder body = new StringBuilder();
					body.append("Resumen de pedido:\n\n");
					body.append("Cliente: ");
					
                    //Obtenemos el Cliente.
                    ClientesDB cdb = new ClientesDB(CierreVentaActivity.this);
                    Cliente cliente = cdb.get(clienteID);
                    body.append(cliente.getNombre());
                    body.append("\n\n");                    
                    body.append("Productos y cantidades: \n");	
                    
                    for(Pedido p : list){
                    	body.append(p.getDescCorta());
                    	body.append(" ");
                    	body.append(p.getCantidad());
                    	body.append("\n");
                    }
                    
                    //Lista de correos
                    List<String> bcc = cdb.listemail();
                    String[] cc = new String[bcc.size()];
                    bcc.toArray(cc);
                    if(cliente.getEmail() != null && !TextUtils.isEmpty(cliente.getEmail().trim())){
	                    to = new String[1];
	                    to[0] = cliente.getEmail().trim();
                    }
                    
                    
                    if(pregunta_envio_mail_check_cliente.isChecked()){
                    	//Enviamos la mail al cliente
                    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    	emailIntent.setType("message/rfc822");
                    	emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    	emailIntent.putExtra(Intent.EXTRA_CC, cc);
                    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Resumen de pedido");
                    	emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
                    	// If no app can handle the chooser, the exception is swallowed and the
                    	// flow goes on to the company mail and finish.
                    	try {
                    	    startActivity(Intent.createChooser(emailIntent, "Enviar correo para el CLIENTE..."));
                    	} catch (ActivityNotFoundException ex) {
                    	}
                    }
                    
                    if(pregunta_envio_mail_check_empresa.isChecked()){
                    	//Enviamos el archivo de exportación a la gente de la empresa
                    	SincDB sdb = new SincDB(CierreVentaActivity.this);
                    	// exportar returns either a file name or a message starting with ERROR;
                    	// that message is shown as a toast and no company mail is started.
                    	String nameArchivo = sdb.exportar(TipoExportacion.INDIVIDUAL, rutaID);
        				
        				boolean error = nameArchivo.startsWith("ERROR");
        				
        				if(error){
        					Toast.makeText(CierreVentaActivity.this, nameArchivo, Toast.LENGTH_SHORT).show();
        				}
        				else{ 

        					// The export is looked up in the sinergia folder on external storage;
        					// if it is absent, no mail is started and nothing is reported.
        					outputFile = new File(Environment.getExternalStorageDirectory() + "/sinergia/", nameArchivo);
							String subject = "Exportar ventas";
								
									
        					if(outputFile.exists()){
        						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        			            emailIntent.setType("message/rfc822");
        						emailIntent.putExtra(Intent.EXTRA_EMAIL, cc);//correos internos		
        						emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);		
        						emailIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
        						// The file is exposed as a content URI through the app's
        						// FileProvider authority, and the read-permission flag lets the
        						// chosen mail app open it.
        						emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(CierreVentaActivity.this, "com.jalnedor.simobile_pedidos.provider", outputFile));
        						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);	

        						try {
        				    		startActivity(Intent.createChooser(emailIntent, "Enviar correo para la EMPRESA..."));
        				    	} catch (ActivityNotFoundException ex) {
        				    	}
        					}
        				}
                    }
                    // The activity finishes right after starting the choosers, whether or not any
                    // mail was actually sent.
                    CierreVentaActivity.this.finish();
				}
			});
	        
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					CierreVentaActivity.this.finish();
				}
			});
	        
			AlertDialog dialog= builder.create();
			dialog.show();
			
			// getButton is called after show because the dialog's buttons exist only once the
			// dialog has been built and shown.
			final Button buttonOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			
			// Keeps Si enabled only while at least one checkbox is ticked; one listener serves
			// both boxes.
			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					buttonOK.setEnabled(pregunta_envio_mail_check_cliente.isChecked() | pregunta_envio_mail_check_empresa.isChecked());
				}
			};
			
			pregunta_envio_mail_check_cliente.setOnCheckedChangeListener(listener);
			pregunta_envio_mail_check_empresa.setOnCheckedChangeListener(listener);
			
			// Applies the rule once to the initial checkbox state, because the listener fires only
			// on later changes.
			buttonOK.setEnabled(pregunta_envio_mail_check_cliente.isChecked() | pregunta_envio_mail_check_empresa.isChecked());
		}
		else{
			this.finish();
		}
	}
	
	public void cargarObservaciones(){
		// Only the route id is passed, so the observations are tied to the route.
		Util.cargarObservaciones(rutaID, this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    
	    case R.id.menuCerrarPedido:
	    	// The result is set before finalizar, because a result reaches the caller only if it
	    	// is set before finish, which finalizar may call at once or later from the dialog.
	    	setResult(RESULT_OK,null);
	    	finalizar();
	        return true;
	        
	    case R.id.menuObservaciones:
	    	cargarObservaciones();
	    	return true;
	        
	    default:
	    	break;
	    }
	    // Every item, handled or not, is reported as consumed.
	    return true;
	}
}
