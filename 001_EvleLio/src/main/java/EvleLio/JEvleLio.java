/*
 * Loads equipment definitions and commands, then runs one communication session per equipment on a
 * background thread and gathers their results into LOG.JDG and EXT.JDG. main picks the mode from
 * its first argument and the language from CONF.JDG. The file-based constructors parse CONF.JDG
 * into modelo, COM.JDG into equipos and INFO.JDG into comandos, one column per equipment, before
 * calling gestionarMultiConexiones. That method opens the output files and starts run on a thread
 * in grupoGUI. run builds a Comunicacion per equipment with TCP ones first, polls them until all
 * finish, appends each one's EXT and LOG text, closes the files, and may show statistics or invoke
 * a configured method. The language index and the graphical, console and exit flags are static, so
 * they are shared by every instance and are set by main and the constructors.
 */
package EvleLio;

import Comunicaciones.ComArchivo;
import Comunicaciones.ComLeerXML;

import Interfaces.GuiBarraMultiProcesos;
import Interfaces.GuiBarraProceso;
import Interfaces.GuiMensajes;

import Utilidades.UtlGeneral;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/******************************************************************************/
/*  JEvleLio. Descripción: 
/*  Gestiona la comunicacion con los equipos definidos en COM.JDG y ejecuta
/*  los comandos definidos en INFO.JDG
/*  
/******************************************************************************/
public class JEvleLio extends JFrame implements Runnable{
	/**
	 * Version text appended to the startup log line and to the header written into LOG.JDG.
	 */
	final   static  String        VERSION    = "2.18";
	/**
	 * Parent frame for the progress bars and dialogs; assigned only when vistaGrafica is true, so
	 * it stays null in console mode.
	 */
	JFrame                        f;
	/**
	 * Set in run: false when there is exactly one equipment, true otherwise; passed on to each
	 * Comunicacion.
	 */
	private boolean               txMultiEquipos = true;
	private boolean               verEstadisticas = false;
	private boolean               ejecutarMetodo = false;
	private String                clase = "";
	private String                metodo = "";
	private GuiBarraMultiProcesos multiBarrita;
	private GuiBarraProceso       barraTransmision;
	private Thread                hiloCOM = null;
	/**
	 * Holds the communication thread and the single-bar thread; run raises its maximum priority
	 * before starting a bar.
	 */
	public static ThreadGroup     grupoGUI  = new ThreadGroup("grupoGUI");
	/**
	 * Screen size, filled by main only in graphical mode.
	 */
	public static Dimension       WinDim;
	/**
	 * Static, so it is shared by all instances; it is the column index used with every two-column
	 * text table such as VALIDAR and Comunicacion.TXT.
	 */
	public static int             idxIdioma = 0;                // 0 = Español, 1 = Ingles
	/**
	 * One row per COM.JDG line with up to 9 fields; column 0 is the equipment number matched in
	 * gestionarComandos and column 3 is compared with "TCP" in run.
	 */
	private String                equipos[][];                 // Matriz con todos los equipos definidos
	private String                modelo[][];                  // Matriz con todos los campos de todos los equipos
	/**
	 * Indexed [slot][equipment]: column j holds the commands of equipos row j in file order, and
	 * unused slots stay null.
	 */
	private String                comandos[][];                // Matriz de comandos que se van  ejecutar
	/**
	 * One row per rejected command: the line text and its position among the rejected commands, as
	 * a string.
	 */
	private String                errores[][];                 // Matriz de errores producidos
	private int                   cantEquipos = 0;             // Cantidad de equipos que se van a transmitir
	private int                   cantEntidades = 0;           // Cantidad de tipos de equipos
	private int                   cantComandos = 0;            // Cantidad de comandos que se van a ejecutar
	/**
	 * Length of the longest command list handed to a Comunicacion; it lengthens the polling delay
	 * in run.
	 */
	private int                   cantMaxComandos = 0;
	/**
	 * Column count of each modelo row, so a CONF.JDG line may hold at most this many fields.
	 */
	private static final int      MAX_CAMPOS  = 30;
	/**
	 * When true, run ends the JVM with System.exit; main clears it for the noexit argument.
	 */
	static boolean                sale    = false;
	/**
	 * False only when main gets the nografico argument; then no frames, bars or dialogs are
	 * created.
	 */
	static boolean                vistaGrafica = true;
	/**
	 * Gates the error logging in the catch blocks; each constructor overwrites it.
	 */
	static boolean                consola = true;

	/**
	 * Handle to LOG.JDG, opened once by inicializarArchivos and closed at the end of run; being
	 * non-null marks the files as already initialized.
	 */
	ComArchivo                    log;
	/**
	 * Handle to EXT.JDG, which receives each equipment's EXT text at the end of run.
	 */
	ComArchivo                    ext;
	public final static  Logger   log4j 					= Logger.getLogger("JEvleLio");
	/**
	 * All data files live directly in UtlGeneral.PATH_SISTEMA.
	 */
	public final static  String   ARC_XML					= UtlGeneral.PATH_SISTEMA+ComArchivo.SEPARADOR+"JEvleLio.xml";	
	public final static  String   ARC_CONF					= UtlGeneral.PATH_SISTEMA+ComArchivo.SEPARADOR+"CONF.JDG";	
	public final static  String   ARC_COM					= UtlGeneral.PATH_SISTEMA+ComArchivo.SEPARADOR+"COM.JDG";
	public final static  String   ARC_INFO					= UtlGeneral.PATH_SISTEMA+ComArchivo.SEPARADOR+"INFO.JDG";
	public final static  String   ARC_EXT					= UtlGeneral.PATH_SISTEMA+ComArchivo.SEPARADOR+"EXT.JDG";		
	public final static  String   ARC_LOG					= UtlGeneral.PATH_SISTEMA+ComArchivo.SEPARADOR+"LOG.JDG";
	public final static  String   ARC_WAIT					= UtlGeneral.PATH_SISTEMA+ComArchivo.SEPARADOR+"wait.app";
	public final static  String   IMG_COM					= UtlGeneral.PATH_SISTEMA+"/Imagenes/Comunicacion.png";	
	/**
	 * Indexed [message][language].
	 */
	public final static  String   VALIDAR[][]= { 
			{"<HTML>No se pudo encontrar o es incorrecto el archivo CONF.JDG.<BR>No se puede continuar con la aplicaci\u00f3n.</HTML>",
			 "<HTML>File CONF.JDG could not be found or he is incorrect.<BR>It is not possible to be continued with the application.</HTML>"}    
	};

	/**
	 * Both option checks read only args[0], so noexit and nografico cannot be combined; with no
	 * arguments args[0] throws, the empty catch swallows it and the defaults stay.
	 */
	public static void main(String[] args){
		sale = true;
		try{
			if(args != null && args[0] != null && args[0].length() > 0 && (args[0].equalsIgnoreCase("noexit") || args[0].equalsIgnoreCase("/noexit"))){
				sale = false;
			}
		}catch(Exception e){			
		}
		vistaGrafica = true;
		try{
			if(args != null && args[0] != null && args[0].length() > 0 && (args[0].equalsIgnoreCase("nografico") || args[0].equalsIgnoreCase("/nografico"))){
				vistaGrafica = false;
			}
		}catch(Exception e){			
		}
		// log4j is configured from log4j.properties in the working directory before anything is
		// logged.
		PropertyConfigurator.configure("log4j.properties");
		log4j.info("************************* Inicializando Driver JEvleLio *************************");
		if(vistaGrafica){
			JDialog.setDefaultLookAndFeelDecorated(true);		
			WinDim = Toolkit.getDefaultToolkit().getScreenSize();
		}
		// The xml argument selects the XML constructor with language 0, and that constructor then
		// reads the real index from JEvleLio.xml; any other argument reads the index from
		// CONF.JDG.
		if(args != null && args.length > 0 && args[0] != null && args[0].equalsIgnoreCase("xml")){
			// idxLanguage 0 = Castellano, 1 = Ingles
			UtlGeneral.escribirMensajeEnConsola(Comunicacion.TXT[5][0],0,0,true);
			if(vistaGrafica){				
				new JEvleLio(new JFrame(""),0,true,true,consola);
			}else{
				new JEvleLio(null,0,true,true,consola);
			}
		}else{
			// obtenerIdioma ends the JVM when CONF.JDG is missing or malformed, so the
			// constructors below only run with a parsed index.
			idxIdioma = obtenerIdioma();
			if(vistaGrafica){
				new JEvleLio(new JFrame(""),idxIdioma,true,consola);
			}else{
				new JEvleLio(idxIdioma,consola);
			}
		}
	}

	/**************************************************************************/
    /*  JEvleLio. Descripción: Recibe los equipos, el modelo y los comandos
    /*  ya cargados e inicia la transmision
    /**************************************************************************/
	public JEvleLio(JFrame frame, int idioma, boolean muestraEstadisticas, String eq[][], String mod[][], String com[][], boolean ejecutaMetodoAlFinalizar, String claseAejecutar, String metodoAejecutar, boolean mostrarConsola){
		// Stores the supplied tables as they are, with no file parsing; eq needs the equipos
		// layout (column 0 number, column 3 connection type) and com the [slot][equipment] layout,
		// because run reads them that way.
		if(vistaGrafica) f = frame;
		idxIdioma  = idioma;
		verEstadisticas = muestraEstadisticas;
		Comunicacion.SO = System.getProperty("os.name");	   		
		equipos  = eq;
		modelo   = mod;
		comandos = com;
		consola = mostrarConsola;
		this.ejecutarMetodo = ejecutaMetodoAlFinalizar;
		this.clase = claseAejecutar;
		this.metodo = metodoAejecutar;
		// Calcula la cantidad de equipos y comandos
		cantEquipos = equipos.length;
		// cantComandos is the row count of com, which is the number of slots, not of commands;
		// gestionarMultiConexiones then opens the files and starts the thread at once.
		cantComandos = comandos.length;
		gestionarMultiConexiones();
	}  	

	/**************************************************************************/
    /*  JEvleLio. Descripción: Crea una instancia que carga los archivos y
    /*  le asigna el metodo a ejecutar al finalizar
    /**************************************************************************/
	public JEvleLio(JFrame frame, int idioma, boolean muestraEstadisticas, boolean ejecuta, String claseAejecutar, String metodoAejecutar, boolean mostrarConsola){
		// The inner instance does the whole file load and starts its own transmission thread; this
		// outer instance only keeps verEstadisticas and starts nothing.
		JEvleLio jd = null;
		if(vistaGrafica){
			jd = new JEvleLio(frame,idioma, muestraEstadisticas,mostrarConsola);
		}else{
			jd = new JEvleLio(null,idioma, muestraEstadisticas,mostrarConsola);
		}
		this.verEstadisticas = muestraEstadisticas;
		// These are assigned on the inner instance after its thread was started; run reads them
		// only once every connection has finished.
		jd.ejecutarMetodo = ejecuta;
		jd.clase = claseAejecutar;
		jd.metodo = metodoAejecutar;
		consola = mostrarConsola;
	}  
	
	/**************************************************************************/
    /*  JEvleLio. Descripción: Inicializa y carga informacion de manera simultanea
    /*	
    /**************************************************************************/
	public JEvleLio(JFrame frame, int idioma, boolean muestraEstadisticas, boolean mostrarConsola){
		// f stays null in console mode.
		if(vistaGrafica) f = frame;
		idxIdioma = idioma;
		verEstadisticas = muestraEstadisticas;
		consola = mostrarConsola;
		Comunicacion.SO = System.getProperty("os.name");	   						
		
		// The line count minus one gives the number of entity rows; line 1 holds the language, so
		// the loop reads lines 2..cantEntidades and stores line i in row i-2.
		cantEntidades = ComArchivo.contarLineasArchivo(ARC_CONF, 1, 0)-1;
		// The loop below fills rows 0..cantEntidades-2 only, so the last modelo row stays null.
		modelo = new String[cantEntidades][MAX_CAMPOS];
		
		// Obtiene la configuracion por cada tipo de equipo
		for (int i = 2; i <= cantEntidades; i++) {
			String linea = ComArchivo.leerArchivo(ARC_CONF,i, i);
			{
				int col = 0;
				int j = 0;
				// A line that does not start with a quote leaves its row all null.
				if (linea.charAt(col) == '"') {
					col++;
					String campo = "";
					// info is true while characters belong to the current field. A quote or comma
					// ends the field; then a quote, or a comma not right after a quote, opens the
					// next one. For "A","B": A is collected, the quote stores it, the comma after
					// it is skipped, the next quote reopens and B is stored at the last quote.
					boolean info = true;
					// A field is stored only when a closing quote or comma is reached, so
					// characters after the last delimiter are dropped.
					for (; col < linea.length(); col++) {
						if ((linea.charAt(col) == '"' || linea.charAt(col) == ',') && info) {
							// A field on a line past MAX_CAMPOS (30) throws, and nothing here
							// catches it.
							modelo[i-2][j] = campo;
							j++;
							campo = "";
							info = false;
						} else if (linea.charAt(col) == '"' || (linea.charAt(col) == ',' && linea.charAt(col-1) != '"')) {
							info = true;
						} else {
							if (info) {
								campo = campo + linea.charAt(col);
							}
						}
					}
				}
			}
		}				
		// Obtiene la configuracion por cada equipo
		cantEquipos = ComArchivo.contarLineasArchivo(ARC_COM, 0, 0)-1;	
		// Nine columns per equipment; a line with more fields throws inside the try below, is
		// logged, and keeps the fields read so far.
		equipos = new String[cantEquipos][9];
		for (int i = 1; i <= cantEquipos; i++) {
			try{
				String linea = ComArchivo.leerArchivo(ARC_COM,i,i);
				{
					int col = 0;
					int j = 0;
					// A line not starting with a quote leaves its row null; run skips such rows
					// and gestionarComandos never matches them.
					if (i > 0 && linea.charAt(col) == '"') {
						col++;
						String campo = "";
						boolean info = true;
						for (; col < linea.length(); col++) {
							// Only quotes delimit here, so commas inside a field are kept:
							// "1","TCP" gives 1 and TCP, and the separator between them is skipped
							// while info is false.
							if (linea.charAt(col) == '"' && info) {
								equipos[i-1][j] = campo;
								j++;
								campo = "";
								info = false;
							} else if (linea.charAt(col) == '"' && !info) {
								info = true;
							} else if (info) {
								campo = campo + linea.charAt(col);
							}
						}								

					}
				}
			}catch(Exception e){
				if(consola) log4j.error("Error al leer el archivo COM.JDG", e);
			}						
		}			
		// Commands are parsed after equipos because verificarComando and the number lookup need
		// the equipment table.
		gestionarComandos(cantEquipos);
		gestionarMultiConexiones();
	}  


	/**************************************************************************/
    /*  JEvleLio. Descripción: Inicializa y carga informacion de manera simultanea
    /*	
    /**************************************************************************/
	public JEvleLio(int idioma, boolean mostrarConsola){
		// Console-only form of the file constructor: f stays null and statistics are off, while
		// the parsing below follows the same rules as above.
		idxIdioma = idioma;
		verEstadisticas = false;
		consola = mostrarConsola;
		Comunicacion.SO = System.getProperty("os.name");	   						
		
		cantEntidades = ComArchivo.contarLineasArchivo(ARC_CONF, 1, 0)-1;
		modelo = new String[cantEntidades][MAX_CAMPOS];
		
		// Obtiene la configuracion por cada tipo de equipo
		for (int i = 2; i <= cantEntidades; i++) {
			String linea = ComArchivo.leerArchivo(ARC_CONF,i, i);
			{
				int col = 0;
				int j = 0;
				if (linea.charAt(col) == '"') {
					col++;
					String campo = "";
					boolean info = true;
					for (; col < linea.length(); col++) {
						if ((linea.charAt(col) == '"' || linea.charAt(col) == ',') && info) {
							modelo[i-2][j] = campo;
							j++;
							campo = "";
							info = false;
						} else if (linea.charAt(col) == '"' || (linea.charAt(col) == ',' && linea.charAt(col-1) != '"')) {
							info = true;
						} else {
							if (info) {
								campo = campo + linea.charAt(col);
							}
						}
					}
				}
			}
		}				
		// Obtiene la configuracion por cada equipo
		cantEquipos = ComArchivo.contarLineasArchivo(ARC_COM, 0, 0)-1;	
		equipos = new String[cantEquipos][9];
		for (int i = 1; i <= cantEquipos; i++) {
			try{
				String linea = ComArchivo.leerArchivo(ARC_COM,i,i);
				{
					int col = 0;
					int j = 0;
					if (i > 0 && linea.charAt(col) == '"') {
						col++;
						String campo = "";
						boolean info = true;
						for (; col < linea.length(); col++) {
							if (linea.charAt(col) == '"' && info) {
								equipos[i-1][j] = campo;
								j++;
								campo = "";
								info = false;
							} else if (linea.charAt(col) == '"' && !info) {
								info = true;
							} else if (info) {
								campo = campo + linea.charAt(col);
							}
						}								

					}
				}
			}catch(Exception e){
				if(consola) log4j.error("Error al leer el archivo COM.JDG", e);
			}						
		}			
		gestionarComandos(cantEquipos);
		gestionarMultiConexiones();
	}

	/**************************************************************************/
    /*  JEvleLio. Descripción: Lee la configuracion desde JEvleLio.xml
    /*
    /**************************************************************************/
	public JEvleLio(JFrame frame, int idioma, boolean leerDesdeXML, boolean muestraEstadisticas, boolean mostrarConsola){
		// Reads JEvleLio.xml instead of the JDG files.
		if(vistaGrafica) f = frame;
		idxIdioma = idioma;
		verEstadisticas = muestraEstadisticas;
		consola = mostrarConsola;
		Comunicacion.SO = System.getProperty("os.name");	   						
		String[] campos = {"indiceIdioma"};
		ComLeerXML xml = new ComLeerXML(ARC_XML,idxIdioma,"configuracion",campos);
		String rta[][] = xml.obtenerResultado();
		// The language stored in the XML replaces the one passed in; a non-numeric value throws
		// NumberFormatException out of the constructor.
		idxIdioma = Integer.parseInt(rta[0][0]);
						
		String[] cEq = {"nroEquipo","tpoEquipo","cantReintentos","tpoComunicacion","parametro1","parametro2"};
		xml = new ComLeerXML(ARC_XML,idxIdioma,"equipo",cEq);
		rta = xml.obtenerResultado();
		// Only the record counts are kept from the equipo and comando queries; rta is not copied
		// into equipos or comandos.
		cantEquipos = xml.obtenerCantidadDeRegistros();
		
		String[] cCmd = {"cmd","eq"};
		xml = new ComLeerXML(ARC_XML,idxIdioma,"comando",cCmd);
		rta = xml.obtenerResultado();
		cantComandos = xml.obtenerCantidadDeRegistros();
		
	}  	
	
	/**************************************************************************/
    /*  gestionarMultiConexiones. Descripcion: Inicializa los archivos e
    /*  inicia el hilo de comunicacion
    /**************************************************************************/
	private void gestionarMultiConexiones(){		
		// The files must be open before the thread starts, since run writes to log and ext; the
		// call does nothing when gestionarComandos has already opened them.
		inicializarArchivos();
		log4j.info(Comunicacion.TXT[0][idxIdioma]+Comunicacion.TXT[7][idxIdioma]+VERSION);
		// The thread runs this instance's run method inside grupoGUI.
		hiloCOM = new Thread(grupoGUI, this);		    		    	
		hiloCOM.start();		
	}

	/**************************************************************************/
    /*  inicializarArchivos. Descripcion: Recrea los archivos LOG.JDG y EXT.JDG
    /*
    /**************************************************************************/
	private synchronized void inicializarArchivos(){
		// Deleting and then recreating LOG.JDG and EXT.JDG empties them, so every run starts with
		// fresh files; gestionarComandos may already have opened them for its errors.
		if(log != null) return;
		ComArchivo.eliminarArchivo(ARC_LOG);
		ComArchivo.crearArchivo(ARC_LOG);
		ComArchivo.eliminarArchivo(ARC_EXT);
		ComArchivo.crearArchivo(ARC_EXT);
		try {				
			// If either ComArchivo cannot be opened, the error is logged and log may stay null, so
			// a later call repeats the deletion and recreation.
			log = new ComArchivo(ARC_LOG, "rw");
			ext = new ComArchivo(ARC_EXT, "rw");	
			// The header goes both to log4j and to LOG.JDG.
			log4j.info("*** "+ Comunicacion.TXT_LOG[0][idxIdioma] +VERSION+ ") ***");
			log4j.info("*** "+ UtlGeneral.obtenerFecha() + " " + UtlGeneral.obtenerHora() + " ***");
			log4j.info("");
			log.escribirLinea("*** "+ Comunicacion.TXT_LOG[0][idxIdioma] +VERSION+ ") ***");
			log.escribirLinea("*** "+ UtlGeneral.obtenerFecha() + " " + UtlGeneral.obtenerHora() + " ***");
			log.escribirLinea("");			
		} catch (Exception e) {
			if(consola) log4j.error("Error al inicializar archivos", e);			 
		}	
	}
	
	/**************************************************************************/
    /*  obtenerIdioma. Descripción: Lee el indice de idioma desde CONF.JDG
    /*
    /**************************************************************************/
	public static int obtenerIdioma(){
	  	int idioma = 0;
	  	try{	
	  		// The first two characters must parse as an integer, e.g. "01" gives 1; a shorter text
	  		// makes substring throw and a non-numeric one makes parseInt throw, and both end the
	  		// JVM after the validation message.
	  		String id = ComArchivo.leerArchivo(ARC_CONF,0,1);
	  		id = id.substring(0,2);
	  		if(id.length() == 0){
	    		GuiMensajes.abrirMensajeValidacion(null,idxIdioma,VALIDAR[0][idxIdioma], null);
	    		System.exit(0);
	    	}else{
	    		idioma = Integer.parseInt(id);
	    	}	    		    	
	  	}catch(Exception e){
	    		// main calls this before assigning idxIdioma, so the message uses index 0, the
	    		// Spanish text.
	    		GuiMensajes.abrirMensajeValidacion(null,idxIdioma,VALIDAR[0][idxIdioma], null);
	    		System.exit(0);
	    }

	  	return idioma;
	}

	/**************************************************************************/
    /*  gestionarComandos. Descripcion: Gestiona los comandos definidos en el
    /*  archivo INFO.JDG para verificar su sintaxis y asignarlos a cada equipo.
    /*
    /**************************************************************************/
	public void gestionarComandos(int cantEquipos){		
		inicializarArchivos();	// LOG.JDG recibe los errores de INFO.JDG
		// The parameter shadows the cantEquipos field. Each command slot is a row and each
		// equipment a column, so one equipment can take up to cantComandos commands; idxCmd keeps
		// each equipment's next free slot.
		cantComandos  = ComArchivo.contarLineasArchivo(ARC_INFO, 0, 0)-1;		
		comandos      = new String[cantComandos][cantEquipos];		
		errores       = new String[cantComandos][2];
		int idxCmd[] = new int[cantEquipos];
		int idxErr = 0;
		
		for (int i = 1; i <= cantComandos; i++) {			
			try{
				String linea = ComArchivo.leerArchivo(ARC_INFO,i, i);
				if(linea.charAt(linea.length()-1) == '\n'){
					linea = linea.substring(0,linea.length()-1);
				}				
				// Verifica el comando especificado, si es correcto, lo asigna a su equipo
				int error = Comandos.verificarComando(linea,equipos);
				// verificarComando returns 0 for a valid command, -1 for a line ignored without
				// logging, and otherwise an index into Comandos.ERRORES_COM.
				if(error == 0){						
					String nroEquipo = Comandos.obtenerNroEquipo(linea);
					int idxEquipo = 0;
					// The last equipos row whose column 0 equals the number wins; with no match
					// idxEquipo stays 0 and the command goes to the first equipment.
					for(int j=0; j<equipos.length; j++){
						if(nroEquipo.equals(equipos[j][0])){
							idxEquipo = j;
						}
					}
					// Example: with equipment numbers 5 and 7, two valid commands for 7 land in
					// comandos[0][1] and comandos[1][1].
					comandos[idxCmd[idxEquipo]][idxEquipo] = linea;
					idxCmd[idxEquipo]++;
				// Si el comando tiene errores, lo registra
				}else if(error != -1){
					// Logged with its INFO.JDG line number i; if opening LOG.JDG failed, log is
					// null and the exception is caught below.
					log4j.info("# "+Comandos.ERRORES_COM[error][idxIdioma]+"["+i+"]"+Comunicacion.TXT_LOG[1][idxIdioma]);
					log.escribirLinea("# "+Comandos.ERRORES_COM[error][idxIdioma]+"["+i+"]"+Comunicacion.TXT_LOG[1][idxIdioma]);
					errores[idxErr][0] = linea;
					// Column 1 holds the error's own position among rejected commands, not its
					// line number.
					errores[idxErr][1] = String.valueOf(idxErr);
					idxErr++;
				}
			}catch(Exception e){
				if(consola) log4j.error("Error al gestionar comandos", e);
			}					
		}
	}

	/**************************************************************************/
    /*  run. Descripcion: Ejecuta la comunicacion con todos los equipos y
    /*  espera a que finalice
    /**************************************************************************/
	public synchronized void run(){
		// Inicializa las barras de estados
		if(cantEquipos == 1){
			// A single equipment gets one progress bar on its own thread; several get a
			// multi-process bar with one row per equipment, labelled with its number.
			txMultiEquipos = false;
			if(vistaGrafica){
				barraTransmision = new GuiBarraProceso(f,idxIdioma);
				barraTransmision.cambiarTitulo(Comunicacion.TXT[0]);
				Thread hiloBarrita = new Thread (grupoGUI, barraTransmision);
				// The group maximum is raised first, since a thread's priority is capped by its
				// group's maximum.
				grupoGUI.setMaxPriority(Thread.MAX_PRIORITY);
				hiloBarrita.setPriority(Thread.MAX_PRIORITY);
				hiloBarrita.start();
			}
		}else{
			txMultiEquipos = true;
			if(vistaGrafica){
				// Titles for null or unnumbered equipos rows stay null.
				String tit[] = new String[cantEquipos];
				for(int i=0; i<cantEquipos; i++){
					if (equipos[i] != null && equipos[i][0] != null)
						tit[i] = Comunicacion.TXT[6][idxIdioma]+equipos[i][0];
				}
				multiBarrita = new GuiBarraMultiProcesos(f,idxIdioma, cantEquipos,tit);
				multiBarrita.cambiarTitulo(Comunicacion.TXT[0]);
				for(int i=0; i<cantEquipos;i++){
					if (equipos[i] != null && equipos[i][0] != null)
						multiBarrita.valorizaBarra(i,0,Comunicacion.TXT[11][idxIdioma]+"                                        ");
				}
				grupoGUI.setMaxPriority(Thread.MAX_PRIORITY);
				multiBarrita.setPriority(Thread.MAX_PRIORITY);
				multiBarrita.start();
			}
		}

		// com[i] stays null for equipos rows that are null or have no number, and every later loop
		// skips exactly those rows.
		Comunicacion com[] = new Comunicacion[cantEquipos];

		// Inicializa las conexiones TCP/IP
		for(int i=0; i<cantEquipos; i++){						
			// All TCP connections are created before any of the others.
			if(equipos[i] != null && equipos[i][0] != null){
				if(equipos[i][3].equals("TCP")){
					// Column i of comandos holds this equipment's commands; the i-th row of
					// invertirMatriz(comandos), passed through reducirArray, is the list handed to
					// the Comunicacion.
					String cmdTemp[] = UtlGeneral.reducirArray(UtlGeneral.invertirMatriz(comandos)[i]);
					com[i] = new Comunicacion(idxIdioma, txMultiEquipos,equipos[i],modelo, cmdTemp,barraTransmision,multiBarrita,i,vistaGrafica,consola);
					int cantCmds = cmdTemp.length;
					// Tracks the longest list for the polling delay.
					if(cantCmds > cantMaxComandos)cantMaxComandos = cantCmds;					
				}
			}
		}
		
		// Inicializa las conexiones que no son TCP/IP
		for(int i=0; i<cantEquipos; i++){						
			if(equipos[i] != null && equipos[i][0] != null){
				if(! equipos[i][3].equals("TCP")){
					String cmdTemp[] = UtlGeneral.reducirArray(UtlGeneral.invertirMatriz(comandos)[i]);
					com[i] = new Comunicacion(idxIdioma, txMultiEquipos,equipos[i],modelo, cmdTemp,barraTransmision,multiBarrita,i,vistaGrafica,consola);
					// Only non-TCP connections get anidarDriver after construction.
					com[i].anidarDriver();
					int cantCmds = cmdTemp.length;
					if(cantCmds > cantMaxComandos)cantMaxComandos = cantCmds;
				}
			}
		}
		
		boolean finTransmision = false;
		// Polls until every created connection reports verificarFinConexion true; the delay grows
		// with the longest list, e.g. 400 commands gives 500 + 400/2 = 700 ms, and an interrupted
		// sleep is only printed before polling goes on.
		while(!finTransmision){
			finTransmision = true;
			for(int i=0; i<cantEquipos; i++){
				if(equipos[i] != null && equipos[i][0] != null){
					if(! com[i].verificarFinConexion())finTransmision = false;
				}
			}
			try {
				Thread.sleep(500+cantMaxComandos/2);				
			} catch (Exception e) {			
				if(consola) e.printStackTrace();
			}
		}
		
		// Each connection's EXT and LOG text is appended in equipos order after all have finished,
		// so each equipment's output is written as one block.
		String arcEXT = "";
		String arcLOG = "";
		for(int i=0; i<cantEquipos; i++){
			if(equipos[i] != null && equipos[i][0] != null){
				arcEXT = com[i].obtenerEXT();						
				arcLOG = com[i].obtenerLOG();
				try {
					// The last character of each result is cut before writing, since escribirLinea
					// adds its own line end.
					if(arcEXT.length() > 0 )	ext.escribirLinea(arcEXT.substring(0,arcEXT.length()-1));
					if(log4j != null && arcLOG.length() > 0 )	log4j.info(arcLOG.substring(0,arcLOG.length()-1));
					if(arcLOG.length() > 0 )	log.escribirLinea(arcLOG.substring(0,arcLOG.length()-1));				
				} catch (Exception e) {
					if(consola) log4j.error("Error administrando archivos", e);
				}			
			}
		}						
		// The files are closed before LOG.JDG is read back for the statistics below.
		try{
			ext.cerrarArchivo();
			log.cerrarArchivo();						
		}catch(Exception e){			
			if(consola) log4j.error("Error al cerrar archivos", e);
		}
		// Termina la ejecucion
		try{
			// A 1.5 s pause before the statistics and the closing of the bars.
			Thread.sleep(1500);
		}catch(Exception e){
			if(consola) e.printStackTrace();
		}
		final String[][] TXT_ESTADISTICA= {
				{"Estad\u00edsticas de comunicaci\u00f3n","Communication statistics"},
				{"",""},
		};
		// The text read from LOG.JDG is shown only when statistics were requested, in graphical
		// mode, and when contarLineasArchivo reports more than 4 lines.
		if(verEstadisticas && ComArchivo.contarLineasArchivo(ARC_LOG, 1, 0) > 4 && vistaGrafica){
			String error = ComArchivo.leerArchivo(ARC_LOG, 1, 0);
			GuiMensajes.mostrarTextoExtendido(f, idxIdioma, TXT_ESTADISTICA[0][idxIdioma],"",error);   	    	   		
		}
				
		// With zero equipos run still created the multi-process bar, so the else branch has one to
		// close.
		if(vistaGrafica && cantEquipos == 1){
			barraTransmision.cerrar();
		}else if(vistaGrafica){ 
			multiBarrita.cerrar();
		}
		// clase must be a name Class.forName resolves, declaring metodo with one String parameter;
		// it is called with an empty string, and because Method.invoke ignores its first argument
		// only for static methods, an instance method fails with IllegalArgumentException, which
		// is logged when consola is true.
		if(ejecutarMetodo && metodo.length() > 0){
	    	try{
				Object[] argumento = {""}; 
				Class[] args = { String.class }; 
				Method m = Class.forName(clase).getDeclaredMethod(metodo,args); 
				m.invoke(String[].class,argumento);
			}catch(Exception e){
				if(consola) log4j.error("Error al ejecutar metodo", e);				
			}
		}
		// In noexit mode the JVM keeps running and only a garbage collection is requested.
		if(sale) System.exit(0);
		else System.gc();
	}	

}
