/*
 * Lets a user enter quantities, prices, exchange and bonus amounts on the order lines of one route
 * and client, then close the visit. onCreate loads the temporary lines from TempPedidosDB into
 * list and shows them. Three spinners and a search box all call filtrarLista, which rebuilds
 * list_filter and swaps the ListView adapter. Tapping a row opens a dialog that checks the price
 * against the configured discount and surcharge limits. It then writes the result to the row
 * views, the shared Pedido and TempPedidosDB. The save menu item runs guardarPedido and then
 * confirmaGuardarPedido, which branches on the line count and chosen visit state; the back key
 * discards the temporary lines.
 */
package com.jalnedor.simobile_pedidos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnedor.simobile_pedidos.adapter.AdapterHistorico;
import com.jalnedor.simobile_pedidos.adapter.AdapterListaDePrecios;
import com.jalnedor.simobile_pedidos.adapter.AdapterPedidos;
import com.jalnedor.simobile_pedidos.adapter.AdapterPlazoEntrega;
import com.jalnedor.simobile_pedidos.handler.HistoricoDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.TempPedidosDB;
import com.jalnedor.simobile_pedidos.model.Familia;
import com.jalnedor.simobile_pedidos.model.Historico;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;
import com.jalnedor.simobile_pedidos.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * State shared by the list, the edit dialog and the closing flow lives in these fields, so the
 * dialogs read whatever route, client and selection the activity holds when they run.
 */
public class PedidosActivity extends Activity {

	private ListView lista;
	/**
	 * Every line loaded for the route and client. filtrarLista reads from it, and the edit dialog
	 * changes its Pedido objects in place, so the filtered view and this list see the same edits.
	 */
	private ArrayList<Pedido> list;
	/**
	 * Read from the launching Intent extras in onCreate and again in onRestoreInstanceState; used
	 * as the key for every database call in this class.
	 */
	private int rutaID;
	private int clienteID;
	/**
	 * Adapter over the unfiltered list. filtrarLista puts a different adapter on the ListView, so
	 * this field is not always the one on screen.
	 */
	AdapterPedidos adapter;
	/**
	 * Set when a dialog opens for a line that already has a nonzero price. The first price-list
	 * selection event then leaves the saved price in the box, and the flag is cleared right after.
	 */
	boolean editando;
	private EditText filterText = null;
	/**
	 * Zero-based position in the visit-state list. confirmaGuardarPedido adds one to it, and each
	 * of its "no" buttons subtracts one to restore the zero-based value.
	 */
	private int itemSeleccionadoCierreDePedido = 0;
    /**
     * Percent limits read once in onCreate. The price check turns them into bounds of (limit +
     * 100) percent of the list price.
     */
    private double maxPorcDescuento;
    private double maxPorcRecargo;
   


	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // With a US default locale, every "%.2f" built with Locale.getDefault() uses a dot as the
        // decimal mark. Double.valueOf can then parse those values back when the dialog reads them
        // from its text boxes.
        Locale.setDefault(new Locale("en", "US"));

		setContentView(R.layout.activity_pedidos);

        maxPorcDescuento = SettingsHelper.porcenjateMaximoDecuento(this);
        maxPorcRecargo = SettingsHelper.porcenjateMaximoRecargo(this);

		// The families returned here become the items of the family spinner; filtrarLista compares
		// each line's family id to the selected family's code.
		ProductosDB dbProducto = new ProductosDB(this);
		// LLenamos un array con las familias obtenidas.
		List<Familia> familias = dbProducto.listfamilia();
		
		// Creates the sinergia folder on external storage only when the media is mounted. mkdir
		// creates just the last path level and returns false without throwing, and in that case
		// nothing is logged.
		String state = Environment.getExternalStorageState();
		String directorio = Environment.getExternalStorageDirectory() + "/sinergia/";
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			final File SDCARD_DIR = new File(directorio);
			if (!SDCARD_DIR.isDirectory()) {
				boolean ok = SDCARD_DIR.mkdir();
				if (ok) {
					Log.i("SiMovil.Pedidos", "Directorio " + SDCARD_DIR.getAbsolutePath() + " creado.");
				}
			}
			directorio = Environment.getExternalStorageDirectory() + "/sinergia/";
			Log.e("directorio: ", "" + directorio);
		}

		// Uses the platform spinner layouts, so each family is shown by its toString().
		ArrayAdapter<Familia> dataAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, familias);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner sItems = (Spinner) findViewById(R.id.familias);
		sItems.setAdapter(dataAdapter);

		// Definimos comportamiento al seleccionar una mostrar solo los articulos seleccionados en el spinner.
		sItems.setOnItemSelectedListener(new OnItemSelectedListener() {

			// A Spinner reports its initial selection once it is laid out, so filtrarLista also
			// runs when the screen first opens, not only on user choice.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				filtrarLista();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }

		});
		// Definimos comportamiento al seleccionar en el filtro solo mostar articulos con cantidades.
		Spinner sProductosConCantidad = (Spinner) findViewById(R.id.filtrotodoslosproductos);
		// Position 0 shows all lines, 1 shows lines with any quantity, and 2 shows lines with
		// none; see filtrarLista.
		sProductosConCantidad.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
									   long id) {
				filtrarLista();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }

		});
		// Definimos comportamiento al seleccionar en el filtro articulos con cambios o bonificaciones
		Spinner sProductosConCambioBonif = (Spinner) findViewById(R.id.filtroProductosCambioBonif);
		// Position 0 shows all lines, 1 shows only exchangeable products and 2 only bonus-eligible
		// ones.
		sProductosConCambioBonif.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
									   long id) {
				filtrarLista();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }

		});

		// filterTextWatcher is a field initializer, so it already exists here even though it is
		// declared further down.
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		findViewById(R.id.search_box_clear).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the text fires the watcher's onTextChanged, which refilters the
						// list with an empty search.
						filterText.setText("");
					}
				});

		lista = (ListView) findViewById(R.id.pedidosList);

		// Expects the launching Intent to carry extras with int keys "ruta" and "cliente"; a
		// missing key reads as 0.
		Bundle extras = getIntent().getExtras();
		rutaID = extras.getInt("ruta");
		clienteID = extras.getInt("cliente");

		list = new ArrayList<Pedido>();
		// This db is reused at the end of onCreate for the item count and total shown in the
		// title.
		TempPedidosDB db = new TempPedidosDB(this);
		list.addAll(db.list(rutaID, clienteID));
		Log.e("PedidosActivity.list", "lista de pedidos: " + list.size());

		adapter = new AdapterPedidos(this, list);
		lista.setAdapter(adapter);

		lista.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position,
					long id) {
				// The row's own TextViews are kept so that accepting the dialog can update the
				// visible row directly, without rebinding the adapter.
				final TextView txtPrecio = (TextView) row.findViewById(R.id.precio);
				final TextView txtCantidad = (TextView) row.findViewById(R.id.cantidad);
				final TextView totalParcial = (TextView) row.findViewById(R.id.totalParcial);
				// Reads from the adapter currently on the ListView, so position matches the
				// filtered list when a filter is active.
				final Pedido pedido = (Pedido) lista.getAdapter().getItem(position);
				ProductosDB db = new ProductosDB(PedidosActivity.this);
				// The product record decides which of the exchange and bonus rows the dialog
				// shows.
				final Producto producto = db.get(pedido.getIdProducto());
				View v = LayoutInflater.from(PedidosActivity.this).inflate(R.layout.cantidad_producto, null);

				final Builder builder = new AlertDialog.Builder(PedidosActivity.this);
				Log.e("device version", Build.VERSION.RELEASE);
				builder.setView(v);

				final EditText inputTxtCantidad = (EditText) v.findViewById(R.id.inputCantidadProducto);
				final EditText inputPrecios = (EditText) v.findViewById(R.id.inputPrecioProducto);
				final EditText inputCantidadCambio = (EditText) v.findViewById(R.id.inputCantidadProductoCambio);
				final EditText inputCantidadBonificacion = (EditText) v.findViewById(R.id.inputCantidadProductoBonificacion);
				final View trProductoCambio = v.findViewById(R.id.cambioTableRow);
				final EditText inputNotaCambio = (EditText) v.findViewById(R.id.inputNotaProductoCambio);
				final EditText inputNotaBonificacion = (EditText) v.findViewById(R.id.inputNotaProductoBonificacion);
				final View trProductoBonificacion = v.findViewById(R.id.bonificacionTableRow);
				
				final Spinner spPlazoEntrega = (Spinner) v.findViewById(R.id.spinnerPlazoEntregaProducto);
				final Spinner spListaDePrecios = (Spinner) v.findViewById(R.id.spinnerListaPreciosProducto);
				final TextView txtPlazoEntrega = (TextView) v.findViewById(R.id.textPlazoEntrega);
				
				if (!producto.esCambiable()) {
					trProductoCambio.setVisibility(View.GONE);
				} else {
					trProductoCambio.setVisibility(View.VISIBLE);
				}

				if (!producto.esBonificable()) {
					trProductoBonificacion.setVisibility(View.GONE);
				} else {
					trProductoBonificacion.setVisibility(View.VISIBLE);
				}
				
				// A line with price 0 counts as new, so the price list may fill in its price. A
				// line with any other price keeps it on the first spinner event.
				editando = pedido.getPrecio() != 0;
				// The price and quantity start from the row's displayed text, which holds the
				// "%.2f" values written on the last accept.
				inputPrecios.setText(txtPrecio.getText());
				// When the setting forbids price changes, the box stays disabled and the accepted
				// price is whatever the price list or the row supplied.
				inputPrecios.setEnabled(SettingsHelper.puedeModificarPrecios(PedidosActivity.this));
				inputTxtCantidad.setText(txtCantidad.getText());
				inputCantidadCambio.setText(String.format(Locale.getDefault(), "%.2f", pedido.getCantidadCambio()));
				inputCantidadBonificacion.setText(String.format(Locale.getDefault(), "%.2f", pedido.getCantidadBonif()));
				inputNotaCambio.setText(pedido.getNotaCambio());
				inputNotaBonificacion.setText(pedido.getNotaBonif());
				// Selecting the whole quantity lets the first keystroke replace it.
				inputTxtCantidad.selectAll();
				Calendar cl = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
				// The timestamp is taken when the dialog opens, not when it is accepted, and is
				// stored on the saved line.
				final String fecha_pedido = sdf.format(cl.getTime());
				Log.e("fecha pedido: ", fecha_pedido);

				// The positive button gets a null listener here; its real handler is attached in
				// onShow. setCancelable(false) means only the buttons close the dialog.
				@SuppressWarnings("deprecation")
				Builder builder2 = builder.setInverseBackgroundForced(true).setCancelable(false)
					.setPositiveButton("Aceptar", null)
					.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
					});

				final AlertDialog dialog = builder2.create();
								
                // A listener set through setOnClickListener on the shown positive button replaces
                // AlertDialog's automatic dismiss. Each validation failure below can return and
                // leave the dialog open; only the success path calls dismiss.
                DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                double precio = 0.0, cantidad = 0.0, cantidadCambio = 0.0, cantidadBonificacion = 0.0;
                                double totalLinea;

                                String strPrecioAIngresar = String.valueOf(inputPrecios.getText());
                                // An empty price box counts as 0.
                                precio = strPrecioAIngresar.equals("") ? 0 : Double.valueOf(strPrecioAIngresar);

                                // The reference price is the product's VAT price, or the selected
                                // price list's sale price when the product has any price lists.
                                double precioProducto = producto.getPrecioIva();

                                if (spListaDePrecios.getCount() > 0) {
                                    // Con listas de precios se toma el precio de la lista seleccionada
                                    ListaDePrecios listaPreciosSeleccionada = (ListaDePrecios) spListaDePrecios.getSelectedItem();
                                    precioProducto = listaPreciosSeleccionada.getPrecioVenta();
                                }

                                // Valido que el precio respete los porcentajes maximos de descuento y recargo
                                if (precioProducto != 0.0 && precio != precioProducto) { // Si se modifica el precio.

                                    // The message shows -maxPorcDescuento, so the discount limit
                                    // is stored as a negative percent. Example: limit -10 and list
                                    // price 200 give a lower bound of (-10 + 100) × 200 / 100 =
                                    // 180, so 170 is rejected.
                                    if (precio < (maxPorcDescuento + 100) * precioProducto / 100) {

                                        Toast.makeText(PedidosActivity.this
                                                , String.format(Locale.getDefault(), "El precio de lista del producto es %.2f. No puede aplicarle un descuento mayor al %.2f%%.", precioProducto, -maxPorcDescuento),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Example: a surcharge limit of 15 and list price 200 give an
                                    // upper bound of 115 × 200 / 100 = 230, so 240 is rejected and
                                    // 230 passes.
                                    if (precio > (maxPorcRecargo + 100) * precioProducto / 100) {

                                        Toast.makeText(PedidosActivity.this
                                                , String.format(Locale.getDefault(), "El precio de lista del producto es %.2f. No puede aplicarle un recargo mayor al %.2f%%.", precioProducto, maxPorcRecargo),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                }

                                // If the exchange amount does not parse, the catch sets it to 0
                                // and the note stays empty. A positive amount with no note stops
                                // the accept and keeps the dialog open.
                                String notaCambio = "";
                                try {
                                    cantidadCambio = Double.valueOf(inputCantidadCambio.getText().toString());
                                    notaCambio = inputNotaCambio.getText().toString();
                                    if (cantidadCambio > 0 && notaCambio.isEmpty()) {
                                        Toast.makeText(PedidosActivity.this, "Debe ingresar una Nota por Cambio si va a ingresar una Cantidad de Cambio.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } catch (Exception ex) {
                                    cantidadCambio = 0.0;
                                }

                                // Same rule for the bonus amount: unparseable gives 0 with an
                                // empty note, and a positive amount needs a note.
                                String notaBonificacion = "";
                                try {
                                    cantidadBonificacion = Double.valueOf(inputCantidadBonificacion.getText().toString());
                                    notaBonificacion = inputNotaBonificacion.getText().toString();
                                    if (cantidadBonificacion > 0 && notaBonificacion.isEmpty()) {
                                        Toast.makeText(PedidosActivity.this, "Debe ingresar una Nota por Bonificación si va a ingresar una Cantidad de Bonificación.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                } catch (Exception ex) {
                                    cantidadBonificacion = 0.0;
                                }

                                // Si no se le pone la cantidad es =''
                                String cantidadAIngresar = inputTxtCantidad.getText().toString();
                                // An empty quantity box is read as 0, so an empty box gives a line
                                // total of 0.
                                cantidadAIngresar = cantidadAIngresar.length() == 0 ? "0" : cantidadAIngresar;
                                // The line total is price times quantity.
                                // For example, 12.50 × 4 = 50.00.
                                totalLinea = precio * Double.valueOf(cantidadAIngresar);

                                // The same quantity is parsed again into cantidad, with the same
                                // empty-means-zero rule, for the row display and the saved line.
                                cantidad = String.valueOf(inputTxtCantidad.getText()).equals("") ? 0 : Double.valueOf(String
                                        .valueOf(inputTxtCantidad.getText()));
                                // Writing the row's TextViews gives immediate feedback. These
                                // values are also what the dialog preloads the next time the row
                                // is opened.
                                totalParcial.setText(String.format(Locale.getDefault(),"%.2f", totalLinea));
                                txtCantidad.setText(String.format(Locale.getDefault(), "%.2f", cantidad));
                                txtPrecio.setText(String.format(Locale.getDefault(), "%.2f", precio));

                                // Zero and positive quantities show in blue; only a negative
                                // quantity shows in black.
                                if (cantidad >= 0) {
                                    txtCantidad.setTextColor(Color.BLUE);
                                    totalParcial.setTextColor(Color.BLUE);

                                } else {
                                    txtCantidad.setTextColor(Color.BLACK);
                                    totalParcial.setTextColor(Color.BLACK);

                                }

                                // The delivery term is read only when per-line delivery terms are
                                // enabled. Otherwise the line gets id 0.
                                PlazoEntrega itemPlazoEntregaSeleccionado = null;
                                if (SettingsHelper.plazoEntregaLinea(PedidosActivity.this)) {
                                    itemPlazoEntregaSeleccionado = (PlazoEntrega) spPlazoEntrega.getSelectedItem();
                                }

                                ListaDePrecios listaPreciosSeleccionada = (ListaDePrecios) spListaDePrecios.getSelectedItem();

                                pedido.setCantidad(cantidad);
                                pedido.setPrecio(precio);
                                if (itemPlazoEntregaSeleccionado != null)
                                    pedido.setIdPlazoEntrega(itemPlazoEntregaSeleccionado.getId());
                                else
                                    pedido.setIdPlazoEntrega(0);
                                // With no price list selected, the line stores -1 as its
                                // price-list id.
                                pedido.setIdListaPrecios(listaPreciosSeleccionada != null ? listaPreciosSeleccionada.getIdListaPrecios() : -1);

                                // The shared Pedido is updated in place, so list and list_filter
                                // reflect the edit at once.
                                pedido.setCantidadCambio(cantidadCambio);
                                pedido.setNotaCambio(notaCambio);
                                pedido.setCantidadBonif(cantidadBonificacion);
                                pedido.setNotaBonif(notaBonificacion);

                                TempPedidosDB tempdb = new TempPedidosDB(PedidosActivity.this);
                                String idProducto = pedido.getIdProducto();
                                ProductosDB dbProducto = new ProductosDB(PedidosActivity.this);
                                Producto produ = dbProducto.get(idProducto);
                                // A fresh Pedido with id 0 carries the same values, plus the
                                // product record re-read by id, to TempPedidosDB.set.
                                Pedido pedido2 = new Pedido(0, pedido.getIdRuta(), idProducto, produ, cantidad,
                                        precio, "", pedido.getIdCliente(), "", pedido.getIdPlazoEntrega(), pedido.getIdListaPrecios(),
                                        cantidadCambio, notaCambio, cantidadBonificacion, pedido.getNotaBonif());
                                pedido2.setFecha_pedido(fecha_pedido);
                                tempdb.set(pedido2);

                                // The title shows the database's item count and total after this
                                // save, so it covers every line, not just the filtered ones.
                                setTitle("Pedido   " + tempdb.sum() + " Items $ "
                                        + String.format(Locale.getDefault(), "%.2f", tempdb.total()));
                                dialog.dismiss();

                            }
                        });
                    }
                };

                dialog.setOnShowListener(onShowListener);
				dialog.setTitle("Ingrese cantidad de producto");

				// Forces the soft keyboard open for the dialog, although the window itself starts
				// with the keyboard hidden.
				InputMethodManager inputManager = (InputMethodManager)PedidosActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

				// Al confirmar desde el teclado se acepta el dialogo
				inputPrecios.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						// The keyboard's Done action on the price box runs the same accept handler
						// as pressing "Aceptar", including every validation.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
							return true;
						}
						return false;
					}
				});

				// Without per-line delivery terms, the spinner and its label are hidden and the
				// accept handler never reads them.
				if (!SettingsHelper.plazoEntregaLinea(PedidosActivity.this)) {
					spPlazoEntrega.setVisibility(View.GONE);
					txtPlazoEntrega.setVisibility(View.GONE);
				} else {
					AdapterPlazoEntrega adapterPlazoEntrega = new AdapterPlazoEntrega(PedidosActivity.this,
							SettingsHelper.plazoEntregaPedido(PedidosActivity.this));
					spPlazoEntrega.setAdapter(adapterPlazoEntrega);
					// Falls back to the entry whose id is 0 when the line's own term is not in the
					// adapter. If neither is found, the spinner keeps its default selection.
					int posicionPlazoEntrega = adapterPlazoEntrega.getPosition(pedido.getIdPlazoEntrega());
					if (posicionPlazoEntrega < 0) {
						posicionPlazoEntrega = adapterPlazoEntrega.getPosition(0);
					}
					if (posicionPlazoEntrega >= 0) {
						spPlazoEntrega.setSelection(posicionPlazoEntrega);
					}
				}

				AdapterListaDePrecios adapterListaDePrecios = new AdapterListaDePrecios(PedidosActivity.this, pedido.getIdProducto());
				spListaDePrecios.setAdapter(adapterListaDePrecios);
				// The price-list section is shown only when the product has at least one price
				// list; the accept handler uses the same count test.
				if (spListaDePrecios.getCount() > 0) {
					v.findViewById(R.id.layout_lista_precios).setVisibility(View.VISIBLE);
				}
				spListaDePrecios.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						// For a new line, each list selection overwrites the price box with that
						// list's sale price. For an edited line, only the first event is skipped,
						// and later user picks still overwrite the box.
						if (!PedidosActivity.this.editando) {
							ListaDePrecios listaDePrecios = (ListaDePrecios) spListaDePrecios.getItemAtPosition(position);
							inputPrecios.setText(String.format(Locale.getDefault(),"%.2f", listaDePrecios.getPrecioVenta()));
						}
						PedidosActivity.this.editando = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// With nothing selected, the price box is reset to the zero-amount string
						// resource.
						inputPrecios.setText(R.string.importe_cero);
					}
					
				});

				// Prefers the line's stored price list and falls back to the entry with id 0. If
				// neither is found, nothing is selected here.
				int posicionListaPrecios = adapterListaDePrecios.getPosition(pedido.getIdListaPrecios());
				if (posicionListaPrecios < 0) {
					posicionListaPrecios = adapterListaDePrecios.getPosition(0); // Seleccionar lista base.
				}

				if (posicionListaPrecios >= 0) {
					spListaDePrecios.setSelection(posicionListaPrecios);
				}
				// Showing the dialog triggers onShow, which attaches the validating handler to the
				// positive button.
				dialog.show();
			}

		});

		// The opening title uses Locale.ENGLISH and prints the item count with two decimals; the
		// title after a dialog save concatenates the count as returned.
		setTitle(String.format(Locale.ENGLISH,"%.2f Items $ %.2f", db.sum(), db.total()));

		// Keeps the keyboard hidden when the screen opens so the list is visible first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Rebuilds list_filter from list using the three spinners and the search text, then installs a
	 * new adapter. It expects the family spinner to have a selected item.
	 */
	private void filtrarLista() {

		Spinner sFiltroDelCombo = (Spinner) findViewById(R.id.familias);
		Spinner sFiltroProductos = (Spinner) findViewById(R.id.filtrotodoslosproductos);
		Spinner sFiltroProductosCambioBonif = (Spinner) findViewById(R.id.filtroProductosCambioBonif);

		// list_filter is reused and cleared, not reallocated, and the new adapter below wraps the
		// same instance.
		list_filter.clear();

		Familia familia = (Familia) sFiltroDelCombo.getSelectedItem();
		// The quantity and exchange/bonus filters are read by position, so their meaning depends
		// on the order of the items in their spinners.
		int tipo_filtro_cantidades = sFiltroProductos.getSelectedItemPosition();
		// Both the search text and the compared fields are upper-cased with Locale.ENGLISH, so
		// matching ignores case.
		String tipo_filtro_texto = filterText.getText().toString().toUpperCase(Locale.ENGLISH);
		int tipo_filtro_cambiobonif = sFiltroProductosCambioBonif.getSelectedItemPosition();


		Log.i("PedidosActivity.filtro", "familia:" + familia.getDesc());
		Log.i("PedidosActivity.filtro", "Todos:" + getResources().getStringArray(R.array.filtrotodoslosproductos)[tipo_filtro_cantidades]);
		Log.i("PedidosActivity.filtro", "Camb/Bonif:" + getResources().getStringArray(R.array.filtroproductoscambiobonif)[tipo_filtro_cambiobonif]);
		Log.i("PedidosActivity.filtro", "Texto:" + tipo_filtro_texto);

		// The non-short-circuit | and & still follow Java precedence: == first, then &, then |.
		// Each filter therefore reads as "position 0, or position N and its condition".
		for (int i = 0; i < list.size(); i++) {
			Pedido item = list.get(i);
			Log.v("PedidosActivity.item", "familia: " + item.getIdFamilia());

			// A family code of "0" matches every line.
			if (item.getIdFamilia().equals(familia.getCodigo()) || familia.getCodigo().equals("0"))

				if ((tipo_filtro_cantidades == 0
						| tipo_filtro_cantidades == 1 & ((item.getCantidad() != 0)|(item.getCantidadCambio() != 0)|(item.getCantidadBonif() != 0))
						| tipo_filtro_cantidades == 2 & (item.getCantidad() == 0 & item.getCantidadCambio() == 0 & item.getCantidadBonif() == 0))
						&& ((tipo_filtro_cambiobonif == 0)|(tipo_filtro_cambiobonif == 1 & item.getProducto().esCambiable())|(tipo_filtro_cambiobonif == 2 & item.getProducto().esBonificable())))
			    {
					// An empty search passes every line. Otherwise the text must appear in the
					// short description or the product id.
					if (tipo_filtro_texto.length() == 0
							| item.getDescCorta().toUpperCase(Locale.ENGLISH).contains(tipo_filtro_texto)
							| item.getIdProducto().toUpperCase(Locale.ENGLISH).contains(tipo_filtro_texto))
						list_filter.add(item);
				}

		}

		// A new adapter replaces the field adapter on the ListView, so row clicks now resolve
		// positions against list_filter.
		AdapterPedidos adapterFiltrado = new AdapterPedidos(this, list_filter);
		lista.setAdapter(adapterFiltrado);

	}

	/**
	 * Initialized with the instance, before onCreate, so filtrarLista can clear it on the first
	 * spinner event.
	 */
	private ArrayList<Pedido> list_filter = new ArrayList<Pedido>();

	/**
	 * Reloads the lines from TempPedidosDB and shows the unfiltered adapter. The spinners and
	 * search box may then no longer match what the list shows.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		rutaID = extras.getInt("ruta");
		clienteID = extras.getInt("cliente");

		list = new ArrayList<>();
		TempPedidosDB db = new TempPedidosDB(this);
		list.addAll(db.list(rutaID, clienteID));
		Log.e("PedidosActivity.list", "lista de pedidos: " + list.size());

		adapter = new AdapterPedidos(this, list);
		lista.setAdapter(adapter);

	}

	/**
	 * Only onTextChanged acts; every change in the search box refilters the list.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			filtrarLista();
		}

	};

	public void cargarObservaciones() {
		// Route id and activity are passed to the Util helper, which handles the notes.
		Util.cargarObservaciones(rutaID, this);
	}

	/**
	 * The View parameter lets this method be bound as a click handler in a layout; it delegates to
	 * the no-argument form.
	 */
	public void infoCliente(View v) {
		infoCliente();
	}

	public void infoCliente() {
		Util.infoCliente(clienteID, this);
	}

	/**
	 * Loads the client's visit history. With one entry or more it shows them in a list dialog;
	 * with none it shows a message.
	 */
	public void mostrarHistorico(View v) {
		HistoricoDB historicoDB = new HistoricoDB(this);
		List<Historico> historicos = historicoDB.list(clienteID);
		// The list dialog appears with one entry or more. With none, the "no data" message is
		// shown.
		if (historicos.size() > 0) {
			final Builder builder = new AlertDialog.Builder(this);
			AdapterHistorico adapterHistorico = new AdapterHistorico(this,
					historicos);
			// A checked position of -1 means no row starts selected, and choosing a row does
			// nothing.
			builder.setCancelable(false)
					.setSingleChoiceItems(adapterHistorico, -1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton("Cerrar",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
			AlertDialog dialog = builder.create();
			dialog.setTitle("Historico de visita");
			dialog.show();
		} else {
			final Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false).setNegativeButton("Cerrar",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.setTitle("Historico de visita");
			dialog.setMessage("Sin datos para mostrar");
			dialog.show();
		}
	}

	/**
	 * Opens the client's account screen with the same route and client extras this screen
	 * received.
	 */
	private void mostrarCtaCteClte() {
		Intent ctaCorriente = new Intent(this, CtaCteClienteActivity.class);
		ctaCorriente.putExtra("ruta", rutaID);
		ctaCorriente.putExtra("cliente", clienteID);
		startActivity(ctaCorriente);
	}

	/**
	 * When the setting asks for a visit state, the dialog collects it before confirmaGuardarPedido
	 * runs; otherwise position 0 is used directly.
	 */
	public void guardarPedido() {
		if (SettingsHelper.solicitaEstadoVisita(this)) {
			final Builder builder = new AlertDialog.Builder(this);

            // Resetting before the dialog makes position 0 the choice when the user saves without
            // touching the list, matching the checked item passed below.
            itemSeleccionadoCierreDePedido = 0; // Visita normal por default.
            final String[] items = { "Visita Normal", "Cerrado Eventual",
					"Completo", "No Paso", "No Quiso Comprar",
					"Retirar Mercaderia", "Otro Problema",
					"Cerrado Definitivamente", "Pasar Otro Dia",
					"No Repuso Galletitas", "No Recibio Mercaderia",
					"Cliente Con Problema", "Nada"};

			builder.setCancelable(false).setSingleChoiceItems(items, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("Dialogos", "Opcion elegida: " + items[which]);
							// Only the zero-based position is kept; the label is used for the log
							// line only.
							itemSeleccionadoCierreDePedido = which;
						}
					}).setPositiveButton("Guardar",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							confirmaGuardarPedido();
						}
					}).setNegativeButton("Cancelar",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							itemSeleccionadoCierreDePedido--;
                            dialog.cancel();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.setTitle("Cierre de visita");
			dialog.show();
		} else {
			itemSeleccionadoCierreDePedido = 0; // Visita normal por default.
            confirmaGuardarPedido();
		}

	}

	/**
	 * Cierra la visita segun el estado elegido y la cantidad de pedidos del
	 * cliente. Con pedidos y visita normal o cliente con problema se guarda el
	 * estado de cierre y se continua a la pantalla resumen de venta.
	 */
	private void confirmaGuardarPedido() {
		// The anonymous dialog listeners below use these instances, so they are final.
		final TempPedidosDB db = new TempPedidosDB(this);
		final PedidosDB dbPedidos = new PedidosDB(this);
		final RutasDB dbRutas = new RutasDB(this);

		// The number of lines from cierrelist decides, together with the chosen state, which
		// branch below runs.
		final int pedidosActuales = db.cierrelist(rutaID, clienteID).size();

		Calendar cl = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
		// The visit timestamp is formatted with Locale.ENGLISH and written to the route record by
		// the branches that close the visit.
		String fecha_visita = sdf.format(cl.getTime());

		// Incrementado el valor ya que el ListView devuelve 0 por el primer indice y de la tabla estados
		// el primer indice es 1.
		itemSeleccionadoCierreDePedido = itemSeleccionadoCierreDePedido + 1;
		// After this step the value is compared with the Ruta state constants. The blocks below
		// are plain ifs checked in order, not an else-if chain.
		Log.e("bufkey: ", "" + itemSeleccionadoCierreDePedido);

		/**
		 * No puede guardarse una visita si el cliente no tiene cantidad
		 * pedida en ninguno de los productos, para los casos en que no
		 * hubo cantidad pedida debe cambiarse de estado esa visita.
		 */

		// Validación si no hay pedidos y queremos guardar como Visita Normal
		if (pedidosActuales < 1 && itemSeleccionadoCierreDePedido == Ruta.VisitaNormal) {
			// This block only warns. The "no" button undoes the +1 so the value is zero-based
			// again.
			new AlertDialog.Builder(this)
					.setTitle("Cierre de pedidos")
					.setMessage(
							"No se puede cerrar una visita sin productos pedidos")
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									itemSeleccionadoCierreDePedido--;
								}
							}).show();
		}

		// With lines and a normal or problem state, the visit is closed and the sale summary
		// opens.
		if (pedidosActuales > 0
				&& (itemSeleccionadoCierreDePedido == Ruta.ClienteConProblema || itemSeleccionadoCierreDePedido == Ruta.VisitaNormal)) {
			Intent main = new Intent(PedidosActivity.this,
					CierreVentaActivity.class);
			main.putExtra("ruta", rutaID);
			main.putExtra("cliente", clienteID);
			// Count and total go into the Intent before the cerrar and deleteVisita calls run.
			main.putExtra("cantVendida", db.sum());
			main.putExtra("totalVendido", db.total());
			db.cerrar(rutaID, clienteID, itemSeleccionadoCierreDePedido);
			db.deleteVisita(rutaID, clienteID);
			// The route record is looked up by the route id as a string, and its visit state and
			// date are overwritten.
			Ruta ruta = dbRutas.get(String.valueOf(rutaID));
			ruta.setIdEstadoVisita(itemSeleccionadoCierreDePedido);
			ruta.setFechaVisita(fecha_visita);
			dbRutas.update(ruta);
			// The summary activity is started before this one finishes with RESULT_OK.
			startActivity(main);
			setResult(Activity.RESULT_OK, null);
			finish();
		}

		// A client with a problem state and no lines still goes to the summary, with whatever
		// count and total the database reports.
		if (pedidosActuales == 0 && itemSeleccionadoCierreDePedido == Ruta.ClienteConProblema) {
			Intent main = new Intent(PedidosActivity.this,
					CierreVentaActivity.class);
			main.putExtra("ruta", rutaID);
			main.putExtra("cliente", clienteID);
			main.putExtra("cantVendida", db.sum());
			main.putExtra("totalVendido", db.total());
			db.cerrar(rutaID, clienteID, itemSeleccionadoCierreDePedido);
			db.deleteVisita(rutaID, clienteID);
			Ruta ruta = dbRutas.get(String.valueOf(rutaID));
			ruta.setIdEstadoVisita(itemSeleccionadoCierreDePedido);
			ruta.setFechaVisita(fecha_visita);
			dbRutas.update(ruta);
			startActivity(main);
			setResult(Activity.RESULT_OK, null);
			finish();
		}

		// Validación si hay pedidos y queremos guardar como otro estado de visita.
		if (pedidosActuales > 0 && itemSeleccionadoCierreDePedido != Ruta.VisitaNormal
				&& itemSeleccionadoCierreDePedido != Ruta.Nada
				&& itemSeleccionadoCierreDePedido != Ruta.ClienteConProblema) {
			// Lines exist but the state is neither normal, problem nor "Nada": the user must drop
			// the order to keep that state. "Yes" deletes the temporary lines and leaves without
			// updating the route.
			new AlertDialog.Builder(this)
					.setTitle("Cierre de pedidos")
					.setMessage(
							"Solo se pueden pedir productos para una visita Normal. ¿Desea cancelar el pedido?")
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									db.deleteVisita(rutaID, clienteID);
									setResult(Activity.RESULT_OK, null);
									finish();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining restores the zero-based position so a later save
									// starts from the user's choice again.
									itemSeleccionadoCierreDePedido--;
								}
							}).show();
		}

		// Validación si se trata de guardar una visita para un cliente sin pedidos
		// con un estado de visita diferente al normal o con problemas
		if (pedidosActuales == 0 && (itemSeleccionadoCierreDePedido != Ruta.VisitaNormal
								&& itemSeleccionadoCierreDePedido != Ruta.Nada
								&& itemSeleccionadoCierreDePedido != Ruta.ClienteConProblema)) {
			// Se guardan el id del estado y la fecha de visita en la db de la ruta
			Ruta ruta = dbRutas.get(String.valueOf(rutaID));
			// With no lines and a state other than normal, problem or "Nada", only the route's
			// state and date are saved, and the summary screen is skipped.
			ruta.setIdEstadoVisita(itemSeleccionadoCierreDePedido);
			ruta.setFechaVisita(fecha_visita);
			dbRutas.update(ruta);
			setResult(Activity.RESULT_OK, null);
			finish();
		}

		// "Nada" is handled whether or not lines exist, through a confirmation dialog.
		if (itemSeleccionadoCierreDePedido == Ruta.Nada) {
			// Estado "Nada": se pregunta si se eliminan los pedidos del cliente.
			new AlertDialog.Builder(this)
					.setTitle("Cierre de pedidos")
					.setMessage(
							"¿Desea eliminar todos los pedidos para este cliente?")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming deletes the client's saved orders in PedidosDB as
									// well as the temporary lines.
									dbPedidos.delete(rutaID, clienteID);
									db.deleteVisita(rutaID, clienteID);
									// Se vuelve la visita al estado "A visitar"
									Ruta ruta = dbRutas.get(String.valueOf(rutaID));
									// The route goes back to the to-visit state, and its visit
									// date is left as it was.
									ruta.setIdEstadoVisita(Ruta.AVisitar);
									dbRutas.update(ruta);
									setResult(Activity.RESULT_OK, null);
									finish();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining restores the zero-based position, as in the other
									// "no" buttons.
									itemSeleccionadoCierreDePedido--;
								}
							}).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pedidos, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e("PedidosActivity.menu", "Elegimos menu de opciones");

		// Every menu item, known or not, is reported as handled by returning true below.
		switch (item.getItemId()) {
		case R.id.menuCuentaCorrientePedidos:
			mostrarCtaCteClte();
			break;
		case R.id.menuGuardarPedido:
			guardarPedido();
			break;
		case R.id.menuInfoCliente:
			infoCliente();
			break;
		case R.id.menuObservaciones:
			cargarObservaciones();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is intercepted to confirm first. Cancel only closes the prompt, and OK discards
		// this client's temporary lines.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Salir")
					.setMessage(
							"Se perderan los datos de la venta no guardados. ¿Desea salir?")
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									TempPedidosDB db = new TempPedidosDB(
											PedidosActivity.this);
									// Only the temporary lines for this route and client are
									// deleted; the route record keeps its state.
									db.deleteVisita(rutaID, clienteID);
									setResult(Activity.RESULT_OK, null);
									finish();
								}
							}).show();
			// Returning true consumes the back key, so the activity does not finish before the
			// user answers.
			return true;
		}
		// Every key other than back keeps the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
