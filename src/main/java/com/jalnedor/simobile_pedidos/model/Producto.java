/*
 * Holds a product's catalogue data: a code, a family id, long and short descriptions, two prices,
 * a presentation and three flags, plus static table and column names. The one constructor sets
 * every field, and each field has a plain getter and a void setter, so instances stay mutable
 * after loading.
 */
package com.jalnedor.simobile_pedidos.model;

public class Producto {
    public static String TABLE_NAME = "productos";
    /**
     * Column names don't match field names one to one: COLUMN_NAME_ID is codigo,
     * COLUMN_NAME_ID_RUBRO is id_familia for familiaId, and COLUMN_NAME_NOMBRE is desc.
     */
    public static String COLUMN_NAME_ID = "codigo";
    public static String COLUMN_NAME_ID_RUBRO = "id_familia";
    public static String COLUMN_NAME_NOMBRE = "desc";
    public static String COLUMN_NAME_NOMBRE_CORTO = "desc_corta";
    public static String COLUMN_NAME_PRECIO_SIN_IVA = "precio_sin_iva";
    public static String COLUMN_NAME_PRECIO = "precio";
    public static String COLUMN_NAME_PRESENTACION = "presentacion";
    public static String COLUMN_NAME_CAMBIO = "cambio";
    public static String COLUMN_NAME_CAMBIABLE = "esCambiable";
    public static String COLUMN_NAME_BONIFICABLE = "esBonificable";

    private String codigo;
    private String familiaId;
    private String desc;
    private String descCorta;
    private double precioIva;
    private double precioSiva;
    /**
     * cambio is a separate flag from esCambiable; both are stored and returned as given, with no
     * link between them.
     */
    private boolean cambio;
    private String presentacion;
    private boolean esCambiable;
    private boolean esBonificable;

    /**
     * precioIva and precioSiva are adjacent doubles, and the booleans cambio, esCambiable and
     * esBonificable are split by presentacion, so swapped arguments compile without error; keep
     * this order at every call site.
     */
    public Producto(String codigo, String familiaId, String desc, String descCorta, double precioIva, double precioSiva, boolean cambio, String presentacion, boolean esCambiable, boolean esBonificable) {

        this.codigo = codigo;
        this.familiaId = familiaId;
        this.desc = desc;
        this.descCorta = descCorta;
        this.precioIva = precioIva;
        this.precioSiva = precioSiva;
        this.cambio = cambio;
        this.presentacion = presentacion;
        this.esCambiable = esCambiable;
        this.esBonificable = esBonificable;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getFamiliaId() {
        return familiaId;
    }

    public void setFamiliaId(String familiaId) {
        this.familiaId = familiaId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescCorta() {
        return descCorta;
    }

    public void setDescCorta(String descCorta) {
        this.descCorta = descCorta;
    }

    public double getPrecioIva() {
        return precioIva;
    }

    public void setPrecioIva(double precioIva) {
        this.precioIva = precioIva;
    }

    public double getPrecioSiva() {
        return precioSiva;
    }

    public void setPrecioSiva(double precioSiva) {
        this.precioSiva = precioSiva;
    }

    public boolean isCambio() {
        return cambio;
    }

    public void setCambio(boolean cambio) {
        this.cambio = cambio;
    }

    public String getPresentacion() {
        return presentacion;
    }

    public void setPresentacion(String presentacion) {
        this.presentacion = presentacion;
    }

    /**
     * Named like the field rather than with an is prefix, which Java allows because methods and
     * fields have separate namespaces; lookups by the isX or getX naming convention won't match
     * it.
     */
    public boolean esCambiable() {
        return esCambiable;
    }

    public void setEsCambiable(boolean esCambiable) {
        this.esCambiable = esCambiable;
    }

    public boolean esBonificable() {
        return esBonificable;
    }

    public void setEsBonificable(boolean esBonificable) {
        this.esBonificable = esBonificable;
    }
}
