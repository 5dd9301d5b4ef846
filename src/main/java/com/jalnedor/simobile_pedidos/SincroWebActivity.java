/*
 * Shows the progress of the web sync, one icon and one spinner per data category, using the
 * statuses held by the SincServiceManager singleton. The activity registers itself as the
 * manager's StatusChanged callback in onCreate and onResume, and clears it in onStop. Each
 * statusChanged call redraws every row from the manager's current state. The accept button, which
 * only closes the screen, is visible only once the manager reports every status as finished or
 * failed.
 */
package com.jalnedor.simobile_pedidos;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalnedor.simobile_pedidos.serviciosrest.SincServiceManager;
import com.jalnedor.simobile_pedidos.serviciosrest.SincServiceStatus;

public class SincroWebActivity extends Activity implements SincServiceManager.StatusChanged {

	/**
	 * Image and progress bar fields are paired by name suffix, one pair per category row.
	 */
	ImageView img_pedidos, img_clientes, img_rutas,
	img_historico, img_productos, img_listas_precios,
	img_rubros, img_plazos, img_ctacteclte, img_emails;
	ProgressBar prg_pedidos, prg_clientes, prg_rutas,
	prg_historico, prg_productos, prg_listas_precios,
	prg_rubros, prg_plazos, prg_ctacteclte, prg_emails;
	Button btn_aceptar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sincro_web);
		btn_aceptar = (Button) findViewById(R.id.sincro_web_btn_aceptar);
		img_pedidos = (ImageView) findViewById(R.id.sincro_web_img_pedidos);
		img_clientes = (ImageView) findViewById(R.id.sincro_web_img_cliente);
		img_rutas = (ImageView) findViewById(R.id.sincro_web_img_rutas);
		img_historico = (ImageView) findViewById(R.id.sincro_web_img_historico);
		img_productos = (ImageView) findViewById(R.id.sincro_web_img_productos);
		img_listas_precios = (ImageView) findViewById(R.id.sincro_web_img_listas_precios);
		img_rubros = (ImageView) findViewById(R.id.sincro_web_img_rubros);
		img_plazos = (ImageView) findViewById(R.id.sincro_web_img_plazos);
		img_ctacteclte = (ImageView) findViewById(R.id.sincro_web_img_ctacteclte);
		img_emails = (ImageView) findViewById(R.id.sincro_web_img_emails);
		prg_pedidos = (ProgressBar) findViewById(R.id.sincro_web_prg_pedidos);
		prg_clientes = (ProgressBar) findViewById(R.id.sincro_web_prg_cliente);
		prg_rutas = (ProgressBar) findViewById(R.id.sincro_web_prg_rutas);
		prg_historico = (ProgressBar) findViewById(R.id.sincro_web_prg_historico);
		prg_productos = (ProgressBar) findViewById(R.id.sincro_web_prg_productos);
		prg_listas_precios = (ProgressBar) findViewById(R.id.sincro_web_prg_listas_precios);
		prg_rubros = (ProgressBar) findViewById(R.id.sincro_web_prg_rubros);
		prg_plazos = (ProgressBar) findViewById(R.id.sincro_web_prg_plazos);
		prg_ctacteclte = (ProgressBar) findViewById(R.id.sincro_web_prg_ctacteclte);
		prg_emails = (ProgressBar) findViewById(R.id.sincro_web_prg_emails);

		btn_aceptar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SincroWebActivity.this.finish();
			}
		});

		SincServiceManager.getInstance(SincroWebActivity.this).setStatusChangedCallBack(this);

		mostrarEstado();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the callback stops the manager from redrawing a hidden screen; onResume
		// registers it again and redraws.
		SincServiceManager.getInstance(SincroWebActivity.this).setStatusChangedCallBack(null);
	}


	@Override
	protected void onResume() {
		super.onResume();
		SincServiceManager.getInstance(SincroWebActivity.this).setStatusChangedCallBack(this);
		mostrarEstado();
	}


	private void mostrarEstado()
	{
		SincServiceManager sincManager = SincServiceManager.getInstance(SincroWebActivity.this);




		// Each row pairs a category with the manager status it shows.
		mostrarEstado(img_pedidos, prg_pedidos, sincManager.getStatusPedidos());
		// The e-mail and delivery-term rows both read getStatusConfiguraciones, so they always
		// show the same state.
		mostrarEstado(img_emails, prg_emails, sincManager.getStatusConfiguraciones());
		mostrarEstado(img_clientes, prg_clientes, sincManager.getStatusClientes());
		mostrarEstado(img_rutas, prg_rutas, sincManager.getStatusRutasClientes());
		// Historical data and customer account rows are fixed to FALLIDO and always show the
		// notdone icon, whatever the service does.
		mostrarEstado(img_historico, prg_historico, SincServiceStatus.FALLIDO);
		mostrarEstado(img_productos, prg_productos, sincManager.getStatusProductos());
		mostrarEstado(img_listas_precios, prg_listas_precios, sincManager.getStatusProductosPrecios());
		mostrarEstado(img_rubros, prg_rubros, sincManager.getStatusRubros());
		mostrarEstado(img_plazos, prg_plazos, sincManager.getStatusConfiguraciones());
		mostrarEstado(img_ctacteclte, prg_ctacteclte, SincServiceStatus.FALLIDO);

		// Hides the button while any status is still pending or running, so the screen cannot be
		// closed with it mid-sync.
		if(sincManager.areAllStatusFinalizadoFallido())
		{
			btn_aceptar.setVisibility(View.VISIBLE);
		}
		else
		{
			btn_aceptar.setVisibility(View.GONE);
		}

	}

	/**
	 * While a status is EJECUTANDO the spinner replaces the icon; any other status shows the icon
	 * and hides the spinner.
	 */
	private void mostrarEstado(ImageView img, ProgressBar prg, SincServiceStatus status)
	{
		if(status !=null) {
			if (status == SincServiceStatus.EJECUTANDO) {
				img.setVisibility(View.INVISIBLE);
				prg.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.VISIBLE);
				prg.setVisibility(View.INVISIBLE);
			}

			switch (status) {
				case PENDIENTE:
					img.setImageResource(R.drawable.waiting);
					break;
				case FALLIDO:
					img.setImageResource(R.drawable.notdone);
					break;
				case EXITOSO:
					img.setImageResource(R.drawable.done);
					break;
				case EJECUTANDO:
					img.setImageResource(R.drawable.waiting);
					break;
				default:
					img.setImageResource(R.drawable.waiting);
					break;
			}

		}
		else{
			img.setImageResource(R.drawable.waiting);
			Log.v("SPC", "status NULL");
		}
	}

	@Override
	public void statusChanged() {
		// No data comes with the notice, so the whole screen is reread from the manager.
		mostrarEstado();
	}
}
