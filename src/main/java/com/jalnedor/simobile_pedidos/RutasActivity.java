/*
 * Shows the visit routes loaded from RutasDB and narrows them by weekday, by visit state and by a
 * text search, with counters of remaining and pending visits. Tapping a route opens its order and
 * a long press deletes it. A FileObserver on the working folder reacts to newly created trigger
 * files by starting a sync, wiping the routes or exporting sales. The menu leads to sync settings
 * after a chain of permission checks, to email exports, to sales summaries and to settings. Most
 * finished actions call reload, which restarts this activity and passes the chosen day back in
 * "diaelegido".
 */
package com.jalnedor.simobile_pedidos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.adapter.AdapterRutas;
import com.jalnedor.simobile_pedidos.adapter.AdapterVentasFamilia;
import com.jalnedor.simobile_pedidos.adapter.AdapterVentasProductos;
import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SincDB;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.model.Ventas;
import com.jalnedor.simobile_pedidos.util.Constantes;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;
import com.jalnedor.simobile_pedidos.util.TipoExportacion;
import com.jalnedor.simobile_pedidos.util.ValidateDevice;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class RutasActivity extends Activity {

    /**
     * Working folder path. It is the root of the trigger files, of the CSV files removed on
     * "Eliminar" and of the FileObserver.
     */
    private String directorio;
    /**
     * Every route read from RutasDB by cargaListaCompleta. filtrarLista only reads it and copies
     * the matches into list_filter.
     */
    private ArrayList<Ruta> list;
    private ListView lista;
    private Spinner spinnerDia, spinnerTodos;
    private int selected_day = -1;
    private EditText filterText;

    /**
     * Watches directorio for created trigger files. It is started in onCreate and on each day
     * selection, and stopped in onDestroy and reload.
     */
    FileObserver observer;
    /**
     * Rows shown in the ListView. Each filtrarLista call clears and refills it and hands it to a
     * new AdapterRutas.
     */
    private ArrayList<Ruta> list_filter;

    /**
     * Request codes for the three-step permission chain. onRequestPermissionsResult uses them to
     * tell which step the system answered.
     */
    private final int REQUEST_PERMISSION_PHONE_STATE = 1;
    private final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    private final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 3;

    public RutasActivity() {
        super();
        filterText = null;
        // Created here because filtrarLista clears this list before adding to it.
        list_filter = new ArrayList<>();
    }

    /**
     * Returns true with no UI when ValidateDevice accepts the device. Otherwise it shows a
     * non-cancelable "not activated" dialog and returns false, and the caller's listener runs on
     * "Cerrar" and decides what happens next.
     */
    static boolean CheckIMEINumber(Context context, DialogInterface.OnClickListener dialogInterface) {
        if (!ValidateDevice.getInstance().CheckIMEINumber(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false)
                    .setNegativeButton("Cerrar", dialogInterface);
            AlertDialog alert = builder.create();

            alert.setMessage("La aplicación no fue activada. Por favor contactese con administración.");
            alert.show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forcing en-US makes the default-locale String.format calls and the DecimalFormat in
        // mostrarPromedios print '.' as the decimal separator.
        Locale.setDefault(new Locale("en", "US"));

        String state = Environment.getExternalStorageState();

        directorio = Constantes.getDirectorioTrabajoAplicacionCompleto();
        setTitle(Constantes.getTituloConVersion());

        // The folder is only created while external storage is mounted. mkdir creates just the
        // last folder, so its parent must already exist.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Verifico si esta creado el directorio para guardar los pedidos
            File dir = new File(Environment.getExternalStorageDirectory() + Constantes.getDirectorioTrabajoAplicacion());
            if (!dir.isDirectory())
                dir.mkdir();

            directorio = Constantes.getDirectorioTrabajoAplicacionCompleto();
            Log.e("directorio: ", "" + directorio);
        }

        // Leftover trigger files are removed at startup because the observer only reacts to CREATE
        // events, and writing to a file that already exists raises no such event.
        File file = new File(directorio, "borrar.txt");
        if (file.exists()) {
            file.delete();
        }

        File file2 = new File(directorio, "exportar.txt");
        if (file2.exists()) {
            file2.delete();
        }

        // Deleted without an exists check, since File.delete simply returns false when there is
        // nothing to remove.
        new File(directorio, "backup.txt").delete();

        // A sinc.txt present at startup means a sync is waiting. The dialog lets the user process
        // it or throw it away.
        final File input = new File(directorio, "sinc.txt");

        Log.e("estado external: ", "" + state);
        if (input.exists()) {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(false)
                    .setNegativeButton("Eliminar", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Eliminar" removes the marker and the five CSV inputs from
                            // directorio and leaves this screen as it is.
                            if (input.exists())
                                input.delete();

                            List<String> list = new ArrayList<>();
                            list.add("clientes.csv");
                            list.add("productos.csv");
                            list.add("rutas.csv");
                            list.add("familias.csv");
                            list.add("historico.csv");

                            for (String item : list) {
                                File file = new File(RutasActivity.this.directorio, item);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            dialog.cancel();
                        }
                    })

                    .setPositiveButton("Procesar", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // generarSincro starts SincroActivity and finishes this screen, so the
                            // cancel that follows only closes the dialog.
                            generarSincro();
                            dialog.cancel();
                        }
                    });

            AlertDialog alert0 = builder1.create();

            alert0.setTitle("Archivos de Sincronización encontrados");
            alert0.setMessage("¿Desea procesar los archivos o eliminarlos?");
            alert0.show();

            // Asks the media scanner to index sinc.txt on KitKat and later. Older versions get a
            // mount broadcast for the whole external storage instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent msvIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                msvIntent.setData(Uri.fromFile(input));
                sendBroadcast(msvIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        }

        setContentView(R.layout.activity_principal);

        lista = (ListView) findViewById(R.id.listaRutas);
        list = new ArrayList<>();

        TextView text_vendedor = (TextView) findViewById(R.id.textVendedor);

        PedidosDB ventas_db = new PedidosDB(this);

        text_vendedor.setText(ventas_db.getVendedor());

        List<String> dias = new ArrayList<>();

        dias.add("todos");
        dias.add("lunes");
        dias.add("martes");
        dias.add("miercoles");
        dias.add("jueves");
        dias.add("viernes");
        dias.add("sabado");
        dias.add("domingo");

        if (selected_day < 0) {
            selected_day = diaDeLaSemana();
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            selected_day = b.getInt("diaelegido");
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dias);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDia = (Spinner) findViewById(R.id.spinner);

        // attaching data adapter to spinner
        spinnerDia.setAdapter(dataAdapter);

        // Positions match dias. For example, on a Wednesday diaDeLaSemana returns 3, which selects
        // "miercoles".
        spinnerDia.setSelection(selected_day);

        // Any change of day refilters the list and starts the observer watching again.
        spinnerDia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long row) {
                filtrarLista();
                observer.startWatching();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                observer.startWatching();
            }

        });

        // This and the spinner found below resolve the same view. Its positions 0, 1 and 2 select
        // all, visited, and pending-or-to-visit routes in filtrarLista.
        spinnerTodos = (Spinner) findViewById(R.id.filtrotodoslosclientes);

        filterText = (EditText) findViewById(R.id.search_rutas);
        // Every edit of the search text refilters through filterTextWatcher.
        filterText.addTextChangedListener(filterTextWatcher);

        Spinner spinner = (Spinner) findViewById(R.id.filtrotodoslosclientes);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long row) {
                filtrarLista();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        findViewById(R.id.search_rutas_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, so the list refills with no text filter
                // applied.
                filterText.setText("");
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
                // The row is read from the adapter, so position refers to the filtered rows, not
                // to list.
                Ruta dialog_ruta = (Ruta) lista.getAdapter().getItem(position);
                // Only a route with a null or empty unique identifier can be edited. Any other
                // value shows an information dialog instead. PedidosActivity uses request code 1,
                // so a RESULT_OK on return reloads this screen through onActivityResult.
                if (dialog_ruta.getIdentificadorUnico() == null || dialog_ruta.getIdentificadorUnico().equals("")) {

                    Intent intent = new Intent(RutasActivity.this, PedidosActivity.class);
                    intent.putExtra("ruta", dialog_ruta.getId());
                    intent.putExtra("cliente", dialog_ruta.getId_cliente());

                    startActivityForResult(intent, 1);

                } else {

                    new AlertDialog.Builder(RutasActivity.this)
                            .setTitle("Editar Pedido")
                            .setMessage("El cliente selecionado fue marcado para ser enviado a la Web. No se puede modificar su pedido.")
                            .setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }

            }
        });

        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Deletion is offered only for routes whose state is not AVisitar. For AVisitar
                // routes no dialog appears, but true is still returned, which consumes the long
                // press so no normal click follows.
                final Ruta dialog_ruta = (Ruta) lista.getAdapter().getItem(position);
                if (dialog_ruta != null)
                    if (dialog_ruta.getIdEstadoVisita() != Ruta.AVisitar)
                        new AlertDialog.Builder(RutasActivity.this)

                                .setMessage("¿Desea eliminar el pedido seleccionado?")
                                .setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PedidosDB pedidosDB = new PedidosDB(RutasActivity.this);
                                        // After the route's sales are deleted, the routes are
                                        // reread from RutasDB before refiltering, so rows and
                                        // counters match the database again.
                                        pedidosDB.deleteVentas(dialog_ruta.getId());
                                        cargaListaCompleta();
                                        filtrarLista();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                return true;
            }
        });

        // The full list must be loaded before the first filtrarLista call, which reads list and
        // the widgets found above.
        cargaListaCompleta();

        filtrarLista();

        // aca monitoreo de carpeta exportadas
        observer = new FileObserver(directorio, FileObserver.CREATE) {
            @Override
            public void onEvent(int event, final String file) {
                if (event == FileObserver.CREATE && file.equals("sinc.txt")) {
                    Log.d("fileobserver: ", "File created [" + file + "]");

                    // sinc.txt calls generarSincro directly from the observer thread.
                    generarSincro();

                }

                // borrar.txt wipes all routes and reloads the screen.
                if (event == FileObserver.CREATE && file.equals("borrar.txt")) {
                    Log.d("fileobserver: ", "File created [" + file + "]");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            limpiar();
                        }
                    });
                }

                // exportar.txt runs a NORMAL export and backup.txt a BACKUP export, both on the UI
                // thread.
                if (event == FileObserver.CREATE && file.equals("exportar.txt")) {
                    Log.d("fileobserver: ", "File created [" + file + "]");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exportar(TipoExportacion.NORMAL);
                        }
                    });
                }

                if (event == FileObserver.CREATE && file.equals("backup.txt")) {
                    Log.d("fileobserver: ", "File created [" + file + "]");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exportar(TipoExportacion.BACKUP);
                        }
                    });
                }
            }
        };

        observer.startWatching();
        // Keeps the soft keyboard hidden when the screen opens, even though the search field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Refills the same list object in place, so anything holding a reference to list sees the new
     * routes.
     */
    private void cargaListaCompleta() {
        RutasDB rutas_db = new RutasDB(this);
        list.clear();
        list.addAll(rutas_db.list());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refilters on each resume so rows and counters follow the current spinners and text. It
        // does not reread the database; only cargaListaCompleta does that.
        filtrarLista();
    }

    @Override
    protected void onDestroy() {
        // Stops the watcher so a finished activity no longer receives folder events.
        observer.stopWatching();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.principal, menu);

        // Setting flags hide these items. They stay in the menu but are not visible.
        if (SettingsHelper.ocultarExportarEmail(this)) {
            menu.findItem(R.id.menuExportarEmail).setVisible(false);
            menu.findItem(R.id.menuReEnviarEmail).setVisible(false);
        }

        if (SettingsHelper.ocultarResumenesYPromedio(this)) {
            menu.findItem(R.id.menuPromedios).setVisible(false);
            menu.findItem(R.id.menuResumenFamilia).setVisible(false);
            menu.findItem(R.id.menuResumenProducto).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id maps to one action. True is returned for every id, including ids not
        // listed.
        TipoExportacion tipo;

        Log.e("PedidosActivity.menu", "Elegimos menu de opciones");
        switch (item.getItemId()) {
            case R.id.menuReEnviarEmail:
                tipo = TipoExportacion.REENVIO_EMAIL;
                enviarMail(tipo);
                break;
            case R.id.menuExportarEmail:
                tipo = TipoExportacion.EMAIL;
                enviarMail(tipo);
                break;
            case R.id.busqueda:
                configBusqueda();
                break;
            case R.id.config:
                menu_sync();
                break;
            case R.id.acercade:
                acercade();
                break;
            case R.id.menuPromedios:
                mostrarPromedios();
                break;
            case R.id.menuResumenFamilia:
                mostrarVentaFamilia();
                break;
            case R.id.menuResumenProducto:
                mostrarVentaProducto();
                break;
            case R.id.menuSalir:
                // Salir reports RESULT_OK to the caller and closes this screen.
                setResult(RESULT_OK, null);
                finish();
                break;
        }
        return true;
    }

    /**
     * Shows the rationale first. The permission request is sent only when OK is pressed, so
     * dismissing the dialog leaves the chain stopped.
     */
    private void showExplanation(final Activity activity, String title, String message, final String permission, final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission(activity, permission, permissionRequestCode);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void requestPermission(final Activity activity, final String permission, final int permissionRequestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                permissionRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Resumes the chain after each system answer: phone state leads to write storage, write
        // storage leads to read storage, and read storage leads to menu_sync_continue. A denial or
        // an empty result ends the chain with no message.
        switch (requestCode) {
            case REQUEST_PERMISSION_PHONE_STATE:
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkWriteExternalStorage();
                }
                break;

            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE: {
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    checkReadExternalStorage();
                }
                break;
            }

            case REQUEST_PERMISSION_READ_EXTERNAL_STORAGE: {
                if(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    menu_sync_continue();
                }
                break;
            }
        }
    }

    /**
     * Entry point to sync settings. It passes the three permission checks in order before
     * MenuSincroActivity opens.
     */
    private void menu_sync() {
        checkReadPhoneStatePermission();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts a request,
     * showing a rationale dialog when the system advises one, and returns false. The caller then
     * waits for onRequestPermissionsResult to continue the chain.
     */
    private boolean checkPermission(String permission, int requestCode, String errorMessage) {
        boolean result;
        result = ActivityCompat.checkSelfPermission(this, permission)
                == PackageManager.PERMISSION_GRANTED;

        if(!result) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {
                showExplanation(this, "Solicitud de permisos", errorMessage, permission, requestCode);
            }
            else {
                requestPermission(this, permission, requestCode);
            }
        }

        return result;
    }

    private void checkReadPhoneStatePermission() {
        String permission = "android.permission.READ_PHONE_STATE";

        if (checkPermission(permission, REQUEST_PERMISSION_PHONE_STATE,
                "Nimbo Ventas requiere permisos para poder identificar si el dispositivo se encuentra vinculado a su empresa."))
        {
            // Permission granted
            checkWriteExternalStorage();
        }
    }

    private void checkWriteExternalStorage() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";

        if (checkPermission(permission, REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE,
                "Nimbo Ventas requiere permisos para poder exportar las ventas."))
        {
            // Permission granted
            checkReadExternalStorage();
        }
    }

    private void checkReadExternalStorage() {
        String permission = "android.permission.READ_EXTERNAL_STORAGE";

        if (checkPermission(permission, REQUEST_PERMISSION_READ_EXTERNAL_STORAGE,
                "Nimbo Ventas requiere permisos para poder importar los productos/clientes."))
        {
            // Permission granted
            menu_sync_continue();
        }
    }

    private void menu_sync_continue() {
        Intent intent = new Intent(RutasActivity.this, MenuSincroActivity.class);
        // Passes the current day to the sync screen. Request code 1 means a RESULT_OK from it
        // triggers reload.
        intent.putExtra("diaelegido", selected_day);
        Log.e("enviar dia: ", "" + selected_day);

        startActivityForResult(intent, 1);
    }

    private void acercade() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })

                .setPositiveButton("Mas...", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // Opens a publisher search in the store app. If no app handles market:
                            // URIs, the ActivityNotFoundException falls back to the same search on
                            // the web.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=pub:Nimbo+Labs")));
                        } catch (ActivityNotFoundException exception) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/search?q=pub:Nimbo+Labs")));

                        }
                    }
                });

        AlertDialog alert = builder.create();

        alert.setTitle(Constantes.getTituloConVersion());

        alert.setMessage(Constantes.getEmpresaAbout());
        alert.show();
    }

    private void configBusqueda() {

        // Started without a request code, so returning from settings never triggers reload.
        // onResume still refilters.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);

    }

    /**
     * Builds a summary dialog showing clients to visit, clients visited, total sold, and the
     * average sale per visited client.
     */
    public void mostrarPromedios() {

        LayoutInflater factory = LayoutInflater.from(this);
        final View promedios = factory.inflate(R.layout.promedio, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        promedios.setBackgroundColor(Color.WHITE);

        RutasDB rutas_db = new RutasDB(this);
        PedidosDB ventas_db = new PedidosDB(this);

        TextView faltante_clientes = (TextView) findViewById(R.id.textFaltante);
        // The to-visit figure is parsed from the "Faltan: N" label that filtrarLista writes, so it
        // depends on that prefix and reflects the selected day. The visited count and total come
        // from the databases instead.
        String max_faltantes = faltante_clientes.getText().toString().replace("Faltan: ", "");

        int visitados_clientes = rutas_db.visitados();
        double total = ventas_db.vendido();

        TextView text_faltantes = (TextView) promedios.findViewById(R.id.textClientesAVisitar);
        text_faltantes.setTextColor(Color.BLACK);
        text_faltantes.setText(String.format("Clientes a visitar: %s", max_faltantes));

        TextView text_visitados = (TextView) promedios.findViewById(R.id.textClientesVisitados);
        text_visitados.setTextColor(Color.BLACK);
        text_visitados.setText(String.format(Locale.getDefault(), "Clientes visitados: %d", visitados_clientes));

        TextView text_total = (TextView) promedios.findViewById(R.id.textClientesTotal);
        text_total.setTextColor(Color.BLACK);
        text_total.setText(String.format(Locale.getDefault(), "Total vendido: %.2f", total));

        TextView text_promedio = (TextView) promedios.findViewById(R.id.textClientesPromedio);
        text_promedio.setTextColor(Color.BLACK);
        Double promedio = 0.00;

        // Average is total divided by visited: 1500.0 over 4 visits gives 375.00. With no visits
        // it stays 0, which "#.00" prints as ".00" because '#' drops a zero integer part.
        if (visitados_clientes > 0) {
            promedio = total / visitados_clientes;
        }

        DecimalFormat format = new DecimalFormat("#.00");

        text_promedio.setText(String.format("Promedio de venta: %s", format.format(promedio)));

        builder.setView(promedios);

        builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();

        alert.setTitle("Datos del cliente");
        alert.show();

    }

    public void mostrarVentaFamilia() {

        PedidosDB ventas_db = new PedidosDB(this);

        // Rows are shown through setSingleChoiceItems with nothing checked and an empty click
        // handler, so the list is display-only. An empty result shows "Sin datos para mostrar"
        // instead.
        List<Ventas> listado = ventas_db.ventasPorFamilia();

        if (listado.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final AdapterVentasFamilia adapter = new AdapterVentasFamilia(this, listado);

            builder.setCancelable(false).setSingleChoiceItems(adapter, -1,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();

            alert.setTitle("Ventas por Rubro");
            alert.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false).setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();

            alert.setTitle("Ventas por Rubro");

            alert.setMessage("Sin datos para mostrar");
            alert.show();
        }

    }

    public void mostrarVentaProducto() {

        PedidosDB ventas_db = new PedidosDB(this);

        // Follows the same pattern as mostrarVentaFamilia, with per-product rows and the same
        // empty-data message.
        List<Ventas> listado = ventas_db.ventasPorProducto();

        if (listado.size() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AdapterVentasProductos adapter = new AdapterVentasProductos(this, listado);

            builder.setCancelable(false).setSingleChoiceItems(adapter, -1,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }).setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();

            alert.setTitle("Ventas por Producto");
            alert.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false).setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();

            alert.setTitle("Ventas por Producto");
            alert.setMessage("Sin datos para mostrar");
            alert.show();
        }

    }

    /**
     * Dia de la semana actual: 1 = lunes ... 7 = domingo.
     */
    private int diaDeLaSemana() {

        Calendar calendar = new GregorianCalendar();
        // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting one maps Monday 2 to 1
        // and Saturday 7 to 6, and Sunday is moved to 7 so the result lines up with the spinner
        // order.
        int day_calendar = calendar.get(Calendar.DAY_OF_WEEK);

        if (day_calendar == Calendar.SUNDAY){
            return 7;
        }else{
            Log.e("diaDeLaSemana", "dia: " + (day_calendar-1));
            return day_calendar - 1;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every child screen uses request code 1, so the code is not checked. Any RESULT_OK
        // rebuilds this screen through reload.
        if (resultCode == RESULT_OK) {
            reload();
        }

    }

    /**
     * Only onTextChanged acts, refiltering on every edit.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filtrarLista();
        }

    };

    /**
     * Rebuilds the visible rows from list using the day spinner, the state spinner and the search
     * text, and rewrites the "Faltan" and "Pend" labels.
     */
    private void filtrarLista() {
        TextView faltante_clientes = (TextView) findViewById(R.id.textFaltante);
        TextView pendiente_clientes = (TextView) findViewById(R.id.textPendiente);

        AdapterRutas adapter;

        list_filter.clear();

        // The day is read back from the spinner, so selected_day follows the UI once a pass has
        // run.
        selected_day = spinnerDia.getSelectedItemPosition();

        int selected_filter = spinnerTodos.getSelectedItemPosition();

        int faltantes, pendientes, total, visitados;
        faltantes = pendientes = total = visitados = 0;

        Ruta ruta;

        // Both the search text and the compared field are uppercased in the English locale, giving
        // a case-insensitive substring match.
        String filtro = filterText.getText().toString().toUpperCase(Locale.ENGLISH);

        String nombre_cliente;

        for (int i = 0; i < list.size(); i++) {

            ruta = list.get(i);

            // A setting decides whether the search matches the customer name or the address.
            if (SettingsHelper.buscarClientesPor(this) == SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_NOMBRE) {
                nombre_cliente = ruta.getNombreCliente().toUpperCase(Locale.ENGLISH);
            } else {
                nombre_cliente = ruta.getDomicilio().toUpperCase(Locale.ENGLISH);
            }

            if (selected_day == ruta.getDia() | selected_day == 0) {

                // Filter 0 keeps all routes, 1 keeps visited ones (neither Pendiente nor
                // AVisitar), and 2 keeps Pendiente or AVisitar.
                if ((ruta.getIdEstadoVisita() != Ruta.Pendiente & ruta.getIdEstadoVisita() != Ruta.AVisitar & selected_filter == 1)
                        | selected_filter == 0
                        | (selected_filter == 2 & (ruta.getIdEstadoVisita() == Ruta.Pendiente | ruta.getIdEstadoVisita() == Ruta.AVisitar))) {

                    // An empty search keeps the route. Otherwise the chosen field must contain the
                    // text.
                    if (filtro.length() == 0 | nombre_cliente.toUpperCase(Locale.ENGLISH).contains(filtro) | nombre_cliente.toUpperCase(Locale.ENGLISH).contains(filtro)) {

                        list_filter.add(ruta);

                    }
                }

                // Counters cover every route of the day before the state and text filters, so
                // typing never changes them.
                total++;

                if (ruta.getIdEstadoVisita() == Ruta.Pendiente)
                    pendientes++;
                else if (ruta.getIdEstadoVisita() != Ruta.AVisitar)
                    visitados++;
            }
        }

        // Routes that are neither visited nor pending count as remaining, which are the AVisitar
        // ones. For example, 10 routes with 4 visited and 3 pending show "Faltan: 3" and "Pend:
        // 3".
        faltantes = total - visitados - pendientes;
        faltante_clientes.setText(String.format(Locale.ENGLISH, "Faltan: %d", faltantes));
        pendiente_clientes.setText(String.format(Locale.ENGLISH, "Pend: %d", pendientes));

        adapter = new AdapterRutas(this, list_filter);
        lista.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation. OK finishes this screen and then System.exit(0) ends the
        // whole process. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Salir")
                    .setMessage("¿Desea salir de la aplicación?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_OK, null);
                            finish();
                            System.exit(0);
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void generarSincro() {
        // Starts SincroActivity and finishes this screen right after, so the sync screen takes its
        // place.
        Intent intent = new Intent(this, SincroActivity.class);
        startActivityForResult(intent, 1);
        finish();
    }

    private void limpiar() {
        // Deletes every route in RutasDB and then rebuilds the screen, leaving the list empty.
        RutasDB rutas = new RutasDB(this);
        rutas.deleteAll();
        reload();
    }

    private void exportar(TipoExportacion tipo) {

        SincDB sinc_db = new SincDB(this);

        // SincDB.exportar returns either the produced file name or the literal "ventas error". On
        // error, the dialog's button closes this screen. On success, BACKUP stays silent while the
        // other types show a confirmation whose OK reloads.
        String nombre_archivo = sinc_db.exportar(tipo);

        if (nombre_archivo.equals("ventas error")) {

            new AlertDialog.Builder(this)
                    .setTitle("Error al exportar")
                    .setMessage("No se pudo generar el archivo de ventas exportadas")
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    finish();
                                }
                            }).show();
        } else {
            if (!tipo.equals(TipoExportacion.BACKUP)) {
                new AlertDialog.Builder(this)
                        .setTitle("Ventas")
                        .setMessage("Las ventas fueron exportadas con éxito")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        reload();
                                    }
                                }).show();
            }
        }
    }

    public void reload() {
        // Restarts with this activity's own intent so onCreate rereads routes and menu settings.
        // "diaelegido" carries the current day so the spinner returns to it. Zero transitions hide
        // the restart, and stopping the observer leaves only the new instance reacting to trigger
        // files.
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        intent.putExtra("diaelegido", selected_day);

        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        observer.stopWatching();
    }

    /*
    Exportar por MAIL
     */
    public void enviarMail(TipoExportacion tipo) {

        // Exports the sales file first, then offers it as an email attachment through a chooser.
        SincDB sinc_db = new SincDB(this);

        String nombre_archivo = sinc_db.exportar(tipo);

        if (nombre_archivo.equals("ventas error")) {
            new AlertDialog.Builder(this)
                    .setTitle("Error al exportar")
                    .setMessage("No se pudo generar el archivo de ventas exportadas")
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    finish();
                                }
                            }).show();
        } else {

            // The path is built from the external storage root plus the relative folder, as in
            // onCreate. If the file does not exist, nothing is sent.
            File file = new File(Environment.getExternalStorageDirectory() + Constantes.getDirectorioTrabajoAplicacion(), nombre_archivo);

            try {

                if (file.exists()) {
                    Log.e("exporto ventas ", nombre_archivo);

                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    emailIntent.setType("message/rfc822");

                    ClientesDB clientesDB = new ClientesDB(this);

                    // Recipients start with the addresses from ClientesDB, then add each of the
                    // three configured addresses that is not null. For example, two client
                    // addresses plus only email1 gives three recipients.
                    List<String> destinatarios = clientesDB.listemail();

                    if (sinc_db.getEmail1() != null) {
                        destinatarios.add(sinc_db.getEmail1());
                    }

                    if (sinc_db.getEmail2() != null) {
                        destinatarios.add(sinc_db.getEmail2());
                    }

                    if (sinc_db.getEmail3() != null) {
                        destinatarios.add(sinc_db.getEmail3());
                    }

                    // EXTRA_EMAIL expects a String array, so the list is copied element by element
                    // with toString.
                    String[] destinatariosArray = new String[destinatarios.toArray().length];

                    for (int i = 0; i < destinatariosArray.length; i++) {
                        destinatariosArray[i] = destinatarios.toArray()[i].toString();
                    }

                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, nombre_archivo);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Exportación de ventas");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, destinatariosArray);
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent startIntent = Intent.createChooser(emailIntent, "Enviar Email");

                    // If no app can handle the chooser, the ActivityNotFoundException is ignored
                    // with no message. Any other failure in this block is logged under "error
                    // ventas".
                    try {
                        startActivityForResult(startIntent, 1);

                        // Asks the media scanner to index the exported file on KitKat and later,
                        // or broadcasts a storage mount on older versions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            Intent msvIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            msvIntent.setData(Uri.fromFile(file));
                            sendBroadcast(msvIntent);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                    } catch (ActivityNotFoundException ex2) {
                    }
                }

            } catch (Exception ex) {
                Log.e("error ventas", ex.toString());
            }
        }
    }

}
