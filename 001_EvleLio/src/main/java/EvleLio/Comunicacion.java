package EvleLio;

import Interfaces.GuiBarraMultiProcesos;
import Interfaces.GuiBarraProceso;

import Utilidades.UtlGeneral;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Calendar;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/*
   Clases de la biblioteca <label>javax.comm.*</label>: <br>
   <ul>
   <li><i>CommPortIdentifier</i>: Construye una lista de puertos serie y su disponibilidad;</li>
 <li><i>SerialPort</i>: Clase que controla las conexiones con los puertos serie;</li>
 <li><i>SerialPortEventListener</i>: Nofica en tiempo real de los eventos de puerto serie (dato disponible, puerto abierto, etc.).</li>
   </ul>
   Otras clases: <br>
   <ul>
   <li><i>InputStream</i>: Flujo de entrada de datos, se enlaza con la instancia de puerto serie;</li>
 <li><i>OutputStream</i>: Flujo de salida deatos, se enlaza con la instancia de puerto serie.</li>
   </ul>
 */
public class Comunicacion implements Runnable, SerialPortEventListener {

	// IDIOMA
	private int idxIdioma = 0;
	// COMUNICACIÓN
	private boolean entornoGrafico = true;
	private boolean consola = true;
	/**
	 * Only the first 3 characters are compared, case-insensitively, against "Win" to choose the
	 * COM naming style.
	 */
	public static String SO = "Windows";
	private Thread hiloCOM = null;
	/**
	 * Static groups shared by every instance, one per transport.
	 */
	public static ThreadGroup grupoTxTCP = new ThreadGroup("grupoTxTCP");
	public static ThreadGroup grupoTxCOM = new ThreadGroup("grupoTxCOM");
	private GuiBarraProceso barraTx;
	private GuiBarraMultiProcesos barraMulti;
	private int idxMulti = 0;
	public String[] equipo, comandos;
	private String[][] modelo;
	private String log = "", ext = "";
	private boolean txMultiEquipos = false, terminoConexion = false;
	private int cantCmdEnviados = 0;
	/**
	 * Frame delimiters placed around every command sent in the framed formats. BEL is not
	 * used in this file.
	 */
	private static String STX = UtlGeneral.convertirHexaToASCII("2"),
	EOT = UtlGeneral.convertirHexaToASCII("4"),
	BEL = UtlGeneral.convertirHexaToASCII("7");
	/**
	 * Field lengths used when the model has no length for PLUs or time slots.
	 */
	private static int longCodPLUdefault = 6,
	longCodHORARIOdefault = 2;
	/**
	 * Default socket read timeout in ms. Long commands use 20 times this value.
	 */
	private static int T_ESPERA = 10000; // 10seg
	private static final String EQUIPO_TCP = "01"; // DIRECCIONAMIENTO POR DEFECTO (SOLO TCP/IP)
	// TCP
	Socket socket;
	PrintWriter out;
	BufferedReader in;
	// COM
	private static int T_ESPERA_COM = 50; // milisegundos
	/**
	 * Changed by run() per command, so it controls the wait loop of this instance.
	 */
	private int TIME_OUT_COM = 1000; // milisegundos
	/**
	 * Written from the serial event thread of this instance's port.
	 */
	volatile boolean datoDisponible = false, ultimaRtaRecibida = false;
	CommPortIdentifier idPuertoCOM;
	OutputStream outCOM;
	SerialPort puertoCOM;
	// TEXTOS
	public static final String[][] TXT = {
		{ "Driver de comunicación Kretz",
		"Kretz´s communication driver" }, // 0
		{ "Transmitiendo datos a impresor MARA",
		"Sending data to MARA printer" }, // 1
		{ "Abriendo conexión con equipo ",
		"Opening connection with equipment " }, // 2
		{ "% de transmisión datos ",
		"% of sending data " }, // 3
		{ " registros de ",
		" registries of " }, // 4
		{ "Lectura de comandos desde archivo XML",
		"Using XML file" }, // 5
		{ "Equipo número ", "Equipment number " }, // 6
		{ ". Versión ", ". Version " }, // 7
		{ "Transmisión finalizada [", "Finalized transmission [" }, // 8
		{ " seg., ", " sec., " }, // 9
		{ " comandos]", " commands]" }, // 10
		{ "Esperando a conectarse... ", "Waiting..." }, // 11
		{ "Puerto ", "Port number " }, // 12
		{ " en uso!", " in use!" } // 13
	};
	/**
	 * Indexed as TXT_LOG[i][idxIdioma]. Column 0 holds the Spanish text and column 1 the English
	 * text, so idxIdioma must be 0 or 1.
	 */
	public static final String[][] TXT_LOG = {
		{ "Archivo log del driver de comunicación Kretz (Versión ",
		"File log of Kretz´s communication driver (Version " }, // 0
		{ " del archivo INFO.JDG",
		" from INFO.JDG file" }, // 1
		{ "No se pudo conectar al equipo ",
		"Can´t connect to equipment " }, // 2
		{ " [Verifique que esté encendido y conectado a la red]",
		" [Check that it is ignited and connected to the network]" }, // 3
		{ "Duración de la transmisión[seg]: ",
		"Transmition time[sec]: " }, // 4
		{ "No se pudo verificar el comando ",
		"Can´t verify command " }, // 5
		{ "Cantidad de comandos transmitidos: ",
		"Commands sended: " }, // 6
		{ "Puerto ", "Port number " }, // 7
		{ " en uso! [Verifique que no existan otras aplicaciones que lo tengan abierto o reinicie el sistema]",
		" in use!" }, // 8
		{ "", "" } // 9
	};

	// CONSTRUCTOR
    public Comunicacion(int idioma,
			boolean multiEquipos,
			String[] eq,
			String[][] mod,
			String[] com,
			GuiBarraProceso barraTransmision,
			GuiBarraMultiProcesos barraMultiple,
			int indiceMulti,
			boolean graficoVisible,
			boolean mostrarConsola) {
		idxIdioma = idioma;
		txMultiEquipos = multiEquipos;
		equipo = eq;
		modelo = mod;
		comandos = com;
		barraTx = barraTransmision;
		barraMulti = barraMultiple;
		idxMulti = indiceMulti;
		entornoGrafico = graficoVisible;
		consola = mostrarConsola;
		// The thread group follows the transport in equipo[3]: "TCP" goes to grupoTxTCP and any
		// other value to grupoTxCOM, so a caller can count or wait on each kind separately.
		if (equipo[3].equals("TCP")) // TCP
			hiloCOM = new Thread(grupoTxTCP, this); // TCP
		else // COM
			hiloCOM = new Thread(grupoTxCOM, this);
		// The thread starts inside the constructor, so every field it reads in run() has to be
		// assigned above this line. Moving an assignment below the start would let run() see the
		// default value.
		hiloCOM.start();
	} // [fin constructor]

	public void anidarDriver() {
		try {
			// Blocks the caller until run() ends. An interrupt is only printed, and the method
			// then returns early.
			hiloCOM.join();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// SOBRE-ESCRITURA DE METODO RUN DEL HILO
	public synchronized void run() {
		cantCmdEnviados = 0;
		terminoConexion = false;
		long tInicio = Calendar.getInstance().getTimeInMillis();
		try {
			int registroTransmitido = 0;
			double porcentajeAvance = 0,
			porcentaje = 0;
			int cantComandos = comandos.length;
			// Each command is worth an equal share of the bar. With 4 commands it is 100.0 / 4 =
			// 25.0 per command. With zero commands the share is Infinity, but then the loop never
			// runs.
			porcentajeAvance = 100.0 / cantComandos;
			// CODIGO DE EQUIPO NO NULO
			if (equipo[0] != null) {
				porcentaje = 0;
				boolean transmite = false;
				boolean barraActiva = false;
				// barraActiva is the cancel signal. It stays true while some progress bar is
				// active, or always when there is no GUI. Closing the bar stops the transfer at
				// the next check.
				if ((barraTx != null && barraTx.estaActiva()) || (barraMulti != null && barraMulti.estaActiva()) || !entornoGrafico)
					barraActiva = true;
				else
					barraActiva = false;
				// TCP
				if (equipo[3].equals("TCP") && barraActiva) {
					socket = null;
					if (txMultiEquipos && entornoGrafico)
						barraMulti.valorizaBarra(idxMulti, (int) porcentaje, TXT[2][idxIdioma] + equipo[4]);
					else {
						if (entornoGrafico)
							barraTx.valorizaBarra(((int) porcentaje), TXT[2][idxIdioma] + equipo[4]);
					}
					// The port comes from equipo[5]. validarInteger gets "0" as its fallback, so a
					// value it rejects is parsed as port 0.
					abrirConexionTCP(equipo[4], Integer.parseInt(UtlGeneral.validarInteger(equipo[5], "0")));
					// abrirConexionTCP only logs its failures. A null socket is the only sign here
					// that the connection failed.
					if (socket != null)
						transmite = true;
				}
				// COM (PUERTO SERIE)
				else if (equipo[3].equals("COM") && barraActiva) {
					if (txMultiEquipos && entornoGrafico)
						barraMulti.valorizaBarra(idxMulti, (int) porcentaje, TXT[2][idxIdioma] + equipo[4]);
					else {
						if (entornoGrafico)
							barraTx.valorizaBarra(((int) porcentaje), TXT[2][idxIdioma] + equipo[4]);
					}
					abrirConexionCOM(equipo[4]);
					// abrirConexionCOM leaves puertoCOM null when the port could not be found or
					// opened, and that sends control to the "could not connect" branch.
					if (puertoCOM != null)
						transmite = true;
				}
				if (transmite) {
					// The loop ends early when barraActiva goes false. Some branches below do j--
					// to send the same index again, so the count of sends can be larger than
					// cantComandos.
					for (int j = 0; j < cantComandos && barraActiva; j++) {
						if ((barraTx != null && barraTx.estaActiva()) || (barraMulti != null && barraMulti.estaActiva()) || !entornoGrafico)
							barraActiva = true;
						else
							barraActiva = false;
						// Null or empty entries are skipped, but the bar is only moved forward
						// inside the retry loop, so a skipped entry does not add its share.
						if (comandos[j] != null && comandos[j].length() > 0 && barraActiva) {
							int intento = 0;
							boolean reintenta = true;
							boolean esperaRta = true;
							// equipo[2] is the maximum number of attempts per command. It is
							// parsed on every pass, so a value that is not a number throws and
							// ends run() through the outer catch.
							while (reintenta && intento < Integer.parseInt(equipo[2]) && barraActiva) {
								intento++;
								// Each attempt starts with no retry pending. Only a bad reply, a
								// timeout or a failed check below sets it back to true.
								reintenta = false;
								try {
									// TRANSMISION O RECEPCION DE RESPUESTAS EN COMANDOS AISLADOS
									if (equipo[1].equals("F") || equipo[1].equals("A") || equipo[1].equals("D")) {
										// MODO FRACTAL
										if (equipo[1].equals("F") || equipo[1].equals("A")) {
											// COMANDO COMUN CON PATRON NUMERICO
											if (consola) JEvleLio.log4j.info("Envia (" + comandos[j].substring(0, 1) + "): " + comandos[j] + " [ ");
											// SEPARACION EN COMANDO PROGRAMA
											String newCMD [] = Comandos.traducirComando(comandos[j]);
											// traducirComando may split one entry into several
											// sub-commands. They go out in order on the same
											// connection.
											for (int x = 0; x < newCMD.length; x++) {
												if (consola) JEvleLio.log4j.info(newCMD[x]);
												// TRANSMISION DE CMD DE PROGRAMACION AL 3600
												if (equipo[3].equals("TCP") && newCMD[x] != null && newCMD[x].length() > 0) {
													// The reply to each sub-command is read just before
													// the next one is sent. The reply to the last one is
													// left for the general reply read further down.
													if (x > 0) { // EN PRIMER COMANDO NO ESPERO RESPUESTA
														// ESPERO RESPUESTA DEL CMD ANTERIOR
														char[] entrada = new char[512];
														// The text read here is thrown away. The read only
														// drains the reply to the previous sub-command so it
														// does not mix with later replies.
														in.read(entrada);
													}
													// ENVIO EL CMD ACTUAL
													enviarComandoTCP_IP(newCMD[x]);
													try {
														// On TCP there is a 200 ms pause after each
														// sub-command.
														Thread.sleep(200);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error al enviar comando", e);
													}
												}
												else if (equipo[3].equals("COM") && newCMD[x] != null && newCMD[x].length() > 0) {
													if (x > 0) { // EN PRIMER COMANDO NO ESPERO RESPUESTA
														// ESPERO RESPUESTA DEL CMD ANTERIOR
														char[] entrada = new char[512];
														// The serial input is read only when the reply arrived.
														if (ultimaRtaRecibida) in.read(entrada);
													}
													// ENVIO EL CMD ACTUAL
													enviarComandoCOM(newCMD[x]);
												}
												// COMANDO VACIO, NO ESPERO RESPUESTA
												else {
													// A sub-command that is empty, or a transport that
													// is neither TCP nor COM, turns off the reply check
													// for the whole attempt, even if other sub-commands
													// were sent.
													esperaRta = false;
												}
											}
										}
										// MODO RAW
										else if (equipo[1].equals("D")) {
											// In mode "D" every piece is written without waiting
											// for any reply.
											String[] newCMD = Comandos.traducirComando(comandos[j]);
											for (int x = 0; x < newCMD.length; x++) {
												try {
													// There is a T_ESPERA_COM (50 ms) pause before each
													// raw write.
													Thread.sleep(T_ESPERA_COM);
												}
												catch (Exception e) {
													if (consola) JEvleLio.log4j.error("Error al enviar comando", e);
												}
												if (consola) JEvleLio.log4j.info("Envia: " + newCMD[x]);
												enviarComandoCOMsinRta(newCMD[x]);
											}
										}
									}
									//TRANSMISION DE INICIALIZACION FORMATO RS ASCII E IP
									else {
										String cmd = "";
										if (equipo[3].equals("TCP")) // MODO TCP/IP
											cmd = comandos[j].substring(0, 1) + EQUIPO_TCP + comandos[j].substring(3, comandos[j].length());
										else // MODO COM
											cmd = comandos[j];
										// MODO HASAR
										if (equipo[1].equals("H"))
											cmd = UtlGeneral.quitarAcentos(cmd).toUpperCase();
										String chk = Comandos.generarCheckSum(2, cmd, false); // ALG.3600
										// The frame is STX + command + checksum +
										// EOT. The checksum is computed on the command
										// before the two delimiters are added.
										cmd = STX + cmd + chk + EOT;
										// CONTROLO ESPERA AL ENVIAR CMD DE TRANSMISION
										if (cmd.substring(4, 8).equals("2024") || cmd.substring(4, 8).equals("1002")
												|| cmd.substring(4, 8).equals("1003") || cmd.substring(4, 5).equals("4")) {
											if (equipo[3].equals("TCP"))
												socket.setSoTimeout(T_ESPERA * 20);
											else
												if (equipo[3].equals("COM"))
													TIME_OUT_COM = 5000;
										}
										else {
											if (equipo[3].equals("TCP"))
												socket.setSoTimeout(T_ESPERA);
											else
												if (equipo[3].equals("COM"))
													TIME_OUT_COM = 1000;
										}
										if (consola) JEvleLio.log4j.info("Envia: " + comandos[j]);
										if (equipo[3].equals("TCP")) // MODO TCP/IP
											enviarComandoTCP_IP(cmd);
										else // MODO COM
											if (equipo[3].equals("COM"))
												enviarComandoCOM(cmd);
									}
								}
								catch (SocketException e) {
									// Both close methods catch their own exceptions, so calling
									// the one for the unused transport has no effect beyond a log
									// entry. The connection in use is then opened again.
									if (consola) JEvleLio.log4j.error("Error al enviar comando", e);
									cerrarConexionTCP();
									cerrarConexionCOM();
									if (equipo[3].equals("TCP"))
										abrirConexionTCP(equipo[4], Integer.parseInt(UtlGeneral.validarInteger(equipo[5], "0")));
									else
										abrirConexionCOM(equipo[4]);
								}
								catch (Exception e) {
									if (consola) JEvleLio.log4j.error("Error al enviar comando", e);
									cerrarConexionTCP();
									cerrarConexionCOM();
									if (equipo[3].equals("TCP"))
										abrirConexionTCP(equipo[4], Integer.parseInt(UtlGeneral.validarInteger(equipo[5], "0")));
									else
										abrirConexionCOM(equipo[4]);
								}
								if ((barraTx != null && barraTx.estaActiva()) || (barraMulti != null && barraMulti.estaActiva()) || !entornoGrafico)
									barraActiva = true;
								else
									barraActiva = false;
								// The reply is only read when an answer is expected and the user
								// has not cancelled.
								if (esperaRta && barraActiva) {
									// RECUPERO RESPUESTA
									try {
										char[] entrada = new char[512];
										// On COM the read happens only when the serial listener
										// marked data as arrived. Otherwise entrada stays blank,
										// txtEntrante is "" and the attempt is treated as a failed
										// reply.
										if (equipo[3].equals("TCP") ||
												(equipo[3].equals("COM") && ultimaRtaRecibida))
											in.read(entrada);
										String txtEntrante = String.copyValueOf(entrada).trim();
										String rta3600 = txtEntrante;
										boolean chkCorrecto = true;
										String error = "";
										// CONTROL DE CHECK SUM
										try {
											// The last 2 characters of the reply must match the
											// checksum computed over the reply.
											if (!(Comandos.generarCheckSum(7, txtEntrante, true).equals(txtEntrante.substring(txtEntrante.length()-2, txtEntrante.length()))))
												chkCorrecto = false;
											// Over TCP, outside modes "A" and "F", the address in
											// the reply (characters 1–2) is rewritten to equipo[0]
											// padded to 2 digits. This undoes the "01" placed in
											// the outgoing command.
											if (equipo[3].equals("TCP") && txtEntrante.length() > 0 && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
												txtEntrante = txtEntrante.substring(0, 1) + UtlGeneral.adaptarCantidadCaracteres(equipo[0], 2, "INT") + txtEntrante.substring(3, txtEntrante.length());
											if (equipo[1].equals("F")) {
												// In mode "F" the reply is translated against the
												// original command before the error code is read.
												txtEntrante = Comandos.traducirRespuesta(comandos[j], txtEntrante);
											}
											// codigo de error
											error = txtEntrante.substring(5, 7);
										}
										catch (Exception exx) {/*NADA*/}
										// **************************************************************************
										// CASO FORMATO FRACTAL (y predeterminado)
										// **************************************************************************
										if (error.equals("01") && chkCorrecto) { // COMANDO TRANSMITIDO CORRECTAMENTE
											// ("5008").substring(2, 4) is "08", so this matches
											// reply characters 3–4 against "08" while the pending
											// command code is 5008.
											if (txtEntrante.length() > 6 && txtEntrante.substring(3, 5).equals(("5008").substring(2, 4)) && comandos[j].substring(3, 7).equals("5008")) {
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												// ext collects the records read from the equipment.
												// Callers get it through obtenerEXT().
												ext += txtEntrante + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// OBTENGO LA FECHA Y HORA (NO DEBEN INGRESAR AL MODELO)
												int lonPLU = obtenerLongModelo("PLUs", 1),
												lonRangoH = obtenerLongModelo("Horarios", 1);
												// When the model has no "PLUs" row, or its length
												// does not parse, the PLU code is assumed to be 6
												// characters long.
												if (lonPLU == 0) lonPLU = longCodPLUdefault;
												if (lonRangoH == 0) lonRangoH = longCodHORARIOdefault;
												// With lonPLU = 6 and lonRangoH = 2: PLU is
												// characters 7–12, date 13–18 and time slot 19–20. A
												// shorter reply throws
												// StringIndexOutOfBoundsException, which is ignored
												// below.
												String nroPLU = txtEntrante.substring(7, 7 + lonPLU),
												fecha = txtEntrante.substring(7 + lonPLU, 7 + lonPLU + 6),
												horario = txtEntrante.substring(7 + lonPLU + 6, 7 + lonPLU + 6 + lonRangoH),
												borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5008") - 2000) + nroPLU + fecha + horario; // [3 caracteres] + cmd + PLU + fecha + hora
												if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
												// VERIFICA SI TRANSMITE BIEN
												if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
													borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
												if (!equipo[1].equals("F")) {
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
												}
												else { // MODO FRACTAL
													String newCMD [] = Comandos.traducirComando(borrarTot);
													// In mode "F" only the first translated piece of the
													// clear command is sent.
													borrarTot = newCMD[0];
													if (consola) JEvleLio.log4j.info(" [ " + borrarTot + " ] ");
												}
												// The reply to the clear command is read and logged
												// only. It does not affect retries or the error log.
												// On a serial port it is read only when it arrived.
												try { // SIN CHECK DE RESPUESTA
													if (equipo[3].equals("TCP"))
														enviarComandoTCP_IP(borrarTot);
													else
														if (equipo[3].equals("COM"))
															enviarComandoCOM(borrarTot);
													// entrada is reused here. The reply held in
													// txtEntrante is already parsed, so overwriting the
													// buffer loses nothing.
													entrada = new char[512];
													if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
													String rta = String.copyValueOf(entrada).trim();
													if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
												}
												catch (Exception e) {
													if (consola) JEvleLio.log4j.error("Error ", e);
												}
												if (!equipo[1].equals("F")) { // FRACTAL NO SE LLAMA AL COMANDO
													// repito el comando anterior
													j--;
													porcentaje = porcentaje - porcentajeAvance;
												}
											}
											else if (txtEntrante.length() > 6 && txtEntrante.substring(3, 5).equals(("5009").substring(2, 4)) && comandos[j].substring(3, 7).equals("5009")) {
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												ext += txtEntrante + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// OBTENGO LA FECHA Y HORA (NO DEBEN INGRESAR AL MODELO)
												int lonPLU = obtenerLongModelo("PLUs", 1),
												lonRangoH = obtenerLongModelo("Horarios", 1);
												if (lonPLU == 0) lonPLU = longCodPLUdefault;
												if (lonRangoH == 0) lonRangoH = longCodHORARIOdefault;
												// For 5009 the reply has 2 extra characters for the
												// seller code at 7–8. The PLU starts at 9, and date
												// and time follow as for 5008.
												String codVend = txtEntrante.substring(7, 9), // 2 caracteres
												nroPLU = txtEntrante.substring(9, 9 + lonPLU),
												fecha = txtEntrante.substring(9 + lonPLU, 9 + lonPLU + 6),
												horario = txtEntrante.substring(9 + lonPLU + 6, 9 + lonPLU + 6 + lonRangoH);
												// EL CODIGO DE VENDEDOR, SU FECHA Y HORA NO DEBEN INGRESAR AL MODELO (NO PUEDEN SER MODIFICADOS)
												// VERIFICA SI TRANSMITE BIEN
												if (!equipo[1].equalsIgnoreCase("F")) { // FRACTAL SE IGNORA LA RESPUESTA DE CONFIRMACION
													// 5009 − 2000 = 3009, followed by seller, PLU, date
													// and time.
													String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5009") - 2000) + codVend + nroPLU + fecha + horario; // [3 caracteres] + cmd + vendedor + PLU + fecha + hora
													if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
													if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
														borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
													try { // SIN CHECK DE RESPUESTA
														if (equipo[3].equals("TCP"))
															enviarComandoTCP_IP(borrarTot);
														else
															if (equipo[3].equals("COM"))
																enviarComandoCOM(borrarTot);
														entrada = new char[512];
														if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
														String rta = String.copyValueOf(entrada).trim();
														if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error ", e);
													}
												}
												// Modes "F" and "H" do not repeat the read after
												// 5009. Every other mode keeps reading until the
												// reply changes.
												if (!equipo[1].equalsIgnoreCase("F") && !equipo[1].equalsIgnoreCase("H")) { // FRACTAL Y HASAR NO SE LLAMA AL COMANDO
													// repito el comando anterior
													j--;
													porcentaje = porcentaje - porcentajeAvance;
												}
											}
											else if (txtEntrante.length() > 6 && txtEntrante.substring(3, 5).equals(("5023").substring(2, 4)) && comandos[j].substring(3, 7).equals("5023")) {
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												ext += txtEntrante + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// OBTENGO LA FECHA Y HORA
												String fecha = txtEntrante.substring(7, 13),
												borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5023") - 2000) + fecha; // [3 caracteres] + cmd + [6 caracteres] fecha
												if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
												// VERIFICA SI TRANSMITE BIEN
												if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
													borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
												String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
												borrarTot = STX + borrarTot + chk + EOT;
												try { // SIN CHECK DE RESPUESTA
													if (equipo[3].equals("TCP"))
														enviarComandoTCP_IP(borrarTot);
													else
														if (equipo[3].equals("COM"))
															enviarComandoCOM(borrarTot);
													entrada = new char[512];
													if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
													String rta = String.copyValueOf(entrada).trim();
													if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
												}
												catch (Exception e) {
													if (consola) JEvleLio.log4j.error("Error ", e);
												}
												// repito el comando anterior
												j--;
												porcentaje = porcentaje - porcentajeAvance;
											}
											else if (txtEntrante.length() > 6 && txtEntrante.substring(3, 5).equals(("5030").substring(2, 4)) && comandos[j].substring(3, 7).equals("5030")) {
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												// The last 2 characters, the checksum, are left out
												// of ext.
												ext += txtEntrante.substring(0, txtEntrante.length()-2) + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// The 5030 clear carries no key, only the
												// 3-character header plus 3030.
												String borrarMov = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5030") - 2000); // [3 caracteres] + cmd
												if (consola) JEvleLio.log4j.info("Envia: " + borrarMov);
												// VERIFICA SI TRANSMITE BIEN
												if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
													borrarMov = borrarMov.substring(0, 1) + EQUIPO_TCP + borrarMov.substring(3, borrarMov.length());
												String chk = Comandos.generarCheckSum(2, borrarMov, false); // ALG.3600
												borrarMov = STX + borrarMov + chk + EOT;
												try { // SIN CHECK DE RESPUESTA
													if (equipo[3].equals("TCP"))
														enviarComandoTCP_IP(borrarMov);
													else
														if (equipo[3].equals("COM"))
															enviarComandoCOM(borrarMov);
													entrada = new char[512];
													if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
													String rta = String.copyValueOf(entrada).trim();
													if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
												}
												catch (Exception e) {
													if (consola) JEvleLio.log4j.error("Error ", e);
												}
												// repito el comando anterior
												j--;
												porcentaje = porcentaje - porcentajeAvance;
											}
											else if (txtEntrante.length() > 6 && (comandos[j].substring(3, 7).equals("5001") || comandos[j].substring(3, 7).equals("5002") || comandos[j].substring(3, 7).equals("1550"))) {
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												ext += txtEntrante.substring(0, txtEntrante.length() - 2) + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// Only equipment of type "G" reads 5001, 5002 and
												// 1550 again. Other types read them once.
												if (equipo[1].equals("G")) { // CASOS PARTICULARES DE ALGUNOS EQUIPOS TIPO G
													// repito el comando anterior
													j--;
													porcentaje = porcentaje - porcentajeAvance;
												}
											}
											else if (txtEntrante.length() > 6 &&
													(comandos[j].substring(3, 7).equals("5003") || comandos[j].substring(3, 7).equals("5004") ||
															comandos[j].substring(3, 7).equals("5005") || comandos[j].substring(3, 7).equals("5006") ||
															comandos[j].substring(3, 7).equals("5013"))) {
												boolean agregar = false;
												String txtFinal = "", codSecc = "", codFam = "";
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												ext += txtEntrante.substring(0, txtEntrante.length() - 2) + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// BORRAR PLU POR SUS NRO´S DE SECCION
												if (comandos[j].substring(3, 7).equals("5003")) {
													codSecc = txtEntrante.substring(7, 10);
													// A section code of "000" marks the end of the list.
													// In that case the command is not rewritten and the
													// loop moves on to the next index.
													if (!codSecc.equals("000")) { // 000 son las secciones borradas
														txtFinal = codSecc;
														agregar = true;
													}
												}
												// BORRAR PLU POR SUS NRO´S DE FAMILIA
												else if (comandos[j].substring(3, 7).equals("5004")) {
													codSecc = txtEntrante.substring(7, 10); // 3 caracteres
													codFam = txtEntrante.substring(10, 13); // 3 caracteres
													if (!codSecc.equals("000") && !codFam.equals("000")) { // 000 son las familias borradas
														txtFinal = codSecc + codFam;
														agregar = true;
													}
												}
												// BORRAR HORARIOS POR SUS NRO´S DE PLU
												else if (comandos[j].substring(3, 7).equals("5005")) {
													String codPLU = txtEntrante.substring(7, 13);
													if (!codPLU.equals("000000")) { // 000000 son los PLUs borrados
														txtFinal = codPLU;
														agregar = true;
													}
												}
												// BORRAR RENGLON DE IMPRESION ACASOCIADO A UN PLU 
												else if (comandos[j].substring(3, 7).equals("5006")) {
													String codTxt = txtEntrante.substring(7, 11),
													nroReng = txtEntrante.substring(11, 15);
													if (!codTxt.equals("0000") && !nroReng.equals("0000")) {
														txtFinal = codTxt + nroReng;
														agregar = true;
													}
												}
												// BORRAR TECLAS DE LA PANTALLA DE UN REGISTRADOR
												else if (comandos[j].substring(3, 7).equals("5013")) {
													String codTecla = txtEntrante.substring(7, 9),
													nroFunc = txtEntrante.substring(9, 11),
													codEnti = txtEntrante.substring(11, 13),
													cod1 = txtEntrante.substring(13, 19),
													cod2 = txtEntrante.substring(19, 25);
													if (!codTecla.equals("00")) {
														txtFinal = codTecla + nroFunc + codEnti + cod1 + cod2;
														agregar = true;
													}
												}
												// AGREGO UN ENTERO A CMD
												if (agregar) {
													// The command keeps its first 7 characters and gets
													// the last key read added, so the repeated query
													// carries on from that key. This writes into the
													// array passed to the constructor, and callers see
													// the change.
													comandos[j] = comandos[j].substring(0, 7) + txtFinal;
													// repito el comando anterior
													j--;
													porcentaje = porcentaje - porcentajeAvance;
													// ACTUALIZO LA BARRA DE TRANSMISION
													if (txMultiEquipos && entornoGrafico)
														barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
													else {
														if (entornoGrafico)
															barraTx.valorizaBarra(((int) porcentaje), null);
													}
												}
											}
											else if (txtEntrante.length() > 6 && equipo[1].equals("G") &&
													(comandos[j].substring(3, 7).equals("5045") || comandos[j].substring(3, 7).equals("5046") ||
															comandos[j].substring(3, 7).equals("5047") || comandos[j].substring(3, 7).equals("5048") ||
															comandos[j].substring(3, 7).equals("5049") || comandos[j].substring(3, 7).equals("5050") ||
															comandos[j].substring(3, 7).equals("5051") || comandos[j].substring(3, 7).equals("5052") ||
															comandos[j].substring(3, 7).equals("5053") || comandos[j].substring(3, 7).equals("5054") ||
															comandos[j].substring(3, 7).equals("1524") || comandos[j].substring(3, 7).equals("1530"))) { // CMD´s TOTALES EXCLUSIVOS DE EQUIPOS FORMATO G
												String txtFinal = "", codSecc = "";
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												ext += txtEntrante.substring(0, txtEntrante.length() - 2) + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// BORRAR TOTALES POR CODIGO DE PLU
												if (comandos[j].substring(3, 7).equals("5045")) {
													// For 5045 the PLU is 14 characters at 8–21.
													// Character 7 is carried unchanged into the clear
													// command and kept in the rewritten query.
													String codPLU = txtEntrante.substring(8, 22);
													// Fourteen zeros mark the end. No clear is sent, and
													// the loop moves on.
													if (!codPLU.equals("00000000000000")) { // 00000000000000 son los PLUs borrados
														txtFinal = codPLU;
														// RESTO 2000 AL COMANDO
														String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5045") - 2000) + txtEntrante.substring(7, 8) + txtFinal;
														if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
														// VERIFICA SI TRANSMITE BIEN
														if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
															borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
														String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
														borrarTot = STX + borrarTot + chk + EOT;
														try { // SIN CHECK DE RESPUESTA
															if (equipo[3].equals("TCP"))
																enviarComandoTCP_IP(borrarTot);
															else
																if (equipo[3].equals("COM"))
																	enviarComandoCOM(borrarTot);
															entrada = new char[512];
															if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
															String rta = String.copyValueOf(entrada).trim();
															if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
														}
														catch (Exception e) {
															if (consola) JEvleLio.log4j.error("Error ", e);
														}
														// Here the query keeps 8 characters, not 7, because
														// character 7 is part of the key prefix.
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// BORRAR TOTALES POR NRO DE SECCION
												else if (comandos[j].substring(3, 7).equals("5046")) {
													codSecc = txtEntrante.substring(8, 10); // 2 caracteres
													if (!codSecc.equals("00")) { // 00 son las secciones borradas
														txtFinal = codSecc;
														// RESTO 2000 AL COMANDO
														String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5046") - 2000) + txtEntrante.substring(7, 8) + txtFinal;
														if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
														// VERIFICA SI TRANSMITE BIEN
														if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
															borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
														String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
														borrarTot = STX + borrarTot + chk + EOT;
														try { // SIN CHECK DE RESPUESTA
															if (equipo[3].equals("TCP"))
																enviarComandoTCP_IP(borrarTot);
															else
																if (equipo[3].equals("COM"))
																	enviarComandoCOM(borrarTot);
															entrada = new char[512];
															if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
															String rta = String.copyValueOf(entrada).trim();
															if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
														}
														catch (Exception e) {
															if (consola) JEvleLio.log4j.error("Error ", e);
														}
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// BORRAR TOTALES POR NRO DE CAJERO
												else if (comandos[j].substring(3, 7).equals("5047")) {
													String codCajero = txtEntrante.substring(8, 10); // 2 caracteres
													if (!codCajero.equals("00")) { // 00 son los cajeros borrados
														txtFinal = codCajero;
														// RESTO 2000 AL COMANDO
														String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5047") - 2000) + txtEntrante.substring(7, 8) + txtFinal;
														if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
														// VERIFICA SI TRANSMITE BIEN
														if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
															borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
														String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
														borrarTot = STX + borrarTot + chk + EOT;
														try { // SIN CHECK DE RESPUESTA
															if (equipo[3].equals("TCP"))
																enviarComandoTCP_IP(borrarTot);
															else
																if (equipo[3].equals("COM"))
																	enviarComandoCOM(borrarTot);
															entrada = new char[512];
															if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
															String rta = String.copyValueOf(entrada).trim();
															if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
														}
														catch (Exception e) {
															if (consola) JEvleLio.log4j.error("Error ", e);
														}
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// BORRAR TOTALES POR NRO DE CAJERO Y NRO DE MEDIO DE PAGO
												else if (comandos[j].substring(3, 7).equals("5048")) {
													String codCajero = txtEntrante.substring(8, 10), // 2 caracteres
													codMedioPago = txtEntrante.substring(10, 12); // 2 caracteres
													if (!codCajero.equals("00") && !codMedioPago.equals("00")) { // 00 son los registros borrados
														txtFinal = codCajero + codMedioPago;
														// RESTO 2000 AL COMANDO
														String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5048") - 2000) + txtEntrante.substring(7, 8) + txtFinal;
														if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
														// VERIFICA SI TRANSMITE BIEN
														if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
															borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
														String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
														borrarTot = STX + borrarTot + chk + EOT;
														try { // SIN CHECK DE RESPUESTA
															if (equipo[3].equals("TCP"))
																enviarComandoTCP_IP(borrarTot);
															else
																if (equipo[3].equals("COM"))
																	enviarComandoCOM(borrarTot);
															entrada = new char[512];
															if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
															String rta = String.copyValueOf(entrada).trim();
															if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
														}
														catch (Exception e) {
															if (consola) JEvleLio.log4j.error("Error ", e);
														}
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// BORRAR TOTALES POR NRO DE MOZO
												else if (comandos[j].substring(3, 7).equals("5049")) {
													String codMozo = txtEntrante.substring(8, 10); // 2 caracteres
													if (!codMozo.equals("00")) { // 00 son los mozos borrados
														txtFinal = codMozo;
														// RESTO 2000 AL COMANDO
														String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5049") - 2000) + txtEntrante.substring(7, 8) + txtFinal;
														if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
														// VERIFICA SI TRANSMITE BIEN
														if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
															borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
														String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
														borrarTot = STX + borrarTot + chk + EOT;
														try { // SIN CHECK DE RESPUESTA
															if (equipo[3].equals("TCP"))
																enviarComandoTCP_IP(borrarTot);
															else
																if (equipo[3].equals("COM"))
																	enviarComandoCOM(borrarTot);
															entrada = new char[512];
															if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
															String rta = String.copyValueOf(entrada).trim();
															if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
														}
														catch (Exception e) {
															if (consola) JEvleLio.log4j.error("Error ", e);
														}
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// BORRAR TOTALES POR NRO DE MOZO Y NRO DE MEDIO DE PAGO
												else if (comandos[j].substring(3, 7).equals("5050")) {
													String codMozo = txtEntrante.substring(8, 10), // 2 caracteres
													codMedioPago = txtEntrante.substring(10, 12); // 2 caracteres
													if (!codMozo.equals("00") && !codMedioPago.equals("00")) { // 00 son los registros borrados
														txtFinal = codMozo + codMedioPago;
														// RESTO 2000 AL COMANDO
														String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5050") - 2000) + txtEntrante.substring(7, 8) + txtFinal;
														if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
														// VERIFICA SI TRANSMITE BIEN
														if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
															borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
														String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
														borrarTot = STX + borrarTot + chk + EOT;
														try { // SIN CHECK DE RESPUESTA
															if (equipo[3].equals("TCP"))
																enviarComandoTCP_IP(borrarTot);
															else
																if (equipo[3].equals("COM"))
																	enviarComandoCOM(borrarTot);
															entrada = new char[512];
															if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
															String rta = String.copyValueOf(entrada).trim();
															if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
														}
														catch (Exception e) {
															if (consola) JEvleLio.log4j.error("Error ", e);
														}
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// RECORRER TOTALES POR NRO DE DIA
												else if (comandos[j].substring(3, 7).equals("5051")) {
													// 5051, 5052 and 5053 only walk through the records.
													// No clear command is sent. The query is rewritten
													// and repeated until the key is "00".
													String nroDia = txtEntrante.substring(8, 10); // 2 caracteres
													if (!nroDia.equals("00")) { // 00 son los dias borrados
														txtFinal = nroDia;
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// RECORRER TOTALES POR NRO DE DIA
												else if (comandos[j].substring(3, 7).equals("5052")) {
													String nroDia = txtEntrante.substring(8, 10); // 2 caracteres
													if (!nroDia.equals("00")) { // 00 son los dias borrados
														txtFinal = nroDia;
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// RECORRER TOTALES POR HORAS DEL DIA
												else if (comandos[j].substring(3, 7).equals("5053")) {
													String hora = txtEntrante.substring(8, 10); // 2 caracteres
													if (!hora.equals("00")) { // 00 son las horas del dia borrados
														txtFinal = hora;
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// BORRAR TOTALES POR NRO DE IVA
												else if (comandos[j].substring(3, 7).equals("5054")) {
													String codIVA = txtEntrante.substring(8, 9); // 1 caracter
													if (!codIVA.equals("0")) { // 0 es el iva borrado
														txtFinal = codIVA;
														// RESTO 2000 AL COMANDO
														String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5054") - 2000) + txtEntrante.substring(7, 8) + txtFinal;
														if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
														// VERIFICA SI TRANSMITE BIEN
														if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
															borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
														String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
														borrarTot = STX + borrarTot + chk + EOT;
														try { // SIN CHECK DE RESPUESTA
															if (equipo[3].equals("TCP"))
																enviarComandoTCP_IP(borrarTot);
															else
																if (equipo[3].equals("COM"))
																	enviarComandoCOM(borrarTot);
															entrada = new char[512];
															if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
															String rta = String.copyValueOf(entrada).trim();
															if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
														}
														catch (Exception e) {
															if (consola) JEvleLio.log4j.error("Error ", e);
														}
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// RECORRER MOVIMIENTOS POR NUMERO DE ITEM [1524]
												else if (comandos[j].substring(3, 7).equals("1524")) {
													// For 1524 and 1530 the key is 3 characters at 8–10,
													// and "000" ends the walk.
													String item = txtEntrante.substring(8, 11); // 3 caracteres
													if (!item.equals("000")) { // 000 son los items borrados
														txtFinal = item;
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
												// RECORRER MOVIMIENTOS POR HORAS [1530]
												else if (comandos[j].substring(3, 7).equals("1530")) {
													String hora = txtEntrante.substring(8, 11); // 3 caracteres
													if (!hora.equals("000")) { // 000 son las horas del dia borrados
														txtFinal = hora;
														comandos[j] = comandos[j].substring(0, 8) + txtFinal;
														// repito el comando anterior
														j--;
														porcentaje = porcentaje - porcentajeAvance;
														// ACTUALIZO LA BARRA DE TRANSMISION
														if (txMultiEquipos && entornoGrafico)
															barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
														else {
															if (entornoGrafico)
																barraTx.valorizaBarra(((int) porcentaje), null);
														}
													}
												}
											}
											// CMD´s TOTALES EXCLUSIVOS DE EQUIPOS FORMATO G (SE PODRIA UNIFICAR CON EL BLOQUE ANTERIOR)
											else if (txtEntrante.length() > 6 && equipo[1].equals("G") && 
													(comandos[j].substring(3, 7).equals("5245") || comandos[j].substring(3, 7).equals("5246")
															|| comandos[j].substring(3, 7).equals("5247") || comandos[j].substring(3, 7).equals("5248")
															|| comandos[j].substring(3, 7).equals("5249") || comandos[j].substring(3, 7).equals("5250")
															|| comandos[j].substring(3, 7).equals("5254"))) {
												// The 52xx codes send the clear of the matching 50xx
												// code, for example 5245 → 5045 − 2000 = 3045. They
												// never check for an end marker and are never
												// repeated, so each one is handled once.
												String codSecc;
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												ext += txtEntrante.substring(0, txtEntrante.length() - 2) + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// BORRAR TOTALES POR CODIGO DE PLU
												if (comandos[j].substring(3, 7).equals("5245")) {
													String codPLU = txtEntrante.substring(8, 22);
													// RESTO 2000 AL COMANDO
													String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5045") - 2000) + txtEntrante.substring(7, 8) + codPLU;
													if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
													// VERIFICA SI TRANSMITE BIEN
													if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
														borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
													try { // SIN CHECK DE RESPUESTA
														if (equipo[3].equals("TCP"))
															enviarComandoTCP_IP(borrarTot);
														else
															if (equipo[3].equals("COM"))
																enviarComandoCOM(borrarTot);
														entrada = new char[512];
														if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
														String rta = String.copyValueOf(entrada).trim();
														if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error ", e);
													}
												}
												// BORRAR TOTALES POR NRO DE SECCION
												else if (comandos[j].substring(3, 7).equals("5246")) {
													codSecc = txtEntrante.substring(8, 10); // 2 caracteres
													// RESTO 2000 AL COMANDO
													String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5046") - 2000) + txtEntrante.substring(7, 8) + codSecc;
													if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
													// VERIFICA SI TRANSMITE BIEN
													if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
														borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
													try { // SIN CHECK DE RESPUESTA
														if (equipo[3].equals("TCP"))
															enviarComandoTCP_IP(borrarTot);
														else
															if (equipo[3].equals("COM"))
																enviarComandoCOM(borrarTot);
														// The reply to this clear is read but not logged,
														// unlike its siblings.
														entrada = new char[512];
														if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error ", e);
													}
												}
												// BORRAR TOTALES POR NRO DE CAJERO
												else if (comandos[j].substring(3, 7).equals("5247")) {
													String codCajero = txtEntrante.substring(8, 10); // 2 caracteres
													// RESTO 2000 AL COMANDO
													String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5047") - 2000) + txtEntrante.substring(7, 8) + codCajero;
													if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
													// VERIFICA SI TRANSMITE BIEN
													if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
														borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
													try { // SIN CHECK DE RESPUESTA
														if (equipo[3].equals("TCP"))
															enviarComandoTCP_IP(borrarTot);
														else
															if (equipo[3].equals("COM"))
																enviarComandoCOM(borrarTot);
														entrada = new char[512];
														if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
														String rta = String.copyValueOf(entrada).trim();
														if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error ", e);
													}
												}
												// BORRAR TOTALES POR NRO DE CAJERO Y NRO DE MEDIO DE PAGO
												else if (comandos[j].substring(3, 7).equals("5248")) {
													String codCajero = txtEntrante.substring(8, 10), // 2 caracteres
													codMedioPago = txtEntrante.substring(10, 12); // 2 caracteres
													// RESTO 2000 AL COMANDO
													String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5048") - 2000) + txtEntrante.substring(7, 8) + codCajero + codMedioPago;
													if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
													// VERIFICA SI TRANSMITE BIEN
													if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
														borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
													try { // SIN CHECK DE RESPUESTA
														if (equipo[3].equals("TCP"))
															enviarComandoTCP_IP(borrarTot);
														else
															if (equipo[3].equals("COM"))
																enviarComandoCOM(borrarTot);
														entrada = new char[512];
														if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
														String rta = String.copyValueOf(entrada).trim();
														if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error ", e);
													}
												}
												// BORRAR TOTALES POR NRO DE MOZO
												else if (comandos[j].substring(3, 7).equals("5249")) {
													String codMozo = txtEntrante.substring(8, 10); // 2 caracteres
													// RESTO 2000 AL COMANDO
													String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5049") - 2000) + txtEntrante.substring(7, 8) + codMozo;
													if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
													// VERIFICA SI TRANSMITE BIEN
													if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
														borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
													try { // SIN CHECK DE RESPUESTA
														if (equipo[3].equals("TCP"))
															enviarComandoTCP_IP(borrarTot);
														else
															if (equipo[3].equals("COM"))
																enviarComandoCOM(borrarTot);
														entrada = new char[512];
														if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
														String rta = String.copyValueOf(entrada).trim();
														if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error ", e);
													}
												}
												// BORRAR TOTALES POR NRO DE MOZO Y NRO DE MEDIO DE PAGO
												else if (comandos[j].substring(3, 7).equals("5250")) {
													String codMozo = txtEntrante.substring(8, 10), // 2 caracteres
													codMedioPago = txtEntrante.substring(10, 12); // 2 caracteres
													// RESTO 2000 AL COMANDO
													String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5050") - 2000) + txtEntrante.substring(7, 8) + codMozo + codMedioPago;
													if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
													// VERIFICA SI TRANSMITE BIEN
													if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
														borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
													try { // SIN CHECK DE RESPUESTA
														if (equipo[3].equals("TCP"))
															enviarComandoTCP_IP(borrarTot);
														else
															if (equipo[3].equals("COM"))
																enviarComandoCOM(borrarTot);
														entrada = new char[512];
														if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
														String rta = String.copyValueOf(entrada).trim();
														if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error ", e);
													}
												}
												// BORRAR TOTALES POR NRO DE IVA
												else if (comandos[j].substring(3, 7).equals("5254")) {
													String codIVA = txtEntrante.substring(8, 9); // 1 caracter
													// RESTO 2000 AL COMANDO
													String borrarTot = txtEntrante.substring(0, 3) + String.valueOf(Integer.parseInt("5054") - 2000) + txtEntrante.substring(7, 8) + codIVA;
													if (consola) JEvleLio.log4j.info("Envia: " + borrarTot);
													// VERIFICA SI TRANSMITE BIEN
													if (equipo[3].equals("TCP") && !equipo[1].equals("A") && !equipo[1].equals("F")) // MODO TCP/IP
														borrarTot = borrarTot.substring(0, 1) + EQUIPO_TCP + borrarTot.substring(3, borrarTot.length());
													String chk = Comandos.generarCheckSum(2, borrarTot, false); // ALG.3600
													borrarTot = STX + borrarTot + chk + EOT;
													try { // SIN CHECK DE RESPUESTA
														if (equipo[3].equals("TCP"))
															enviarComandoTCP_IP(borrarTot);
														else
															if (equipo[3].equals("COM"))
																enviarComandoCOM(borrarTot);
														entrada = new char[512];
														if (equipo[3].equals("TCP") || ultimaRtaRecibida) in.read(entrada);
														String rta = String.copyValueOf(entrada).trim();
														if (consola) JEvleLio.log4j.info("   Respuesta: " + rta);
													}
													catch (Exception e) {
														if (consola) JEvleLio.log4j.error("Error ", e);
													}
												}
											}
											// **************************************************************************
											// CASOS FORMATO FRACTAL (series 4xxx)
											// **************************************************************************
											else if (txtEntrante.length() > 6 && equipo[1].equals("F") && comandos[j].substring(3, 4).equals("4") && error.equals("01")) {
												// RESPUESTA DE CONF. DE TRANSMISION TRADUCIDA
												j--;
												porcentaje = porcentaje - porcentajeAvance;
												if (txMultiEquipos && entornoGrafico)
													barraMulti.valorizaBarra(idxMulti, ((int) porcentaje), null);
												else {
													if (entornoGrafico)
														barraTx.valorizaBarra(((int) porcentaje), null);
												}
											}
											else if (comandos[j].substring(3, 4).equals("5")) {
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												ext += comandos[j].substring(3, 7) + ":" + txtEntrante.substring(0, txtEntrante.length() - 2) + "\r\n"; // ACTUALIZO LOG PARA EL EXT
												// repito el comando
												j--;
												porcentaje = porcentaje - porcentajeAvance;
											}
											// SIMULACION DE TRANSMISION FORMATO TCP/IP (1500 a 1999)
											else if (Integer.parseInt(comandos[j].substring(3, 7)) >= 1500 && Integer.parseInt(comandos[j].substring(3, 7)) < 2000) {
												if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
												ext += txtEntrante.substring(0, txtEntrante.length() - 2) + "\r\n"; // ACTUALIZO LOG PARA EL EXT
											}
											// COMANDO TRANSMITIDO CORRECTAMENTE (SIN RESPUESTA ASOCIADA)
											else if (error.equals("01")) {
												if (consola) JEvleLio.log4j.info("   OK: " + txtEntrante);
											}
										}
										// ERRORES (TAMBIEN SE CONTROLAN ERRORES DE CMD´s CON CODIGO FORMATO FRACTAL)
										else {
											// In mode "F" code 99 is only logged. It does not
											// cause a retry and is not added to the log.
											if (equipo[1].equals("F") && txtEntrante.length() > 6 && txtEntrante.substring(5, 7).equals("99")) {
												// COD. 99 = ERROR INTERNO (ERROR GENERAL EN PROGRAMA
												if (consola) JEvleLio.log4j.info("No se pudo determinar la respuesta del comando: " + txtEntrante);
											}
											else {
												try {
													// An empty code, "10", "60", "99" or a wrong
													// checksum asks for a retry. The lowered percentage
													// is balanced by the increase after the attempt, so
													// a failed attempt leaves the bar where it was.
													if (error.equals("") || error.equals("10") || error.equals("60") ||
															error.equals("99") || !chkCorrecto) {
														// CERO = TRANSMISION INCOMPLETA
														porcentaje = porcentaje - porcentajeAvance;
														reintenta = true;
													}
													if (consola) JEvleLio.log4j.info("   Respuesta: " + txtEntrante);
													boolean agregaAlLOG = true;
													// COMANDOS 4xxx DE FORMATO FRACTAL Y COMANDOS 5xxx NO VAN AL LOG
													if ((equipo[1].equals("F") && comandos[j].substring(3, 4).equals("4")) || comandos[j].substring(3, 4).equals("5"))
														agregaAlLOG = false;
													String dsc = Comandos.obtenerDescripciónError(error, idxIdioma);
													try {
														// An error goes to the log once: either when no
														// retry was asked for, or on the last allowed
														// attempt. This avoids one log line per failed
														// attempt.
														if (!reintenta || (reintenta && intento >= Integer.parseInt(equipo[2]))) {
															if (agregaAlLOG)
																log += "# " + dsc + " --> " + comandos[j] + "\n";
														}
													}
													catch (Exception e) {/*NADA*/}
													if (txMultiEquipos && entornoGrafico)
														barraMulti.valorizaBarra(idxMulti, -1, null);
													else {
														if (entornoGrafico)
															barraTx.valorizaBarra(-1, null);
													}
												}
												catch (Exception ex) {
													if (consola) JEvleLio.log4j.error("Error ", ex);
												}
											}
										}
										if (equipo[1].equals("F") && consola) JEvleLio.log4j.info(" [ " + rta3600 + " ] ");
									}
									catch (StringIndexOutOfBoundsException e) {
										// se ignora
									}
									// EXPIRO EL TIEMPO DE ESPERA DEL SOCKET, REINTENTO EL MISMO COMANDO
									catch (SocketTimeoutException e) {
										// A socket timeout sends the same command again while
										// attempts remain.
										reintenta = true;
										if (consola) JEvleLio.log4j.info("   Sin respuesta");
									}
									catch (NullPointerException e) {
										if (consola) JEvleLio.log4j.error("Error ", e);
									}
									// FALLA AL INTENTO DE RECEPCION DE DATOS, REINICIO MODULO SOCKET
									catch (SocketException e) {
										if (consola) JEvleLio.log4j.info("   No se pudo verificar el comando <" + e.getMessage() + ">");
										log += "# " + TXT_LOG[5][idxIdioma] + comandos[j] + " <" + e.getMessage() + ">" + "\r\n";
										if (txMultiEquipos && entornoGrafico)
											barraMulti.valorizaBarra(idxMulti, -1, TXT_LOG[5][idxIdioma] + comandos[j] + " <" + e.getMessage() + ">");
										else {
											if (entornoGrafico)
												barraTx.valorizaBarra(-1, TXT_LOG[5][idxIdioma] + comandos[j] + " <" + e.getMessage() + ">");
										}
										// The connection is closed and opened again with the same
										// host and port before the next attempt.
										cerrarConexionTCP();
										abrirConexionTCP(equipo[4], Integer.parseInt(UtlGeneral.validarInteger(equipo[5], "0")));
									}
									catch (Exception e) {
										// Any other failure while reading or parsing counts as a
										// failed attempt and is retried.
										reintenta = true;
										if (consola) JEvleLio.log4j.info("   No se pudo verificar el comando <" + e.getMessage() + ">");
									}
								}
								// This runs after every attempt, including retries.
								porcentaje += porcentajeAvance;
								// ACTUALIZO LA BARRA DE TRANSMISION
								if (txMultiEquipos && entornoGrafico)
									barraMulti.valorizaBarra(idxMulti, ((int) porcentaje),
											((int) porcentaje) + TXT[3][idxIdioma] + "[" + ++registroTransmitido + TXT[4][idxIdioma] + cantComandos + "]...");
								else {
									if (entornoGrafico)
										barraTx.valorizaBarra(((int) porcentaje),
												((int) porcentaje) + TXT[3][idxIdioma] + "[" + ++registroTransmitido + TXT[4][idxIdioma] + cantComandos + "]...");
								}
							} // [fin while]
						}
						if ((barraTx != null && barraTx.estaActiva()) || (barraMulti != null && barraMulti.estaActiva()) || !entornoGrafico)
							barraActiva = true;
						else
							barraActiva = false;
						// After a cancel the connection is closed and the loop ends at once. The
						// close after the loop then runs a second time, and both close methods
						// catch their own exceptions.
						if (!barraActiva) {
							if (equipo[3].equals("COM"))
								cerrarConexionCOM();
							else
								if (equipo[3].equals("TCP"))
									cerrarConexionTCP();
							break;
						} 
					}
					if (equipo[3].equals("TCP"))
						cerrarConexionTCP();
					else
						if (equipo[3].equals("COM"))
							cerrarConexionCOM();
				}
				else { // O NO SE PUDO CONECTAR
					if (barraActiva) {
						try {
							// A failed connection is logged only if the user had not already
							// cancelled.
							log += "# " + TXT_LOG[2][idxIdioma] + equipo[4] + TXT_LOG[3][idxIdioma] + "\r\n";
						}
						catch (Exception e) {
							if (consola) JEvleLio.log4j.error("Error ", e);
						}
						if (txMultiEquipos && entornoGrafico)
							barraMulti.valorizaBarra(idxMulti, -1, TXT_LOG[2][idxIdioma] + equipo[4] + TXT_LOG[3][idxIdioma]);
						else {
							if (entornoGrafico)
								barraTx.valorizaBarra(-1, TXT_LOG[2][idxIdioma] + equipo[4] + TXT_LOG[3][idxIdioma]); // NO SE PUDO ESTABLECER LA TRANSMISION
						}
					}
				}
			}
			// Whole seconds, truncated. For example 2999 ms gives 2.
			long duracion = (Calendar.getInstance().getTimeInMillis() - tInicio) / 1000;
			// cantCmdEnviados counts every write, including sub-commands, clears and repeats, so
			// it can be larger than cantComandos.
			if (consola) JEvleLio.log4j.info(TXT[6][idxIdioma] + equipo[0] + ". " + TXT[8][idxIdioma] + duracion + TXT[9][idxIdioma] + cantCmdEnviados + TXT[10][idxIdioma]);
			if (txMultiEquipos && entornoGrafico)
				barraMulti.valorizaBarra(idxMulti, 100, TXT[8][idxIdioma] + duracion + TXT[9][idxIdioma] + cantCmdEnviados + TXT[10][idxIdioma]);
			else {
				if (entornoGrafico)
					barraTx.valorizaBarra(100, TXT[8][idxIdioma] + duracion + TXT[9][idxIdioma] + cantCmdEnviados + TXT[10][idxIdioma]);
			}
			// terminoConexion is set only when run() reaches this point. An exception caught below
			// leaves it false.
			terminoConexion = true;
		}
		catch (Exception e) {
			if (consola) JEvleLio.log4j.error("Error ", e);
		}
	} // [fin método run]

	/**
	 * Returns the integer in column nroCampo of the first row of modelo whose first column equals
	 * dscEntidad. It returns 0 when there is no such row or when the value does not parse, and
	 * callers treat 0 as "use the default".
	 */
	public int obtenerLongModelo(String dscEntidad, int nroCampo) {
		int lon = 0;
		try {
			boolean sigue = true;
			for (int i = 0; i < modelo.length && sigue; i++) {
				// Rows whose first column is null are skipped.
				if (modelo[i][0] != null) {
					if (modelo[i][0].equals(dscEntidad)) {
						lon = Integer.parseInt(modelo[i][nroCampo]);
						sigue = false;
					}
				}
			}
		}
		catch (Exception e) {
			if (consola) JEvleLio.log4j.error("Error ", e);
			lon = 0;
		}
		return lon;
	}

	// CREACIÓN DE PUERTO SERIE
	public void abrirConexionCOM(String nroPuerto) {
		// "03" becomes "3". Only a leading zero on a two-character number is removed.
		if (nroPuerto.length() == 2 && nroPuerto.substring(0, 1).equalsIgnoreCase("0"))
			nroPuerto = nroPuerto.substring(1, 2);
		String puerto = "COM" + nroPuerto;
		// On systems other than Windows the numbering starts at 0: port "3" maps to /dev/ttyS2.
		// The number must be numeric, or parseInt throws out of this method.
		if (!SO.substring(0, 3).equalsIgnoreCase("Win")) // NO ES WINDOWS
			puerto = "/dev/ttyS" + (Integer.parseInt(nroPuerto) - 1);
		if (consola) JEvleLio.log4j.info(TXT[2][idxIdioma] + equipo[0] + " (" + puerto + ")");
		try { // Obtengo el puerto correspondiente
			// When the port is not found, idPuertoCOM keeps its earlier value. On a first call
			// that is null, and nothing is opened.
			idPuertoCOM = CommPortIdentifier.getPortIdentifier(puerto);
		}
		catch (NoSuchPortException e) {
			if (consola) JEvleLio.log4j.info("puerto: " + puerto);
		}
		catch (Exception e) {
			if (consola) JEvleLio.log4j.info("puerto: " + puerto);
		}
		// Con el puerto verificado, procedo a asignarlo para conexión y con asociación de identificador.
		try {
			if (idPuertoCOM != null) {
				// "JEvleLio" is the owner name registered with javax.comm. The call waits up to
				// 10000 ms for the port to become free.
				puertoCOM = (SerialPort) idPuertoCOM.open("JEvleLio", 10000);
				// 9600 baud, 8 data bits, no parity, 2 stop bits. The equipment has to use the
				// same settings.
				puertoCOM.setSerialPortParams(9600,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_2,
						SerialPort.PARITY_NONE);
				// Especifico que la aplicacion va a escuchar al puerto serie
				// y el Listener que sera encargado del manejo de eventos.
				puertoCOM.addEventListener(this);
				puertoCOM.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
				// Tambien se especifica que los eventos se deben disparar cuando existan datos disponibles para la lectura
				// Adicionalmente se especifica que los eventos debe ocurrir cuando un caracter de interrupción se detecte o
				// se obtenga un vacío cuando es usada la comunicación salida de datos.
				puertoCOM.notifyOnDataAvailable(true);
				puertoCOM.notifyOnBreakInterrupt(true);
				puertoCOM.notifyOnOutputEmpty(true);
				// Obtener el flujo de entrada que será usado para leer las respuestas.
				in = new BufferedReader(new InputStreamReader(puertoCOM.getInputStream()));
			}
		}
		catch (PortInUseException e) {
			if (consola) JEvleLio.log4j.info(Comandos.ERRORES_COM[3][idxIdioma]);
			log += "# " + TXT_LOG[7][idxIdioma] + nroPuerto + TXT_LOG[8][idxIdioma] + "\r\n";
			if (txMultiEquipos && entornoGrafico)
				barraMulti.valorizaBarra(idxMulti, 100, TXT[12][idxIdioma] + nroPuerto + TXT[13][idxIdioma]);
			else {
				if (entornoGrafico)
					barraTx.valorizaBarra(100, TXT[12][idxIdioma] + nroPuerto + TXT[13][idxIdioma]);
			}
			try {
				// After a port-in-use error, the method pauses 2 s before returning.
				Thread.sleep(2000);
			}
			catch (Exception ex) {/*NADA*/}
		}
		catch (Exception e) {
			if (consola) JEvleLio.log4j.error("Error ", e);
		}
		try {
			// Without an open port, outCOM is not set. A later write then throws, and that is
			// caught in the send methods.
			if (puertoCOM != null)
				outCOM = puertoCOM.getOutputStream();
		}
		catch (IOException e) {
			if (consola) JEvleLio.log4j.error("Error ", e);
		}
	} // [fin conexión puerto serie]

	// CIERRE Y PARADA DEL PUERTO SERIE
	public void cerrarConexionCOM() {
		try {
			// The port is closed first. If any of the three is null, the ones after it are not
			// closed and the exception is only logged.
			puertoCOM.close();
			outCOM.close();
			in.close();
		}
		catch (Exception e) {
			if (consola) JEvleLio.log4j.error("Error ", e);
		}
	}

	// SOLICITUD DE CONEXION SOCKET TCP/IP
	public void abrirConexionTCP(String host, int puerto) {
		try {
			if (consola) JEvleLio.log4j.info(TXT[2][idxIdioma] + equipo[0] + " (" + host + ", " + puerto + ")");
			// The constructor connects or throws. Each failure below only logs, leaving socket
			// null, and run() checks for that.
			socket = new Socket(host, puerto);
			// The default read timeout is T_ESPERA (10 s). run() changes it per command.
			socket.setSoTimeout(T_ESPERA);
			// autoflush is on, so each println is sent at once.
			out = new PrintWriter(socket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream())); // ASOCIO UN BUFFER PARA LECTURA DEL CANAL
		}
		catch (IllegalArgumentException e) {
			if (consola) JEvleLio.log4j.info("No se pudo conectar, host o puerto incorrecto");
		}
		catch (UnknownHostException e) {
			if (consola) JEvleLio.log4j.info("No se pudo conectar, host incorrecto");
		}
		catch (ConnectException e) {
			if (consola) JEvleLio.log4j.info("No se pudo conectar");
		}
		catch (SocketException e) {
			if (consola) JEvleLio.log4j.info("No se pudo conectar");
		}
		catch (IOException e) {
			if (consola) JEvleLio.log4j.error("Error al abrir puerto TCP", e);
		}
		catch (Exception e) {
			if (consola) JEvleLio.log4j.error("Error al abrir puerto TCP", e);
		}
	}

	// CIERRE DE LA CONEXION TCP/IP
	public void cerrarConexionTCP() {
		try {
			// Close failures, including nulls after a failed connect, are ignored without a log
			// entry.
			out.close();
			in.close();
			socket.close();
		}
		catch (Exception e) {/*NADA*/}
	}

	// TRANSMITO TEXTO POR COM
	public void enviarComandoCOM(String comando) {
		try {
			// Both flags are cleared before writing, so data that arrived earlier is not taken as
			// the reply to this command.
			datoDisponible = false;
			ultimaRtaRecibida = false;
			outCOM.write(comando.getBytes());
			// The counter goes up only after a write that did not throw.
			cantCmdEnviados++;
			esperarRespuestaCOM();
		}
		catch (IOException e) {
			if (consola) JEvleLio.log4j.error("Error al enviar comando por puerto serie", e);
		}
		catch (Exception e) {
			if (consola) JEvleLio.log4j.error("Error al enviar comando por puerto serie", e);
		}
	}

	// TRANSMITO TEXTO POR COM SIN ESPERAR RESPUESTA
	public void enviarComandoCOMsinRta(String comando) {
		try {
			outCOM.write(comando.getBytes());
			cantCmdEnviados++;
		}
		catch (IOException e) {
			if (consola) JEvleLio.log4j.error("Error al enviar comando por puerto serie", e);
		}
		catch (Exception e) {
			if (consola) JEvleLio.log4j.error("Error al enviar comando por puerto serie", e);
		}
	}

	// TRANSMITO TEXTO POR TCP/IP
	public void enviarComandoTCP_IP(String comando) {
		try {
			// println adds the platform line separator after the command. A write failure does not
			// throw from PrintWriter, so the counter still goes up.
			out.println(comando);
			cantCmdEnviados++;
		}
		catch (NullPointerException ex) {
			if (consola) JEvleLio.log4j.error("Error al enviar comando por TCP", ex);
		}
		catch (Exception ex) {
			if (consola) JEvleLio.log4j.error("Error al enviar comando por TCP", ex);
		}
	}

	// ESPERO RESPUESTA POR COM
	private void esperarRespuestaCOM() {
		// TIEMPO DE ESPERA
		int t_out = 0;
		// Waits up to 20 × TIME_OUT_COM / 10. With 1000 ms that is 20 steps of 100 ms, 2 s in
		// total. With 5000 ms it is 20 steps of 500 ms, 10 s. If no data arrives it continues
		// anyway.
		while (!datoDisponible && t_out < 20) { // máx. 20 esperas de TIME_OUT_COM / 10 para recibir dato
			try {
				Thread.sleep(TIME_OUT_COM / 10);
			}
			catch (Exception e) {/*NADA*/}
			t_out++;
		}
		boolean salida = false;
		// The flag is cleared, then the method sleeps 20 ms. If no new data came in during that
		// time the reply is taken as complete, so a reply that keeps arriving holds this loop
		// open.
		while (!salida) { // espera que el último comando sea respondido por completo
			datoDisponible = false;
			try {
				Thread.sleep(20);
			}
			catch (Exception e) {/*NADA*/}
			if (!datoDisponible)
				salida = true;
		}
	}

	// OBTENGO VALOR COMPROBACION DE FINALIZACION DE TRANSMISION
	public boolean verificarFinConexion() {
		// terminoConexion is true only after run() finished normally.
		return terminoConexion;
	}

	// OBTENGO EL TEXTO DEL EXT
	public String obtenerEXT() {
		return ext;
	}

	// OBTENGO EL TEXTO DEL LOG
	public String obtenerLOG() {
		return log;
	}

	// CHEQUEA EXISTENCIA DE DATOS RECIBIDOS
	public void serialEvent(SerialPortEvent e) {
		// This is called on the event thread of this instance's port, so the flags are volatile.
		switch (e.getEventType()) {
		case SerialPortEvent.DATA_AVAILABLE:
			datoDisponible = true;
			// ultimaRtaRecibida stays true until the next send clears it. run() relies on it to
			// decide whether to read the serial input at all.
			ultimaRtaRecibida = true;
			break;
		default:
			// Any other event type clears datoDisponible. That can end the quiet-period wait in
			// esperarRespuestaCOM early.
			datoDisponible = false;
			break;
		}
	}
} // [fin clase]
