package info.miraren;

import info.selnorex.appcenter.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

final class ShellCommandRunner {
	/** runs the command in the folder and returns what it printed */
	String run(String[] command, String workDir) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).directory(new File(workDir)).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			AppUtils.copy(in, output);
		}
		process.waitFor();
		return output.toString();
	}
}
