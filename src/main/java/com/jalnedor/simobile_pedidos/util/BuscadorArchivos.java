/*
 * Finds data files by name pattern in two folders on external storage and keeps only those whose
 * first line matches an expected header. buscar scans the app's "sinergia" working folder first
 * and then the public Downloads folder, validating each name match with validarArchivo and storing
 * the survivors in archivosEncontrados. buscarUltimoArchivoEnDirectorios and
 * getArchivosEncontrados only read that list, so buscar must be called first; before that the list
 * is null. The class also holds the expected file names and dotted header tags as constants.
 */
package com.jalnedor.simobile_pedidos.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BuscadorArchivos {
	/**
	 * Results of the most recent buscar call; each call replaces it with a new list rather than
	 * adding to the old one.
	 */
	private List<File> archivosEncontrados;
	private String directorio = "";
	private String directorio_download = "";

	public BuscadorArchivos() {
		// Both paths are built once here as strings ending in a slash, so later changes to storage
		// are not picked up by an existing instance.
		directorio = Environment.getExternalStorageDirectory() + "/sinergia/";
		directorio_download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getAbsolutePath() + "/";
	}

	public int buscar(final String nombreArchivo, String patronesValidacion) {
		File directory = new File(directorio);
		File download_dir = new File(directorio_download);

		FilenameFilter filtro = new FilenameFilter() {
			@Override
			public boolean accept(File dirFile, String name) {
				name = name.toLowerCase();
				// The base is everything before the last dot and the extension includes the dot,
				// so nombreArchivo must contain a dot. For "rutas.csv" the base is "rutas" and the
				// extension ".csv", so "rutas_2.csv" and "RUTAS.CSV" both match. Only the
				// candidate name is lowercased, so the pattern parts are compared exactly as
				// given.
				String nombre_archivo = nombreArchivo.substring(0, nombreArchivo.lastIndexOf("."));
				String extension = nombreArchivo.substring(nombreArchivo.lastIndexOf("."));
				return name.startsWith(nombre_archivo) && name.endsWith(extension);
			}
		};

		this.archivosEncontrados = new ArrayList<File>();
		// listFiles returns null when the folder is missing or cannot be read, which is why each
		// scan checks for null and skips that folder.
		File[] archivos = directory.listFiles(filtro);
		if (archivos != null) {
			for (File archivo : archivos) {
				if (validarArchivo(archivo, patronesValidacion)) {
					archivosEncontrados.add(archivo);
				}
			}
		}

		// Downloads results are appended after the working folder's results, so a file present in
		// both places is kept twice.
		archivos = download_dir.listFiles(filtro);
		if (archivos != null) {
			for (File archivo : archivos) {
				if (validarArchivo(archivo, patronesValidacion)) {
					archivosEncontrados.add(archivo);
				}
			}
		}

		return archivosEncontrados.size();
	}

	/**
	 * Returns the found file with the newest modification time, or null when nothing was found.
	 * The comparison is strict, so on a tie the earlier entry wins, which favours the working
	 * folder over Downloads. A file reporting 0 from lastModified is never chosen.
	 */
	public File buscarUltimoArchivoEnDirectorios() {
		Long lastmodif = 0L;
		File ultimo_archivo = null;
		for (File archivo : archivosEncontrados) {
			if (lastmodif < archivo.lastModified()) {
				lastmodif = archivo.lastModified();
				ultimo_archivo = archivo;
			}
		}
		return ultimo_archivo;
	}

	/**
	 * Reads only the first line, trims it and compares it to the pattern ignoring case. If the
	 * line is exactly one character longer, its first character is dropped first: with pattern
	 * "simovil.rutas" (13 characters), a line "#simovil.rutas" (14) becomes "simovil.rutas" and
	 * matches. An empty file makes readLine return null, and any exception is logged and leaves
	 * the result false.
	 */
	private boolean validarArchivo(File archivo, String patronesValidacion) {
		String token;
		FileInputStream fstream = null;
		BufferedReader br = null;
		boolean result = false;
		try {
			if (archivo.exists()) {
				fstream = new FileInputStream(archivo);
				br = new BufferedReader(new InputStreamReader(fstream));
				token = br.readLine();

				token = token.trim();
				if (token.length() == patronesValidacion.length() + 1) {
					token = token.substring(1);
				}

				if (token.toLowerCase().equals(patronesValidacion.toLowerCase())) {
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fstream != null) {
					fstream.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public List<File> getArchivosEncontrados() {
		return archivosEncontrados;
	}

	/**
	 * File names in the base-plus-dot-extension form that buscar's filter needs.
	 */
	public static final String FILENAME_RUTAS = "rutas.csv";
	public static final String FILENAME_RUBROS = "rubros.csv";
	public static final String FILENAME_FAMILIAS = "familias.csv";
	public static final String FILENAME_EMAILS = "emails.csv";

	public static final String FILENAME_LISTAS_PRECIOS = "listasdeprecios.csv";
	public static final String FILENAME_CONFIGURACIONES = "configuraciones.csv";
	public static final String FILENAME_CTACTECLTE ="ctacteclte.csv";
	public static final String FILENAME_CLIENTES ="clientes.csv";
	public static final String FILENAME_PLAZOS = "plazos.csv";
	public static final String FILENAME_PRODUCTOS = "productos.csv";
	public static final String FILENAME_HISTORICOS = "historico.csv";

	public static final String TAG_RUTAS = "simovil.rutas";
	public static final String TAG_PRODUCTOS = "simovil.productos";
	public static final String TAG_RUBROS = "simovil.rubros";
	public static final String TAG_FAMILIAS = "simovil.familias";
	public static final String TAG_LISTASPRECIOS = "simovil.listas.precios";
	public static final String TAG_HISTORICOS = "simovil.historico";
	public static final String TAG_PLAZOS = "simovil.plazos";
	public static final String TAG_EMAILS = "simovil.emails";
	public static final String TAG_CONFIGURACIONES = "simovil.configuraciones";
	public static final String TAG_CTACTECLTE = "simovil.ctacte";
	public static final String TAG_CLIENTES = "simovil.clientes";
}
