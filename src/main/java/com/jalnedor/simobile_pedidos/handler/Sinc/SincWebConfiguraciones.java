/*
 * Downloads the company configuration for the user and applies it to the app. The first element of
 * the response rebuilds the stored e-mail addresses, and each option that is present is copied
 * into the app settings through SettingsHelper. Options that come back null leave the matching
 * setting as it was. A non-OK response throws in SincWebGetter before anything here runs, so
 * nothing is changed then. Whenever an element arrives, price editing is switched off.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import android.content.Context;

import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.model.Email;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.EmpresasConfiguracionesJSon;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.ConfiguracionesRest;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

public class SincWebConfiguraciones extends SincWebGetter {
    public SincWebConfiguraciones() {
        super("Configuraciones");
    }

    @Override
    public void get(
            final Context context,
            String usuario
    ) throws Exception {
        get(
                context,
                usuario,
                new ConfiguracionesRest(),
                new SincWebGuardar<EmpresasConfiguracionesJSon>() {
                    @Override
                    public long Guardar(EmpresasConfiguracionesJSon[] Datos, Context context) {

                        // An empty response changes nothing and reports zero records.
                        if (Datos.length == 0) {
                            return 0;
                        }

                        // Only the first configuration is applied; any further elements are
                        // ignored.
                        EmpresasConfiguracionesJSon ConfJSon = Datos[0];

                        ClientesDB cdb = new ClientesDB(context);
                        // Existing e-mails are removed first, so an address that is missing from
                        // this download ends up absent. The ones present are stored in slots 1 to
                        // 3, matching their field.
                        cdb.deleteEmails();

                        // Blank strings count as missing. For example, an empty CorreoElectrinico2
                        // with 1 and 3 filled stores only slots 1 and 3.
                        if (ConfJSon.CorreoElectrinico1 != null && !ConfJSon.CorreoElectrinico1.isEmpty()) {
                            cdb.insert(new Email(1, ConfJSon.CorreoElectrinico1));
                        }

                        if (ConfJSon.CorreoElectrinico2 != null && !ConfJSon.CorreoElectrinico2.isEmpty()) {
                            cdb.insert(new Email(2, ConfJSon.CorreoElectrinico2));
                        }

                        if (ConfJSon.CorreoElectrinico3 != null && !ConfJSon.CorreoElectrinico3.isEmpty()) {
                            cdb.insert(new Email(3, ConfJSon.CorreoElectrinico3));
                        }

                        if (ConfJSon.BusquedaCliente != null) {
                            // Matching ignores case, so "Nombre" or "NOMBRE" select search by
                            // name; any other value keeps the current search mode.
                            if (ConfJSon.BusquedaCliente.toLowerCase().equals("nombre")) {
                                SettingsHelper.Setters.setBuscarClientesPor(context, SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_NOMBRE);
                            } else if (ConfJSon.BusquedaCliente.toLowerCase().equals("direccion")) {
                                SettingsHelper.Setters.setBuscarClientesPor(context, SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_DIRECCION);
                            }
                        }

                        if (ConfJSon.OrdenProducto != null) {
                            // Same rule as the client search: "descripcion" or "codigo" in any
                            // case, and anything else leaves the product order unchanged.
                            if (ConfJSon.OrdenProducto.toLowerCase().equals("descripcion")) {
                                SettingsHelper.Setters.setOrdenarProductosPor(context, SettingsHelper.OrdenProductos.ORDENAR_PRODUCTO_DESCRIPCION);
                            } else if (ConfJSon.OrdenProducto.toLowerCase().equals("codigo")) {
                                SettingsHelper.Setters.setOrdenarProductosPor(context, SettingsHelper.OrdenProductos.ORDENAR_PRODUCTO_CODIGO);
                            }
                        }

                        // Each option from here on is written only when the server sent it, so a
                        // null field keeps the locally stored value.
                        if (ConfJSon.SolicitaCierre != null) {
                            SettingsHelper.Setters.setSolicitaEstadoVisita(context, ConfJSon.SolicitaCierre);
                        }

                        if (ConfJSon.FechaExportacion != null) {
                            SettingsHelper.Setters.setUsaFechaExportacion(context, ConfJSon.FechaExportacion);
                        }

                        if (ConfJSon.OcultarEnvioMail != null) {
                            SettingsHelper.Setters.setOcultarExportarEmail(context, ConfJSon.OcultarEnvioMail);
                        }

                        if (ConfJSon.PlazoEntregaPorDefecto != null) {
                            SettingsHelper.Setters.setPlazoEntregaDefault(context, ConfJSon.PlazoEntregaPorDefecto);
                        }

                        if (ConfJSon.PorcMaxDescuento != null) {
                            SettingsHelper.Setters.setPorcenjateMaximoDecuento(context, ConfJSon.PorcMaxDescuento);
                        }

                        if (ConfJSon.PorcMaxRecargo != null) {
                            SettingsHelper.Setters.setPorcenjateMaximoRecargo(context, ConfJSon.PorcMaxRecargo);
                        }

                        if (ConfJSon.EnviaMailCliente != null) {
                            SettingsHelper.Setters.setEnviarMailACliente(context, ConfJSon.EnviaMailCliente);
                        }

                        if (ConfJSon.EnviaMailEmpresa != null) {
                            SettingsHelper.Setters.setEnviarMailAEmbresa(context, ConfJSon.EnviaMailEmpresa);
                        }

                        if (ConfJSon.OcultarResumenPromedio != null) {
                            SettingsHelper.Setters.setOcultarResumenesYPromedio(context, ConfJSon.OcultarResumenPromedio);
                        }

                        if (ConfJSon.PlazoEntregaPedido != null) {
                            SettingsHelper.Setters.setPlazoEntregaPedido(context, ConfJSon.PlazoEntregaPedido);
                        }

                        if (ConfJSon.PlazoEntregaLinea != null) {
                            SettingsHelper.Setters.setPlazoEntregaLinea(context, ConfJSon.PlazoEntregaLinea);
                        }

                        //Desabilito el permiso para no disponibilizar solicitar cambio de precios.
                        SettingsHelper.Setters.setPuedeModificarPrecios(context, false);

                        // Returns 1 for the single configuration applied, however many e-mails
                        // were stored.
                        return 1;
                    }
                }
        );
    }
}
