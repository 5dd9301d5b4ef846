/*
 * Callback that stores a downloaded array and returns how many records it saved.
 */
package com.jalnedor.simobile_pedidos.handler.Sinc;

import android.content.Context;

public interface SincWebGuardar<T> {
    long Guardar(T[] Datos, Context context);
}
