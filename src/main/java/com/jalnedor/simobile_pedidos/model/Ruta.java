/*
 * Represents one stop on a route: its orden and dia, a client id and name, an address, a state
 * code, a delivery term, dates, observations, a sent flag, a unique identifier and an optional
 * Android Drawable photo. Static strings give table and column names, and static ints give named
 * numeric codes. The two constructors fill different subsets of fields, and the rest are reached
 * only through setters.
 */
package com.jalnedor.simobile_pedidos.model;

import android.graphics.drawable.Drawable;

public class Ruta {
    public static String TABLE_NAME = "rutas";
    public static String COLUMN_NAME_ID = "id";
    public static String COLUMN_NAME_ORDEN = "orden";
    public static String COLUMN_NAME_DIA = "dia";
    public static String COLUMN_NAME_ID_CLIENTE = "id_cliente";
    public static String COLUMN_NAME_ID_ESTADO_VISITA = "id_estado_visita";
    public static String COLUMN_NAME_ID_PLAZO_ENTREGA = "id_plazo_entrega";
    public static String COLUMN_NAME_OBSERVACIONES = "observaciones";
    public static String COLUMN_NAME_FECHA_PARA = "fecha_para";
    public static String COLUMN_NAME_FECHA_VISITA = "fecha_visita";
    public static String COLUMN_NAME_ENVIADO = "enviado";
    public static String COLUMN_NAME_UUID = "identificador_unico";

    /**
     * The codes run 0 through 13 and then 15, so no constant here has the value 14. They are
     * static but not final, so an assignment would change them for all users.
     */
    public static int AVisitar = 0;
    public static int VisitaNormal = 1;
    public static int CerradoEventual = 2;
    public static int Completo = 3;
    public static int NoPaso = 4;
    public static int NoQuisoComprar = 5;
    public static int RetirarMercaderia = 6;
    public static int OtroProblema = 7;
    public static int CerradoDefinitivamente = 8;
    public static int PasarOtroDia = 9;
    public static int NoRepusoGalletitas = 10;
    public static int NoReciboMercaderia = 11;
    public static int ClienteConProblema = 12;
    public static int Nada = 13;
    public static int Pendiente = 15;

    /**
     * foto is held by reference and has no column-name constant, unlike most other fields.
     */
    private Drawable foto;

    private int orden;
    private int dia;
    private String domicilio;
    private int id;
    private int id_cliente;
    private int enviado;
    private int idPlazoEntrega;
    private String identificadorUnico;
    /**
     * fechaPara, fechaVisita and nombreCliente are set by neither constructor, so they stay null
     * until their setters run.
     */
    private String fechaPara;
    private String fechaVisita;
    private int idEstadoVisita;

    private String nombreCliente;
    private String observaciones;

    public int getIdEstadoVisita() {
        return idEstadoVisita;
    }

    public void setIdEstadoVisita(int idEstadoVisita) {
        this.idEstadoVisita = idEstadoVisita;
    }

    public String getFechaVisita() {
        return fechaVisita;
    }

    public void setFechaVisita(String fechaVisita) {
        this.fechaVisita = fechaVisita;
    }

    /**
     * Argument order differs from field order: idEstadoVisita and observaciones come before dia,
     * enviado and idPlazoEntrega, and most are adjacent ints, so misplaced arguments compile
     * silently.
     */
    public Ruta(Drawable foto, int orden, String domicilio, int id, int id_cliente, int idEstadoVisita, String observaciones, int dia, int enviado, int idPlazoEntrega, String identificadorUnico) {

        this.foto = foto;
        this.orden = orden;
        this.domicilio = domicilio;
        this.id = id;
        this.id_cliente = id_cliente;
        this.idEstadoVisita = idEstadoVisita;
        this.observaciones = observaciones;
        this.dia = dia;
        this.enviado = enviado;
        this.idPlazoEntrega = idPlazoEntrega;
        this.identificadorUnico = identificadorUnico;
    }

    /**
     * Sets only orden, id_cliente and dia. id, enviado and idPlazoEntrega stay 0, idEstadoVisita
     * is 0, which equals AVisitar, and the strings and foto stay null.
     */
    public Ruta(int orden, int id_cliente, int dia) {

        this.orden = orden;
        this.id_cliente = id_cliente;
        this.dia = dia;
    }



    public Drawable getFoto() {
        return foto;
    }

    public void setFoto(Drawable foto) {
        this.foto = foto;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public void setDomicilio(String domicilio) {
        this.domicilio = domicilio;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(int id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    /**
     * enviado is an int rather than a boolean, so any int can be stored; the class gives no
     * meaning to particular values.
     */
    public int getEnviado() {
        return enviado;
    }

    public void setEnviado(int enviado) {
        this.enviado = enviado;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public String getFechaPara() {
        return fechaPara;
    }

    public void setFechaPara(String fechaPara) {
        this.fechaPara = fechaPara;
    }

    public int getIdPlazoEntrega() {
        return idPlazoEntrega;
    }

    public void setIdPlazoEntrega(int idPlazoEntrega) {
        this.idPlazoEntrega = idPlazoEntrega;
    }

    public String getIdentificadorUnico() {
        return identificadorUnico;
    }

    public void setIdentificadorUnico(String identificadorUnico) {
        this.identificadorUnico = identificadorUnico;
    }
}
