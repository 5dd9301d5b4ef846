/*
 * Holds one client's place on a route: route id, position, day and company.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

public class RutasClientesJSon {
    public Integer IdEmpresa;
    public Long IdCliente;
    public Long CodigoCliente;
    public Integer IdRuta;
    public Integer Orden;
    public Integer Dia;
}
