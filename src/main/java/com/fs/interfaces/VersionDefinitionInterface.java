package com.fs.interfaces;

/**
 * A class that reports its change list and its revision line.
 */
public interface VersionDefinitionInterface {
	public String fetchDefinition();
	public String fetchVersion();
}
