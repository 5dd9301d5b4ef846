/*
 * Holds one order line in public boxed fields: price list, product, quantities ordered, bonus and
 * exchanged with their notes, price, line order and delivery term.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

public class PedidosProductos {
    public Integer IdEmpresa;
    public String IdDispositivo;
    public Integer IdListaPrecios;
    public String IdProducto;
    public Double Cantidad;
    public Double CantidadBonif;
    public Double CantidadCambio;
    public Double Precio;
    public Integer Orden;
    public Integer IdPlazoEntrega;
    public String NotaBonif;
    public String NotaCambio;
}
