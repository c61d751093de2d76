package com.fs.dev.version;

import com.fs.interfaces.VersionDefinitionInterface;

/**
 * Base of the version classes: each subclass puts this text first and adds its own.
 */
public class VersionAdapter implements VersionDefinitionInterface {
	public String fetchDefinition() {
		return new StringBuilder().append(VersionAdapter.class).append("\n").toString();
	}
	public String fetchVersion() {
		return new StringBuilder().append(VersionAdapter.class).append("=$Revision$\n").toString();
	}
}
