package com.fs.dev;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a program's main in its own JVM, as the README starts it, for the mains that end with
 * System.exit.
 */
public final class Program {
	/** What the program printed, standard error included. */
	public static String run(Class<?> main, String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(ProcessHandle.current().info().command().orElse("java"),
			"-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}
}
