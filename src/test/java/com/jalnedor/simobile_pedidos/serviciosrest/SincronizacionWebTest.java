package com.jalnedor.simobile_pedidos.serviciosrest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalnedor.simobile_pedidos.MenuSincroActivity;
import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.SincroWebActivity;
import com.jalnedor.simobile_pedidos.handler.ClientesDB;
import com.jalnedor.simobile_pedidos.handler.JSonEntidades.PedidosJsonDB;
import com.jalnedor.simobile_pedidos.handler.ListaDePreciosDB;
import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.ProductosDB;
import com.jalnedor.simobile_pedidos.handler.RubrosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SincWeb;
import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.Familia;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.GetRestResponse;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RestResponse;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.ClientesRest;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.ConfiguracionesRest;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.ProductosPreciosRest;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.ProductosRest;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.RestGetter;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.RubrosRest;
import com.jalnedor.simobile_pedidos.serviciosrest.Get.RutasClientesRest;
import com.jalnedor.simobile_pedidos.util.ManejadorProgreso;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import com.sun.net.httpserver.HttpServer;

import servidor.ServidorWeb;

/**
 * Enviar a la web (SincService por SincServiceManager, SincroWebActivity) y SincWeb
 * contra el sustituto del servicio web de stubs/, iniciado sobre una copia de stubs/datos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SincronizacionWebTest.JobSchedulerDelSistema.class)
public class SincronizacionWebTest {

    private static final String DISPOSITIVO = "990000000000001";

    /** El sistema guarda el trabajo encolado para entregarlo al servicio; el JobScheduler de Robolectric lo descarta. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobSchedulerDelSistema extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> trabajos = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            trabajos.add(work);
            return super.enqueue(job, work);
        }
    }

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private Application app;
    private ServidorWeb servidor;
    private Path datos;
    private MenuSincroActivity menu;

    @Before
    public void iniciar() throws Exception {
        app = RuntimeEnvironment.getApplication();
        datos = carpeta.getRoot().toPath();
        try (var archivos = Files.list(Paths.get("stubs", "datos"))) {
            for (Path archivo : (Iterable<Path>) archivos::iterator) {
                Files.copy(archivo, datos.resolve(archivo.getFileName()));
            }
        }
        servidor = ServidorWeb.iniciar(0, datos);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("url_sincronizacion", servidor.getUrlBase()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DISPOSITIVO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JobSchedulerDelSistema.trabajos.clear();
        limpiarSingletons();
    }

    @After
    public void detener() throws Exception {
        servidor.detener();
        limpiarSingletons();
    }

    /**
     * SincServiceManager es un singleton del proceso que Robolectric no reinicia: se da de baja y se
     * borra (solo en la prueba, por reflexión) para que ni su estado ni su receptor pasen de una
     * prueba a otra. Igual con los encoladores que JobIntentService guarda por clase, que apuntan al
     * JobScheduler de la prueba que los creó.
     */
    private void limpiarSingletons() throws Exception {
        Field instancia = SincServiceManager.class.getDeclaredField("_instance");
        instancia.setAccessible(true);
        SincServiceManager gestor = (SincServiceManager) instancia.get(null);
        if (gestor != null) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(gestor);
            instancia.set(null, null);
        }
        Field encoladores = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        encoladores.setAccessible(true);
        ((Map<?, ?>) encoladores.get(null)).clear();
    }

    /** Un pedido cerrado (ruta 1, cliente 3001) con una línea de 5 x 1001 a 340. */
    private void pedidoCerrado() {
        new ClientesDB(app).insert(new Cliente("3001", "San Martin", "100", "", "ALMACEN LUNA", "1", "RI", "20-1-1", ""));
        new ProductosDB(app).insert(new Producto("1001", "10", "Agua", "Agua", 350, 350, true, "12", true, true));
        RutasDB rutas = new RutasDB(app);
        rutas.insert(new Ruta(1, 3001, 1));
        Ruta ruta = rutas.get("1");
        ruta.setIdEstadoVisita(Ruta.VisitaNormal);
        ruta.setFechaVisita("01/03/2024 10:00");
        rutas.update(ruta);
        new PedidosDB(app).insert(new Pedido(0, 1, "1001", null, 5, 340, "Agua", 3001, "10", 1, 1, 0, "", 0, ""));
    }

    private void olvidarDispositivo() throws Exception {
        Files.write(datos.resolve("dispositivos.txt"), "990000000000002\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * El usuario pulsa "Enviar a la web" en MenuSincroActivity; se abre SincroWebActivity y el
     * sistema (la parte del anfitrión) entrega el trabajo encolado a SincService en un hilo propio.
     */
    private SincroWebActivity enviarALaWeb() throws Exception {
        menu = Robolectric.setupActivity(MenuSincroActivity.class);
        assertTrue(pulsar(menu.getWindow().getDecorView(), "Enviar a la web"));
        Intent abierta = shadowOf(menu).getNextStartedActivity();
        assertEquals(SincroWebActivity.class.getName(), abierta.getComponent().getClassName());
        SincroWebActivity pantalla = Robolectric.buildActivity(SincroWebActivity.class, abierta).setup().get();
        assertFalse(aceptarVisible(pantalla));

        JobInfo job = shadowOf((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(SincService.JOB_ID);
        assertEquals(SincService.class.getName(), job.getService().getClassName());
        SincService servicio = Robolectric.buildService(SincService.class).create().get();
        Intent trabajo = JobSchedulerDelSistema.trabajos.remove(0).getIntent();
        Thread hilo = new Thread(() -> servicio.onHandleWork(trabajo));
        hilo.start();
        hilo.join();
        ShadowLooper.idleMainLooper();
        return pantalla;
    }

    private static boolean pulsar(View vista, String texto) {
        if (vista instanceof Button && texto.contentEquals(((Button) vista).getText())) {
            return vista.performClick();
        }
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            if (pulsar(((ViewGroup) vista).getChildAt(i), texto)) {
                return true;
            }
        }
        return false;
    }

    private static int icono(SincroWebActivity pantalla, int id) {
        return shadowOf(((ImageView) pantalla.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean aceptarVisible(SincroWebActivity pantalla) {
        return pantalla.findViewById(R.id.sincro_web_btn_aceptar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void enviarALaWebSubeLosPedidosCerradosYBajaLosDatos() throws Exception {
        pedidoCerrado();

        SincroWebActivity pantalla = enviarALaWeb();

        JSONObject recibido = new JSONArray(new String(Files.readAllBytes(datos.resolve("recibidos/pedidos-0001.json")), StandardCharsets.UTF_8)).getJSONObject(0);
        assertEquals(3001, recibido.getLong("CodigoCliente"));
        JSONObject linea = recibido.getJSONArray("PedidosProductos").getJSONObject(0);
        assertEquals("1001", linea.getString("IdProducto"));
        assertEquals(5, linea.getDouble("Cantidad"), 0);
        assertEquals(340, linea.getDouble("Precio"), 0);
        assertTrue(new PedidosDB(app).list(1, 3001).isEmpty());

        List<String> clientes = new ArrayList<>();
        for (Ruta ruta : new RutasDB(app).list()) {
            clientes.add(ruta.getNombreCliente());
        }
        assertEquals(Arrays.asList("Almacén Don José", "Kiosco La Esquina"), clientes);
        assertEquals(3, new ProductosDB(app).list().size());
        assertEquals("Bebidas", new ProductosDB(app).listfamilia().get(1).getDesc());
        Familia almacen = new RubrosDB(app).listfamilia().get(2);
        assertEquals("20 Almacén", almacen.getCodigo() + " " + almacen.getDesc());
        assertEquals(6, new ListaDePreciosDB(app).list().size());
        assertEquals(Arrays.asList("pedidos@distribuidora.example", "ventas@distribuidora.example"), new ClientesDB(app).listemail());
        assertEquals(SettingsHelper.BusquedaClientes.BUSCAR_CLIENTE_NOMBRE, SettingsHelper.buscarClientesPor(app));
        assertEquals(-15.0, SettingsHelper.porcenjateMaximoDecuento(app), 0);

        for (int id : new int[]{R.id.sincro_web_img_pedidos, R.id.sincro_web_img_emails, R.id.sincro_web_img_rutas, R.id.sincro_web_img_cliente,
                R.id.sincro_web_img_rubros, R.id.sincro_web_img_productos, R.id.sincro_web_img_listas_precios}) {
            assertEquals(R.drawable.done, icono(pantalla, id));
        }
        assertFalse(SincServiceManager.getInstance(app).isRunning());
        assertTrue(aceptarVisible(pantalla));
        assertTrue(pulsar(pantalla.getWindow().getDecorView(), "Aceptar"));
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void unPasoQueFallaNoDetieneALosDemas() throws Exception {
        Files.delete(datos.resolve("Rubros.json"));

        SincroWebActivity pantalla = enviarALaWeb();

        assertEquals(R.drawable.notdone, icono(pantalla, R.id.sincro_web_img_rubros));
        assertEquals(R.drawable.done, icono(pantalla, R.id.sincro_web_img_productos));
        assertEquals(3, new ProductosDB(app).list().size());
        assertTrue(aceptarVisible(pantalla));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unDispositivoDesconocidoHaceFallarLaConfiguracionConElDialogoDelServidor() throws Exception {
        olvidarDispositivo();

        SincroWebActivity pantalla = enviarALaWeb();

        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("1-Dispositivo no registrado: " + DISPOSITIVO + "\n\nId Dispositivo:\n" + DISPOSITIVO,
                shadowOf(dialogo).getMessage().toString());
        assertEquals(R.drawable.notdone, icono(pantalla, R.id.sincro_web_img_emails));
        assertTrue(aceptarVisible(pantalla));
    }

    @Test
    public void unaSubidaRechazadaFallaYDejaElPedidoSinEnviar() throws Exception {
        pedidoCerrado();
        // El servidor no puede guardar lo recibido: responde 500 al POST, y los GET siguen en 200.
        Files.write(datos.resolve("recibidos"), new byte[0]);

        SincroWebActivity pantalla = enviarALaWeb();

        assertEquals(R.drawable.notdone, icono(pantalla, R.id.sincro_web_img_pedidos));
        assertEquals(R.drawable.waiting, icono(pantalla, R.id.sincro_web_img_rutas));
        assertTrue(aceptarVisible(pantalla));
        assertEquals(1, new PedidosDB(app).list(1, 3001).size());
        assertEquals(1, new PedidosJsonDB().getPendientes(app).size());
    }

    @Test
    public void unaSubidaQueFallaTerminaLaCorrida() throws Exception {
        pedidoCerrado();
        new RutasDB(app).insert_vendedor("V1");

        SincroWebActivity pantalla = enviarALaWeb();

        assertEquals(R.drawable.notdone, icono(pantalla, R.id.sincro_web_img_pedidos));
        assertEquals(R.drawable.waiting, icono(pantalla, R.id.sincro_web_img_rutas));
        assertTrue(aceptarVisible(pantalla));
        assertFalse(SincServiceManager.getInstance(app).isRunning());
        // No se bajó nada que pisara el pedido que no subió.
        assertEquals(1, new PedidosDB(app).list(1, 3001).size());
        assertEquals(Ruta.VisitaNormal, new RutasDB(app).get("1").getIdEstadoVisita());
        assertFalse(Files.exists(datos.resolve("recibidos")));
    }

    @Test
    public void lasClasesRestDevuelvenLasRespuestas400404YOtrosCodigos() throws Exception {
        RestGetter<?>[] getters = {new ConfiguracionesRest(), new RutasClientesRest(), new ClientesRest(),
                new RubrosRest(), new ProductosRest(), new ProductosPreciosRest()};
        String[] archivos = {"EmpresasConfiguraciones", "RutasClientes", "Clientes", "Rubros", "Productos", "ProductosPrecios"};
        String url = servidor.getUrlBase();
        JSONArray pedidos = new JSONArray("[{}]");
        for (int i = 0; i < getters.length; i++) {
            GetRestResponse<?> noEncontrado = getters[i].get(url + "/x", DISPOSITIVO);
            assertEquals(404, (int) noEncontrado.CodigoError);
            assertEquals("Not Found", noEncontrado.MensajeError);
            Files.delete(datos.resolve(archivos[i] + ".json"));
            GetRestResponse<?> otro = getters[i].get(url, DISPOSITIVO);
            assertEquals(500, (int) otro.CodigoError);
            assertTrue(otro.MensajeError, otro.MensajeError.contains("Error del servidor"));
        }
        RestResponse noEncontrado = new PedidosRest().post(url + "/x", DISPOSITIVO, pedidos);
        assertEquals(404, (int) noEncontrado.CodigoError);
        Files.write(datos.resolve("recibidos"), new byte[0]);
        RestResponse otro = new PedidosRest().post(url, DISPOSITIVO, pedidos);
        assertEquals(500, (int) otro.CodigoError);
        assertTrue(otro.MensajeError, otro.MensajeError.contains("Error del servidor"));

        // Un error sin cuerpo: se devuelve el estado, no un NullPointerException.
        HttpServer sinCuerpo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sinCuerpo.createContext("/", intercambio -> {
            intercambio.sendResponseHeaders(500, -1);
            intercambio.close();
        });
        sinCuerpo.start();
        try {
            for (RestGetter<?> getter : new RestGetter<?>[]{new ClientesRest(), new ConfiguracionesRest()}) {
                GetRestResponse<?> vacio = getter.get("http://127.0.0.1:" + sinCuerpo.getAddress().getPort(), DISPOSITIVO);
                assertEquals(500, (int) vacio.CodigoError);
                assertEquals("Internal Server Error", vacio.MensajeError);
            }
        } finally {
            sinCuerpo.stop(0);
        }

        olvidarDispositivo();
        List<RestResponse> rechazos = new ArrayList<>();
        for (RestGetter<?> getter : getters) {
            GetRestResponse<?> rechazo = getter.get(url, DISPOSITIVO);
            assertNull(rechazo.Content);
            rechazos.add(rechazo);
        }
        rechazos.add(new PedidosRest().post(url, DISPOSITIVO, pedidos));
        for (RestResponse rechazo : rechazos) {
            assertEquals(ServidorWeb.ERROR_DISPOSITIVO, (int) rechazo.CodigoError);
            assertEquals("Dispositivo no registrado: " + DISPOSITIVO, rechazo.MensajeError);
        }
    }

    /** La parte del anfitrión para las AsyncTask de SincWeb: corre cada una y guarda su resultado. */
    private List<FutureTask<?>> correrTareas() {
        List<FutureTask<?>> tareas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tarea -> {
            tareas.add((FutureTask<?>) tarea);
            tarea.run();
        });
        return tareas;
    }

    @Test
    public void sincWebEnviaLosPedidosTerminaElProgresoYPideLaVersion() throws Exception {
        pedidoCerrado();
        menu = Robolectric.setupActivity(MenuSincroActivity.class);
        correrTareas();
        ProgressDialog progreso = ProgressDialog.show(menu, "Enviando", "Enviando pedidos");

        new SincWeb(menu).postPedidos(new PedidosJsonDB().getPendientes(menu), DISPOSITIVO, new ManejadorProgreso(progreso));
        ShadowLooper.idleMainLooper();

        assertEquals("Se enviaron 1 pedidos exitosamente.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(progreso.isShowing());
        assertTrue(Files.exists(datos.resolve("recibidos/pedidos-0001.json")));
        assertTrue(new PedidosDB(app).list(1, 3001).isEmpty());

        new SincWeb(menu).mostrarVersionAPI();
        ShadowLooper.idleMainLooper();
        assertEquals("1.0.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sincWebMuestraElErrorYSiempreTerminaElProgreso() throws Exception {
        pedidoCerrado();
        olvidarDispositivo();
        menu = Robolectric.setupActivity(MenuSincroActivity.class);
        List<FutureTask<?>> tareas = correrTareas();
        ProgressDialog progreso = ProgressDialog.show(menu, "Enviando", "Enviando pedidos");

        new SincWeb(menu).postPedidos(new PedidosJsonDB().getPendientes(menu), DISPOSITIVO, new ManejadorProgreso(progreso));
        ShadowLooper.idleMainLooper();

        assertEquals("Error: 1 - Dispositivo no registrado: " + DISPOSITIVO, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(progreso.isShowing());
        assertEquals(1, new PedidosDB(app).list(1, 3001).size());

        // Sin pedidos no se envía nada, pero el progreso también termina.
        ProgressDialog vacio = ProgressDialog.show(menu, "Enviando", "Enviando pedidos");
        new SincWeb(menu).postPedidos(new ArrayList<>(), DISPOSITIVO, new ManejadorProgreso(vacio));
        assertFalse(vacio.isShowing());
        assertEquals(1, tareas.size());
    }
}
