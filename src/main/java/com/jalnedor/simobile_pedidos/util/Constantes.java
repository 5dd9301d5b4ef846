/*
 * Holds application-wide constants: the working folder under external storage, the fixed "about"
 * text, the window title with its version, and the preference key and value strings used when
 * importing configurations.
 */
package com.jalnedor.simobile_pedidos.util;

import android.os.Environment;

public class Constantes {
	private static final String directorioTrabajoAplicacion = "/sinergia/"; 
	private static final String empresaAbout = "Empresa Ejemplo\n\n"
			+ "Soporte:\n(0000) 15 000-0000\n(0000) 15 000-0001\n\n"
			+ "Administración:\n(0000) 15 000-0002\n\n"
			+ "Teléfonos fijos:\n(0000) 400-0000\n(0000) 400-0001\n\n"
			+ "Calle Falsa 123 P.B., Ciudad Ejemplo\n"
			+ "soporte@empresa.example";
	
	/**
	 * %1s takes a minimum width of one, so the version string is inserted unchanged.
	 */
	private static final String tituloConVersion = "Sinergia Pedidos %1s";

	public static String getTituloConVersion(){
		try {
			return String.format(tituloConVersion, "g19.03.15.01");
		} catch (Exception e) {
			return String.format(tituloConVersion, "");
		}
	}
	
	/**
	 * Prefixes the external storage root to "/sinergia/", giving the same folder that
	 * BuscadorArchivos builds separately.
	 */
	public static String getDirectorioTrabajoAplicacionCompleto() {
		return Environment.getExternalStorageDirectory() + getDirectorioTrabajoAplicacion(); 
	}
	
	public static String getDirectorioTrabajoAplicacion() {
		return directorioTrabajoAplicacion; 
	}
	
	public static String getEmpresaAbout() {
		return empresaAbout; 
	}
	
	/**
	 * Keys and values as they appear in imported configuration data. The value strings such as
	 * "codigo" or "nombre" differ from the enum names that SettingsHelper stores, so
	 * OrdenProductos.parse and BusquedaClientes.parse would turn them into UNDEFINED unless a
	 * caller maps them first.
	 */
	public static class ImportarConfiguraciones{
		public static final String UsaFechaExportacionKey 	= "fecha_exportacion";
		public static final String OcultarExportarEmailKey ="ocultar_envio_mail";
		public static final String OcultarResumenesYPromedio = "ocultar_resumen_promedio";
		public static final String SolicitaEstadoVisitaKey="solicita_cierre";
		public static final String OrdenarProductoPorKey = "orden_producto";
		public final static String OrdenarProductoPorValueCodigo = "codigo";
		public final static String OrdenarProductoPorValueDescripcion = "descripcion";
		public static final String BuscarClientePorKey = "buscar_cliente";
		public final static String BuscarClientePorValueNombre = "nombre";
		public final static String BuscarClientePorValueDireccion = "direccion";
		public static final String PuedeModificarPrecios = "puede_modificar_precios";
		public static final String EnviarMailAEmbresa = "envia_mail_empresa";
		public static final String EnviarMailACliente = "envia_mail_cliente";
		public static final String PlazoEntregaPedido = "plazo_entrega_pedido";
		public static final String PlazoEntregaLinea = "plazo_entrega_linea";
		public static final String PlazoEntregaDefualtValue = "plazo_entrega_dv";
		public static final String PorcentajeMaximoDescuento = "porc_max_decuento";
		public static final String PorcentajeMaximoRecargo = "porc_max_recargo";

	}
}
