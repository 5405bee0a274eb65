import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs PatchInstaller as its users do, one JVM a run, in a fresh copy of the stand-in installation folder stubs/
 */
public class PatchInstallerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Path folder; // Copy of stubs/ that a run installs into.
	private static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
	/**
	 * The expected messages are looked up here by key, so the tests follow the resource file
	 * rather than fixed strings.
	 */
	private final Properties texts = new Properties(); // Texts of patchinstaller_en.properties.
	private Process launchPad; // Stand-in LaunchPad, where a test starts it.

	@Before
	public void setUp() throws IOException {
		folder = tmp.newFolder("install").toPath();
		Path stubs = Path.of("stubs");
		try (Stream<Path> paths = Files.walk(stubs)) {
			// skip(1) drops stubs itself, whose copy is the folder that already exists. Files.walk
			// lists each directory before its contents, so copying a directory creates it empty
			// before its files arrive.
			for (Path path : paths.skip(1).collect(Collectors.toList())) {
				Files.copy(path, folder.resolve(stubs.relativize(path).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		try (InputStream in = getClass().getResourceAsStream("/patchinstaller_en.properties")) {
			texts.load(in);
		}
	}

	@After
	public void endLaunchPad() {
		// Only the LaunchPad tests set this; in the others it stays null.
		if (launchPad != null) {
			launchPad.destroyForcibly();
		}
	}

	@Test
	public void installsPatch() throws Exception {
		Files.writeString(folder.resolve("data.txt"), "old");
		Files.createDirectories(folder.resolve("lib"));
		// Built with no version, so it is a plain zip with no manifest, like the nested jar in the
		// patch.
		byte[] oldJar = jar(null, "keep.txt", "keep", "a.txt", "oldA");
		Files.write(folder.resolve("lib/app.jar"), oldJar);
		// The patch replaces data.txt, adds docs/new.txt, and gives lib/app.jar a nested jar that
		// changes a.txt and adds b.txt. keep.txt must survive from the old jar.
		Files.write(folder.resolve("patch.jar"), jar("2.1", "data.txt", "new", "docs/new.txt", "hello", "lib/app.jar",
				jar(null, "a.txt", "newA", "b.txt", "added")));

		String output = run(JOptionPane.OK_OPTION, 0, "./patch.jar");

		assertTrue(output, output.contains(MessageFormat.format(texts.getProperty("msg1"), "2.1")));
		assertTrue(output, output.contains(texts.getProperty("msg2")));
		Map<String, String> files = files();
		assertEquals("new", files.get("data.txt"));
		assertEquals("hello", files.get("docs/new.txt"));
		// The jar is merged, not overwritten: a.txt changes, b.txt is added and keep.txt is kept.
		assertEquals(Map.of("a.txt", "newA", "b.txt", "added", "keep.txt", "keep"), entries(folder.resolve("lib/app.jar")));
		assertEquals("true", load("com/mmi/config/MMIUpdate.properties").getProperty("NextInstall"));
		Properties config = load("com/mmi/config/SysConfig.conf");
		assertEquals(1, config.size());
		// The single entry must show neither the plain key "Version" nor the plain value "2.1".
		assertFalse(config.containsKey("Version") || config.containsValue("2.1"));
		assertFalse(files.containsKey("patch.jar"));
		assertTrue(Files.readString(folder.resolve("PatchInstaller_log.txt")).trim().endsWith("PatchInstaller ends here"));
		// Rollback holds the old bytes of only the files the patch overwrote. docs/new.txt is
		// absent because it did not exist before.
		assertEquals(Map.of("data.txt", "old", "lib/app.jar", new String(oldJar, StandardCharsets.ISO_8859_1)),
				entries(folder.resolve("Rollback/patch.jar")));
	}

	@Test
	public void installsPatchGivenWithoutFolder() throws Exception {
		Files.write(folder.resolve("patch.jar"), jar("5", "new.txt", "new"));
		// Same as installsPatch, but the path is given without "./".
		String output = run(JOptionPane.OK_OPTION, 0, "patch.jar");
		assertTrue(output, output.contains(texts.getProperty("msg2")));
		assertEquals("new", files().get("new.txt"));
	}

	@Test
	public void alertsWithoutPatch() throws Exception {
		Map<String, String> before = files();
		// Without arguments the program only shows msg4 and ends with status 0, leaving every file
		// as it was.
		String output = run(JOptionPane.OK_OPTION, 0);
		assertTrue(output, output.contains(texts.getProperty("msg4")));
		assertEquals(before, files());
	}

	@Test
	public void alertsOnUnreadablePatch() throws Exception {
		Files.writeString(folder.resolve("patch.jar"), "not a jar");
		Map<String, String> before = files();
		String output = run(JOptionPane.OK_OPTION, 0, "./patch.jar");
		assertTrue(output, output.contains(texts.getProperty("msg5")));
		assertEquals(before, files());
	}

	@Test
	public void refusesEntryOutsideFolder() throws Exception {
		Files.write(folder.resolve("patch.jar"), jar("3", "../outside.txt", "x"));
		Map<String, String> before = files();
		String output = run(JOptionPane.OK_OPTION, 0, "./patch.jar", "en");
		assertTrue(output, output.contains("Invalid entry in patch file: ../outside.txt"));
		assertFalse(output, output.contains(texts.getProperty("msg2")));
		// This is where "../outside.txt" would land if the entry name were resolved against the
		// folder.
		assertFalse(Files.exists(folder.resolveSibling("outside.txt")));
		assertEquals(before, files());
	}

	@Test
	public void closesRunningLaunchPadOnOk() throws Exception {
		startLaunchPad();
		Files.write(folder.resolve("patch.jar"), jar("4", "new.txt", "new"));
		String output = run(JOptionPane.OK_OPTION, 0, "./patch.jar");
		// msg3 appears because LaunchPad is running; answering OK must close it and go on to
		// install.
		assertTrue(output, output.contains(texts.getProperty("msg3")) && output.contains(texts.getProperty("msg2")));
		assertTrue(launchPad.waitFor(10, TimeUnit.SECONDS));
		assertEquals("new", files().get("new.txt"));
	}

	@Test
	public void stopsOnCancel() throws Exception {
		startLaunchPad();
		Files.write(folder.resolve("patch.jar"), jar("4", "new.txt", "new"));
		Map<String, String> before = files();
		// Cancel ends the program with status 1 before anything is installed.
		String output = run(JOptionPane.CANCEL_OPTION, 1, "./patch.jar");
		assertTrue(output, output.contains(texts.getProperty("msg3")));
		assertTrue(launchPad.isAlive());
		assertEquals(before, files());
	}

	/** Starts the stand-in LaunchPad in the folder and waits until it holds the port */
	private void startLaunchPad() throws Exception {
		launchPad = new ProcessBuilder(JAVA, "LaunchPad.java").directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(tmp.newFile()).start();
		// Polls for up to 300 × 100 ms = 30 s. LaunchPad writes the pid file only after binding
		// the port, so the file means the port is held. On timeout the loop just ends.
		for (int i = 0; i < 300 && !Files.exists(folder.resolve("LaunchPad.pid")); i++) {
			Thread.sleep(100);
		}
	}

	/** Runs the program in the folder, answering its option dialogs with the given option; returns its output */
	private String run(int answer, int exitStatus, String... args) throws Exception {
		// The paths are absolute because the child JVM runs in the folder. test-classes is
		// included so DialogAnswerer and its listener load.
		String classPath = new File("target/classes").getAbsolutePath() + File.pathSeparator
				+ new File("target/test-classes").getAbsolutePath();
		List<String> command = new ArrayList<>(List.of(JAVA, "-Danswer=" + answer, "-cp", classPath, "DialogAnswerer"));
		Collections.addAll(command, args);
		File out = tmp.newFile();
		ProcessBuilder builder = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
				.redirectOutput(out);
		// The folder comes first on PATH, so commands the program runs are looked up in the folder
		// before the system ones.
		builder.environment().put("PATH", folder + File.pathSeparator + System.getenv("PATH"));
		Process process = builder.start();
		boolean ended = process.waitFor(60, TimeUnit.SECONDS);
		// Kills the process only if the wait timed out; it does nothing to one that has already
		// ended. The output is read before the asserts so failure messages can include it.
		process.destroyForcibly();
		String output = Files.readString(out.toPath());
		assertTrue("the program did not end: " + output, ended);
		// Reached only when the process ended, so exitValue has a value to return.
		assertEquals(output, exitStatus, process.exitValue());
		return output;
	}

	/** A jar of the given entries, names and contents (text or bytes) in turn, with a manifest if a version is given */
	private static byte[] jar(String version, Object... entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		manifest.getMainAttributes().putValue("Version", version);
		// A null version gives a plain zip. Otherwise JarOutputStream writes the manifest carrying
		// the Version attribute first.
		try (ZipOutputStream out = version == null ? new ZipOutputStream(bytes) : new JarOutputStream(bytes, manifest)) {
			// Arguments come in name/content pairs, for example ("a.txt", "newA", "b.txt", bytes)
			// makes two entries.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				out.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes() : (byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}

	/** Names and contents of the entries of a zip */
	private static Map<String, String> entries(Path zip) throws IOException {
		Map<String, String> entries = new TreeMap<>();
		try (ZipFile file = new ZipFile(zip.toFile())) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				// ISO-8859-1 maps each byte to one char, so binary contents such as nested jars
				// compare exactly.
				entries.put(entry.getName(), new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
		return entries;
	}

	/** Paths and contents of the files in the folder, but for the log */
	private Map<String, String> files() throws IOException {
		Map<String, String> files = new TreeMap<>();
		try (Stream<Path> paths = Files.walk(folder)) {
			for (Path path : paths.filter(Files::isRegularFile).collect(Collectors.toList())) {
				files.put(folder.relativize(path).toString(), new String(Files.readAllBytes(path), StandardCharsets.ISO_8859_1));
			}
		}
		// The log is dropped because every run writes it, which would otherwise spoil the
		// before/after comparisons.
		files.remove("PatchInstaller_log.txt");
		return files;
	}

	/**
	 * Reads a properties file at a path relative to the installation folder.
	 */
	private Properties load(String file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(folder.resolve(file))) {
			properties.load(in);
		}
		return properties;
	}
}
