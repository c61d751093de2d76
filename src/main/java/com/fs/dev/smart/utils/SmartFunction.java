package com.fs.dev.smart.utils;

import com.fs.bean.EntityBean;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.GlobalBean;
import com.fs.interfaces.RelatableInterface;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads rows through the transport and builds maps and lists from them. Every builder takes only
 * the rows whose filter column equals the filter value, when both are given.
 */
public class SmartFunction implements RelatableInterface {
	private String section = null;

	public SmartFunction() {
	}

	public SmartFunction(GlobalBean global) {
		this.section = global.getFsSection();
	}

	public SmartFunction(RelatableInterface parent) {
	}

	public SmartFunction(String section) {
		this.section = section;
	}

	/**
	 * Each row as a list of its values.
	 */
	public List createEntitiesAsList(EntityBean beans, String filterValue, String filterColumn) throws Exception {
		List result = new ArrayList();
		for (EntityBean row : rows(beans, filterValue, filterColumn))
			result.add(new ArrayList(row.getMembers().values()));
		return result;
	}

	/**
	 * Each row as a map of column to value.
	 */
	public List createListEntities(EntityBean beans, String filterValue, String filterColumn) throws Exception {
		List result = new ArrayList();
		for (EntityBean row : rows(beans, filterValue, filterColumn))
			result.add(new LinkedHashMap(row.getMembers()));
		return result;
	}

	public Map createMapAsLists(EntityBean beans, String filterValue, String filterColumn, String key, String[] values) throws Exception {
		return createMapAsLists(beans, filterValue, filterColumn, key, values, null);
	}

	/**
	 * Key to the list of the values columns, or to those values joined by the separator when one
	 * is given.
	 */
	public Map createMapAsLists(EntityBean beans, String filterValue, String filterColumn, String key, String[] values, String separator) throws Exception {
		Map result = new TreeMap();
		for (EntityBean row : rows(beans, filterValue, filterColumn)) {
			if (row.getString(key) == null)
				continue;
			List<String> list = new ArrayList<String>();
			for (String column : values)
				list.add(row.getString(column));
			result.put(row.getString(key), separator == null ? list : String.join(separator, list));
		}
		return result;
	}

	public Map createMapEntities(EntityBean beans, String filterValue, String filterColumn, String key, String value) throws Exception {
		return createMapEntities(beans, filterValue, filterColumn, key, value, null);
	}

	/**
	 * Key to value, in a TreeMap unless a map class is named.
	 */
	public Map createMapEntities(EntityBean beans, String filterValue, String filterColumn, String key, String value, String mapClassName) throws Exception {
		Map result = newMap(mapClassName);
		for (EntityBean row : rows(beans, filterValue, filterColumn)) {
			if (row.getString(key) != null)
				result.put(row.getString(key), row.getString(value));
		}
		return result;
	}

	public Map createMapEntries(EntityBean beans, String filterValue, String outer, String key, String value) throws Exception {
		return createMapEntries(beans, filterValue, new String[] { outer }, key, value, null);
	}

	public Map createMapEntries(EntityBean beans, String filterValue, String[] outers, String key, String value) throws Exception {
		return createMapEntries(beans, filterValue, outers, key, value, null);
	}

	public Map createMapEntries(EntityBean beans, String filterValue, String outer, String key, String value, String mapClassName) throws Exception {
		return createMapEntries(beans, filterValue, new String[] { outer }, key, value, mapClassName);
	}

	/**
	 * Outer value to an inner map of key to value, one level for each outer column; the filter
	 * value applies to the first outer column.
	 */
	public Map createMapEntries(EntityBean beans, String filterValue, String[] outers, String key, String value, String mapClassName) throws Exception {
		Map result = newMap(mapClassName);
		for (EntityBean row : rows(beans, filterValue, outers[0])) {
			if (row.getString(key) == null)
				continue;
			Map level = result;
			for (String outer : outers) {
				Map inner = (Map) level.get(row.getString(outer));
				if (inner == null) {
					inner = newMap(mapClassName);
					level.put(row.getString(outer), inner);
				}
				level = inner;
			}
			level.put(row.getString(key), row.getString(value));
		}
		return result;
	}

	/**
	 * Outer value to the list of its key and value pairs, in row order; the filter value applies
	 * to the outer column.
	 */
	public Map createMapLists(EntityBean beans, String filterValue, String outer, String key, String value) throws Exception {
		Map<String, List> result = new TreeMap<String, List>();
		for (EntityBean row : rows(beans, filterValue, outer)) {
			List list = result.get(row.getString(outer));
			if (list == null) {
				list = new ArrayList();
				result.put(row.getString(outer), list);
			}
			list.add(new AbstractMap.SimpleEntry(row.getString(key), row.getString(value)));
		}
		return result;
	}

	public String fetchVersion() {
		return SmartFunction.class + "=$Revision: 1.0 $\n";
	}

	/**
	 * Transports the entity; without a global bean a collect of this function's section is used.
	 * The accessor's user, site and center go into the global bean.
	 */
	public EntityBean getEntities(EntityBean entity, AccessorBean accessor, GlobalBean global) throws Exception {
		if (entity == null)
			return null;
		if (global == null) {
			global = new GlobalBean();
			global.setFsSection(section);
			global.setFsAction("collect");
		}
		if (accessor != null) {
			global.obtain(accessor);
		}
		TheTransportor.transport(global, entity);
		return entity;
	}

	private Map newMap(String mapClassName) throws Exception {
		return mapClassName == null ? new TreeMap() : (Map) Class.forName(mapClassName).getDeclaredConstructor().newInstance();
	}

	private List<EntityBean> rows(EntityBean beans, String filterValue, String filterColumn) {
		List<EntityBean> result = new ArrayList<EntityBean>();
		Enumeration elements = beans == null ? null : beans.elements();
		while (elements != null && elements.hasMoreElements()) {
			EntityBean row = (EntityBean) elements.nextElement();
			if (filterValue == null || filterColumn == null || filterValue.equals(row.getString(filterColumn)))
				result.add(row);
		}
		return result;
	}
}
