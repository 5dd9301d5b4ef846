/*
 * Holds one order: company, unique id, device and mobile ids, client code, order and send dates,
 * visit state, route, delivery term and note. PedidosProductos starts as an empty list, so lines
 * can be added without a null check.
 */
package com.jalnedor.simobile_pedidos.model.JSonEntidades;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class Pedidos {
    public Integer IdEmpresa;
    public UUID IdUnicoPedidos;
    public String IdDispositivo;
    public Integer IdPedidoMovil;
    public Long CodigoCliente;
    public Date FechaPedido;
    public Date FechaEnvioWeb;
    public Integer IdEstadoVisita;
    public Integer IdRuta;
    public Integer IdPlazoEntrega;
    public String Observacion;
    public ArrayList<PedidosProductos> PedidosProductos = new ArrayList<>();
}
