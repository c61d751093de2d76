package com.fs.bean.gener;

/**
 * A bean whose fields can be read by name.
 */
public interface BeanSchemaInterface {
	public BeanField getFieldByName(String name);
}
