/*
 * The server starts before any app code runs, so the preference already holds its URL when the
 * launcher activity is set up; the finally block stops it even if launching or drawing fails.
 */
package com.jalnedor.simobile_pedidos;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import servidor.ServidorWeb;

/**
 * The start: does the host's part. Starts the web-service stand-in on a free port with a copy of
 * stubs/datos, points the app's sync URL at it, launches the manifest's launcher activity, writes
 * target/inicio.png and prints the screen's texts. Run: mvn -q test -Dtest=Inicio
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Path datos = Paths.get("target", "servidor-datos");
        Files.createDirectories(datos);
        // Files.list must be closed, hence try-with-resources; the cast makes the stream's
        // iterator usable in a for-each, and REPLACE_EXISTING lets repeated runs overwrite the
        // copy.
        try (var archivos = Files.list(Paths.get("stubs", "datos"))) {
            for (Path archivo : (Iterable<Path>) archivos::iterator) {
                Files.copy(archivo, datos.resolve(archivo.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Port 0 leaves the choice of port open; the URL actually used comes back through
        // getUrlBase.
        ServidorWeb servidor = ServidorWeb.iniciar(0, datos);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes synchronously, so the value is stored before the activity is built.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("url_sincronizacion", servidor.getUrlBase()).commit();

            Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the package's launch intent, so the harness follows whatever
            // the manifest names as the start screen.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(lanzador.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(clase, lanzador).setup().get();

            View raiz = activity.getWindow().getDecorView();
            // The bitmap takes the laid-out size of the decor view; the class's NATIVE graphics
            // mode lets draw produce real pixels.
            Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
            raiz.draw(new Canvas(imagen));
            File png = new File("target", "inicio.png");
            try (OutputStream salida = new FileOutputStream(png)) {
                imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
            }

            System.out.println("Servicio web (stand-in): " + servidor.getUrlBase());
            System.out.println("Pantalla: " + clase.getSimpleName() + " - " + activity.getTitle());
            imprimirTextos(raiz);
            System.out.println("Imagen: " + png.getAbsolutePath());
        } finally {
            servidor.detener();
        }
    }

    private static void imprimirTextos(View vista) {
        // A hidden view is skipped together with its children, empty TextViews print nothing, and
        // groups recurse depth-first in child order.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("  " + ((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
