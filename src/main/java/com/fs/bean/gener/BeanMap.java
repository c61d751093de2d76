package com.fs.bean.gener;

/**
 * Names the data class that serves a bean. The mapper of bean X is the class XMapper.
 */
public class BeanMap {
	private String mapClass = null;

	public BeanMap() {
		initialize();
	}

	protected void initialize() {
	}

	public String fetchVersion() {
		return BeanMap.class + "=$Revision: 1.0 $\n";
	}

	public String getMapClass() {
		return mapClass;
	}

	protected void mapClass(String className) {
		mapClass = className;
	}
}
