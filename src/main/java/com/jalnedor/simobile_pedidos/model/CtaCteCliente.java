/*
 * Holds one row of a client's account ledger: a voucher, its date, an amount and a balance for a
 * client id, plus the table and column name strings for it as static fields. The constructors form
 * a chain. The one taking a date string converts it with Util.StringToCalendar and hands off to
 * the Calendar one, which runs the five-argument constructor and then sets id. Setters return this
 * so they can be chained.
 */
package com.jalnedor.simobile_pedidos.model;

import com.jalnedor.simobile_pedidos.util.Util;

import java.util.Calendar;

public class CtaCteCliente {
    /**
     * These names are static and not final, so one assignment anywhere changes them for every user
     * of the class.
     */
    public static String TABLE_NAME = "ctacteclte";
    public static String COLUMN_NAME_ID = "id";
    public static String COLUMN_NAME_ID_CLIENTE = "id_cliente";
    public static String COLUMN_NAME_COMPROBANTE = "comprobante";
    public static String COLUMN_NAME_FECHA = "fecha";
    public static String COLUMN_NAME_IMPORTE = "importe";
    public static String COLUMN_NAME_SALDO = "saldo";

    private int id;
    private String idCliente;
    private String comprobante;
    private Calendar fecha;
    private double importe;
    private double saldo;

    /**
     * Leaves id at the int default 0; set it afterwards with setId or use a six-argument
     * constructor.
     */
    public CtaCteCliente(String idCliente, String comprobante, Calendar fecha, double importe, double saldo){
        this.idCliente = idCliente;
        this.comprobante = comprobante;
        this.fecha = fecha;
        this.importe = importe;
        this.saldo = saldo;
    }

    public CtaCteCliente(int id, String idCliente, String comprobante, String fecha, double importe, double saldo){
        this(id, idCliente, comprobante, Util.StringToCalendar(fecha), importe, saldo);
    }

    /**
     * Delegates the other five fields first, so id is the only field this body writes.
     */
    public CtaCteCliente(int id, String idCliente, String comprobante, Calendar fecha, double importe, double saldo){
        this(idCliente, comprobante, fecha, importe, saldo);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public CtaCteCliente setId(int id) {
        this.id = id;
        return this;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public CtaCteCliente setIdCliente(String idCliente) {
        this.idCliente = idCliente;
        return this;
    }

    public String getComprobante() {
        return comprobante;
    }

    public CtaCteCliente setComprobante(String comprobante) {
        this.comprobante = comprobante;
        return this;
    }

    public Calendar getFecha() {
        return fecha;
    }

    public CtaCteCliente setFecha(Calendar fecha) {
        this.fecha = fecha;
        return this;
    }

    public double getImporte() {
        return importe;
    }

    public CtaCteCliente setImporte(double importe) {
        this.importe = importe;
        return this;
    }

    public double getSaldo() {
        return saldo;
    }

    public CtaCteCliente setSaldo(double saldo) {
        this.saldo = saldo;
        return this;
    }
}
