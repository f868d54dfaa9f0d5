package com.selrilin.utilidades;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>
 * Description: Auxiliary class to perfom operations on time and date types.
 * </p>
 */
public class Fechas {
	/**
	 * Every method is static, so an instance holds no state.
	 */
	protected Fechas() {
	}
	
	private static Fechas instance = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static Fechas getInstance() {
		if (instance == null) {
			instance = new Fechas();
		}
		return instance;
	}

	/*
	 * Campos que se pueden recuperar con getField.
	 */
	public static final int DAY = 1;
	
	public static final int MONTH = 2;
	
	public static final int YEAR = 3;
	
	public static final int HOUR = 4;
	
	public static final int MINUTES = 5;
	
	public static final int SECONDS = 6;
	
	public static final int MERIDIAN = 7;
	
	/*
	 * Meses del año contados desde 1 (enero).
	 */
	public static final int ENERO = 1;
	
	public static final int FEBRERO = 2;
	
	public static final int MARZO = 3;
	
	public static final int ABRIL = 4;
	
	public static final int MAYO = 5;
	
	public static final int JUNIO = 6;
	
	public static final int JULIO = 7;
	
	public static final int AGOSTO = 8;
	
	public static final int SEPTIEMBRE = 9;
	
	public static final int OCTUBRE = 10;
	
	public static final int NOVIEMBRE = 11;
	
	public static final int DICIEMBRE = 12;
	
	/**
	 * Obtiene un arreglo con el nombre de todos los meses del año en orden ascendente.
	 * El valor en la posicion [0] es vacio ya que el calendario cuenta los meses desde el cero
	 * por lo que se establece al del indice cero como vacio ya que no existe.
	 * De esta manera se obtiene
	 * 1 = Enero, 2 = Febrero ...
	 * @return Arreglo con el nombre de los meses.
	 */
	public static String[] getMeses() {
		// Index 0 is empty so that meses[n] is the name of month n, matching ENERO (1) through
		// DICIEMBRE (12). A new array is built on each call.
		String meses[] = {"", "ENERO","FEBRERO","MARZO","ABRIL","MAYO","JUNIO","JULIO","AGOSTO","SETIEMBRE","OCTUBRE","NOVIEMBRE","DICIEMBRE"};
		return meses;
	}
	
	/**
	 * Obtiene un campo de una cadena de fecha de la forma dd/mm/yyyy hh:mm:ss
	 * @param date cadena de forma dd/mm/yyyy hh:mm:ss AMPM
	 * @param field campo a recuperar, puede ser DAY (dia), MONTH (mes), 
	 * YEAR (año), HOUR (hora), MINUTES (minutos), SECONDS (segundos) 
	 * o MERIDIAN (AM : PM). Constantes de esta clase
	 * @return 
	 * La fecha devuelta no tiene formato (se recomienda usarlo con otros
	 * metodos para convertir al formato reconocido por JAVA). En caso de Error
	 * 2 ceros
	 */
	public static String getField(String date, int field) {
		// "00" is returned for an unknown field and when date is too short for the requested
		// positions. A null date is not caught and throws NullPointerException.
		String value = "00";
		String f = null;
		try {		
			// Fixed offsets for "dd/mm/yyyy hh:mm:ss": day 0-1, month 3-4, year 6-9, hour 11-12,
			// minutes 14-15, seconds 17-18. Separators are not checked.
			switch (field) {
				case DAY			: f = "DAY"; value = date.substring(0,2); break;
				case MONTH		: f = "MONTH"; value = date.substring(3,5); break;
				case YEAR			: f = "YEAR"; value = date.substring(6,10); break;
				case HOUR			: f = "HOUR"; value = date.substring(11,13); break;
				case MINUTES	: f = "MINUTES"; value = date.substring(14,16); break;
				case SECONDS	: f = "SECONDS"; value = date.substring(17,19); break;
				case MERIDIAN	: 
						f = "MERIDIAN";
						// The meridian is always the last two characters. Without an AM/PM suffix
						// this returns the last two digits instead.
						value = date.substring((date.length()-2),date.length()); 
						break;
				default	: break;
			}
		} catch (IndexOutOfBoundsException e) {
			System.out.println("ERROR: Fechas.getField() " +
									"\nCAUSA: NO SE PUEDE DEVOLVER EL CAMPO SOLICITADO" +
									"(fecha: " + date + " | field: " + f + ") " +
									"\nDESCRIPCION: " + e.getMessage());
		}
		return value;
	}
	
	/**
	 * Obtiene el nombre del día pasado. Cuenta los días desde domingo
	 * (equivalente a 1 de Calendar) y lunes (2 de Calendar) en español
	 * @param day día a obtener el nombre
	 * @return nombre del dia
	 */
	public static String getCalendarDay(int day) {
		// The numbers match Calendar.DAY_OF_WEEK (SUNDAY = 1 ... SATURDAY = 7); any other value
		// returns an empty string.
		String dia = "";
		switch(day) {
			case Calendar.SUNDAY : dia = "Domingo"; break;
			case Calendar.MONDAY : dia = "Lunes"; break;
			case Calendar.TUESDAY : dia = "Martes"; break;
			case Calendar.WEDNESDAY : dia = "Miercoles"; break;
			case Calendar.THURSDAY : dia = "Jueves"; break;
			case Calendar.FRIDAY : dia = "Viernes"; break;
			case Calendar.SATURDAY : dia = "Sabado"; break;
		}
		return dia;
	}
	
	/**
	 * Convierte un mes contado desde 1 al valor de Calendar (contado desde 0).
	 * Para un mes fuera de 1..12 devuelve 12.
	 * @param customMonth mes de 1 a 12
	 * @return mes de Calendar
	 */
	public static int getCalendarMonth(int customMonth) {
		// Calendar months count from 0, so 1 maps to Calendar.JANUARY (0) and 12 to
		// Calendar.DECEMBER (11). The initial 12 is what out-of-range input returns.
		int month = 12;
		switch(customMonth) {
			case ENERO : month = Calendar.JANUARY; break;
			case FEBRERO : month = Calendar.FEBRUARY; break;
			case MARZO : month = Calendar.MARCH; break;
			case ABRIL : month = Calendar.APRIL; break;
			case MAYO : month = Calendar.MAY; break;
			case JUNIO : month = Calendar.JUNE; break;
			case JULIO : month = Calendar.JULY; break;
			case AGOSTO : month = Calendar.AUGUST; break;
			case SEPTIEMBRE : month = Calendar.SEPTEMBER; break;
			case OCTUBRE : month = Calendar.OCTOBER; break;
			case NOVIEMBRE : month = Calendar.NOVEMBER; break;
			case DICIEMBRE : month = Calendar.DECEMBER; break;
		}
		return month;
	}
	
	/**
	 * Conversion de horas a milisegundos
	 * @param hours horas
	 * @return milisegundos
	 */
	public static long hoursToMillis(double hours) {
		// The "######" pattern has no grouping or fraction. The product is rounded half-even to a
		// whole number that Long.parseLong accepts: 1.5 h gives 5400000 ms.
		DecimalFormat ft = new DecimalFormat("######");
		String tm = ft.format(hours * (60.0 * 60.0 * 1000));
		return Long.parseLong(tm);
	}
	
	/**
	 * Conversion de horas a segundos
	 * @param hours horas
	 * @return segundos
	 */
	public static long hoursToSeconds(double hours) {
		DecimalFormat ft = new DecimalFormat("######");
		// Same rounding: 0.25 h gives 900 s.
		String tm = ft.format(hours * (60.0 * 60.0));
		return Long.parseLong(tm);
	}
	
	/**
	 * Conversion de horas a minutos
	 * @param hours horas
	 * @return minutos
	 */
	public static long hoursToMinutes(double hours) {
		DecimalFormat ft = new DecimalFormat("######");
		// Same rounding: 0.01 h is 0.6 min and becomes 1.
		String tm = ft.format(hours * 60.0);
		return Long.parseLong(tm);
	}
	
	/**
	 * Conversion de milisegundos a dias
	 * @param millis milisegundos
	 * @return dias
	 */
	public static int millisToDays(long millis) {
		// The 86,400,000 ms in a day fit in an int. Partial days are truncated, and a quotient
		// beyond the int range makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(Long.toString(millis / (1000 * 60 * 60 * 24)));
	}
	
	/**
	 * Conversion de milisegundos a horas
	 * @param millis milisegundos
	 * @return horas
	 */
	public static double millisToHours(long millis) {
   	// The division is done in double, so partial hours are kept: 5,400,000 ms returns 1.5.
   	return (millis / (1000.0 * 60 * 60));		
	}
	
	/**
	 * Conversion de milisegundos a minutos
	 * @param millis milisegundos
	 * @return minutos
	 */
	public static int millisToMinutes(long millis) {
		// Truncates partial minutes, so 90,000 ms gives 1. A result beyond the int range throws
		// NumberFormatException.
		return Integer.parseInt(Long.toString((millis / (1000 * 60))));
	}
	
	/**
	 * Conversion de milisegundos a segundos 
	 * @param millis milisegundos
	 * @return segundos
	 */
	public static int millisToSeconds(long millis) {
		// Truncates, so 1,999 ms gives 1.
		return Integer.parseInt(Long.toString(millis / 1000));
	}
	
	/**
	 * Conversion de minutos a horas con 2 decimales
	 * @param minutes minutos 
	 * @return horas
	 */
	public static double minutesToHours(long minutes) {
	   java.text.DecimalFormat df = new java.text.DecimalFormat("########.##", new java.text.DecimalFormatSymbols(java.util.Locale.ROOT));
	   // Rounds half-even to at most two decimals: 90 min gives 1.5 and 100 min gives 1.67. The
	   // root locale's point separator lets Double.parseDouble read the text in any default locale.
	   return Double.parseDouble(df.format( Double.parseDouble(Long.toString(minutes)) / 60));
	}
	
	/**
	 * Retorna la diferencia en milisegundos entre los dos calendar proporcionados
	 * @param init calendario con la fecha inicial
	 * @param end calendario con la fecha final
	 * @return diferencia entre las dos horas; lanza una excepcion si 'end' es menor que 'init'
	 */
	public static long getDifferenceInMillis(Calendar init, Calendar end) throws Throwable {
		long diff = -1;
		// Equal calendars yield 0 and an end before init throws. Calendar.equals also compares
		// calendar settings such as the time zone. The same instant held with different settings
		// is therefore neither before nor equal, and it throws.
		if (init.before(end) || init.equals(end)) {
			// Both branches produce the same difference in milliseconds; the version test only
			// picks the accessor.
			if (System.getProperty("java.version").substring(0, 3).equals("1.4")) {				
				diff = end.getTimeInMillis() - init.getTimeInMillis();
			} else {
				diff = end.getTime().getTime() - init.getTime().getTime();
			}
		} else {
			throw new Exception("El tiempo de finalizaci\u00ef\u00bf\u00bdn es antes del tiempo de inicio. Imposible hacer calculo.");
		}
	
		return diff;
	}
	
	/**
   * Retorna la diferencia en milisegundos entre las dos fechas proporcionadas
   * @param init fecha inicial
   * @param end fecha final
   * @return diferencia entre las dos horas; lanza una excepcion si 'end' es menor que 'init'
   */
  public static long getDifferenceInMillis(Date init, Date end) throws Throwable {
  
    long diff;
    // Date.equals compares milliseconds, so equal instants give 0 and only a strictly earlier end
    // throws.
    if (init.before(end) || init.equals(end)) {
      diff = end.getTime()  - init.getTime();
    } else {
      throw new Exception("El tiempo de finalizacion es antes del tiempo de inicio. Imposible hacer calculo.");
    }
  
    return diff;
  }
	
	/**
	 * Convertir un String con fecha en formato dd/MM/yyyy hh:mm AMPM a java.util.Calendar
	 * @param date String con formato dd/MM/yyyy hh:mm AMPM a convertir
	 * @return el mismo calendario en el formato java.util.Calendar
	 */
	public static Calendar StringToGregorianCalendar(String date) {
		// Fields that getField cannot reach come back as "00" and parse as 0; non-digits throw
		// NumberFormatException.
		int hora = Integer.parseInt(getField(date, HOUR));
		String AMPM = getField(date, MERIDIAN).toUpperCase();

		// "00" means no meridian could be read, and the hour is then used as is. Otherwise 12 AM
		// becomes 0, 01-11 PM become 13-23, and 12 PM stays 12.
		if (!AMPM.equals("00")) {			
			if (AMPM.equals("PM") && hora < 12) {
				hora += 12;
			}
			else if (AMPM.equals("AM") && hora == 12) {
				hora = 0;
			}
		}

		// Seconds are not read; the five-argument constructor sets them to 0.
		return new GregorianCalendar(Integer.parseInt(getField(date,
			YEAR)), getCalendarMonth(Integer.parseInt(getField(date,
			MONTH))), Integer.parseInt(getField(date,
			DAY)), hora, Integer.parseInt(getField(date, MINUTES)));
	}
	
	/**
	 * Convierte una cadena de fecha representada por 'inputFormat' a un GregorianCalendar
	 * @param date cadena con la fecha
	 * @param inputFormat forma de dd/MM/yy hh:mm:ss
	 * @return calendario con la fecha
	 */
	public static Calendar StringToGregorianCalendar(String date, String inputFormat) throws Exception {
		try {
			int begin, end, year = -1, month = -1, day = -1, hour = -1, min = -1, sgs = -1;
						
			// Each field's letters are located in inputFormat, and the same positions are read
			// from date. The date must line up with the format character for character:
			// "dd/MM/yyyy" reads the year from positions 6-9. Letters are case-sensitive: "M" is
			// month, "m" minutes, "h" hour; "H" is not recognised.
			begin = inputFormat.indexOf("y");
			end = inputFormat.lastIndexOf("y");
			// The span runs from the first to the last occurrence of the letter. A letter repeated
			// elsewhere in the format widens the span, and the parse fails.
			year = (begin >= 0 && end >= begin)?Integer.parseInt(date.substring(begin, end+1)):-1;
			
			begin = inputFormat.indexOf("M");
			end = inputFormat.lastIndexOf("M");
			month = (begin >= 0 && end >= begin)?Integer.parseInt(date.substring(begin, end+1)):-1;			
			// An absent month is -1, which getCalendarMonth turns into 12.
			month = getCalendarMonth(month);
			
			begin = inputFormat.indexOf("d");
			end = inputFormat.lastIndexOf("d");
			day = (begin >= 0 && end >= begin)?Integer.parseInt(date.substring(begin, end+1)):-1;
			
			begin = inputFormat.indexOf("h");
			end = inputFormat.lastIndexOf("h");
			hour = (begin >= 0 && end >= begin)?Integer.parseInt(date.substring(begin, end+1)):-1;
			
			begin = inputFormat.indexOf("m");
			end = inputFormat.lastIndexOf("m");
			min = (begin >= 0 && end >= begin)?Integer.parseInt(date.substring(begin, end+1)):-1;
			
			begin = inputFormat.indexOf("s");
			end = inputFormat.lastIndexOf("s");
			sgs = (begin >= 0 && end >= begin)?Integer.parseInt(date.substring(begin, end+1)):-1;
			
			// The AM/PM marker is read from date where inputFormat has its last two characters,
			// which must name no field (e.g. "aa"; the M of "AM" would widen the month span).
			// Only PM changes the hour (1-11 become 13-23); an AM hour is kept as is.
			String AMPM = date.substring((inputFormat.length()-2), inputFormat.length());
			if (AMPM.equalsIgnoreCase("AM") || AMPM.equalsIgnoreCase("PM")) {
				if (AMPM.equalsIgnoreCase("PM")) {
					if (hour < 12) {
						hour += 12;
					}
				}				
			}
			
			Calendar cal = null;
			// Without an hour only the date is set, at 00:00:00. Seconds are used only when the
			// format has them.
			if (hour >= 0) {
				if (sgs >= 0) {
					cal = new GregorianCalendar(year, month, day, hour, min, sgs);
				} else {
					cal = new GregorianCalendar(year, month, day, hour, min);
				}
			} else {
				cal = new GregorianCalendar(year, month, day);
			}
			
			return cal;
		} catch (Exception e) {
			// Prints the trace and rethrows, so callers still receive the original exception.
			e.printStackTrace();
			throw e;
		}
	}	

	/**
	 * Dada una cadena con la forma dd/MM/yyyy hh:mm AMPM de inicio y un final, valida si existe coherencia.
	 * Es decir, si el tiempo de inicio es antes que el final
	 * @param fecha_inicio fecha de inicio
	 * @param fecha_fin fecha final
	 * @return true si es una secuencia valida, false de otra forma
	 */
	public static boolean rangoValido(String fecha_inicio, String fecha_fin) {
		// Both strings must follow "dd/MM/yyyy hh:mm AM". The marker must be the whole text from
		// position 17; anything else counts as AM, so an hour of 12 becomes 0.
		Calendar cal = Calendar.getInstance();
		int mdCheck = 0;
		if (fecha_inicio.substring(17, fecha_inicio.length()).equals("AM")) 
			mdCheck = 0;
		else if (fecha_inicio.substring(17, fecha_inicio.length()).equals("PM")) 
			mdCheck = 1;
		int hora = Integer.parseInt(fecha_inicio.substring(11, 13));
		if ((hora < 12) && (mdCheck == 1)) {
			hora += 12;
		} else if ((hora == 12) && (mdCheck == 0)) {
			hora = 0;
		}
		cal.set(Calendar.DATE, Integer.parseInt(fecha_inicio.substring(0, 2)));
		cal.set(Calendar.MONTH, Integer.parseInt(fecha_inicio.substring(3, 5)) - 1);
		cal.set(Calendar.YEAR, Integer.parseInt(fecha_inicio.substring(6, 10)));
		cal.set(Calendar.HOUR_OF_DAY, hora);
		cal.set(Calendar.MINUTE, Integer.parseInt(fecha_inicio.substring(14, 16)));
		Date init = cal.getTime();
		cal.clear();
		mdCheck = 0;
		if (fecha_fin.substring(17, fecha_fin.length()).equals("AM")) mdCheck = 0;
		else if (fecha_fin.substring(17, fecha_fin.length()).equals("PM")) mdCheck = 1;
		hora = Integer.parseInt(fecha_fin.substring(11, 13));
		if ((hora < 12) && (mdCheck == 1)) hora += 12;		
		else if ((hora == 12) && (mdCheck == 0)) hora = 0;
		cal.set(Calendar.DATE, Integer.parseInt(fecha_fin.substring(0, 2)));
		cal.set(Calendar.MONTH, Integer.parseInt(fecha_fin.substring(3, 5)) - 1);
		cal.set(Calendar.YEAR, Integer.parseInt(fecha_fin.substring(6, 10)));
		cal.set(Calendar.HOUR, hora);
		cal.set(Calendar.MINUTE, Integer.parseInt(fecha_fin.substring(14, 16)));
		Date end = cal.getTime();
		// Only a strictly earlier start returns true; identical start and end return false.
		if (init.compareTo(end) < 0) return true;
		else return false;
	}
	
	/**
	 * Convierte una cadena de fecha en formato dd/mm/yyyy a un String
	 * yyyy-MM-dd   (Cadena para insertar en BD)
	 * @return Cadena con la nueva fecha.
	 * @param fecha Cadena con la fecha a formatear.
	 */
	public static String convFechaDb(String fecha) throws ParseException {
		SimpleDateFormat formatterIn,formatterOut;
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Parsing is
		// lenient by default: out-of-range days roll over instead of failing, and text after the
		// date is ignored.
		formatterIn = new SimpleDateFormat("dd/MM/yyyy");
		formatterOut = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date dia = formatterIn.parse(fecha);
		return formatterOut.format(dia);
	}
	
	/**
	 * Convierte una cadena de fecha en formato yyyy-MM-dd a un String
	 * dd/MM/yyyy   (Cadena para visualizar al usuario)
	 * @return Cadena con la nueva fecha.
	 * @param fecha Cadena con la fecha a formatear.
	 */
	public static String convFechaUser(String fecha) throws ParseException {
		SimpleDateFormat formatterIn,formatterOut;
		// Same per-call formatter and lenient parsing as convFechaDb.
		formatterIn = new SimpleDateFormat("yyyy-MM-dd");
		formatterOut = new SimpleDateFormat("dd/MM/yyyy");
		java.util.Date dia = formatterIn.parse(fecha);
		return formatterOut.format(dia);
	}
	
	/**
	 * Convierte una fecha java.util.Date a un String
	 * dd/MM/yyyy   (Cadena para formatear al usuario)
	 * @param fecha fecha a formatear.
	 * @return Cadena con la nueva fecha.
	 */
	public static String formatoDMA(java.util.Date fecha) {
		java.text.SimpleDateFormat formatter;
		formatter = new java.text.SimpleDateFormat("dd/MM/yyyy");
		return formatter.format(fecha);
	}
	
	/**
	 * Convierte una fecha java.util.Date a un String
	 * yyyy/MM/dd   (Cadena para formatear al usuario)
	 * @param fecha fecha a formatear.
	 * @return Cadena con la nueva fecha.
	 */
	public static String formatoAMD(java.util.Date fecha) {
		java.text.SimpleDateFormat formatter;
		formatter = new java.text.SimpleDateFormat("yyyy/MM/dd");
		return formatter.format(fecha);
	}
	
	/**
	 * Convierte una cadena con el formato indicado por format en un java.util.Date
	 * @param date cadena con la fecha
	 * @param format formato de la cadena
	 * @return fecha
	 */
	public static java.util.Date stringToDate(String date, String format) throws ParseException {
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat(format);
		return formatter.parse(date);
	}
	
	/**
	 * Convierte un java.util.Date en una cadena con formato según lo especificado
	 * por 'format' de forma legible para el usuario
	 * @param date fecha
	 * @param format formato de salida
	 * @return cadena con la fecha
	 */
	public static String dateToString(java.util.Date date, String format) {
		java.text.SimpleDateFormat formatter;
		formatter = new java.text.SimpleDateFormat(format);
		return formatter.format(date);
	}
	
	/**
	* Devuelve el año del java.util.Date
	*/
	public static Integer getYearDate(java.util.Date date) {
		// The calendar uses the default time zone, so each field reflects local time.
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(date);
		return (new Integer(calendario.get(Calendar.YEAR)));
	}
	
	/**
	* Devuelve el mes (1 a 12) del java.util.Date
	*/
	public static Integer getMonthDate(java.util.Date date) {
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(date);
		// Calendar.MONTH counts from 0, hence the +1.
		return (new Integer(calendario.get(Calendar.MONTH) + 1));
	}
	
	/**
	* Devuelve el día del mes del java.util.Date
	*/
	public static Integer getDayDate(java.util.Date date) {
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(date);
		return (new Integer(calendario.get(Calendar.DAY_OF_MONTH)));
	}
	
	/**
	* Devuelve la hora (formato de 12 horas) del java.util.Date
	*/
	public static Integer getHourDate(java.util.Date date) {
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(date);
		// Calendar.HOUR runs 0-11, so both noon and midnight give 0.
		return (new Integer(calendario.get(Calendar.HOUR)));
	}
	
	/**
	* Devuelve los minutos del java.util.Date
	*/
	public static Integer getMinutesDate(java.util.Date date) {
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(date);
		return (new Integer(calendario.get(Calendar.MINUTE)));
	}
	
	/**
	* Devuelve los segundos del java.util.Date
	*/
	public static Integer getSecondsDate(java.util.Date date) {
		Calendar calendario = new GregorianCalendar();
		calendario.setTime(date);
		return (new Integer(calendario.get(Calendar.SECOND)));
	}
}
