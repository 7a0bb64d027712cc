package EvleLio;

import Utilidades.UtlGeneral;

/******************************************************************************/
/*  Comandos. Descripción: 
/*  Verifica los comandos de INFO.JDG, arma sus tramas con checksum y
/*  traduce las respuestas de los equipos
/*  
/******************************************************************************/
public class Comandos {
	private final static  String  STX = UtlGeneral.convertirHexaToASCII("2");
	private final static  String  EOT = UtlGeneral.convertirHexaToASCII("4");
	// Indexado por el resultado de verificarComando (0 = comando correcto)
	public final static  String   ERRORES_COM[][]= {
			{"", ""},                                                                              // 0
			{"Comando incompleto en la l\u00ednea ", "Incomplete command at line "},                // 1
			{"C\u00f3digo de comando no num\u00e9rico en la l\u00ednea ", "Non numeric command code at line "}, // 2
			{"Puerto en uso!", "Port in use!"},                                                    // 3
			{"Equipo no definido en COM.JDG en la l\u00ednea ", "Equipment not defined in COM.JDG at line "} // 4
	};
	// Descripcion de los codigos de error de las respuestas { codigo, Español, Ingles }
	private final static  String  ERRORES_EQUIPO[][]= {
			{"",   "Sin respuesta del equipo", "No answer from equipment"},
			{"01", "Comando transmitido correctamente", "Command sent successfully"},
			{"02", "No hay m\u00e1s datos", "No more data"},
			{"10", "Error de checksum", "Checksum error"},
			{"60", "Equipo ocupado", "Equipment busy"},
			{"99", "Error interno del equipo", "Equipment internal error"}
	};

	/**************************************************************************/
    /*  verificarComando. Descripción: -1 linea en blanco, 0 comando correcto,
    /*  de lo contrario el indice del error en ERRORES_COM
    /**************************************************************************/
	public static int verificarComando(String linea, String equipos[][]){
		// The blank test comes before the length test, so a line of only spaces returns -1 and not
		// 1.
		if(linea.trim().length() == 0) return -1;
		// The line needs at least 7 characters: the equipment number at 1-2 and the command code
		// at 3-6. "T01100" has 6 and returns 1.
		if(linea.length() < 7) return 1;
		if(!linea.substring(3,7).matches("[0-9]{4}")) return 2;
		for(int i=0; i<equipos.length; i++){
			// Only the first column of COM.JDG is compared. With duplicate numbers, any row is
			// enough.
			if(obtenerNroEquipo(linea).equals(equipos[i][0])) return 0;
		}
		return 4;
	}

	/**************************************************************************/
    /*  obtenerNroEquipo. Descripción: Numero de equipo del comando (2 digitos)
    /**************************************************************************/
	public static String obtenerNroEquipo(String linea){
		return linea.substring(1,3);
	}

	/**************************************************************************/
    /*  generarCheckSum. Descripción: (inicio + suma de los caracteres del texto,
    /*  sin los dos ultimos si ya trae checksum) mod 256 en hexadecimal
    /**************************************************************************/
	public static String generarCheckSum(int inicio, String texto, boolean conCheckSum){
		int suma = inicio;
		// If the text is shorter than 2 characters while conCheckSum is set, fin is not positive
		// and the result is just inicio.
		int fin = conCheckSum ? texto.length()-2 : texto.length();
		for(int i=0; i<fin; i++){
			suma += texto.charAt(i);
		}
		// For example, inicio 2 plus "T011001" gives 2+84+48+49+49+48+48+49 = 377. 377 mod 256 is
		// 121, which is "79".
		return String.format("%02X", suma % 256);
	}

	/**************************************************************************/
    /*  traducirComando. Descripción: Separa la linea en sus comandos (|) y
    /*  arma la trama de cada uno
    /**************************************************************************/
	public static String[] traducirComando(String linea){
		// split drops trailing empty pieces, so "A|" gives one frame. A leading "|" still produces
		// an empty command with checksum "02".
		String cmd[] = linea.split("\\|");
		for(int i=0; i<cmd.length; i++){
			cmd[i] = STX + cmd[i] + generarCheckSum(2, cmd[i], false) + EOT;
		}
		return cmd;
	}

	/**************************************************************************/
    /*  traducirRespuesta. Descripción: Agrega a la respuesta sin cabecera
    /*  (formato F) la letra, el equipo y el codigo del comando
    /**************************************************************************/
	public static String traducirRespuesta(String comando, String respuesta){
		// The command must have at least 7 characters. Characters 3-4 are dropped and 5-6 are
		// kept. For example, "T015008" with "01DATOS" gives "T010801DATOS".
		return comando.substring(0,3) + comando.substring(5,7) + respuesta;
	}

	/**************************************************************************/
    /*  obtenerDescripciónError. Descripción: Texto del codigo de error
    /**************************************************************************/
	public static String obtenerDescripciónError(String codigo, int idioma){
		for(int i=0; i<ERRORES_EQUIPO.length; i++){
			// idioma 0 is Spanish and 1 is English. The empty code is the "no answer" case. Any
			// code not in the table falls through to "Error <codigo>".
			if(ERRORES_EQUIPO[i][0].equals(codigo)) return ERRORES_EQUIPO[i][idioma+1];
		}
		return "Error " + codigo;
	}
}
