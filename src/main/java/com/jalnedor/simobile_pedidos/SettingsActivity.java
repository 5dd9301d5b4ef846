/*
 * Preference screen loaded from R.xml.preferences. The summaries for maximum discount and maximum
 * surcharge are formatted with the current values from SettingsHelper, and are refreshed again in
 * onResume after returning to the screen. The delivery-term list is filled from PlazoEntregaDB
 * rows, with names as the visible entries and ids as the stored values.
 */
package com.jalnedor.simobile_pedidos;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.jalnedor.simobile_pedidos.handler.PlazoEntregaDB;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
	    setSummaryValues();
	    cargaPlazoEntrega();
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	setSummaryValues();
	}
	
	private void cargaPlazoEntrega() {
		// The preference key comes from a string resource, so it must match the key used in
		// R.xml.preferences.
		ListPreference listaPlazos = (ListPreference) findPreference(getResources().getString(R.string.preferencias_plazo_entrega_dv_key));
		List<PlazoEntrega> plazos = new PlazoEntregaDB(this).list();
		CharSequence[] options = new CharSequence[plazos.size()];
		CharSequence[] options_id = new CharSequence[plazos.size()];
		// The same index fills both arrays, keeping each name aligned with its id; an empty table
		// leaves the list with no choices.
		for (int i = 0; i < plazos.size(); i++) {
			options_id[i]= plazos.get(i).getId()+"";
			options[i] = plazos.get(i).getNombre();
		}
		listaPlazos.setEntries(options);
		listaPlazos.setEntryValues(options_id);
	}
	
	
	private void setSummaryValues()
	{
		String porc_max_decuento_key = getResources().getString(R.string.preferencias_porc_max_decuento_key); 
		String porc_max_decuento_summary = getResources().getString(R.string.preferencias_porc_max_decuento_summary); 		
		Preference porc_max_decuento = findPreference(porc_max_decuento_key);		 
		// The summary resource is used as the format pattern, with the current maximum percentage
		// as its single argument.
		porc_max_decuento.setSummary(String.format(porc_max_decuento_summary, SettingsHelper.porcenjateMaximoDecuento(this)));		
		
		String porc_max_recargo_key = getResources().getString(R.string.preferencias_porc_max_recargo_key); 
		String porc_max_recargo_summary = getResources().getString(R.string.preferencias_porc_max_recargo_summary); 		
		Preference porc_max_recargo = findPreference(porc_max_recargo_key);		 
		porc_max_recargo.setSummary(String.format(porc_max_recargo_summary, SettingsHelper.porcenjateMaximoRecargo(this)));		 
	}
	
}
