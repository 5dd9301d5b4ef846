/*
 * Wraps a progress dialog so other code can close it, with a log line, through Finalizar.
 */
package com.jalnedor.simobile_pedidos.util;

import android.app.ProgressDialog;
import android.util.Log;

public class ManejadorProgreso {

	ProgressDialog dlg;

	public ManejadorProgreso(ProgressDialog dlg) {
		this.dlg = dlg;
	}

	/**
	 * Logs under the "enviarWeb" tag and then dismisses the dialog passed to the constructor.
	 */
	public void Finalizar(){
		Log.v("enviarWeb", "dlg.dismiss()");
		dlg.dismiss();
	}
}
