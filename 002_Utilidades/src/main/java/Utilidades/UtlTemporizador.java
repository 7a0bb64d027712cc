package Utilidades;

import Comunicaciones.ComConexion;

import Interfaces.GuiGenerica;
import Interfaces.GuiMensajes;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

/**
 * Esta clase permite definir un temporizador de eventos, asi como la
 * administracion y control del mismo.
 */
public class UtlTemporizador extends TimerTask
{
    static String           si              = "0",
                            no              = "1";
    static JFrame           f;
    static int              idxIdioma;
    private String[]        datosTemporizador;
    private Class           claseExec;
    private Method          metodoExec;
    private Timer           timerExec;
    
    static int              idxObjeto       = 0;
    static int              MAX_CANT_TEMP   = 100;
    static UtlTemporizador[]
                            temp;

    /**
     * Constructor de la clase.
     */
    public UtlTemporizador(String[] datosTemp, Class clase, Method metodo)
    {
        datosTemporizador   = datosTemp;
        claseExec           = clase;
        metodoExec          = metodo;
    }

    /**
     * Metodo en donde se define el evento a ejecutar cuando el temporizador es
     * lanzado.
     */
    @Override
    public void run()
    {
        // En caso de que el temporizador efectue una notificacion, entonces se
        // muestra el mensaje definido
        if( Integer.parseInt(datosTemporizador[4]) == 0 )
        {
            // The title is indexed by idxIdioma, which must be 0 for Spanish or 1 for English, the
            // same order as the text tables.
            String[]    titulo  = {"Mensaje", "Message"};
            GuiMensajes.abrirMensajeInfo(   f,
                                            idxIdioma,
                                            titulo[idxIdioma],
                                            "<HTML><b>" + datosTemporizador[6] + "</b></HTML>",
                                            "");            
        }
        // De lo contrario se invoca el metodo configurado
        else
        {
            Object[]    argumento   = { datosTemporizador };
            
            // Se invoca el metodo con los datos del temporizador
            try
            {
                // The method is invoked with claseExec as its target, so it only works for a
                // static method. The timer data is wrapped as a single String[] argument.
                metodoExec.invoke(claseExec, argumento);
            } catch( Exception e ){ e.printStackTrace(); }
        }
    }

    // Propiedades y rutinas de la clase
    public static final String[][] ALIAS_QUERY =
    {
        { "\"Código\"", "\"Code\"" },
        { "\"Descripción\"", "\"Description\"" }
    };
    public static final String[][][]
                                TXT_TEMP =
    {
        { // Textos generales del programa
            { "Listado de Temporizadores", "Scheduler list" },
            { "Código de Temporizador", "Scheduler code" },
            { "Descripción", "Scheduler description" },
            { "Periodicidad", "Periodicity" },
            { "", "" },
            { "Hora", "Hour" },
            { "Acción", "Action" },
            { "Opción Importador", "Import option" },
            { "Mensaje", "Message" },
            { "Grupo", "Group" }
        }
    },
                                TTT_TEMP =
    {
        { // Textos de ayuda
            { "Ingrese el código del temporizador", "Enter scheduler code" },
            { "Ingrese la descripción del temporizador", "Enter scheduler description" },
            { "Seleccione el día que se ejecutará la acción", "Select the day when the action will be executed" },
            { "Ingrese la cantidad de unidades de tiempo", "Enter the time" },
            { "Ingrese la hora en la que se ejecutará la acción con formato <hh:mm>", "Enter the hour of execution with <hh:mm> format" },
            { "Seleccione la acción a ejecutar", "Select the action to execute" },
            { "Seleccione el tipo de importación que efectuará de ser requerido", "Select the type of import that will use if it´s required" },
            { "Ingrese el mensaje o aviso de ser requerido", "Enter message if it´s required" },
            { "Seleccione un grupo al cual afectará", "Select one group" }
        }
    };
    private static final String[][] COMBO_DIA    =
    {
        { "Todos los días", "Every day" },
        { "Los domingos", "Sundays" },
        { "Los lunes", "Monday" },
        { "Los martes", "Tuesday" },
        { "Los miércoles", "Wednesday" },
        { "Los jueves", "Thursday" },
        { "Los viernes", "Friday" },
        { "Los sábados", "Saturdays" },
        { "Todos los días cada X horas", "Every day each X hours" },
        { "Todos los días cada X minutos", "Every day each X minutes" },
        { "Nunca (Suspender)", "Never" }
    };
    
    /**
     * Muestra la ventana del administrador de temporizadores.
     */
    public static void instanciarABMTemporizador(   JFrame      f,
                                                    String      titulo,
                                                    int         id,
                                                    String      codigoTabla,
                                                    String      archivoAyuda,
                                                    String[]    clase,
                                                    String[]    metodo,
                                                    String[]    accion,
                                                    String[][]  opcImpAscii,
                                                    String[][]  opcGrupos   )
    {        
        // Consulta de busqueda y opciones de las listas relacionadas
        String  cod = ALIAS_QUERY[0][id],
                dsc = ALIAS_QUERY[1][id],
                query = "SELECT codTemp AS " + cod + ", dscTemp AS " + dsc + " FROM Temporizador ORDER BY codTemp";
        // The shared inner dimension is sized to the largest of the list lengths.
        int     cant    = UtlGeneral.obtenerMaximo(COMBO_DIA.length, accion.length);
        cant            = UtlGeneral.obtenerMaximo(cant, opcGrupos.length);
        cant            = UtlGeneral.obtenerMaximo(cant, opcImpAscii.length);
        Object[][][]    objRelacionados = new Object[4][1][cant];
        for( int i=0; i<COMBO_DIA.length; i++ )
            objRelacionados[0][0][i]    = COMBO_DIA[i][id];
        for( int i=0; i<accion.length; i++ )
            objRelacionados[1][0][i]    = accion[i];
        for( int i=0; i<opcImpAscii.length; i++ )
            objRelacionados[2][0][i]    = opcImpAscii[i][id];
        for( int i=0; i<opcGrupos.length; i++ )
            objRelacionados[3][0][i]    = opcGrupos[i][id];
        
        // Definicion del Objeto GUI
        int[][] obj =
        {       
            { 0 },
            { 0 },
            // Componentes
            { 1, 3, 1, 2, 1, 7, 3, 1, 2, 1, 7, 1, 7, 1, 7, 1, 6, 0 },
            { 0 }
        };
        
        // Parametros de cada componente
        String[][][]    parObj  =
        {
            null,
            null,
            {
                { "0", "0", "1", "1", si, TXT_TEMP[0][1][id] }, // Etiqueta de codigo de temporizador
                { "1", "0", "3", "1", si, "", TTT_TEMP[0][0][id], "3", "001", "999" }, // Campo de codigo de temporizador
                { "0", "1", "1", "1", si, TXT_TEMP[0][2][id] }, // Etiqueta de descripcion de temporizador
                { "1", "1", "3", "1", si, "", TTT_TEMP[0][1][id], "30" }, // Campo de descripcion de temporizador
                { "0", "2", "1", "1", si, TXT_TEMP[0][3][id] }, // Etiqueta de periodicidad
                { "1", "2", "1", "1", si, "", TTT_TEMP[0][2][id] }, // Combo de dia que se aplicara el temporizador
                { "2", "2", "2", "1", si, "0", TTT_TEMP[0][3][id], "2", "00", "99" }, // Campo de unidades de tiempo
                { "0", "3", "1", "1", si, TXT_TEMP[0][5][id] }, // Etiqueta de hora en que se realizara la accion
                { "1", "3", "3", "1", si, "", TTT_TEMP[0][4][id], "5" }, // Campo de hora en que se realizara la accion
                { "0", "4", "1", "1", si, TXT_TEMP[0][6][id] }, // Etiqueta de accion a ejecutar
                { "1", "4", "3", "1", si, "", TTT_TEMP[0][5][id] }, // Combo de accion a ejecutar
                { "0", "5", "1", "1", si, TXT_TEMP[0][7][id] }, // Etiqueta de opcion de importador
                { "1", "5", "3", "1", si, "", TTT_TEMP[0][6][id] }, // Opciones de importador
                { "0", "6", "1", "1", si, TXT_TEMP[0][9][id] }, // Etiqueta de grupo
                { "1", "6", "3", "1", si, "", TTT_TEMP[0][8][id] }, // Grupos que seran afectados
                { "0", "10", "1", "1", si, TXT_TEMP[0][8][id] }, // Etiqueta de mensaje
                { "0", "11", "4", "1", si, "", "4", "73", TTT_TEMP[0][7][id], "Courier New", "PLAIN", "11" } // Area de mensaje
            },
            null
        };
        
        // Se definen las acciones a realizar por cada funcion
        int     idx = 0;
        // idx advances through clase and metodo in the order the elements are declared, so both
        // arrays need at least 11 entries in that exact order. The last action receives the search
        // query.
        String[][][]    acciones    =
        {
            null,
            null,
            {
                { clase[idx], metodo[idx++], "" },
                null,
                null,
                null,
                null,
                null,
                null,
                null
            },
            {
                { clase[idx], metodo[idx++], "" },
                { clase[idx], metodo[idx++], "" },
                { clase[idx], metodo[idx++], "" },
                { clase[idx], metodo[idx++], "" },
                { clase[idx], metodo[idx++], "" },
                { clase[idx], metodo[idx++], "" }
            },
            {
                { clase[idx], metodo[idx++], "" },
                { clase[idx], metodo[idx++], "" },
                { clase[idx], metodo[idx++], "" },
                { clase[idx], metodo[idx++], query }
            }
        };
        
        // Se instancia el objeto GUI Generica para el temporizador
        String  cantClaves  = "1";
        // The 9 is passed to GuiGenerica as the second generic option, and cantClaves says the
        // table has a single key column.
        String[]    opcGen  = { titulo,
                                "9",
                                codigoTabla,
                                cantClaves,
                                archivoAyuda   };
        new GuiGenerica(    f,
                            id,
                            obj,
                            parObj,
                            objRelacionados,
                            acciones,
                            opcGen,
                            true );
    }
    
    /**
     * Se obtienen los datos de los temporizadores no suspendidos y se
     * programan para ejecutar las acciones en la fecha y hora definidas,
     * ya sea invocando el metodo indicado o mostrando un mensaje.
     */
    public static void obtenerTemporizadores(   JFrame              frame,
                                                ComConexion         cx,
                                                int                 idioma,
                                                Class               clase,
                                                Method              metodo  )
    {
        // These static fields are shared by every scheduled task, so calling this again changes
        // the window and language used by notifications that are already running.
        f           = frame;
        idxIdioma   = idioma;
        
        // These are int products widened to long. The week value, 604,800,000, is still below the
        // int limit.
        long    minuto  = 1000 * 60,
                hora    = 1000 * 60 * 60,
                dia     = 1000 * 60 * 60 * 24,
                semana  = 1000 * 60 * 60 * 24 * 7;

        // Se cancelan todos los temporizadores previos
        idxObjeto = 0;
        // Cancelling stops at the first null slot or after the last of the MAX_CANT_TEMP slots.
        // This works because slots are filled in order from index 0 with no gaps.
        while( temp != null && idxObjeto < MAX_CANT_TEMP && temp[idxObjeto] != null )
        {
            temp[idxObjeto].cancel();
            temp[idxObjeto].timerExec.cancel();
            idxObjeto++;
        }
        idxObjeto = 0;
        // At most MAX_CANT_TEMP timers can be scheduled. The 101st row throws
        // ArrayIndexOutOfBoundsException, which the generic catch only prints, so any remaining
        // rows are not scheduled.
        temp = new UtlTemporizador[MAX_CANT_TEMP];
        
        // Se obtienen los datos de los temporizadores que no estan suspendidos
        String query = "SELECT * FROM Temporizador WHERE idxDia <> 10";
        try
        {            
            cx.ejecutarQuery(query);
            while( cx.rs.next() )
            {
                // Se definen los datos del temporizador a ejecutar, y se calcula
                // el tiempo de activacion del mismo en milisegundos
                String[]    datosTemp = new String[9];
                // Only the first nine columns of the row are read, by position. run() relies on
                // index 4 being the action, index 6 the message and index 7 the unit count.
                for( int i=0; i<9; i++ )
                    datosTemp[i]    = cx.rs.getString(i+1);
                int     idxDia  = Integer.parseInt(datosTemp[2]);
                long    tiempo  = 
                obtenerTiempoFaltante(  idxDia,
                                        UtlGeneral.validarHora(datosTemp[3]) );
                // A negative delay means today's time, or the chosen weekday's time, has already
                // passed. Daily and repeating options move to the next day, and weekday options
                // move to the following week. For example, 09:00 for today's weekday, checked at
                // 10:00, gives -1 h + 7 days.
                if( tiempo < 0 )
                {
                    if( idxDia == 0 || idxDia == 8 || idxDia == 9 )
                        tiempo += dia;
                    else
                        tiempo += semana;
                }

                // Se instancia un objeto de la clase temporizador
                Timer   timer   = new Timer();
                // Every weekday option (1-7) repeats once a week. Option 8 repeats every
                // datosTemp[7] hours and option 9 every datosTemp[7] minutes. If that value is 0
                // the timer repeats every day at its hour.
                long    periodo = semana;
                if( idxDia == 0 )
                    periodo = dia;
                else if( idxDia == 8 )
                    periodo = hora * Integer.parseInt(datosTemp[7]);
                else if( idxDia == 9 )
                    periodo = minuto * Integer.parseInt(datosTemp[7]);
                if( periodo <= 0 )
                    periodo = dia;
                temp[idxObjeto] = new UtlTemporizador(datosTemp, clase, metodo);
                // Each timer gets its own java.util.Timer thread, which is cancelled with its
                // task when the timers are loaded again.
                temp[idxObjeto].timerExec = timer;
                timer.schedule(temp[idxObjeto++], tiempo, periodo);
            }
        } catch( SQLException ex ){ ex.printStackTrace(); } catch( Exception e ){ e.printStackTrace(); }
    }
    
    /**
     * Metodo en el cual se obtiene el tiempo en milisegundos faltante para
     * que se ejecute el temporizador.
     */
    public static long obtenerTiempoFaltante( int       dia,
                                              String    hora )
    {
        // The argument uses the COMBO_DIA index: 0 for every day, 1-7 for Sunday to Saturday, 8
        // for every X hours, 9 for every X minutes.
        int     d = 0,
                diaTemp = dia;
        // Every day and repeating every X hours or minutes all use 0 here, so the weekday
        // arithmetic below never sees 8 or 9.
        if( dia == 8 || dia == 9 )
            diaTemp = 0;

        // Se obtiene el numero de dias que faltan para que se desencadene
        // la ejecucion de la accion
        Calendar    hoy     = Calendar.getInstance();
        int         diaHoy  = hoy.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), which is the same numbering as the
        // options from Sundays to Saturdays. For example, a value of 2 on a Friday (6) gives 7 - 6
        // + 2 = 3 days.
        if( diaTemp >= diaHoy )
            d   = diaTemp - diaHoy;
        else
            d   = 7 - diaHoy + diaTemp;
        
        // En caso de que sea todos los dias, cada X horas o X minutos no se
        // agregan dias
        if( dia == 0 || dia == 8 || dia == 9 )
            d   = 0;
        
        // Se convierte la distancia que faltan para que se ejecute
        // la accion a milisegundos
        Calendar    horaBase = Calendar.getInstance();
        // The time must come as "hh:mm": characters 0-1 are hours and 3-4 are minutes. Any other
        // layout makes substring or parseInt throw. Seconds and milliseconds are carried over from
        // the current time, so the difference only holds the hours and minutes.
        horaBase.set(   hoy.get(Calendar.YEAR),
                        hoy.get(Calendar.MONTH),
                        hoy.get(Calendar.DAY_OF_MONTH),
                        Integer.parseInt(hora.substring(0, 2)),
                        Integer.parseInt(hora.substring(3, 5))  );
        long    difHoras    = 0;
        
        // Se calcula la diferencia en milisegundos de la hora en que se ejecutara
        // la accion y lo que falta para esa hora actual
        difHoras    = horaBase.getTimeInMillis() - hoy.getTimeInMillis();
        // For hourly and minute-based repetition (8 and 9), a start hour that has already passed
        // fires right away instead of being moved forward. The caller then sees a non-negative
        // delay and adds nothing.
        if( difHoras < 0 && (dia == 8 || dia == 9) )
            difHoras = 0;
        // d is an int, so d * 1000 * 60 * 60 * 24 is computed in int arithmetic before widening.
        // The largest d is 6, giving 518,400,000 ms, which still fits in an int.
        return( (d * 1000 * 60 * 60 * 24) + difHoras );
    }
}
