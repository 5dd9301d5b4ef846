/*
 * Reads and writes the app's settings in the default SharedPreferences. Most getters look up both
 * key and default from resources, then read a boolean, a string parsed into an enum, or a number.
 * Numbers are stored as strings and go through getDoublePreference, which falls back to a float
 * read and returns 0.0 on text it cannot parse. The nested Setters write the same keys in the
 * matching forms, using apply.
 */
package com.jalnedor.simobile_pedidos.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnedor.simobile_pedidos.R;

public class SettingsHelper {
	/**
	 * The key and the default URL are literals here rather than resources, unlike the other
	 * settings.
	 */
	public static String getUrlSincronizacion(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPrefs.getString("url_sincronizacion",
				"http://sync.example/webmovil/api");
	}

	/**
	 * Boolean getters follow one pattern: the key and default come from resources, and getBoolean
	 * returns that default when the key is absent. A value stored under the key as another type
	 * makes getBoolean throw ClassCastException.
	 */
	public static boolean solicitaEstadoVisita(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String AppPrefs_SolicitaEstadoVisita = context.getResources().getString(R.string.preferencias_solicita_estado_visita_key);
		boolean defaultSolicitaEstadoVisita = context.getResources().
				getBoolean(R.bool.preferencias_solicita_estado_visita_defaultvalue);
		return sharedPrefs.getBoolean(	AppPrefs_SolicitaEstadoVisita, defaultSolicitaEstadoVisita );
	}


	/**
	 * Parses the stored string as a double and truncates it toward zero, so "7.9" gives 7. Its
	 * setter writes the int as text, so 5 is stored as "5" and read back as 5.
	 */
	public static int plazoEntregaDefault(Context context){
		return Double.valueOf(getDoublePreference(context,
				R.string.preferencias_plazo_entrega_dv_key,
				R.integer.preferencias_plazo_entrega_dv_defaultvalue)).intValue();
	}

	/**
	 * Same boolean pattern, keyed by the export-date resource.
	 */
	public static boolean usaFechaExportacion(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String AppPrefs_FechaExportacion = context.getResources().getString(R.string.preferencias_usar_fecha_exportacion_key);
		boolean defaultFechaExportacion = context.getResources().
				getBoolean(R.bool.preferencias_usar_fecha_exportacion_defaultvalue);
		return sharedPrefs.getBoolean(	AppPrefs_FechaExportacion, defaultFechaExportacion );
	}

	/**
	 * Same pattern for hiding the email export option.
	 */
	public static boolean ocultarExportarEmail(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String AppPrefs_OcultarEnviarEmail = context.getResources().getString(R.string.preferencias_oculta_enviar_email_key);
		boolean defaultOcultarEnviarEmail = context.getResources().
				getBoolean(R.bool.preferencias_oculta_enviar_email_defaultvalue);
		return sharedPrefs.getBoolean(	AppPrefs_OcultarEnviarEmail, defaultOcultarEnviarEmail );
	}

	/**
	 * Same pattern for hiding summaries and averages.
	 */
	public static boolean ocultarResumenesYPromedio(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String AppPrefs_OcultarResumenYPromedio = context.getResources().getString(R.string.preferencias_ocultar_resumen_promedio_key);
		boolean defaultOcultarResumenYPromedio = context.getResources().getBoolean(R.bool.preferencias_ocultar_resumen_promedio_defaultvalue);
		return sharedPrefs.getBoolean(	AppPrefs_OcultarResumenYPromedio, defaultOcultarResumenYPromedio );
	}

	/**
	 * Same pattern for the permission to change prices.
	 */
	public static boolean puedeModificarPrecios(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String AppPrefs_PuedeModificarPrecios = context.getResources().getString(R.string.preferencias_puede_modificar_precios_key);
		boolean defaultPuedeModificarPrecios = context.getResources().getBoolean(R.bool.preferencias_puede_modificar_precios_defaultvalue);
		return sharedPrefs.getBoolean(	AppPrefs_PuedeModificarPrecios, defaultPuedeModificarPrecios );
	}

	/**
	 * Same pattern for sending mail to the company.
	 */
	public static boolean enviarMailAEmpresa(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefKey = context.getResources().getString(R.string.preferencias_envia_mail_empresa_key);
		boolean defaultValue = context.getResources().getBoolean(R.bool.preferencias_envia_mail_empresa_defaultvalue);
		return sharedPrefs.getBoolean(	prefKey, defaultValue );
	}

	/**
	 * Same pattern for sending mail to the customer.
	 */
	public static boolean enviarMailACliente(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefKey = context.getResources().getString(R.string.preferencias_envia_mail_cliente_key);
		boolean defaultValue = context.getResources().getBoolean(R.bool.preferencias_envia_mail_cliente_defaultvalue);
		return sharedPrefs.getBoolean(	prefKey, defaultValue );
	}

	/**
	 * Same pattern for the per-order delivery term flag.
	 */
	public static boolean plazoEntregaPedido(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefKey = context.getResources().getString(R.string.preferencias_plazo_entrega_pedido_key);
		boolean defaultValue = context.getResources().getBoolean(R.bool.preferencias_plazo_entrega_pedido_defaultvalue);
		return sharedPrefs.getBoolean(	prefKey, defaultValue );
	}

	/**
	 * Same pattern for the per-line delivery term flag.
	 */
	public static boolean plazoEntregaLinea(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefKey = context.getResources().getString(R.string.preferencias_plazo_entrega_linea_key);
		boolean defaultValue = context.getResources().getBoolean(R.bool.preferencias_plazo_entrega_linea_defaultvalue);
		return sharedPrefs.getBoolean(	prefKey, defaultValue );
	}

	/**
	 * Reads the stored enum name and maps it back through OrdenProductos.parse. Any string other
	 * than the two exact names, including a lowercase one, yields UNDEFINED.
	 */
	public static OrdenProductos ordenarProductosPor(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefKey = context.getResources().getString(R.string.preferencias_ordenar_productos_key);
		String defaultValue = context.getResources().
				getString(R.string.preferencias_ordenar_productos_defaultvalue);
		String persistedValue = sharedPrefs.getString(prefKey, defaultValue);
		return OrdenProductos.parse(persistedValue);
	}

	/**
	 * Same as ordenarProductosPor but through BusquedaClientes.parse, so unknown text also yields
	 * UNDEFINED.
	 */
	public static BusquedaClientes buscarClientesPor(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String AppPrefs_BuscarClientePor = context.getResources().getString(R.string.preferencias_busqueda_clientes_key);
		String defaultBuscarClientePor = context.getResources().
				getString(R.string.preferencias_busqueda_clientes_defaultvalue);
		String persisted_data = sharedPrefs.getString(	AppPrefs_BuscarClientePor, defaultBuscarClientePor );
		return BusquedaClientes.parse(persisted_data);
	}

	/**
	 * The stored value is positive and negated here, so "15" is returned as -15.0. The discount
	 * limit is therefore expressed as a negative percentage, while the surcharge limit stays
	 * positive.
	 */
	public static double porcenjateMaximoDecuento(Context context){
		return -1 * getDoublePreference(context,
						R.string.preferencias_porc_max_decuento_key,
						R.string.preferencias_porc_max_decuento_defaultvalue);
	}

	/**
	 * Returned as parsed, with no sign change, unlike the discount limit.
	 */
	public static double porcenjateMaximoRecargo(Context context){
		return getDoublePreference(context,
						R.string.preferencias_porc_max_recargo_key,
						R.string.preferencias_porc_max_recargo_defaultvalue);
	}

	/**
	 * Both the key and the default come from string resources, so the default is numeric text.
	 * Reading with getString throws when the key holds a non-string value. In that case the value
	 * is read with getFloat, and the default text is parsed with Float.valueOf, which throws if
	 * that text is not numeric.
	 */
	private static double getDoublePreference(Context context, int preferenceId, int defaultvalueResourceId){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefKey = context.getResources().getString(preferenceId);
		String defaultValue = context.getResources().
				getString(defaultvalueResourceId);
		double result = 0.0;
		String persistedValue;
		try {
			persistedValue = sharedPrefs.getString(prefKey, defaultValue);
			// If getString yields null, the result is 0.0.
			if (persistedValue == null){
				return result;
			}
		} catch (Exception e) {
			// the value may have been stored as a float
			return sharedPrefs.getFloat(prefKey, Float.valueOf(defaultValue));
		}

		// Text that does not parse is ignored and leaves 0.0, so "abc" reads as 0.0 instead of the
		// resource default.
		try {
			result = Double.valueOf(persistedValue);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Each setter writes through apply, which updates the in-memory preferences at once and saves
	 * to disk in the background, so a getter called right after sees the new value.
	 */
	public static class Setters {
		public static void setSolicitaEstadoVisita(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String AppPrefs_SolicitaEstadoVisita = context.getResources().getString(R.string.preferencias_solicita_estado_visita_key);
			sharedPrefs.edit().putBoolean(AppPrefs_SolicitaEstadoVisita, prefValue).apply();
		}

		public static void setUsaFechaExportacion(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String AppPrefs_FechaExportacion = context.getResources().getString(R.string.preferencias_usar_fecha_exportacion_key);
			sharedPrefs.edit().putBoolean(AppPrefs_FechaExportacion, prefValue).apply();
		}

		public static void setOcultarExportarEmail(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String AppPrefs_OcultarEnviarEmail = context.getResources().getString(R.string.preferencias_oculta_enviar_email_key);
			sharedPrefs.edit().putBoolean(AppPrefs_OcultarEnviarEmail, prefValue).apply();
		}

		/**
		 * Stores the enum name, such as "ORDENAR_PRODUCTO_CODIGO", which is the exact text parse
		 * expects; storing UNDEFINED reads back as UNDEFINED.
		 */
		public static void setOrdenarProductosPor(Context context, OrdenProductos value) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			String prefKey = context.getResources().getString(R.string.preferencias_ordenar_productos_key);
			sharedPrefs.edit().putString(prefKey, value.toString()).apply();
		}

		public static void setOcultarResumenesYPromedio(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String preferencia = context.getResources().getString(R.string.preferencias_ocultar_resumen_promedio_key);
			sharedPrefs.edit().putBoolean(preferencia, prefValue).apply();
		}

		public static void setPuedeModificarPrecios(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String preferencia = context.getResources().getString(R.string.preferencias_puede_modificar_precios_key);
			sharedPrefs.edit().putBoolean(preferencia, prefValue).apply();
		}

		public static void setEnviarMailAEmbresa(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String preferencia = context.getResources().getString(R.string.preferencias_envia_mail_empresa_key);
			sharedPrefs.edit().putBoolean(preferencia, prefValue).apply();
		}

		public static void setEnviarMailACliente(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String preferencia = context.getResources().getString(R.string.preferencias_envia_mail_cliente_key);
			sharedPrefs.edit().putBoolean(preferencia, prefValue).apply();
		}

		public static void setPlazoEntregaLinea(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String preferencia = context.getResources().getString(R.string.preferencias_plazo_entrega_linea_key);
			sharedPrefs.edit().putBoolean(preferencia, prefValue).apply();
		}

		public static void setPlazoEntregaPedido(Context context, boolean prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String preferencia = context.getResources().getString(R.string.preferencias_plazo_entrega_pedido_key);
			sharedPrefs.edit().putBoolean(preferencia, prefValue).apply();
		}

		/**
		 * Stores the enum name, mirroring setOrdenarProductosPor.
		 */
		public static void setBuscarClientesPor(Context context, BusquedaClientes prefValue) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String preferencia = context.getResources().getString(R.string.preferencias_busqueda_clientes_key);
			sharedPrefs.edit().putString(preferencia, prefValue.toString()).apply();
		}

		/**
		 * Stored as a string rather than an int, so getDoublePreference can read it through
		 * getString.
		 */
		public static void setPlazoEntregaDefault(Context context, int value) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			final String AppPrefs_plazoEntrgada_dflt = context.getResources().getString(R.string.preferencias_plazo_entrega_dv_key);
			sharedPrefs.edit().putString(AppPrefs_plazoEntrgada_dflt, value+"").apply();
		}

		/**
		 * Stores the value as given, so 15f becomes "15.0", and porcenjateMaximoDecuento later
		 * returns -15.0.
		 */
		public static void setPorcenjateMaximoDecuento(Context context, float value) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			String preference = context.getResources().
					getString(R.string.preferencias_porc_max_decuento_key);
			sharedPrefs.edit().putString(preference, value+"").apply();
		}

		/**
		 * Stored as float text, e.g. 7.5f becomes "7.5", and read back unchanged.
		 */
		public static void setPorcenjateMaximoRecargo(Context context, float value) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			String preference = context.getResources().getString(R.string.preferencias_porc_max_recargo_key);
			sharedPrefs.edit().putString(preference, value+"").apply();
		}
	}

	/**
	 * Sort orders for product lists, persisted by name. parse matches exact, case-sensitive names
	 * and maps anything else to UNDEFINED; a null argument makes the string switch throw
	 * NullPointerException.
	 */
	public enum OrdenProductos {
		UNDEFINED,
		ORDENAR_PRODUCTO_DESCRIPCION,
		ORDENAR_PRODUCTO_CODIGO;

		public static OrdenProductos parse(String value){
			switch (value) {
				case "ORDENAR_PRODUCTO_DESCRIPCION":
					return ORDENAR_PRODUCTO_DESCRIPCION;

				case "ORDENAR_PRODUCTO_CODIGO":
					return ORDENAR_PRODUCTO_CODIGO;

				default:
					return UNDEFINED;
			}
		}
	}

	/**
	 * Customer search modes, parsed by the same exact-name rule as OrdenProductos.
	 */
	public enum BusquedaClientes {
		UNDEFINED,
		BUSCAR_CLIENTE_NOMBRE,
		BUSCAR_CLIENTE_DIRECCION;

		public static BusquedaClientes parse(String value){
			switch (value) {
				case "BUSCAR_CLIENTE_NOMBRE":
					return BUSCAR_CLIENTE_NOMBRE;

				case "BUSCAR_CLIENTE_DIRECCION":
					return BUSCAR_CLIENTE_DIRECCION;

				default:
					return UNDEFINED;
			}
		}
	}
}
