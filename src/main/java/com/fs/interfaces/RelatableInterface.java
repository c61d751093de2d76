package com.fs.interfaces;

/**
 * Marks the classes that own a KnSQL: data classes, libraries and batch programs.
 */
public interface RelatableInterface {
}
