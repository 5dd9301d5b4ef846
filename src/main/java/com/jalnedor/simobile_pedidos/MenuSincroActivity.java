/*
 * Screen for the sales sync tasks: exporting sales, saving the exported-sales history, opening
 * SincroActivity, starting the web sync service, wiping the local route data, and, from the
 * options menu, editing the e-mail addresses and the import directory stored in SincDB. On
 * creation it deletes any leftover sinc.txt, borrar.txt or exportar.txt in the sinergia folder on
 * external storage. It then watches that folder with a FileObserver, so creating one of those
 * files runs the same action as its button. Every file deletion or folder creation is followed by
 * a media scanner broadcast. The export, backup and sync buttons first pass
 * RutasActivity.CheckIMEINumber and do nothing when it returns false.
 */
package com.jalnedor.simobile_pedidos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnedor.simobile_pedidos.handler.BackupDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SincDB;
import com.jalnedor.simobile_pedidos.model.Backup;
import com.jalnedor.simobile_pedidos.serviciosrest.SincServiceManager;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;
import com.jalnedor.simobile_pedidos.util.TipoExportacion;
import com.jalnedor.simobile_pedidos.util.ValidateDevice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

/**
 * Actividad que despliega el menu con los datos para sincronizar
 *
 */
public class MenuSincroActivity extends Activity {

//	********************************************************************
	
//	Observa la tarjeta SD en busca de los archivos sinc.txt, borrar.txt y exportar.txt

	//	********************************************************************

	private String path = "";
	/**
	 * Built in onCreate over path with the CREATE mask only, and stopped in onDestroy; it is the
	 * single link between the trigger files and the actions.
	 */
	private FileObserver observer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Changes the default locale for the whole process, so later default-locale formatting
		// uses en-US rules, e.g. 1.5 rather than 1,5.
		Locale.setDefault(new Locale("en", "US"));
		setContentView(R.layout.activity_menu_sincro);

		String state = Environment.getExternalStorageState();
		File directorio = new File(Environment.getExternalStorageDirectory() + "/sinergia/");


		// Deleting leftover trigger files matters because the observer reacts only to CREATE; a
		// file that already exists would not fire again when rewritten, but once it is deleted,
		// the next write of that name is a creation.
		File borrar_text = new File(directorio, "borrar.txt");
		if (borrar_text.exists()){
			borrar_text.delete();
			// On KitKat and newer only the deleted file is rescanned; older versions broadcast
			// ACTION_MEDIA_MOUNTED for the whole storage root instead. Either way, the media store
			// learns that the file is gone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				//If we are onKitKat or newer, we will want to use the latest broadcast implementation,
				Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(Uri.fromFile(borrar_text));
				sendBroadcast(scanFileIntent);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}

		}

		File sinc_text = new File(directorio, "sinc.txt");
		if (sinc_text.exists()){
			sinc_text.delete();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				//If we are on KitKat or newer, we will want to use the latest broadcast implementation,
				Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(Uri.fromFile(sinc_text));
				sendBroadcast(scanFileIntent);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}
		}

		File exportar_text = new File(directorio, "exportar.txt");
		if (exportar_text.exists()){
			exportar_text.delete();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				//If we are on kitkat or newer, we will want to use the latest broadcast implementation,
				Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(Uri.fromFile(exportar_text));
				sendBroadcast(scanFileIntent);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}

		}
		Log.e("estado external: ", state);
		// Only when storage is mounted is the folder created, path set and shown on screen;
		// otherwise path keeps its initial value.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File root =	new File(Environment.getExternalStorageDirectory()+"/sinergia");
			if(root.isDirectory()==false){
				root.mkdir();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					//If we are on KitKat or newer, we will want to use the latest broadcast implementation,
					Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanFileIntent.setData(Uri.fromFile(root));
					sendBroadcast(scanFileIntent);
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			}
			// The trailing slash is kept; the observer receives this string as the folder to
			// watch.
			path = Environment.getExternalStorageDirectory()+"/sinergia/";
			Log.e("directorio: ",""+path);
			TextView id = (TextView) findViewById(R.id.activity_menu_sincro_directorio_archivos);
			id.setText(path);
		} 

		
		// FileObserver calls onEvent on its own background thread, passing the name relative to
		// the watched folder, so bare file names are compared. borrar and exportar are posted to
		// the UI thread because they build dialogs, while generarSincro is called directly from
		// the observer thread.
		observer = new FileObserver(path,FileObserver.CREATE)
		{
			public void onEvent(int event, String path) {
				Log.d( "fileobserver: ", "event started :[" + event + " : " + path + "]" );
				if (event == FileObserver.CREATE && path.equals("sinc.txt")){
					Log.d("fileobserver: ", "File created [" + path + "]");
					generarSincro();
				}
				if (event == FileObserver.CREATE && path.equals("borrar.txt")){
					Log.d("fileobserver: ", "File created [" + path + "]");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							limpiarRutas(null);
						}
					});

				}
				if (event == FileObserver.CREATE && path.equals("exportar.txt")){
					Log.d("fileobserver: ", "File created [" + path + "]");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							exportar();
						}
					});
				}
			}
		};observer.startWatching();


		// Broadcasts a scan for the sinc.txt path once more after setup, whether or not that file
		// existed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//If we are on KitKat or newer, we will want to use the latest broadcast implementation,
			Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scanFileIntent.setData(Uri.fromFile(sinc_text));
			sendBroadcast(scanFileIntent);

		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}

		/*
		 * Cargando ID del dispositivo solo para visualizacion
		 */
		
		String idDevice = ValidateDevice.getIMEINumber(this);
		// The same value from ValidateDevice.getIMEINumber is shown here and copied below; the
		// listener captures idDevice, which is never reassigned.
		TextView id = (TextView) findViewById(R.id.activity_menu_sincro_device_id);
		id.setText(idDevice);		

		TextView url= (TextView) findViewById(R.id.activity_menu_sincro_url);
		url.setText(SettingsHelper.getUrlSincronizacion(this));

		id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MenuSincroActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Copiar")
                .setMessage("¿Desea copiar el IMEI al Portapapeles?")
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Puts the value on the clipboard as plain text with the label "IMEI",
						// replacing the previous primary clip.
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("IMEI", idDevice);
						clipboard.setPrimaryClip(clip);
					}
				}).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stopping the observer here prevents trigger files created after destruction from calling
		// into this finished activity.
		observer.stopWatching();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sincro, menu);
		// Returning true makes the inflated menu visible; items are handled in
		// onOptionsItemSelected.
		return true;
	}
	
	
	/**
	 * Guarda en un archivo el historial de ventas exportadas
	 * @param view Componente de la interfaz de usuario
	 */
	public void backupVentas(View view) {
		// Handed to CheckIMEINumber; its button cancels that dialog and closes this screen.
		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.cancel();
				MenuSincroActivity.this.finish();
			}
		};

		if (!RutasActivity.CheckIMEINumber(this, callback))
			return;
		
		// Runs synchronously before the dialog. Write errors are only logged, so the dialog
		// appears even when no file was written.
		backup();

		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Backup Ventas")
		.setMessage("Historial de ventas exportadas")
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Sets the result but does not finish; the screen stays open.
				MenuSincroActivity.this.setResult(RESULT_OK, null);
			}
		})
		.show();
	}
	

	/**
	 * Consolida y genera el archivo de ventas exportadas
	 * @param view Componente de la interfaz de usuario
	 */
	public void generarVentas(View view) {

		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.cancel();
				MenuSincroActivity.this.finish();
			}
		};

		if (!RutasActivity.CheckIMEINumber(this, callback))
			return;
		
		// exportar only shows its confirmation dialog, so the "Archivo listo" dialog below is
		// shown at the same moment and sits above it.
		exportar();

		new AlertDialog.Builder(MenuSincroActivity.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Ventas")
		.setMessage("Archivo listo para exportar")
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_OK, null);
			}
		})
		.show();
	}

	public void enviarPedidosWeb(View v)
	{
		// Lanzo el servicio de sincronizacion si no esta en ejecucion.
		SincServiceManager sincManager = SincServiceManager.getInstance(this);
		// No device check is made here, unlike the other sync buttons; the device ID is handed to
		// the service manager.
		sincManager.startIfNotRunning(this, ValidateDevice.getIMEINumber(this));

	}
	
	/**
	 * Abre la pantalla de sincronizacion
	 * @param view Componente de la interfaz de usuario
	 */
	public void generarSincro(View view) {
		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.cancel();
				MenuSincroActivity.this.finish();
			}
		};

		if (!RutasActivity.CheckIMEINumber(this, callback))
			return;
		
		// Runs only after the device check passes; the button path and the sinc.txt trigger
		// converge here.
		generarSincro();
	}
	
	/**
	 * Opens SincroActivity with request code 1 and finishes this screen at once, so the new screen
	 * takes its place.
	 */
	public void generarSincro() {
		Intent intent = new Intent(MenuSincroActivity.this,  SincroActivity.class);
		startActivityForResult(intent, 1);
		finish();

	}

	
	/**
	 * Limpia la base de datos local
	 * @param view Componente de la interfaz de usuario
	 */
	public void limpiarRutas(View view) 
	{
		// Wiping needs two OK presses in a row; cancel on either dialog leaves the data untouched.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Limpiar Base de datos?")
		.setMessage("Se eliminaran todos los datos de la unidad")
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AlertDialog.Builder(MenuSincroActivity.this)
	                .setIcon(android.R.drawable.ic_dialog_alert)
	                .setTitle("Confirmar")
	                .setMessage("Si existen ventas guardadas se eliminaran")
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							limpiar();
						}
					}).show();
			}
		}).show();
	}
	
	/**
	 * @category Metodos privados
	 */
	
	private void exportar()
	{
        // Nothing is exported until the user confirms. After the export, either result dialog
        // closes this screen when its button is pressed.
        new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle("Confirmar")
        .setMessage("Al exportar las ventas, la hoja de ruta quedara en blanco")
		.setNegativeButton(android.R.string.cancel, null)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				SincDB sincDB = new SincDB(MenuSincroActivity.this);
		  	    // Only the exact string "ventas error" counts as failure; any other returned text
		  	    // is reported as a successful export.
		  	    String result = sincDB.exportar(TipoExportacion.NORMAL);		        
				if (result.equals("ventas error"))
				{
					new AlertDialog.Builder(MenuSincroActivity.this)
					.setTitle("Error al exportar")
	    			.setMessage("No se pudo generar el archivo de ventas exportadas")
	    			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	    							
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {	    					
	    					MenuSincroActivity.this.finish();
	    				}
	    			})
	    			.show();				
				}
				else
				{
					new AlertDialog.Builder(MenuSincroActivity.this)
					.setTitle("Ventas")
	    			.setMessage("Las ventas fueron exportadas con exito")
	    			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	    							
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {	    					
	    					MenuSincroActivity.this.finish();
	    				}
	    			})
	    			.show();
				}
			}
		})
		.show();
	}
	
	
	/**
	 * Writes one line per Backup row as vendedor, sale date and backup text separated by spaces,
	 * ended by CRLF. For example, seller 7, date D and text T give "7 D T\r\n". An empty list
	 * produces an empty file.
	 */
	private void backup() 
	{	
		BackupDB backupDB = new BackupDB(MenuSincroActivity.this);
		List<Backup> backups = backupDB.list();
		StringBuilder build = new StringBuilder();
		for(Backup backup: backups) {
			build.append(backup.getVendedor());
			build.append(" ");
			build.append(backup.getFecha_venta());
			
			build.append(" ");			
			build.append(backup.getBackup());
			build.append("\r\n");
		}

		try {
			String state = Environment.getExternalStorageState();
			
			Log.e("estado external: ",state);
			// When storage is not mounted nothing is written and no error is logged.
			if (Environment.MEDIA_MOUNTED.equals(state)) {

				// FileOutputStream without append truncates backup_ventas.txt on each run; the
				// bytes are encoded as ISO-8859-1. If the sinergia folder is missing, the open
				// throws and the catch below logs it.
				Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
						Environment.getExternalStorageDirectory()+"/sinergia/backup_ventas.txt"), "ISO-8859-1"));
				try {
					writer.write(build.toString());
				}
				finally {
					// Closing in finally flushes the buffer and releases the file even when write
					// throws; a failure in close also reaches the catch.
					writer.close();
				}
			}

		}
		catch(IOException e) {
			Log.e("error ventas", e.toString());
		}
	}
	
	private void limpiar()
	{
		// Deletes all data through RutasDB, then reports RESULT_OK and closes the screen.
		RutasDB rutasDB = new RutasDB(this);
		rutasDB.deleteAll();
		MenuSincroActivity.this.setResult(RESULT_OK,null);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back sets RESULT_OK and finishes before the default handling runs.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	MenuSincroActivity.this.setResult(RESULT_OK,null);
			finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
    	// Both known items open a settings dialog; returning true marks every item, even an
    	// unknown one, as handled.
    	switch (item.getItemId()) {
		case R.id.menuDirectorioDescarga:
			cargarDirectorioDescarga();
			break;
            
		case R.id.menuEnvioEmail:
			cargarDireccionesEmail();
			break;

		default:
			break;
		}
		return true;
	}	

	
	/**
	 * Despliega un dialogo para configurar la(s) direccion(es) de correo donde se enviara el archivo de ventas
	 */
	@SuppressLint("InflateParams") 
	private void cargarDireccionesEmail() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflated without a parent because the dialog supplies its own container; hence the lint
		// suppression.
		View view = layoutInflater.inflate(R.layout.casillas_email, null);
		view.setBackgroundColor(Color.BLACK);
		
		Log.e("device version", ""+Build.VERSION.RELEASE);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(view);
		
		final EditText userInput1 = (EditText) view.findViewById(R.id.inputEmail1);
		final EditText userInput2 = (EditText) view.findViewById(R.id.inputEmail2);
		final EditText userInput3 = (EditText) view.findViewById(R.id.inputEmail3);
		final SincDB sincDB = new SincDB(this);
		// The current addresses come from SincDB and prefill the three fields.
		String email1 = sincDB.getEmail1();
		String email2 = sincDB.getEmail2();
		String email3 = sincDB.getEmail3();

		userInput1.setText(email1);
		userInput2.setText(email2);
		userInput3.setText(email3);
		userInput1.setTextColor(Color.WHITE);
		userInput2.setTextColor(Color.WHITE);
		userInput3.setTextColor(Color.WHITE);


		// Not cancelable, so only OK or Cancel close it; Cancel saves nothing.
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("OK",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,int id) {
			 
						// All three fields are saved as typed on OK, empty ones included; no
						// address format is checked.
						sincDB.insertEmail1(userInput1.getText().toString());
			            sincDB.insertEmail2(userInput2.getText().toString());
			        	sincDB.insertEmail3(userInput3.getText().toString());


			        }
			      })
		.setNegativeButton("Cancel",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,int id) {
			            dialog.cancel();
			        }
			    });
	 
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle("Direcciones de e-mail para ventas");
		alertDialog.show();
	}
	
	/**
	 * Despliega un dialogo para configurar el directorio de descarga
	 *
	 */
	@SuppressLint("InflateParams") 
	private void cargarDirectorioDescarga() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.directorio_sincro, null);
		view.setBackgroundColor(Color.BLACK);
		
		Log.e("device version", ""+Build.VERSION.RELEASE);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(view);
		
		final EditText userInput = (EditText) view.findViewById(R.id.inputDirectorioSincro);
		final SincDB sincDB = new SincDB(this);
		// Stored directory used to import routes; an empty value means none has been saved yet.
		String directorio = sincDB.getDirectorio();
		
		File inicial = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		
		// Shows the stored directory, or, when it is empty, the absolute path of the public
		// Downloads folder, so OK saves that default unless the user edits it.
		userInput.setText(directorio.equals("") ? inicial.getAbsolutePath() : directorio);
		userInput.setTextColor(Color.WHITE);
		
		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton("OK",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,int id) {
			 
						// Saves the text as typed; the path is not checked for existence.
						sincDB.insertDirectorio(userInput.getText().toString());
			        }
			      })
		.setNegativeButton("Cancel",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog,int id) {
			            dialog.cancel();
			        }
			    });
	 
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle("Directorio para importar rutas");
		alertDialog.show();
	}
}
