/*
 * Immutable holder for one client's data: all nine fields are strings, set once by the constructor
 * and read back through getters, with no validation or conversion.
 */
package com.jalnedor.simobile_pedidos.model;

/**
 * One row of clientes, as the CSV import, the web sync and the client dialogs read it.
 */
public class Cliente {
    private String id;
    private String dir;
    private String numDir;
    private String observaciones;
    private String nombre;
    private String iva;
    private String ivaDesc;
    private String cuit;
    private String email;

    /**
     * Arguments map to fields in this order. iva and ivaDesc are separate, so callers pass both
     * the code and its description, as in the test's Cliente("10", "d", "1", "", "LUNA", "1",
     * "RI", "", "").
     */
    public Cliente(String id, String dir, String numDir, String observaciones, String nombre,
                   String iva, String ivaDesc, String cuit, String email) {
        this.id = id;
        this.dir = dir;
        this.numDir = numDir;
        this.observaciones = observaciones;
        this.nombre = nombre;
        this.iva = iva;
        this.ivaDesc = ivaDesc;
        this.cuit = cuit;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getDir() {
        return dir;
    }

    public String getNumDir() {
        return numDir;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getNombre() {
        return nombre;
    }

    public String getIva() {
        return iva;
    }

    public String getIvaDesc() {
        return ivaDesc;
    }

    public String getCuit() {
        return cuit;
    }

    public String getEmail() {
        return email;
    }
}
