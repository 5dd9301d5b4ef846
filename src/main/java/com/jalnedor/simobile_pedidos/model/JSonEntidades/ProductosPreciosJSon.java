/*
 * Holds one product's sale price in one price list, with the list name and an update date kept as
 * text.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

public class ProductosPreciosJSon {
    public String IdProducto;
    public Integer IdListaPrecios;
    public String NombreListaPrecios;
    public Double PrecioVenta;
    public Integer IdEmpresa;
    public String FechaActualizacion;
}
