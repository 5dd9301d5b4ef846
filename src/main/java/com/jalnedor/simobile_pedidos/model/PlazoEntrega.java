/*
 * Describes a delivery term as an id, a name and a number of days, with static table and column
 * names; setters return this for chaining.
 */
package com.jalnedor.simobile_pedidos.model;

public class PlazoEntrega {
    public static String TABLE_NAME = "plazo_entrega";
    public static String COLUMN_NAME_ID = "id_plazo_entrega";
    public static String COLUMN_NAME_NOMBRE = "nombre_plazo_entrega";
    public static String COLUMN_NAME_DIAS = "dias_plazo_entrega";

    private int id;
    private String nombre;
    private int dias;

    /**
     * Leaves id and dias at 0 and nombre null; the three-argument constructor runs this first and
     * then assigns them.
     */
    public PlazoEntrega(){

    }

    public PlazoEntrega(int id, String nombre, int dias){
        this();
        this.id = id;
        this.nombre = nombre;
        this.dias = dias;
    }

    public int getId() {
        return id;
    }

    public PlazoEntrega setId(int id) {
        this.id = id;
        return this;
    }

    public String getNombre() {
        return nombre;
    }

    public PlazoEntrega setNombre(String nombre) {
        this.nombre = nombre;
        return this;
    }

    public int getDias() {
        return dias;
    }

    public PlazoEntrega setDias(int dias) {
        this.dias = dias;
        return this;
    }
}
