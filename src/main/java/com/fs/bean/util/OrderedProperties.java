package com.fs.bean.util;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in the order they were put.
 */
public class OrderedProperties extends LinkedHashMap<Object, Object> {
}
