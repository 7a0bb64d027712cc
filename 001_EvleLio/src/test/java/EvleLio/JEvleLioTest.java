/*
 * Tests that run the driver as a separate JVM in a temporary folder, as a user would, after
 * writing its CONF.JDG, COM.JDG and INFO.JDG there and starting simulated equipment on localhost
 * daemon threads. The child runs this class's main, which prints a "VENTANA" line describing each
 * window that opens, so the parent can check what the GUI showed by reading stdout. Each test then
 * checks the exit code, the output, the frames each simulator received and the files left in the
 * folder. Exit code 3 means the driver returned without ending the process itself.
 */
package EvleLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Simuladores.EquipoSimulado;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trabajos del driver: cada prueba lo arranca en una carpeta temporal con sus
 * archivos, como lo haria un usuario, contra equipos simulados en localhost.
 */
public class JEvleLioTest {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();
	/**
	 * Exit value of the last child process; set by ejecutar and read by the tests after calling
	 * it.
	 */
	int codigoSalida;

	/**************************************************************************/
    /*  main. Descripción: Arranca JEvleLio.main informando cada ventana que
    /*  se abre; cierra los mensajes modales y, con -Dcancelar=true, la ventana
    /*  de progreso. Con -Dembebido=true lo crea como una aplicacion que carga
    /*  los archivos. Si el driver no termina el proceso, sale con codigo 3
    /**************************************************************************/
	public static void main(String[] args) throws Exception {
		// Registered before the driver starts so that even its first window is reported; every
		// window event other than WINDOW_OPENED is ignored.
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if(e.getID() != WindowEvent.WINDOW_OPENED) return;
			Window w = ((WindowEvent) e).getWindow();
			// Only dialogs contribute a title; frames print "VENTANA " followed directly by their
			// component text.
			StringBuilder texto = new StringBuilder("VENTANA " + (w instanceof JDialog ? ((JDialog) w).getTitle() : ""));
			describir(w, texto);
			System.out.println(texto);
			// A modal dialog would hold the driver until someone closed it, so it is disposed
			// later on the event thread; with -Dcancelar=true any other window gets the same
			// WINDOW_CLOSING a user's click would send, which cerrarLaVentanaCancelaLaTransmision
			// relies on.
			if(w instanceof JDialog && ((JDialog) w).isModal()) SwingUtilities.invokeLater(w::dispose);
			else if(Boolean.getBoolean("cancelar")) SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		}, AWTEvent.WINDOW_EVENT_MASK);
		// The class name and "alFinalizar" name the static method below, so the embedded run
		// reports completion through it.
		if(Boolean.getBoolean("embebido")) new JEvleLio(new JFrame(""), 0, false, true, JEvleLioTest.class.getName(), "alFinalizar", false);
		else JEvleLio.main(args);
		while(JEvleLio.grupoGUI.activeCount() > 0) Thread.sleep(100);
		// Reached only when the driver's GUI thread group has no live threads and the driver has
		// not ended the process; noexit, xml and embebido tests expect this code 3.
		System.out.println("SIN SALIDA");
		System.exit(3);
	}

	/**
	 * Walks the component tree depth first, appending " [barra]" for each progress bar and the
	 * text of labels and text areas; with two devices, each label is printed before its bar,
	 * giving the "01 [barra] ... 02 [barra]" order that variosEquiposConUnaBarraCadaUno matches.
	 */
	static void describir(Container c, StringBuilder texto){
		for(Component hijo : c.getComponents()){
			if(hijo instanceof JProgressBar) texto.append(" [barra]");
			if(hijo instanceof JLabel) texto.append(" ").append(((JLabel) hijo).getText());
			if(hijo instanceof JTextArea) texto.append(" ").append(((JTextArea) hijo).getText());
			if(hijo instanceof Container) describir((Container) hijo, texto);
		}
	}

	void escribir(String nombre, String texto) throws Exception {
		Files.write(new File(carpeta.getRoot(), nombre).toPath(), texto.getBytes(StandardCharsets.UTF_8));
	}

	String leer(String nombre) throws Exception {
		return new String(Files.readAllBytes(new File(carpeta.getRoot(), nombre).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Daemon thread so a simulator still waiting for connections does not keep the test JVM alive;
	 * returns the same object so it can be built and started in one expression.
	 */
	static EquipoSimulado iniciar(EquipoSimulado equipo){
		Thread hilo = new Thread(equipo::atender);
		hilo.setDaemon(true);
		hilo.start();
		return equipo;
	}

	/**
	 * One COM.JDG line; for device "01", type "K" and a simulator on port 5000 it gives
	 * "01","K","3","TCP","localhost","5000" in quotes, ending with a newline.
	 */
	static String equipoTCP(String nro, String tipo, EquipoSimulado equipo){
		return "\"" + nro + "\",\"" + tipo + "\",\"3\",\"TCP\",\"localhost\",\"" + equipo.obtenerPuerto() + "\"\n";
	}

	// Arranca el driver en la carpeta con las opciones de la JVM y los argumentos
	String ejecutar(String opcionJvm, String... args) throws Exception {
		// The child runs in the temporary folder, so it needs its own copy of log4j.properties
		// taken from the directory in the basedir property.
		Files.copy(Paths.get(System.getProperty("basedir"), "log4j.properties"), new File(carpeta.getRoot(), "log4j.properties").toPath());
		// Same java binary and classpath as the test JVM, with this class as main so its window
		// listener wraps the driver.
		List<String> cmd = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				opcionJvm, "-cp", System.getProperty("java.class.path"), JEvleLioTest.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Standard error is merged into the output so exceptions show up in the returned text,
		// which xmlLeeLaConfiguracionSinTransmitir checks.
		Process p = new ProcessBuilder(cmd).directory(carpeta.getRoot()).redirectErrorStream(true).start();
		// readAllBytes returns only once the child closes its output, so the 60-second waitFor
		// limit counts from then.
		String salida = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		codigoSalida = p.exitValue();
		return salida;
	}

	void escribirConfiguracion(String com, String info) throws Exception {
		// Valid configuration used by most tests;
		// embebidoCargaLosArchivosConLaPrimeraLineaEntreComillas overwrites it with a quoted first
		// line.
		escribir("CONF.JDG", "00\n\"PLUs\",\"6\"\n\"Horarios\",\"2\"\n");
		escribir("COM.JDG", com);
		escribir("INFO.JDG", info);
	}

	@Test
	public void transmiteAUnEquipoTcpConVentanaDeProgreso() throws Exception {
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, null, false));
		escribirConfiguracion(equipoTCP("01", "K", equipo), "T011001000125ARROZ\nT011001000126AZUCAR\n");
		String salida = ejecutar("-Dninguna");
		assertEquals(salida, 0, codigoSalida);
		assertTrue(salida, salida.matches("(?s).*VENTANA [^\n]* \\[barra\\][^\n]*\n.*"));
		assertEquals(Arrays.asList("T011001000125ARROZ2F", "T011001000126AZUCAR68"), equipo.recibidos);
		assertTrue(leer("LOG.JDG").startsWith("*** "));
		// split with limit -1 keeps the empty piece after the final newline, so 4 pieces means the
		// log has exactly three line breaks.
		assertEquals(4, leer("LOG.JDG").split("\n", -1).length);
	}

	@Test
	public void transmitePorPuertoSerieSinVentanas() throws Exception {
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, null, false));
		escribirConfiguracion("\"01\",\"K\",\"3\",\"COM\",\"3\",\"\"\n", "T011001000125ARROZ\nT011001000126AZUCAR\n");
		// COM.JDG names serial port 3, which is mapped to /dev/ttyS2 here, the same n-1 device
		// numbering transmitirPorSerie uses in ComunicacionTest.
		String salida = ejecutar("-Djavax.comm./dev/ttyS2=localhost:" + equipo.obtenerPuerto(), "nografico");
		assertEquals(salida, 0, codigoSalida);
		assertFalse(salida, salida.contains("VENTANA"));
		assertEquals(salida, Arrays.asList("T011001000125ARROZ2F", "T011001000126AZUCAR68"), equipo.recibidos);
	}

	@Test
	public void variosEquiposConUnaBarraCadaUno() throws Exception {
		EquipoSimulado uno = iniciar(new EquipoSimulado(0, null, false)),
				dos = iniciar(new EquipoSimulado(0, null, false));
		escribirConfiguracion(equipoTCP("01", "K", uno) + equipoTCP("02", "K", dos), "T011001000125ARROZ\nT021001000126AZUCAR\n");
		String salida = ejecutar("-Dninguna");
		assertEquals(salida, 0, codigoSalida);
		assertTrue(salida, salida.matches("(?s).*VENTANA [^\n]*01 \\[barra\\][^\n]*02 \\[barra\\].*"));
		assertEquals(Arrays.asList("T011001000125ARROZ2F"), uno.recibidos);
		assertEquals(Arrays.asList("T011001000126AZUCAR68"), dos.recibidos);
	}

	@Test
	public void lecturaGuardaCadaRegistroEnExtYLoBorra() throws Exception {
		escribir("registros.txt", "5008 00012526121201\n5008 00012626121202\n");
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, new File(carpeta.getRoot(), "registros.txt").getPath(), false));
		escribirConfiguracion(equipoTCP("01", "K", equipo), "T015008\n");
		String salida = ejecutar("-Dninguna", "nografico");
		assertEquals(salida, 0, codigoSalida);
		assertEquals("T010801000125261212013C\r\nT010801000126261212023E\r\n", leer("EXT.JDG"));
		// Each 5008 read that returns a record is followed by a 3008 frame carrying that record,
		// and the sequence ends with a third read once the file has no records left.
		assertEquals(Arrays.asList("T01500884", "T0130080001252612120139", "T01500884", "T013008000126261212023B", "T01500884"),
				equipo.recibidos);
	}

	@Test
	public void noexitNoTerminaElProceso() throws Exception {
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, null, false));
		escribirConfiguracion(equipoTCP("01", "K", equipo), "T011001000125ARROZ\n");
		String salida = ejecutar("-Dninguna", "noexit");
		assertEquals(salida, 3, codigoSalida);
		assertEquals(1, equipo.recibidos.size());
	}

	@Test
	public void erroresQuedanEnLogYSeMuestranLasEstadisticas() throws Exception {
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, null, false));
		int libre;
		// The port is bound and released at once, so device 02 points at a closed port and its
		// connection error reaches LOG.JDG.
		try(ServerSocket s = new ServerSocket(0)){ libre = s.getLocalPort(); }
		escribirConfiguracion(equipoTCP("01", "K", equipo) + "\"02\",\"K\",\"3\",\"TCP\",\"localhost\",\"" + libre + "\"\n",
				"T011001000125ARROZ\nT01\nT091001\nT021001000126AZUCAR\n");
		String salida = ejecutar("-Dninguna");
		assertEquals(salida, 0, codigoSalida);
		String log = leer("LOG.JDG");
		assertTrue(log, log.contains("\n# Comando incompleto en la l\u00ednea [2] del archivo INFO.JDG\n"));
		assertTrue(log, log.contains("\n# Equipo no definido en COM.JDG en la l\u00ednea [3] del archivo INFO.JDG\n"));
		assertTrue(log, log.contains("\n# No se pudo conectar al equipo localhost"));
		assertTrue(salida, salida.matches("(?s).*VENTANA Estad\u00edsticas de comunicaci\u00f3n [^\n]*\n.*# Comando incompleto.*"));
		assertEquals(Arrays.asList("T011001000125ARROZ2F"), equipo.recibidos);
	}

	@Test
	public void sinConfMuestraLaValidacionYSale() throws Exception {
		// No files are written, so CONF.JDG is missing and the driver must stop before creating
		// LOG.JDG.
		String salida = ejecutar("-Dninguna");
		assertEquals(salida, 0, codigoSalida);
		assertTrue(salida, salida.contains("VENTANA Validaci\u00f3n <HTML>No se pudo encontrar o es incorrecto el archivo CONF.JDG."));
		assertFalse(new File(carpeta.getRoot(), "LOG.JDG").exists());
	}

	@Test
	public void equipoFormatoFRecibeCadaComandoDeLaLinea() throws Exception {
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, null, true));
		escribirConfiguracion(equipoTCP("01", "F", equipo), "T011001000125ARROZ|T011002000125\n");
		String salida = ejecutar("-Dninguna", "nografico");
		assertEquals(salida, 0, codigoSalida);
		assertEquals(Arrays.asList("T011001000125ARROZ2F", "T011002000125A2"), equipo.recibidos);
		assertFalse(leer("LOG.JDG"), leer("LOG.JDG").contains("#"));
	}

	@Test
	public void embebidoCargaLosArchivosConLaPrimeraLineaEntreComillas() throws Exception {
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, null, false));
		escribirConfiguracion(equipoTCP("01", "K", equipo), "T011001000125ARROZ\n");
		escribir("CONF.JDG", "\"00\"\n\"PLUs\",\"6\"\n\"Horarios\",\"2\"\n");
		String salida = ejecutar("-Dembebido=true");
		assertEquals(salida, 3, codigoSalida);
		assertEquals(Arrays.asList("T011001000125ARROZ2F"), equipo.recibidos);
	}

	@Test
	public void xmlLeeLaConfiguracionSinTransmitir() throws Exception {
		Files.copy(Paths.get(System.getProperty("basedir"), "JEvleLio.xml"), new File(carpeta.getRoot(), "JEvleLio.xml").toPath());
		String salida = ejecutar("-Dninguna", "xml");
		assertEquals(salida, 3, codigoSalida);
		assertTrue(salida, salida.contains("Lectura de comandos desde archivo XML"));
		assertFalse(salida, salida.contains("Exception"));
		assertFalse(new File(carpeta.getRoot(), "LOG.JDG").exists());
	}

	@Test
	public void cerrarLaVentanaCancelaLaTransmision() throws Exception {
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, null, false){
			@Override
			protected String responder(String trama){
				// The 200 ms delay per frame keeps the ten commands running long enough for the
				// close event to cancel them, hence fewer than 10 received.
				try{ Thread.sleep(200); }catch(InterruptedException e){}
				return super.responder(trama);
			}
		});
		StringBuilder info = new StringBuilder();
		for(int i=0; i<10; i++) info.append("T01100100012" + i + "ARROZ\n");
		escribirConfiguracion(equipoTCP("01", "K", equipo), info.toString());
		String salida = ejecutar("-Dcancelar=true");
		assertEquals(salida, 0, codigoSalida);
		assertTrue(salida, equipo.recibidos.size() < 10);
	}

	/**
	 * Released by alFinalizar; with a count of 1, any later await in the same JVM returns
	 * immediately.
	 */
	static CountDownLatch fin = new CountDownLatch(1);

	public static void alFinalizar(String dato){
		fin.countDown();
	}

	@Test
	public void embebidoTransmiteLoCargadoYLlamaAlMetodoFinal() throws Exception {
		EquipoSimulado equipo = iniciar(new EquipoSimulado(0, null, false));
		String eq[][] = {{"01","K","3","TCP","localhost",String.valueOf(equipo.obtenerPuerto())}};
		String com[][] = {{"T011001000125ARROZ"}};
		// Runs the embedded driver inside the test JVM itself, not a child, so the latch is
		// released here and the test waits up to 30 seconds for it.
		new JEvleLio(new JFrame(""), 0, false, eq, new String[0][0], com, true, JEvleLioTest.class.getName(), "alFinalizar", false);
		assertTrue(fin.await(30, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("T011001000125ARROZ2F"), equipo.recibidos);
	}
}
