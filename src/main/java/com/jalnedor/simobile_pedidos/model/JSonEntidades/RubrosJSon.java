/*
 * Holds one product category: its id, name and owning company.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

public class RubrosJSon {
    public Integer IdRubro;
    public String NombreRubro;
    public Integer IdEmpresa;
}
