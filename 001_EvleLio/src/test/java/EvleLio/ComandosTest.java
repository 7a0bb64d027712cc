package EvleLio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Reglas de Comandos: checksum, verificacion y traduccion del formato F.
 */
public class ComandosTest {
	static final String STX = "\u0002", EOT = "\u0004";

	@Test
	public void checkSumDeComandoYDeRespuesta(){
		// (2 + 84 + 48+49 + 49+48+48+49) mod 256 = 121 = 79
		assertEquals("79", Comandos.generarCheckSum(2, "T011001", false));
		// Con checksum se suman todos menos los dos ultimos caracteres
		assertEquals(Comandos.generarCheckSum(7, "T010101", false), Comandos.generarCheckSum(7, "T010101ZZ", true));
	}

	@Test
	public void verificarComandoDevuelveElIndiceDelError(){
		String equipos[][] = {{"01","K","3","TCP","localhost","9100"}};
		assertEquals(-1, Comandos.verificarComando("  ", equipos));
		assertEquals(1, Comandos.verificarComando("T01100", equipos));
		assertEquals(2, Comandos.verificarComando("T0110A1", equipos));
		assertEquals(4, Comandos.verificarComando("T021001", equipos));
		assertEquals(0, Comandos.verificarComando("T011001000125ARROZ", equipos));
	}

	@Test
	public void formatoFSeparaComandosYCompletaLaRespuesta(){
		assertArrayEquals(new String[]{STX + "T011001" + "79" + EOT, STX + "T011002" + "7A" + EOT},
				Comandos.traducirComando("T011001|T011002"));
		assertEquals("T010801DATOS", Comandos.traducirRespuesta("T015008", "01DATOS"));
	}
}
