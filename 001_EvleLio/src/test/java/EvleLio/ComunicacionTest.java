package EvleLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Simuladores.EquipoSimulado;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;

import org.junit.Test;

/**
 * Reintentos y registro de errores de Comunicacion con un equipo simulado
 * que responde codigos de error.
 */
public class ComunicacionTest {

	// Equipo que responde el error indicado a las primeras tramas
	static class EquipoConError extends EquipoSimulado {
		String error;
		int cantErrores;
		EquipoConError(String error, int cantErrores) throws Exception {
			super(0, null, false);
			this.error = error;
			this.cantErrores = cantErrores;
			Thread hilo = new Thread(this::atender);
			hilo.setDaemon(true);
			hilo.start();
		}
		@Override
		protected String responder(String trama){
			if(cantErrores-- > 0) return responderCon(trama.substring(0, 3) + trama.substring(5, 7), error, "");
			return super.responder(trama);
		}
	}

	static Comunicacion transmitir(EquipoSimulado equipo, String intentos) throws Exception {
		String eq[] = {"01","K",intentos,"TCP","localhost",String.valueOf(equipo.obtenerPuerto())};
		return esperarFin(new Comunicacion(0, false, eq, new String[0][0], new String[]{"T011001000125ARROZ"}, null, null, 0, false, false));
	}

	static Comunicacion esperarFin(Comunicacion com) throws Exception {
		for(int i=0; i<200 && !com.verificarFinConexion(); i++) Thread.sleep(100);
		assertEquals(true, com.verificarFinConexion());
		return com;
	}

	static int nroPuerto = 20;

	// Inicia la transmision por un puerto serie puenteado al equipo
	static Comunicacion transmitirPorSerie(EquipoSimulado equipo, String tipo, String intentos, String... comandos) {
		int nro = nroPuerto++;
		Comunicacion.SO = "Linux";
		System.setProperty("javax.comm./dev/ttyS" + (nro - 1), "localhost:" + equipo.obtenerPuerto());
		String eq[] = {"01",tipo,intentos,"COM",String.valueOf(nro),""};
		return new Comunicacion(0, false, eq, new String[0][0], comandos, null, null, 0, false, false);
	}

	static String[] comandos(int cantidad){
		String com[] = new String[cantidad];
		for(int i=0; i<cantidad; i++) com[i] = "T01100100012" + i + "ARROZ";
		return com;
	}

	@Test
	public void reintentaElComandoTrasUnErrorDeChecksum() throws Exception {
		EquipoConError equipo = new EquipoConError("10", 1);
		Comunicacion com = transmitir(equipo, "3");
		assertEquals(2, equipo.recibidos.size());
		assertEquals(equipo.recibidos.get(0), equipo.recibidos.get(1));
		assertEquals("", com.obtenerLOG());
	}

	@Test
	public void equipoOcupadoSeRegistraUnaVezAlAgotarLosIntentos() throws Exception {
		EquipoConError equipo = new EquipoConError("60", 99);
		Comunicacion com = transmitir(equipo, "2");
		assertEquals(2, equipo.recibidos.size());
		assertEquals("# Equipo ocupado --> T011001000125ARROZ\n", com.obtenerLOG());
	}

	@Test
	public void respuestaSerieQueLlegaDuranteLaEscrituraSeLee() throws Exception {
		Comunicacion com = transmitir(new EquipoConError("01", 0), "1");
		try (ServerSocket linea = new ServerSocket(0)) {
			System.setProperty("javax.comm./dev/ttyS9", "localhost:" + linea.getLocalPort());
			SerialPort puerto = (SerialPort) CommPortIdentifier.getPortIdentifier("/dev/ttyS9").open("prueba", 1000);
			// El equipo contesta antes de que termine la escritura del comando
			com.outCOM = new OutputStream() {
				@Override
				public void write(int b) { com.serialEvent(new SerialPortEvent(puerto, SerialPortEvent.DATA_AVAILABLE)); }
			};
			com.enviarComandoCOM("T");
			assertTrue(com.ultimaRtaRecibida);
			puerto.close();
		}
	}

	@Test
	public void dosPuertosSerieSimultaneosNoCompartenRespuestasNiEsperas() throws Exception {
		// Las respuestas del otro puerto no se toman como las del equipo mudo
		EquipoSimulado mudo = JEvleLioTest.iniciar(new EquipoSimulado(0, null, false){
			@Override
			protected String responder(String trama){ return null; }
		});
		EquipoSimulado otro = JEvleLioTest.iniciar(new EquipoSimulado(0, null, false));
		Comunicacion com = transmitirPorSerie(mudo, "K", "1", "T011001000125ARROZ");
		esperarFin(transmitirPorSerie(otro, "K", "1", comandos(10)));
		assertEquals("# Sin respuesta del equipo --> T011001000125ARROZ\n", esperarFin(com).obtenerLOG());
		assertEquals(10, otro.recibidos.size());
		// Un comando largo espera su respuesta aunque el otro puerto envie comandos cortos
		EquipoSimulado lento = JEvleLioTest.iniciar(new EquipoSimulado(0, null, false){
			@Override
			protected String responder(String trama){
				try{ Thread.sleep(3000); }catch(InterruptedException e){}
				return super.responder(trama);
			}
		});
		com = transmitirPorSerie(lento, "K", "2", "T011002000125");
		esperarFin(transmitirPorSerie(JEvleLioTest.iniciar(new EquipoSimulado(0, null, false)), "K", "1", comandos(10)));
		assertEquals("", esperarFin(com).obtenerLOG());
		assertEquals(1, lento.recibidos.size());
	}

	@Test
	public void equipoSerieQueNoRespondeNoDetieneLaTransmision() throws Exception {
		Path registros = Files.createTempFile("registros", ".txt");
		Files.write(registros, "5008 00012526121201\n".getBytes());
		// No responde al primer comando de la linea ni al borrado del registro leido
		EquipoSimulado equipo = JEvleLioTest.iniciar(new EquipoSimulado(0, registros.toString(), false){
			@Override
			protected String responder(String trama){
				return trama.startsWith("1001", 3) || trama.startsWith("3", 3) ? null : super.responder(trama);
			}
		});
		Comunicacion com = esperarFin(transmitirPorSerie(equipo, "A", "1", "T011001000125ARROZ|T011004000125", "T015008"));
		assertEquals(Arrays.asList("T011001000125ARROZ2F", "T011004000125A4", "T01500884", "T0130080001252612120139", "T01500884"),
				equipo.recibidos);
		assertEquals("T010801000125261212013C\r\n", com.obtenerEXT());
		Files.delete(registros);
	}

	@Test
	public void conexionCortadaAlEnviarSeVuelveAAbrir() throws Exception {
		List<String> recibidos = Collections.synchronizedList(new ArrayList<String>());
		try (ServerSocket equipo = new ServerSocket(0)) {
			Thread hilo = new Thread(() -> {
				try {
					// Corta la primera conexion al recibir la primera trama
					Socket primera = equipo.accept();
					while(primera.getInputStream().read() != 4);
					primera.setSoLinger(true, 0);
					primera.close();
					// Responde 01 en formato F a cada trama de la segunda
					Socket segunda = equipo.accept();
					StringBuilder trama = new StringBuilder();
					for(int c; (c = segunda.getInputStream().read()) != -1; ){
						if(c == 4){
							recibidos.add(trama.toString());
							segunda.getOutputStream().write("\u00070168\u0004".getBytes());
							trama.setLength(0);
						}else if(c != 2 && c != '\n' && c != '\r') trama.append((char) c);
					}
				} catch (Exception e) {}
			});
			hilo.setDaemon(true);
			hilo.start();
			String eq[] = {"01","F","3","TCP","localhost",String.valueOf(equipo.getLocalPort())};
			Comunicacion com = esperarFin(new Comunicacion(0, false, eq, new String[0][0], new String[]{"T011001000125ARROZ|T011002000125"}, null, null, 0, false, false));
			assertEquals(Arrays.asList("T011001000125ARROZ2F", "T011002000125A2"), recibidos);
			assertEquals("", com.obtenerLOG());
		}
	}
}
