/*
 * Holds one record as name-to-value pairs. fetchResult copies every column of the current
 * ResultSet row under its column name, choosing the Java type from the SQL type. parse fills the
 * map from comma-separated "name=value" text, and toString writes it back in the same form. The
 * typed getters convert whatever is stored when it is read. The map is cleared on parse but not on
 * fetchResult, so fetched rows add to or overwrite existing keys.
 */
package com.fs.dev.aps;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataContent extends DataTable
{
	/**
	 * This map is returned directly by getDataMap, so callers that change it change this record.
	 */
	Map<String,Object> datamap = new HashMap<String,Object>();
	public void clear()
	{
		datamap.clear();
	}
	public void fetchResult( ResultSet rs ) throws Exception
	{
		ResultSetMetaData meta = rs.getMetaData();
		// JDBC column indexes start at 1, hence i+1.
		for ( int i = 0, isz = meta.getColumnCount(); i < isz; i++ ) {
			String colname = meta.getColumnName( i+1 );
			int coltype = meta.getColumnType( i+1 );
			switch ( coltype ) {
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.TINYINT:
				// rs.getInt returns 0 for SQL NULL, so null integer and floating columns are
				// stored as 0. Date, decimal and string columns keep null.
				datamap.put( colname, rs.getInt( colname ) );
				break;
			case java.sql.Types.BIGINT:
				datamap.put( colname, rs.getLong( colname ) );
				break;
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				datamap.put( colname, rs.getBigDecimal( colname ) );
				break;
			case java.sql.Types.DOUBLE:
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
				datamap.put( colname, rs.getDouble( colname ) );
				break;
			case java.sql.Types.DATE:
				datamap.put( colname, rs.getDate( colname ) );
				break;
			case java.sql.Types.TIME:
				datamap.put( colname, rs.getTime( colname ) );
				break;
			case java.sql.Types.TIMESTAMP:
				datamap.put( colname, rs.getTimestamp( colname ) );
				break;
			default:
				datamap.put( colname, rs.getString( colname ) );
				break;
			}
		}
	}
	public Object get( String key )
	{
		return datamap.get( key );
	}
	public BigDecimal getBigDecimal( String key )
	{
		Object value = get( key );
		if ( value != null ) {
			if ( value instanceof BigDecimal ) {
				return (BigDecimal)value;
			} else if ( value instanceof Number ) {
				// Other numbers go through double. For example, Integer 5 gives 5, but Double 0.1
				// gives its exact binary expansion rather than 0.1.
				return new BigDecimal( ((Number)value).doubleValue() );
			}
			// Strings such as those from parse are converted from their text, so "12.50" gives
			// 12.50. Text that is not a number throws NumberFormatException.
			return new BigDecimal( value == null ? "0" : value.toString() );
		}
		return null;
	}
	public Map<String,Object> getDataMap()
	{
		return datamap;
	}
	/**
	 * Only Date, Time and Timestamp values convert, through their milliseconds. Strings from parse
	 * and numbers return null.
	 */
	public Date getDate( String key )
	{
		Object value = get( key );
		if ( value != null ) {
			if ( value instanceof Date ) {
				return (Date)value;
			} else if ( value instanceof Time ) {
				return new Date( ((Time)value).getTime() );
			} else if (value instanceof Timestamp) {
				return new Date( ((Timestamp)value).getTime() );
			}
		}
		return null;
	}
	public int getInt( String key )
	{
		Object value = get( key );
		if ( value != null ) {
			// Numbers are truncated by intValue, so BigDecimal 3.9 gives 3. A missing key gives 0,
			// and non-numeric text throws NumberFormatException.
			if ( value instanceof Number ) {
				return ((Number)value).intValue();
			}
			return Integer.parseInt( value == null ? "0" : value.toString() );
		}
		return 0;
	}
	public String getString( String key )
	{
		Object value = get( key );
		if ( value != null ) {
			return value.toString();
		}
		return null;
	}
	public Time getTime( String key )
	{
		Object value = get( key );
		if ( value != null ) {
			if ( value instanceof Time ) {
				return (Time)value;
			} else if ( value instanceof Date ) {
				return new Time( ((Date)value).getTime() );
			} else if ( value instanceof Timestamp ) {
				return new Time( ((Timestamp)value).getTime() );
			}
		}
		return null;
	}
	/**
	 * Like getDate, this converts only the three time types. Any other stored value returns null.
	 */
	public Timestamp getTimestamp( String key )
	{
		Object value = get( key );
		if ( value != null ) {
			if ( value instanceof Timestamp ) {
				return (Timestamp)value;
			} else if ( value instanceof Date ) {
				return new Timestamp( ((Date)value).getTime() );
			} else if ( value instanceof Time ) {
				return new Timestamp( ((Time)value).getTime() );
			}
		}
		return null;
	}
	public boolean isEmpty()
	{
		return datamap.isEmpty();
	}
	public void parse(String text) throws Exception
	{
		clear();
		if ( text == null ) return;
		int index = 0;
		// Each pass cuts the text at the next comma. The loop ends after the piece that has no
		// comma. For example, "a=1, b=2" yields "a=1" and then " b=2", which is trimmed to "b=2".
		do {
			index = text.indexOf( "," );
			String param = text;
			if ( index >= 0 ) {
				param = text.substring( 0, index );
				text = text.substring( index+1 );
			}
			param = param.trim();
			int idx = param.indexOf( "=" );
			// Pieces with no '=' or a leading '=' are skipped. The split is at the first '=', so a
			// value may contain '=', and "a = 1" gives the key "a " and the value " 1". Values
			// stay strings.
			if ( idx > 0 ) {
				String aname = param.substring( 0, idx );
				String avalue = param.substring( idx+1 );
				datamap.put( aname, avalue );
			}
		} while ( index >= 0 );
	}
	public String toString()
	{
		int index = 0;
		StringBuilder sb = new StringBuilder();
		// Entries appear in HashMap iteration order, not parse or column order. A null value
		// prints as empty text.
		for ( Iterator<String> iter = datamap.keySet().iterator(); iter.hasNext(); ) {
			String key = iter.next();
			if ( key != null ) {
				if ( index > 0 ) {
					sb.append( ", " );
				}
				Object value = datamap.get( key );
				sb.append( key + "=" + (value == null ? "" : value) );
				index++;
			}
		}
		return sb.toString();
	}
}
