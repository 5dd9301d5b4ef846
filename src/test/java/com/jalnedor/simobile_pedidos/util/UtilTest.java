package com.jalnedor.simobile_pedidos.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void compressYDecompressVanYVuelven() throws Exception {
        String texto = "Pedido 12;ALMACEN LUNA;3 x 1001\n";
        String comprimido = Util.compress(texto);

        byte[] bytes = Base64.decode(comprimido, Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) texto.length(), 0, 0, 0}, Arrays.copyOf(bytes, 4));
        assertEquals(0x1f, bytes[4] & 0xff);
        assertEquals(texto, Util.decompress(comprimido));
        assertEquals("", Util.decompress(Base64.encodeToString(new byte[4], Base64.DEFAULT)));
    }
}
