/*
 * Holds one company's settings in public boxed fields with no logic, so each may be null:
 * delivery-term flags and default, product order and client search text, mail options with three
 * addresses, and surcharge and discount percentage limits.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

public class EmpresasConfiguracionesJSon {
    public Integer IdEmpresa;
    public Boolean PlazoEntregaPedido;
    public Boolean PlazoEntregaLinea;
    public String OrdenProducto;
    public Boolean EnviaMailCliente;
    public Boolean EnviaMailEmpresa;
    public String CorreoElectrinico1;
    public String CorreoElectrinico2;
    public String CorreoElectrinico3;
    public Boolean FechaExportacion;
    public Float PorcMaxRecargo;
    public Float PorcMaxDescuento;
    public Boolean OcultarEnvioMail;
    public Integer PlazoEntregaPorDefecto;
    public String BusquedaCliente;
    public Boolean SolicitaCierre;
    public Boolean OcultarResumenPromedio;
}
