/*
 * Holds one product record: ids, long and short names, category, packaging, sale price, and
 * whether it can be exchanged or given as bonus.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

public class ProductosJSon {
    public String IdProducto;
    public String NombreProducto;
    public String NombreCorto;
    public Integer IdEmpresa;
    public Integer IdRubro;
    public Integer Embalaje;
    public Double PrecioVenta;
    public Boolean EsCambiable;
    public Boolean EsBonificable;
}
