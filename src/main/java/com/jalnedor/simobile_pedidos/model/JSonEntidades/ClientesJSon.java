/*
 * Holds one client record in public boxed fields with no logic, so any field may be null:
 * identity, tax category, contact data, visit state, seller and note.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

public class ClientesJSon {
    public Long IdCliente;
    public Integer IdEmpresa;
    public Long CodigoCliente;
    public String NombreCliente;
    public Integer IdCategoriaFiscal;
    public String Cuit;
    public String Direccion;
    public String NombreLocalidad;
    public String Telefono;
    public String Celular;
    public String EstadoDeVisita;
    public String CorreoElectronico;
    public String NombreCategoriaFiscal;
    public String NombreVendedor;
    public String Observacion;
}
