package EvleLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Simuladores.EquipoSimulado;

import java.io.OutputStream;
import java.net.ServerSocket;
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
		Comunicacion com = new Comunicacion(0, false, eq, new String[0][0], new String[]{"T011001000125ARROZ"}, null, null, 0, false, false);
		for(int i=0; i<100 && !com.verificarFinConexion(); i++) Thread.sleep(100);
		assertEquals(true, com.verificarFinConexion());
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
			assertTrue(Comunicacion.ultimaRtaRecibida);
			puerto.close();
		}
	}
}
