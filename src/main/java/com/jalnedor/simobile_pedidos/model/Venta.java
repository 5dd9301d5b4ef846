/*
 * Holds an order id, a visit state id, a client code and a date, with default construction and
 * plain accessors; it declares no table or column names, unlike the other models here.
 */
package com.jalnedor.simobile_pedidos.model;

import java.util.Date;

public class Venta {

    private int id_pedido;
    private int id_estado_visita;
    private String codigo_cliente;
    private Date fecha;

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    /**
     * Getters widen int fields to long while setters take int.
     */
    public long getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(int id_pedido) {
        this.id_pedido = id_pedido;
    }

    public long getId_estado_visita() {
        return id_estado_visita;
    }

    public void setId_estado_visita(int id_estado_visita) {
        this.id_estado_visita = id_estado_visita;
    }

    public String getCodigo_cliente() {
        return codigo_cliente;
    }

    public void setCodigo_cliente(String codigo_cliente) {
        this.codigo_cliente = codigo_cliente;
    }
}
