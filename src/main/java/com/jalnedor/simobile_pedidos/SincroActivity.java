/*
 * Imports a set of semicolon-separated CSV files from external storage into the app's local tables
 * and preferences, showing progress in a dialog and a done or not-done icon for each file.
 * onCreate clears three marker files in the sinergia folder, starts one background task per file
 * name, then shows a horizontal progress dialog whose maximum starts at zero. Each task finds the
 * newest matching file, publishes its line count to grow the dialog's maximum, and replaces the
 * matching table row by row while stepping the bar. On success it deletes the files it found, and
 * in every case it returns a result string. onPostExecute maps that string to an icon and a shared
 * counter, and once nine files have reported it closes the dialog and removes sinc.txt.
 */
package com.jalnedor.simobile_pedidos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;

import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.CtaCteClienteDB;
import com.jalnedor.simobile_pedidos.handler.HistoricoDB;
import com.jalnedor.simobile_pedidos.handler.ListaDePreciosDB;
import com.jalnedor.simobile_pedidos.handler.PlazoEntregaDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SincDB;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.CtaCteCliente;
import com.jalnedor.simobile_pedidos.model.Email;
import com.jalnedor.simobile_pedidos.model.Familia;
import com.jalnedor.simobile_pedidos.model.Historico;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.util.BuscadorArchivos;
import com.jalnedor.simobile_pedidos.util.Constantes;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;
import com.jalnedor.simobile_pedidos.util.TipoExportacion;
import com.jalnedor.simobile_pedidos.util.UnicodeReader;
import com.jalnedor.simobile_pedidos.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Screen that runs the whole import as soon as it is created; the three fields are written in
 * onCreate and read by the tasks' main-thread callbacks.
 */
public class SincroActivity extends Activity {

	/**
	 * Path of the sinergia folder on external storage, ending in a slash; the marker files are
	 * built from it by name, while the data files come from BuscadorArchivos searches.
	 */
	private String directorio;
	/**
	 * One dialog shared by every SincProceso: its maximum is the sum of the line counts the tasks
	 * publish, and its progress is the sum of their steps.
	 */
	private ProgressDialog progress;
	/**
	 * Number of files that returned a recognised result; it is only changed in onPostExecute,
	 * which runs on the main thread, so the tasks need no locking for it.
	 */
	private int completado;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reset for each activity instance; the finish check in onPostExecute compares it against
		// nine.
		this.completado = 0;

		// Sets the default locale for the whole process, not just this screen; the no-argument
		// toLowerCase calls in the import code then follow English rules.
		Locale locale = new Locale("en", "US");
		Locale.setDefault(locale);

		setContentView(R.layout.activity_sincro);

		// Must be set before the tasks start, since each one logs it and onPostExecute builds the
		// sinc.txt path from it.
		directorio = Environment.getExternalStorageDirectory() + "/sinergia/";

		SincDB sinc = new SincDB(SincroActivity.this);

		// The returned value is discarded; the marker files below use the directorio field built
		// above.
		sinc.getDirectorio();

		//borra borrar.txt si existe
		File borrar = new File(directorio, "borrar.txt");
		// Each marker file is deleted before the imports start, and then the media scanner is
		// notified: on KitKat and later only that one file is rescanned, and before that a mount
		// broadcast for the whole external storage is sent instead.
		if (borrar.exists()) {
			borrar.delete();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(borrar));
				sendBroadcast(intent);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment
										.getExternalStorageDirectory())));
			}
		}

		//borra señal de sincronizacion si existe
		File bajar = new File(directorio, "sinc.txt");
		// sinc.txt is deleted here and again in onPostExecute once all nine results have arrived.
		if (bajar.exists()) {
			bajar.delete();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(bajar));
				sendBroadcast(intent);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment
										.getExternalStorageDirectory())));
			}
		}

		//borra señal exportar si existe
		File exportar = new File(directorio, "exportar.txt");
		// exportar.txt is also deleted by exportar() after a sales export that did not report an
		// error.
		if (exportar.exists()) {
			exportar.delete();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(exportar));
				sendBroadcast(intent);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment
										.getExternalStorageDirectory())));
			}
		}

		// Each bajar call starts its own task. On Android versions where AsyncTask.execute uses
		// the default serial executor, the nine imports run one after another in this order.
		bajar("clientes.csv");

		bajar("rutas.csv");

		bajar("historico.csv");

		bajar("productos.csv");

		// listas de precios
		bajar("listasdeprecios.csv");


		// familias de productos
		bajar("familias.csv");


		bajar("plazos.csv");

		bajar("ctacteclte.csv");

		// emails
		bajar("configuraciones.csv");


		//progressbar
		progress = new ProgressDialog(SincroActivity.this);

		// The dialog is created after the tasks are started, but their progress updates and
		// results are delivered on the main thread, which stays busy in onCreate until it returns.
		// So progress is already assigned when the first onProgressUpdate runs.
		progress.setMessage("Sincronizando");

		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progress.setIndeterminate(false);

		progress.show();

		// The maximum starts at zero and only grows through publishProgress(0, lineas). For
		// example, clientes with 120 lines and rutas with 30 give a maximum of 150.
		progress.setMax(0);

		//mostrar archivo creado
		File archivoClientes = new File(directorio, "clientes.csv");

		// Asks the media scanner to rescan clientes.csv at this fixed path; the import itself may
		// read a different file chosen by BuscadorArchivos.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(archivoClientes));
			sendBroadcast(intent);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}

	}




	/**
	 * Starts one import by file name. A name that bajarArchivo does not know yields "bajo ok",
	 * which onPostExecute neither counts nor marks.
	 */
	public void bajar(String archivo) {

		SincProceso proc = new SincProceso();

		proc.execute(archivo);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_OK whatever state the import is in, and finish does not cancel the
		// tasks already started.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// exportar
	private String exportar() {

		// Runs a NORMAL sales export through SincDB and passes its "ventas error" string straight
		// back. Any other result counts as success: exportar.txt is then deleted and "ventas ok"
		// returned. It is reached only through bajarArchivo("ventas"), and onPostExecute counts
		// neither of these strings.
		SincDB exp = new SincDB(SincroActivity.this);
		if (exp.exportar(TipoExportacion.NORMAL).equals("ventas error")) {
			Log.e("Sincro activity", "error ventas");
			return "ventas error";
		}

		File exportar = new File(directorio, "exportar.txt");
		// The log shows whether the delete succeeded; a file that is not there just logs false.
		Log.e("borrar exportar.txt", ""+ exportar.delete());


		return "ventas ok";

	}

	// proceso sinc
	@SuppressLint("StaticFieldLeak")
	private class SincProceso extends AsyncTask<String, Integer, String> {

		/**
		 * Each task handles one file: doInBackground does the parsing and database writes, and the
		 * progress and result callbacks run on the main thread.
		 */
		@Override
		protected String doInBackground(String... arg) {

			String s = bajarArchivo(arg[0]);
			// Runs after bajarArchivo returns, whatever the outcome. It passes a single value, so
			// onProgressUpdate moves the bar ten more steps on top of the per-line steps.
			publishProgress(10);
			return s;
		}

		/**
		 * Dispatches on the exact file name to the matching guardar method and returns that
		 * method's string unchanged. The names must match those passed to bajar in onCreate,
		 * including case.
		 */
		String bajarArchivo(String nomArch) {


			// Each guardar method reports its own "<file> error" for a missing or broken file
			// (a NumberFormatException from a numeric column, an index error on a short row).
			// "error" matches no branch in onPostExecute, so that file's icon and completado are
			// left unchanged.
			try {

			    if (nomArch.equals("clientes.csv")) {

					return guardarClientes();

				}
				if (nomArch.equals("rutas.csv")) {
					return guardarRutas();
				}
				if (nomArch.equals("productos.csv")) {

					return guardarProductos();

				}

				if (nomArch.equals("historico.csv")) {

					return guardarHistorico();

				}

				if (nomArch.equals("familias.csv")) {

					return guardarFamilias();

				}

				if (nomArch.equals("plazos.csv")) {

					return guardarPlazos();

				}

				if (nomArch.equals("ctacteclte.csv")) {

					return guardarCtaCteCliente();

				}

				if (nomArch.equals("listasdeprecios.csv")) {

					return guardarListasPrecios();

				}

				if (nomArch.equals("configuraciones.csv")) {

					return guardarConfiguraciones();

				}

				if (nomArch.equals("ventas")) {

					return exportar();

				}

				// Reached only for a name that none of the checks above match.
				return "bajo ok";


			} catch (Exception e) {

				Log.e("bajar archivo", "error " + nomArch);
				Log.e("bajar archivo", "error " + e.toString());

				// Catches what exportar() throws; each guardar method catches its own exceptions
				// and returns its own string.
				return "error";
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// dos valores: suma lineas al maximo; un valor: avanza la barra
			if (values.length > 1) {
				// Example: publishProgress(0, 120) adds 120 to the maximum and leaves the bar
				// where it is; publishProgress(1) moves the bar one step.
				progress.setMax(progress.getMax() + values[1]);
			}
			if (values.length == 1) {
				progress.incrementProgressBy(values[0]);
			}
		}


		/**
		 * Rebuilds the clients table from the newest clients file found by BuscadorArchivos and
		 * returns "clientes ok" or "clientes error".
		 */
		String guardarClientes() {
			try {
				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_CLIENTES, BuscadorArchivos.TAG_CLIENTES);
				File found =  buscador.buscarUltimoArchivoEnDirectorios();
				// With no match, nomArch stays empty and the FileInputStream below throws
				// FileNotFoundException, before anything is deleted from the table.
				if(found != null){
					nomArch = found.getAbsolutePath();
				}

				FileInputStream fis = new FileInputStream(nomArch);

				// The bytes are decoded through UnicodeReader with Cp1252 as the encoding before
				// the semicolon-separated parser reads them.
				UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
                BufferedReader br = new BufferedReader(ur);

				CSVReader reader = new CSVReader(br, ';');

				File file = new File(nomArch);
				// The file is opened a second time, here to count lines for the progress maximum;
				// the parse loop moves the bar once per record read.
				int lineas = Util.countLines(file);

				publishProgress(0, lineas);

				Log.d("lineas de clientes: ", ""+lineas);

				String[] nextLine;
				ClientesDB clientes = new ClientesDB(SincroActivity.this);
				// The table is emptied only after the file has opened, so a missing file keeps the
				// old clients, while a parse error later leaves only the rows inserted before it.
				clientes.deleteAll();


				// primera parte de un cliente partido en dos lineas (4 + 6 campos)
				String[] previous = new String[0];

				while ((nextLine = reader.readNext()) != null) {
					// The column order differs from the file: the constructor receives columns 0
					// to 4, then 7, then 5 and 6, then 8. An 8-field row takes the same mapping
					// with an empty last argument.
					if (nextLine.length == 9) {

						clientes.insert(new Cliente(String.valueOf(nextLine[0]),
								nextLine[1], nextLine[2], nextLine[3],
								nextLine[4], nextLine[7], nextLine[5],
								nextLine[6], nextLine[8]));
						previous = null;

					} else if (nextLine.length == 8) { // en caso q no exita email

						clientes.insert(new Cliente(String.valueOf(nextLine[0]),
								nextLine[1], nextLine[2], nextLine[3],
								nextLine[4], nextLine[7], nextLine[5],
								nextLine[6], ""));
						previous = null;


					} else if (nextLine.length == 4){

						// previous[3] is never used; the 6-field second half holds columns 3
						// to 8, passed in the same order as a 9-field row. A 6-field line not
						// preceded by a 4-field line finds previous null or empty and throws,
						// which is reported as "clientes error". Lines of any other length are
						// skipped.
						previous = nextLine;

					} else if (nextLine.length == 6){

						clientes.insert(new Cliente(String.valueOf(previous[0]),
								previous[1], previous[2], nextLine[0],
								nextLine[1], nextLine[4], nextLine[2],
								nextLine[3], nextLine[5]));
						previous = null;



					}


					// Steps once for every record, including lines of skipped lengths and the
					// first half of a split client.
					publishProgress(1);

				}

				fis.close();

				reader.close();


				// Deletes each file in the search's found list. This is reached only when the
				// whole parse succeeded, so after an error the files stay in place for the next
				// sync.
				for(File f: buscador.getArchivosEncontrados()){
					Log.e("borrar clientes", "directorio: " + directorio);
					Log.e("borrar clientes", ""+ f.delete());

				}

				return "clientes ok";


			} catch (FileNotFoundException e) {
				Log.e("bajar cliente", "file not found");

				return "clientes error";

			} catch (Exception e) {
				Log.e("bajar cliente", "error");

				return "clientes error";
			}
		}


		/**
		 * Loads the vendor line and the route rows from the newest routes file. Unlike clientes
		 * and historico, no delete is called on rutas before inserting.
		 */
		String guardarRutas() {
			try {
				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_RUTAS, BuscadorArchivos.TAG_RUTAS);
				File f = buscador.buscarUltimoArchivoEnDirectorios();
				if(f != null){

					nomArch = f.getAbsolutePath();
				}


				FileInputStream fis = new FileInputStream(nomArch);

				UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
				BufferedReader br = new BufferedReader(ur);
				CSVReader reader = new CSVReader(br, ';');

				File file = new File(nomArch);
				int lineas = Util.countLines(file);

				publishProgress(0, lineas);

				Log.d("lineas de rutas: ", ""+lineas);

				String[] nextLine = new String[0];
				RutasDB rutas = new RutasDB(SincroActivity.this);

				// la primera linea numerica es el vendedor; si la primera no lo es, se usa la siguiente
				if (nextLine != null) {
					nextLine = reader.readNext();
					Integer vendedorId;
					// If the first field is not an integer, the next line is taken as the vendor
					// without checking it. An empty file leaves nextLine null at insert_vendedor
					// and throws, which is reported as "rutas error".
					try{
						vendedorId = Integer.valueOf(nextLine[0]);
					}
					catch (Exception e ){
						nextLine = reader.readNext();

					}
					// The vendor is stored as the text of the chosen line's first field, not as
					// the parsed number.
					rutas.insert_vendedor(nextLine[0]);

					// The vendor line counts as one step; a first line that was skipped does not
					// count.
					publishProgress(1);

				}

				while ((nextLine = reader.readNext()) != null) {
					// Only 3-field lines are loaded, each as three integers, and only they move
					// the bar. A non-integer field ends the file as "rutas error", with earlier
					// rows already inserted.
					if (nextLine.length == 3) {
						Ruta ruta = new Ruta(Integer.valueOf(nextLine[0]),
								Integer.valueOf(nextLine[1]),
								Integer.valueOf(nextLine[2]));

						// Every imported route starts with visit state Ruta.AVisitar, whatever the
						// file holds.
						ruta.setIdEstadoVisita(Ruta.AVisitar);
						rutas.insert(ruta);

						publishProgress(1);

					}
				}

				fis.close();

				reader.close();

				for (File f1 : buscador.getArchivosEncontrados()){
					Log.e("Archivo rutas existe: ", "" + f1.exists());
					Log.e("borrar rutas", "directorio: " + directorio);
					Log.e("borrar rutas", "" + f1.delete());

				}

				return "rutas ok";


			} catch (FileNotFoundException e) {
				Log.e("bajar ruta", "file not found");

				return "rutas error";
			} catch (Exception e) {
				Log.e("bajar ruta", "error");

				return "rutas error";
			}
		}


		/**
		 * Rebuilds the history table from 6-field lines. The constructor gets 0 first, then
		 * columns 0 and 2 to 5 as integers, column 1 as text, and an empty final string.
		 */
		String guardarHistorico() {
			try {
				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_HISTORICOS, BuscadorArchivos.TAG_HISTORICOS);
				File f = buscador.buscarUltimoArchivoEnDirectorios();
				if(f != null){

					nomArch = f.getAbsolutePath();
				}

				FileInputStream fis = new FileInputStream(nomArch);

				UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
                BufferedReader br = new BufferedReader(ur);
				CSVReader reader = new CSVReader(br, ';');

				File file = new File(nomArch);
				int lineas = Util.countLines(file);

				publishProgress(0, lineas);

				String[] nextLine;
				HistoricoDB historico = new HistoricoDB(SincroActivity.this);
				historico.deleteAll();

				while ((nextLine = reader.readNext()) != null) {
					// Lines with any other field count are skipped and do not move the bar, so the
					// bar can finish short of its maximum.
					if (nextLine.length == 6) {
						Historico histortico = new Historico(
								0,Integer.valueOf(nextLine[0]),
								String.valueOf(nextLine[1]),
								Integer.valueOf(nextLine[2]),
								Integer.valueOf(nextLine[3]),
								Integer.valueOf(nextLine[4]),
                                Integer.valueOf(nextLine[5]),"");

						historico.insert(histortico);

						publishProgress(1);

					}
				}

				fis.close();

				reader.close();

				for (File f1 : buscador.getArchivosEncontrados()){

					Log.e("Archivo hist existe: ", "" + f1.exists());
					Log.e("borrar historicos", "directorio: " + directorio);
					Log.e("borrar historicos", "" + f1.delete());

				}


				return "historico ok";

			} catch (FileNotFoundException e) {
				Log.e("bajar historico", "file not found");

				return "historico error";
			} catch (Exception e) {
				Log.e("bajar historico", "error");

				return "historico error";
			}
		}

		// productos
		String guardarProductos() {
			// Rebuilds the products table. A row needs at least 12 fields; columns 0, 5, 8 and 9
			// are not used, and columns 12 and 13 are optional flags.
			try {
				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_PRODUCTOS, BuscadorArchivos.TAG_PRODUCTOS);
				File f = buscador.buscarUltimoArchivoEnDirectorios();
				if(f != null){
					nomArch = f.getAbsolutePath();
				}
				FileInputStream fis = new FileInputStream(nomArch);

				UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
                BufferedReader br = new BufferedReader(ur);

				// Uses a single quote as the quote character, so double quotes in descriptions
				// stay as literal text and a single quote opens a quoted field.
				CSVReader reader = new CSVReader(br, ';', '\'');

				File file = new File(nomArch);
				int lineas = Util.countLines(file);

				publishProgress(0, lineas);

				Log.d("lineas de productos: ", ""+lineas);


				String[] nextLine;
				ProductosDB productos = new ProductosDB(SincroActivity.this);
				productos.deleteAll();
				while ((nextLine = reader.readNext()) != null) {

					// Example: a 12-field row gives esPromo and esNuevo false; a 14-field row with
					// "TRUE" in column 12 and "no" in column 13 gives true and false.
					if (nextLine.length > 11) {
						String codigo = nextLine[1];
						String descripcion = nextLine[2];
						String observaciones = nextLine[3];
						String familia = nextLine[4];
						// Double.valueOf always takes '.' as the decimal separator, whatever the
						// locale, so a value like "12,50" throws and ends the whole file as
						// "productos error".
						double precio = Double.valueOf(nextLine[6]);
						double stockFisico = Double.valueOf(nextLine[7]);
						String unidadVenta = nextLine[10];
						// The product is visible only when column 11 is exactly "1"; values such
						// as "true" or "01" hide it.
						boolean visible = nextLine[11].equals("1");

						boolean esPromo = false;

						if (nextLine.length > 12){
							// Compared with "true" after lowercasing, so true in any case sets the
							// flag and "1" does not, unlike the visible column.
							esPromo = nextLine[12].toLowerCase().equals(Boolean.TRUE.toString().toLowerCase());
						}

						boolean esNuevo = false;
						if (nextLine.length > 13){
							esNuevo = nextLine[13].toLowerCase().equals(Boolean.TRUE.toString().toLowerCase());
						}

						productos.insert(new Producto(codigo, descripcion,
								observaciones, familia, precio, stockFisico,
								visible, unidadVenta, esPromo, esNuevo));

						publishProgress(1);

					} else { // si no tiene ningun codigo
						// Shorter rows are logged and skipped without moving the bar.
						Log.e("guardar productos", "línea vacia" + nextLine[0]);


					}
				}

				fis.close();

				reader.close();
				for(File f1: buscador.getArchivosEncontrados()){

					Log.e("Archivo prod existe: ", "" + f1.exists());

					Log.e("borrar productos", "directorio: " + directorio);
					Log.e("borrar productos", ""+ f1.delete());

				}

				return "productos ok";
			} catch (FileNotFoundException e) {
				Log.e("bajar productos", "file not found");

				return "productos error";
			} catch (Exception e) {

				Log.e("bajar producto", "error");
				return "productos error";
			}
		}


		// familias
		String guardarFamilias() {
			// Rebuilds product families from the families file or, when none is found, from the
			// rubros file; both are stored as Familia rows through ProductosDB.
			try {


				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_FAMILIAS, BuscadorArchivos.TAG_FAMILIAS);
				File f = buscador.buscarUltimoArchivoEnDirectorios();
				if(f != null){

					nomArch = f.getAbsolutePath();
				}
				else{
					// The same BuscadorArchivos instance is searched again, so the files deleted
					// at the end are whatever its found list holds after this second search.
					buscador.buscar(BuscadorArchivos.FILENAME_RUBROS, BuscadorArchivos.TAG_RUBROS);
					f =  buscador.buscarUltimoArchivoEnDirectorios();
					if(f != null){
						nomArch = f.getAbsolutePath();
					}

				}

				FileInputStream fis = new FileInputStream(nomArch);

				UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
                BufferedReader br = new BufferedReader(ur);

				CSVReader reader = new CSVReader(br, ';');

				File file = new File(nomArch);
				int lineas = Util.countLines(file);

				publishProgress(0, lineas);

				Log.d("lineas de familias: ", ""+lineas);

				String[] nextLine;
				ProductosDB productos = new ProductosDB(SincroActivity.this);

				// Only the families are cleared, after the file opens and before parsing; products
				// are left as they are.
				productos.deleteFamilias();

				while ((nextLine = reader.readNext()) != null) {

					// Only code;name pairs are kept; lines with more or fewer fields are skipped
					// without a progress step.
					if (nextLine.length == 2) {
						productos.insert(new Familia(
								String.valueOf(nextLine[0]),
								String.valueOf(nextLine[1])));

						publishProgress(1);


					}
				}

				fis.close();

				reader.close();

				for(File file1: buscador.getArchivosEncontrados()){
					Log.e("Arch. familias existe: ", "" + file1.exists());
					Log.e("borrar familias", "directorio: " + directorio);
					Log.e("borrar familias", "" + file1.delete());

				}

				return "familias ok";

			} catch (FileNotFoundException e) {
				Log.e("bajar familias", "file not found");

				return "familias error";
			} catch (Exception e) {

				Log.e("bajar familias", "error");
				return "familias error";
			}
		}

		// plazos de entrega
		String guardarPlazos() {
			// Rebuilds delivery terms. Unlike the clients and products imports, the stream and
			// parser here are closed by try-with-resources even when parsing throws.
			try {

				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_PLAZOS, BuscadorArchivos.TAG_PLAZOS);
				File f = buscador.buscarUltimoArchivoEnDirectorios();
				if(f != null){
					nomArch = f.getAbsolutePath();
				}
				try (FileInputStream fis = new FileInputStream(nomArch)) {

					UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
					BufferedReader br = new BufferedReader(ur);

					try (CSVReader reader = new CSVReader(br, ';')) {

						File file = new File(nomArch);
						int lineas = Util.countLines(file);

						publishProgress(0, lineas);

						Log.d("lineas de familias: ", ""+lineas);


						String[] nextLine;
						PlazoEntregaDB plazos = new PlazoEntregaDB(SincroActivity.this);
						// Cleared before parsing, so a bad line keeps only the terms read before
						// it.
						plazos.deleteAll();
						while ((nextLine = reader.readNext()) != null) {

							// Only 3-field lines are loaded; columns 0 and 2 must be integers, or
							// the file ends as "plazos error".
							if (nextLine.length == 3) {
								int codigo = Integer.valueOf(nextLine[0]);
								String descripcion = String.valueOf(nextLine[1]);
								int plazoEntrega = Integer.valueOf(nextLine[2]);
								// Example: "3;Semanal;7" stores code 3, description Semanal and
								// term 7.
								plazos.insert(new PlazoEntrega(codigo, descripcion, plazoEntrega));
								publishProgress(1);

							}
						}

						reader.close();
					}
				}

				for(File f1 : buscador.getArchivosEncontrados()){
					Log.e("Archivo plazos existe: ", "" + f1.exists());
					Log.e("borrar plazos", "directorio: " + directorio);
					Log.e("borrar plazos", ""+ f1.delete());
				}


				return "plazos ok";
			} catch (FileNotFoundException e) {
				Log.e("bajar plazos", "file not found");

				return "plazos error";
			} catch (Exception e) {

				Log.e("bajar plazos", "error");
				return "plazos error";
			}
		}


		// precios
		String guardarListasPrecios() {
			// Rebuilds price lists from 5-field lines: text, integer, text, a float price, and a
			// date parsed by the one-argument Util.StringToCalendar. Returns "lstprc ok" or
			// "lstprc error".
			try {


				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_LISTAS_PRECIOS, BuscadorArchivos.TAG_LISTASPRECIOS);
				File f = buscador.buscarUltimoArchivoEnDirectorios();
				if(f != null){
					nomArch = f.getAbsolutePath();
				}
				try (FileInputStream fis = new FileInputStream(nomArch)) {

					UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
					BufferedReader br = new BufferedReader(ur);

					try (CSVReader reader = new CSVReader(br, ';')) {

						File file = new File(nomArch);
						int lineas = Util.countLines(file);

						publishProgress(0, lineas);

						Log.d("lineas lista precios: ", ""+lineas);


						String[] nextLine;
						ListaDePreciosDB listPre = new ListaDePreciosDB(
								SincroActivity.this);
						listPre.deleteAll();

						while ((nextLine = reader.readNext()) != null) {

							if (nextLine.length == 5) {

								// Float.valueOf, like Double.valueOf, needs '.' as the decimal
								// separator. An unparsable field stops the rest of the file after
								// earlier rows were inserted.
								ListaDePrecios listaDePrecios = new ListaDePrecios(
										String.valueOf(nextLine[0]),
										Integer.valueOf(nextLine[1]),
										String.valueOf(nextLine[2]),
										Float.valueOf(nextLine[3]),
										Util.StringToCalendar(nextLine[4]));
								listPre.insert(listaDePrecios);
								publishProgress(1);

							}
						}

						reader.close();
					}
				}

				for (File arch : buscador.getArchivosEncontrados()){

					Log.e("Archivo lstprc existe: ", "" + arch.exists());
					Log.e("borrar lstprc", "directorio: " + directorio);
					Log.e("borrar lstprc", ""+ arch.delete());


				}

				return "lstprc ok";
			} catch (FileNotFoundException e) {

				Log.e("bajar lstprc", "file not found");

				return "lstprc error";
			} catch (Exception e) {

				Log.e("bajar lstprc", "error");
				return "lstprc error";
			}
		}

		// ctacte
		String guardarCtaCteCliente() {

			// Rebuilds the customer account table from 5-field lines; column 2 is a day/month/year
			// date, and columns 3 and 4 are decimals.
			try {

				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_CTACTECLTE, BuscadorArchivos.TAG_CTACTECLTE);
				File f = buscador.buscarUltimoArchivoEnDirectorios();
				if(f != null){
					nomArch = f.getAbsolutePath();
				}
				try (FileInputStream fis = new FileInputStream(nomArch)) {

					UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
					BufferedReader br = new BufferedReader(ur);
					try (CSVReader reader = new CSVReader(br, ';')) {

						File file = new File(nomArch);
						int lineas = Util.countLines(file);

						publishProgress(0, lineas);

						Log.d("lineas de ctacteclte: ", ""+lineas);


						String[] nextLine;
						CtaCteClienteDB ctacteclte = new CtaCteClienteDB(SincroActivity.this);

						// Cleared once the file is open, so any later failure leaves a partial
						// table and keeps the source files.
						ctacteclte.deleteAll();
						while ((nextLine = reader.readNext()) != null) {

							if (nextLine.length == 5) {
								// Parsed with the explicit pattern dd/MM/yyyy, unlike the
								// price-list date, which uses the one-argument overload.
								Calendar fecha = Util.StringToCalendar(String.valueOf(nextLine[2]),"dd/MM/yyyy");
								ctacteclte.insert(new CtaCteCliente(String.valueOf(nextLine[0]),
										String.valueOf(nextLine[1]),
										fecha,
										Double.valueOf(nextLine[3]),
										Double.valueOf(nextLine[4])));

								publishProgress(1);


							}
						}
					}
				}

				for (File arch : buscador.getArchivosEncontrados()){

					Log.e("Archivo ctacte existe: ", "" + arch.exists());
					Log.e("borrar ctacteclte", "directorio: " + directorio);
					Log.e("borrar ctacteclte", ""+ arch.delete());

				}

				return "ctacteclte ok";
			} catch (FileNotFoundException e) {
				Log.e("bajar ctacteclte", "file not found");

				return "ctacteclte error";
			} catch (Exception e) {

				Log.e("bajar plazos", "error");
				return "ctacteclte error";
			}
		}

		// configuraciones
		String guardarConfiguraciones() {

			// Imports up to three email addresses and a set of app settings from the configuration
			// file, falling back to the emails file when none is found. Each 2-field line is
			// either an email slot or one setting key.
			try {
				String nomArch = "";
				BuscadorArchivos buscador= new BuscadorArchivos();
				buscador.buscar(BuscadorArchivos.FILENAME_CONFIGURACIONES, BuscadorArchivos.TAG_CONFIGURACIONES);
				File f = buscador.buscarUltimoArchivoEnDirectorios();
				if(f != null){
					nomArch = f.getAbsolutePath();
				}
				else{

					buscador.buscar(BuscadorArchivos.FILENAME_EMAILS, BuscadorArchivos.TAG_EMAILS);
					f = buscador.buscarUltimoArchivoEnDirectorios();
					if(f != null){
                        nomArch = f.getAbsolutePath();
					}

				}

				FileInputStream fis = new FileInputStream(nomArch);

				UnicodeReader ur = new UnicodeReader(fis, "Cp1252");
                BufferedReader br = new BufferedReader(ur);

				CSVReader reader = new CSVReader(br, ';');

				File file = new File(nomArch);
				int lineas = Util.countLines(file);

				publishProgress(0, lineas);

				Log.d("lineas de config: ", ""+lineas);


				String[] nextLine;
				ClientesDB clientes = new ClientesDB(SincroActivity.this);
				// Only the emails are cleared; settings not named in the file keep their current
				// values.
				clientes.deleteEmails();
				while ((nextLine = reader.readNext()) != null) {
					if (nextLine.length == 2) {
						String nombreConfig = nextLine[0];

						String valor = nextLine[1];

						// Stays null for a non-numeric key, which skips the range test and goes on
						// to the named keys.
						Integer nroEmail = null;
						if (Util.isNumeric(nombreConfig)){
							nroEmail = Integer.valueOf(nombreConfig);
						}

						// Example: "2;value" is numeric and within 1 to 3, so it is stored as
						// email 2. "4;value" or "0;value" is numeric but out of range and falls
						// through to the key comparisons.
						if (nroEmail!=null && nroEmail>0 && nroEmail<4){
							clientes.insert(new Email(Integer.valueOf(nombreConfig),
									String.valueOf(valor)));
						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.BuscarClientePorKey)){

							// Keys and the enumerated values are lowercased with the default
							// locale before equals, so their case in the file does not matter; an
							// unrecognised value leaves the current setting unchanged.
							if (valor.toLowerCase().equals(Constantes.ImportarConfiguraciones.BuscarClientePorValueNombre)){
								SettingsHelper.Setters.setBuscarClientesPor(SincroActivity.this,
										SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_NOMBRE);
							}else if (valor.toLowerCase().equals(Constantes.ImportarConfiguraciones.BuscarClientePorValueDireccion)){
								SettingsHelper.Setters.setBuscarClientesPor(SincroActivity.this,
										SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_DIRECCION);
							}

						}else if(nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.OrdenarProductoPorKey)){
							if (valor.toLowerCase().equals(Constantes.ImportarConfiguraciones.OrdenarProductoPorValueDescripcion)){
								SettingsHelper.Setters.setOrdenarProductosPor(SincroActivity.this,
										SettingsHelper.OrdenProductos.ORDENAR_PRODUCTO_DESCRIPCION);
							}else if (valor.toLowerCase().equals(Constantes.ImportarConfiguraciones.OrdenarProductoPorValueCodigo)){
								SettingsHelper.Setters.setOrdenarProductosPor(SincroActivity.this,
										SettingsHelper.OrdenProductos.ORDENAR_PRODUCTO_CODIGO);
							}

						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.SolicitaEstadoVisitaKey)){

							// Boolean.valueOf gives true only for "true" in any case; "1", "si" or
							// an empty value all store false.
							boolean solicita_cierre = Boolean.valueOf(valor);

							SettingsHelper.Setters.setSolicitaEstadoVisita(SincroActivity.this,solicita_cierre);

						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.UsaFechaExportacionKey)){

							boolean usaFechaExportacion = Boolean.valueOf(valor);

							SettingsHelper.Setters.setUsaFechaExportacion(SincroActivity.this, usaFechaExportacion);

						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.OcultarExportarEmailKey)){

							boolean ocultarExportarEmail = Boolean.valueOf(valor);
							SettingsHelper.Setters.setOcultarExportarEmail(SincroActivity.this,ocultarExportarEmail);

						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.PlazoEntregaDefualtValue)){
							// Integer.valueOf throws on a non-integer value, ending the file as
							// "emails error"; settings applied on earlier lines are kept.
							int plazoEntregaDefalt = Integer.valueOf(valor);
							SettingsHelper.Setters.setPlazoEntregaDefault(SincroActivity.this,plazoEntregaDefalt);

						}
						else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.PorcentajeMaximoDescuento)){
							int porcMaxDescuento = Integer.valueOf(valor);
							SettingsHelper.Setters.setPorcenjateMaximoDecuento(SincroActivity.this,porcMaxDescuento);

						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.PorcentajeMaximoRecargo)){
							int porcMaxRecargo = Integer.valueOf(valor);
							SettingsHelper.Setters.setPorcenjateMaximoRecargo(SincroActivity.this,porcMaxRecargo);
						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.EnviarMailACliente)){
							boolean enviarMailACliente = Boolean.valueOf(valor);
							SettingsHelper.Setters.setEnviarMailACliente(SincroActivity.this, enviarMailACliente);
						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.EnviarMailAEmbresa)){
							boolean enviarMailAEmpresa = Boolean.valueOf(valor);
							SettingsHelper.Setters.setEnviarMailAEmbresa(SincroActivity.this, enviarMailAEmpresa);
						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.OcultarResumenesYPromedio)){
							boolean ocultarResumenesPromedio = Boolean.valueOf(valor);
							SettingsHelper.Setters.setOcultarResumenesYPromedio(SincroActivity.this, ocultarResumenesPromedio);
						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.PuedeModificarPrecios)){
							boolean modificarPrecios = Boolean.valueOf(valor);
							SettingsHelper.Setters.setPuedeModificarPrecios(SincroActivity.this, modificarPrecios);
						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.PlazoEntregaPedido)){
							boolean plazoEntregaPedido = Boolean.valueOf(valor);
							SettingsHelper.Setters.setPlazoEntregaPedido(SincroActivity.this, plazoEntregaPedido);
						}else if (nombreConfig.toLowerCase().equals(Constantes.ImportarConfiguraciones.PlazoEntregaLinea)){
							boolean plazoEntregaLinea = Boolean.valueOf(valor);
							SettingsHelper.Setters.setPlazoEntregaLinea(SincroActivity.this, plazoEntregaLinea);
						}

						// Every 2-field line moves the bar, whether or not its key was recognised;
						// other lines are skipped without a step.
						publishProgress(1);

					}
				}

				fis.close();

				reader.close();

				for (File arch : buscador.getArchivosEncontrados()){

					Log.e("Archivo config existe: ", "" + arch.exists());
					Log.e("borrar config", "directorio: " + directorio);
					Log.e("borrar config", ""+ arch.delete());

				}
				// The success string for this import is "emails ok", which onPostExecute maps to
				// the email icon.
				return "emails ok";
			} catch (FileNotFoundException e) {
				Log.e("bajar config", "file not found");

				return "emails error";
			} catch (Exception e) {
				Log.e("bajar config", "error");

				return "emails error";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after each task. The raw result string is shown as a toast
			// and logged before the icon and counter are updated.
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG)
					.show();

			Log.e("resultado: ", result);

			// Each "ok" result sets that file's icon to done and counts it once.
			if (result.equals("clientes ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincCliente);
				img.setImageResource(R.drawable.done);

			}
			if (result.equals("rutas ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincRuta);
				img.setImageResource(R.drawable.done);

			}
			if (result.equals("historico ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincHistorico);
				img.setImageResource(R.drawable.done);

			}
			if (result.equals("productos ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincProducto);
				img.setImageResource(R.drawable.done);

			}
			if (result.equals("lstprc ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincListasPrecios);
				img.setImageResource(R.drawable.done);

			}
			if (result.equals("familias ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincFamilia);
				img.setImageResource(R.drawable.done);

			}
			if (result.equals("plazos ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincPlazos);
				img.setImageResource(R.drawable.done);

			}
			if (result.equals("ctacteclte ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincCtaCteClte);
				img.setImageResource(R.drawable.done);

			}
			if (result.equals("emails ok")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincEmail);
				img.setImageResource(R.drawable.done);

			}

			//aca las que fallaron
			if (result.equals("clientes error")) {

				// Failures count toward completion too, so the dialog closes after nine recognised
				// results even when some imports failed.
				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincCliente);
				img.setImageResource(R.drawable.notdone);

			}
			if (result.equals("rutas error")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincRuta);
				img.setImageResource(R.drawable.notdone);

			}
			if (result.equals("historico error")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincHistorico);
				img.setImageResource(R.drawable.notdone);

			}
			if (result.equals("productos error")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincProducto);
				img.setImageResource(R.drawable.notdone);

			}
			if (result.equals("lstprc error")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincListasPrecios);
				img.setImageResource(R.drawable.notdone);

			}
			if (result.equals("familias error")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincFamilia);
				img.setImageResource(R.drawable.notdone);

			}
			if (result.equals("plazos error")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincPlazos);
				img.setImageResource(R.drawable.notdone);

			}
			if (result.equals("ctacteclte error")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincCtaCteClte);
				img.setImageResource(R.drawable.notdone);

			}
			if (result.equals("emails error")) {

				completado++;

				ImageView img;
				img = (ImageView) findViewById(R.id.imgSincEmail);
				img.setImageResource(R.drawable.notdone);

			}

			// si se completaron todos
			if (completado == 9) {
				// completado rises once for each file that reports its own "ok" or "error", so 9
				// matches the nine bajar calls in onCreate. Adding or removing a file there means
				// changing this number too. Results such as "bajo ok" or "ventas ok" are
				// not counted, and then the dialog stays open and sinc.txt is kept.
				progress.hide();

				progress.dismiss();

				// borra archivo que indica que es sincronizacion

				File bajar = new File(directorio, "sinc.txt");
				Log.e("Archivo sinc existe: ", "" + bajar.exists());
				Log.e("borrar sinc", "directorio: " + directorio);
				Log.e("borrar sinc", "" + bajar.delete());

			}

			this.cancel(true);

			return;
		}

		/**
		 * Adds nothing to the base behaviour; setup happens in onCreate and at the start of each
		 * guardar method.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
