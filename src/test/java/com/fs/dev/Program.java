package com.fs.dev;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What a program printed: run in this JVM, or in its own for the mains that end with System.exit.
 */
public final class Program {
	public interface Action {
		void run() throws Exception;
	}

	/** What the action printed, standard error included. */
	public static String printed(Action action) throws Exception {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		System.setErr(System.out);
		try {
			action.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString("UTF-8");
	}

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
