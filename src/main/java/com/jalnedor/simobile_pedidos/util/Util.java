package com.jalnedor.simobile_pedidos.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.Ruta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Util  {

    /**
     * Lowercases the whole string, then uppercases only the first character, e.g. "hOLA mUNDO"
     * becomes "Hola mundo", using the device locale.
     */
    public static String primeraLetra(String s){
        if(s == null || s.length() < 1)return "";
        s = s.toLowerCase(Locale.getDefault());
        return String.valueOf(s.charAt(0)).toUpperCase(Locale.getDefault())+ s.substring(1);
    }

    // Regresa nombre dispositivo, ejemplo: Motorola Moto G(5) Plus
    public static String nombreDispositivo(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Prefix match is case sensitive; it keeps the manufacturer from appearing twice when the
        // model already starts with it.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    // cuenta la cantidad lineas que tiene un archivo
    public static int countLines(File f) {
        int lines = 0;
        try {
            LineNumberReader reader = new LineNumberReader(new FileReader(f));
            // LineNumberReader counts line terminators, so a last line without a newline is not
            // counted, e.g. "a\nb" gives 1. Returns 0 if the file cannot be read.
            reader.skip(Long.MAX_VALUE);
            lines = reader.getLineNumber();
            reader.close();
        }
        catch (FileNotFoundException e) {
            Log.e("countLines: ","no se encontro el archivo ");
        }
        catch (IOException e) {
            Log.e("countLines: ",e.toString());
        }
        return lines;
    }

    public static String compress(String str) throws IOException {

        // Four-byte little-endian prefix holding str.length() in chars, e.g. 300 becomes 2C 01 00
        // 00. decompress skips it without reading its value.
        byte[] header = ByteBuffer.allocate(Integer.SIZE / 8)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(str.length())
                .array();

        ByteArrayOutputStream salida = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(salida);
        gzip.write(str.getBytes());
        gzip.close();
        salida.close();

        //Agrega header al array de bytes obtenido luego de compresion GZIP
        byte[] compBytes = new byte[header.length + salida.toByteArray().length];
        System.arraycopy(header,0,compBytes,0,header.length);
        System.arraycopy(salida.toByteArray(),0,compBytes, header.length,salida.toByteArray().length);

        // Base64.DEFAULT puts line breaks in the output.
        return Base64.encodeToString(compBytes, Base64.DEFAULT);
    }

    public static String decompress(String str) throws IOException {

        byte[] bytes = Base64.decode(str, Base64.DEFAULT);

        // Input of 4 bytes or fewer after Base64 decoding returns an empty string instead of
        // throwing.
        if(bytes.length > 4) {
            // Se omiten los 4 bytes de cabecera con la longitud original
            GZIPInputStream gis = new GZIPInputStream(
                    new ByteArrayInputStream(bytes,4, bytes.length-4));

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            int b = 0;
            while (b!=-1) {
                b = gis.read();
                if (b != -1) byteArrayOutputStream.write(b);
            }

            gis.close();
            byteArrayOutputStream.close();

            return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
        }
        return "";
    }

    public static void cargarObservaciones(int idRuta, Context context){

        RutasDB rutasDB = new RutasDB(context);
        final Ruta ruta = rutasDB.get(String.valueOf(idRuta));

        //Creating a LayoutInflater object for the dialog box
        LayoutInflater li = LayoutInflater.from(context);
        //And inflating the observaciones.xml file from res>layout
        View promptsView = li.inflate(R.layout.observaciones, null);
        // Background and text colors are set in code so the dialog looks the same whatever the
        // theme.
        promptsView.setBackgroundColor(Color.BLACK);

        //Creating an AlertDialog builder
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        //Adding our dialog box to the view of alert dialog
        alert.setView(promptsView);

        //Finding EditText giving the reference of our created observaciones.xml file
        final EditText input = (EditText) promptsView.findViewById(R.id.inputObervaciones);
        input.setTextColor(Color.WHITE);

        // Se carga ultimo comentario de la ruta y se muestra en inputObservaciones
        final String obsTemp = ruta!=null && ruta.getObservaciones()!=null?ruta.getObservaciones():
                                                                           "";
        input.setText(obsTemp);

        //setCancelable() is used to set the cancelable property of the dialog
        //And if this property is true we can cancel the dialog by taping outside of dialog box
        alert.setCancelable(false)

                // Set text for the positive button and the corresponding
                //  OnClickListener when it is clicked
                .setPositiveButton("Guardar",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    if (ruta != null) {
                        // Se obtiene lo ingresado en input de observaciones
                        ruta.setObservaciones(input.getText().toString());

                        rutasDB.update(ruta);
                    }
                    }
                })

                // Set text for the negative button and the corresponding
                //  OnClickListener when it is clicked
                .setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        // Create an alert dialog box and display it
        AlertDialog alertDialog = alert.create();

        // Titulo pop up
        alertDialog.setTitle("Observaciones");

        // The keyboard is requested before show() so it is already up when the field appears.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Force show
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        alertDialog.show();
    }

    public static void infoCliente(int idCliente, Context context){


        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.cliente, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ClientesDB clientesDB = new ClientesDB(context);
        promptsView.setBackgroundColor(Color.BLACK);

        Cliente cliente = clientesDB.get(idCliente);

        TextView textNombreCliente = (TextView)promptsView.findViewById(R.id.textNombreCliente);
        textNombreCliente.setTextColor(Color.WHITE);
        TextView textCodigoCliente = (TextView)promptsView.findViewById(R.id.textCodigoCliente);
        TextView textCuitCliente = (TextView)promptsView.findViewById(R.id.textCuitCliente);
        TextView textIvaDescCliente = (TextView)promptsView.findViewById(R.id.textIvaDescCliente);
        TextView textObservacionesCliente = (TextView)promptsView.findViewById(R.id.textObservacionesCliente);
        TextView labelCodigoCliente = (TextView)promptsView.findViewById(R.id.labelCodigoCliente);
        TextView labelCuitCliente = (TextView)promptsView.findViewById(R.id.labelCuitCliente);
        TextView textDirCliente = (TextView)promptsView.findViewById(R.id.textDirCliente);

        textNombreCliente.setText(cliente.getNombre());
        textDirCliente.setText(cliente.getDir()+" "+cliente.getNumDir());
        textCodigoCliente.setText(cliente.getId());
        textCuitCliente.setText(cliente.getCuit());
        textIvaDescCliente.setText(cliente.getIvaDesc());
        textObservacionesCliente.setText(cliente.getObservaciones());

        textDirCliente.setTextColor(Color.WHITE);
        textCodigoCliente.setTextColor(Color.WHITE);
        labelCodigoCliente.setTextColor(Color.WHITE);
        labelCuitCliente.setTextColor(Color.WHITE);
        textIvaDescCliente.setTextColor(Color.WHITE);
        textCuitCliente.setTextColor(Color.WHITE);
        textObservacionesCliente.setTextColor(Color.WHITE);

        builder.setView(promptsView);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Datos del cliente");
        alertDialog.show();
    }

    public static void deleteCommandFiles(){
        File file;
        // Deleting a missing file is skipped; the results of delete() are not checked.
        String ruta = Environment.getExternalStorageDirectory()+ "/sinergia/";

        // borrar archivo comando "borrar.txt"
        file = new File(ruta, "borrar.txt");
        if(file.exists())file.delete();

        // borrar archivo comando "sinc.txt"
        file = new File(ruta, "sinc.txt");
        if(file.exists())file.delete();

        // borrar archivo comando "exportar.txt"
        file = new File(ruta, "exportar.txt");
        if(file.exists())file.delete();
    }

    // Convierte String de la forma "yyyy-MM-dd HH:mm:ss" en un objeto Calendar
    public static Calendar StringToCalendar(String dt) {
        return StringToCalendar(dt, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns null if dt is null or does not match the format. ENGLISH keeps month and day names
     * independent of the device locale. Parsing is lenient, so an out-of-range month rolls over,
     * and text after the pattern is ignored.
     */
    public static Calendar StringToCalendar(String dt, String format) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(format, Locale.ENGLISH).parse(dt));
        }
        catch(Exception e) {
            calendar=null;
        }
        return calendar;
    }

    // Convierte un Calendar a String de la forma "yyyy-MM-dd HH:mm:ss".
    public static String CalendarToString(Calendar dt) {
        return CalendarToString(dt, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Returns an empty string instead of throwing when dt is null or the pattern is invalid.
     */
    public static String CalendarToString(Calendar dt, String format) {
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).format(dt.getTime());
        }
        catch(Exception e) {
            return "";
        }
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "1e3", "NaN", "Infinity" and " 12 ". A
     * null argument throws NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch(NumberFormatException e){
            return false;
        }
    }
}
