package com.jalnedor.simobile_pedidos.util;

import android.app.ProgressDialog;
import android.util.Log;

public class ManejadorProgreso {

	ProgressDialog dlg;

	public ManejadorProgreso(ProgressDialog dlg1) {
		dlg = dlg1;
	}

	/**
	 * dlg from the constructor must not be null.
	 */
	public void Finalizar(){
		Log.v("enviarWeb", "dlg.dismiss()");
		dlg.dismiss();
	}
}
