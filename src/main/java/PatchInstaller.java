/*
 * Installs a patch archive whose path is given as the first argument; an optional second argument
 * picks the locale of the dialog texts. main runs the stages in order and goes on only while each
 * returns true. The stages are: open the log and set the look and feel, wait until port 21942 can
 * be bound, read Version from the patch manifest, then install every entry. Before an existing
 * target is overwritten, it is backed up into a rollback zip; existing jars are merged entry by
 * entry, and other files are overwritten. After a full success the next-install flag is set, the
 * encrypted version is written to SysConfig and the patch file is deleted. The fields
 * m_strFileName, m_file, m_zipFile and m_iBufferSize carry the current entry from installPatch
 * into its helpers, so those helpers only work inside its loop.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class PatchInstaller {
	/**
	 * Shared by every method, so init must run before anything logs; if the log file cannot be
	 * created it is pointed at standard error instead.
	 */
	private static PrintWriter m_objlogWriter = null; // Log file instance.
	private static ImageIcon m_infoIcon = null; // Information icon instance.
	private static ImageIcon m_errorIcon = null; // Error icon instance.
	private static ImageIcon m_alertIcon = null; // Alert icon instance.

	/**
	 * The config paths are relative and so resolve against the working directory, the same base
	 * that isWithinWorkingDirectory checks entries against.
	 */
	private static final String SYS_CONF_FILE_PATH = "com/mmi/config/SysConfig.conf"; // SysConfig.conf file path.
	private static final String MMI_CONF_FILE_PATH = "com/mmi/config/MMIUpdate.properties"; // MMIUpdate file path.
	private static final String LOG_FILE_NAME = "PatchInstaller_log.txt"; // Log file path.
	private static final String META_INF = "META-INF/"; // Patch's META_INFO path.
	private static final String INSTALL_FLAG = "NextInstall"; // Tag to reflect the state when installing the
																// LaunchPad.
	private static final String INSTALL_STATUS = "true"; // Status when changes are successfully updated.
	private static final String MANIFEST_FILE = "META-INF/MANIFEST.MF"; // Manifest file path.
	/**
	 * PropertiesLoader builds the resource name from this, so main sets it from the second
	 * argument before loading mapping.
	 */
	static String sLocale = "en"; // Locale of the current instance.
	/**
	 * The switch in isLaunchPadDown compares dialog results with these; an OK_CANCEL dialog
	 * returns 0 for OK, the same value as YES_OPTION, so the YES case handles OK.
	 */
	static final int YES_OPTION = JOptionPane.YES_OPTION; // Instance of yes option.
	static final int NO_OPTION = JOptionPane.NO_OPTION; // Instance of no option.
	static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION; // Instance of Cancle option.
	/**
	 * PropertiesLoader returns an empty map when the resource cannot be read, so lookups then
	 * yield null texts rather than failing.
	 */
	static Map<String, String> mapping = null; // Texts of the current locale, also read by ProcessingDialog.
	private String m_strPatchFile = null; // Holds Patch file name to be processed
	/**
	 * Scratch value shared by all copy loops: first the available() count, then the number of
	 * bytes actually read into the array.
	 */
	private int m_iBufferSize = 0; // Reads Patch file input stream as sized bytes
	/**
	 * Opened lazily by rollBackFile for the first target that already exists, and closed by
	 * installPatch after the loop; null means nothing was backed up.
	 */
	private ZipOutputStream m_rollbackOutputStream = null; // Output stream to write back old file into Rollback
	/**
	 * Name of the patch entry being processed, set on each iteration of installPatch and read by
	 * createDirectory, rollBackFile, installJAR and installNewFile.
	 */
	private String m_strFileName = null; // Temp Variable to hold Ziped file name
	private File m_file = null; // Temp Varaibel to hold File
	private ZipFile m_zipFile = null; // Holds Ziped file
	/**
	 * Set by checkVersion; passed to ProcessingDialog and written to SysConfig by updateConfig.
	 */
	private String m_strVersionNo = null; // Mainfest file version no
	/**
	 * Scratch flag for the name matching in installJAR; it is reset before each inner scan.
	 */
	private boolean m_bDuplicateFound = false; // Flag to check whether duplicate files exist in Patch and
												// jar files
	JProgressBar progressBar = null; // Progress bar

	/**
	 * Opens the log file and applies the system look and feel
	 * 
	 * @return true if initialisation succeeded
	 */
	private static boolean init() {

		System.out.println("PatchInstaller.init()");
		boolean isInit = false;
		try {

			// Open File for logging
			m_objlogWriter = new PrintWriter(new File(LOG_FILE_NAME));
			// Each important step is flushed at once so the log keeps it even if the process later
			// ends through System.exit.
			m_objlogWriter.println("init()--Entering");
			m_objlogWriter.flush();
			System.out.println("init()--Entering");

			// A look and feel failure leaves isInit false, which stops main before any stage that
			// touches files.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			isInit = true;
			m_objlogWriter.println("init()--try-isInit <true>");
		} catch (ClassNotFoundException e) {
			e.printStackTrace(m_objlogWriter);
		} catch (InstantiationException e) {
			e.printStackTrace(m_objlogWriter);
		} catch (IllegalAccessException e) {
			e.printStackTrace(m_objlogWriter);
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace(m_objlogWriter);
		} catch (FileNotFoundException e) {
			// Redirecting to standard error keeps later println calls from hitting a null writer;
			// isInit stays false, so no install happens.
			m_objlogWriter = new PrintWriter(System.err);
			e.printStackTrace(m_objlogWriter);
		}
		return isInit;
	}

	/**
	 * Main Method starts here Checks for LaunchPad to be down Install Patch
	 * 
	 */
	public static void main(String[] args) {
		// For example, arguments "p1.jar de" install p1.jar and load the resource
		// patchinstaller_de.properties.
		if (args.length > 1) {
			sLocale = args[1];
		}
		System.out.println("PatchInstaller.main()---------------------- in patchInstaller.jar");
		try {
		mapping = PropertiesLoader.getScreenElements("patchinstaller");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		boolean singleInstance = false;
		PatchInstaller patchInstaller = null;
		m_infoIcon = new ImageIcon(ClassLoader.getSystemResource("Info.gif"));
		m_errorIcon = new ImageIcon(ClassLoader.getSystemResource("Error.gif"));
		m_alertIcon = new ImageIcon(ClassLoader.getSystemResource("Alert.gif"));

		// singleInstance is reused as the overall success flag, and each later stage is guarded by
		// it.
		singleInstance = init();
		// Without a patch path, msg4 is shown and every stage is skipped; init has already run, so
		// the log is still written and closed.
		if (args.length < 1) {
			JOptionPane.showMessageDialog(null, mapping.get("msg4"), "Alert", JOptionPane.INFORMATION_MESSAGE,
					m_alertIcon);
			singleInstance = false;

		}

		if (singleInstance) {
			patchInstaller = new PatchInstaller(args[0]);
			// Blocks until the port is free; if the user cancels, the whole JVM exits inside this
			// call.
			singleInstance = patchInstaller.isLaunchPadDown();
			m_objlogWriter.flush();
		}

		if (singleInstance) {
			m_objlogWriter.println("B4 checkVersion");
			m_objlogWriter.flush();
			// The version must be read before installPatch, which hands it to the progress dialog
			// and later to updateConfig.
			singleInstance = patchInstaller.checkVersion();
			m_objlogWriter.flush();
		}

		if (singleInstance) {
			m_objlogWriter.println("B4 installPatch");
			m_objlogWriter.flush();
			singleInstance = patchInstaller.installPatch();

		}

		m_objlogWriter.println("Aftr installPatch : " + singleInstance);
		// Only full success shows msg2 here; failing stages show their own dialogs or just log.
		if (singleInstance) {
			m_objlogWriter.println("in option  dialog : " + singleInstance);
			System.out.println("PatchInstaller.main()-----singleInstance---true");
			m_objlogWriter.println("(String)mapping.get(msg2) :::: " + mapping.get("msg2"));
			JOptionPane.showMessageDialog(null, mapping.get("msg2"), "Information",
					JOptionPane.INFORMATION_MESSAGE, m_infoIcon);
		}
		if (!singleInstance) {
			System.out.println("PatchInstaller.main()-----!singleInstance");
			m_objlogWriter.flush();

		}

		m_objlogWriter.println("at last singleInstance :::: " + singleInstance);
		m_objlogWriter.println("PatchInstaller ends here");
		m_objlogWriter.close();
	}

	/**
	 * Parametrised Constructor of the class
	 * 
	 * @param filePath file path of the patch to be installed
	 * 
	 */
	public PatchInstaller(String filePath) {
		System.out.println("in patchInstaller--constructor ::::: filepath ::: " + filePath);
		m_strPatchFile = filePath;
	}

	/**
	 * Reads the patch version from the patch's manifest
	 * 
	 * @return true if the manifest could be read
	 */
	private boolean checkVersion() {
		m_objlogWriter.println("Entering checkVersion");
		m_objlogWriter.println("Patch File = " + m_strPatchFile);

		boolean isVersion = false;

		File versionFile = new File(m_strPatchFile);
		
		try{
			
		
		// If the jar has no manifest, getManifest returns null and the next call throws; the catch
		// below then shows msg5 and the method returns false.
		try (JarFile jar = new JarFile(versionFile)) {
			Manifest man = jar.getManifest();

			Attributes mattr = man.getMainAttributes();

			// The loop reads the same Version attribute once per main attribute, so isVersion
			// becomes true whenever the manifest has any main attribute, and m_strVersionNo stays
			// null if Version is absent.
			for (Object key : mattr.keySet()) {
				m_strVersionNo = mattr.getValue("Version");
				System.out.println(mattr.getValue("Version"));
				m_objlogWriter.print("Version " + m_strVersionNo);
				m_objlogWriter.flush();
				isVersion = true;
			}

			versionFile = null;
		} catch (Exception e) {
			e.printStackTrace(m_objlogWriter);
			JOptionPane.showMessageDialog(null, mapping.get("msg5"), "Alert", JOptionPane.INFORMATION_MESSAGE,
					m_alertIcon);
			versionFile = null;
		}
		}
		
		
		finally {
			versionFile = null;
		}

		m_objlogWriter.println("Exiting checkVersion: isVersion =" + isVersion);
		return isVersion;
	}

	/**
	 * Creates the parent directories of the current entry
	 * 
	 * @return true if the directories exist or were created
	 */
	private boolean createDirectory() {
		// Returns true when no directory is needed. For example, "lib/ext/a.jar" creates
		// "lib/ext", while "a.txt" needs nothing.
		boolean isDirCreated = true;
		// The test is greater than 0, so a name that starts with a slash gets no parent directory
		// here.
		if (m_strFileName.indexOf('/') > 0) {
			File directory = new File(m_strFileName.substring(0, m_strFileName.lastIndexOf('/')));
			if (!directory.exists()) { // create only if the dir not exists
				isDirCreated = directory.mkdirs();
			}
		}
		return isDirCreated;
	}

	/**
	 * Extracts the given patch entry next to the target file with a _temp_new_ suffix
	 */
	private boolean createTempFile(ZipEntry zipEntry) throws Exception {
		// The entry is written next to the target with a suffix, such as "lib/a.jar_temp_new_", so
		// installJAR can open it as a zip beside the old jar.
		boolean tempFileCreated = false;
		try {
			BufferedInputStream zipInputStream = new BufferedInputStream(m_zipFile.getInputStream(zipEntry));
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
					new FileOutputStream(m_strFileName + "_temp_new_"));
			while ((m_iBufferSize = zipInputStream.available()) > 0) {
				byte[] bytes = new byte[m_iBufferSize];
				m_iBufferSize = zipInputStream.read(bytes);
				bufferedOutputStream.write(bytes, 0, m_iBufferSize);
			}
			zipInputStream.close();
			bufferedOutputStream.close();
			tempFileCreated = true;
		} catch (Exception e) {
			// Any failure is rethrown with the bare message "Exception", which installPatch then
			// shows in its error dialog.
			throw new Exception("Exception");
		}
		return tempFileCreated;
	}

	private static boolean isWithinWorkingDirectory(File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so an entry like "../x" resolves
		// outside the base and yields false; Path.startsWith compares whole name elements, so
		// "/opt/app2" is not inside "/opt/app".
		File base = new File(".").getCanonicalFile();
		return file.getCanonicalFile().toPath().startsWith(base.toPath());
	}

	private String getMessageDigest(String text) {
		// Used by updateConfig to transform property keys; the characters returned by encrypt are
		// turned into a string as they are.
		PasswordEncryptor passwordEncryptor = PasswordEncryptor.getPasswordEncryptor();
		char[] arrEncrypted = passwordEncryptor.encrypt(text.toCharArray());
		return new String(arrEncrypted);
	}

	/**
	 * Merges the patched jar into the existing jar: matching entries are replaced,
	 * new entries are added, the rest is kept
	 */
	private boolean installJAR(ZipEntry zipEntry) throws Exception {
		// Precondition: the target jar exists at m_strFileName. The merge is written to a
		// "_temp_target_" file, which replaces the original only after that original is deleted.
		ZipOutputStream zipOutputStream = null;
		BufferedInputStream newInputStream = null;
		ZipEntry newZipEntry = null;
		ZipEntry oldZipEntry = null;
		String name = null;
		byte[] bytes = null;
		boolean isExecuted = false;

		try {
			isExecuted = createTempFile(zipEntry);
			ZipFile newZipFile = new ZipFile(m_strFileName + "_temp_new_");
			ZipFile oldZipFile = new ZipFile(m_strFileName);
			ZipOutputStream targetOutputStream = new ZipOutputStream(
					new FileOutputStream(m_strFileName + "_temp_target_"));
			Enumeration<? extends ZipEntry> newEnumeration = newZipFile.entries();
			if (!isExecuted) {
				return isExecuted;
			}
			Enumeration<? extends ZipEntry> oldEnumeration = oldZipFile.entries();
			// First pass keeps the old entry order. Each old entry takes its bytes from the new
			// jar when a same-named entry exists there, else from the old jar. With old {A,B} and
			// new {B,C}, this pass writes A from the old jar and B from the new one.
			while (oldEnumeration.hasMoreElements()) {
				oldZipEntry = oldEnumeration.nextElement();
				name = oldZipEntry.getName();
				// The new jar is scanned again for every old entry, so N old and M new entries
				// cost up to N times M name comparisons.
				newEnumeration = newZipFile.entries();
				m_bDuplicateFound = false;
				while (newEnumeration.hasMoreElements()) {
					newZipEntry = newEnumeration.nextElement();
					if (name.equals(newZipEntry.getName())) {
						m_bDuplicateFound = true;
						break;
					}
				}
				if (m_bDuplicateFound) {
					newInputStream = new BufferedInputStream(newZipFile.getInputStream(newZipEntry));
					// Only the name is carried over; the stream fills in sizes, CRC and default
					// compression for the written entry.
					targetOutputStream.putNextEntry(new ZipEntry(name));
				} else {
					newInputStream = new BufferedInputStream(oldZipFile.getInputStream(oldZipEntry));
					targetOutputStream.putNextEntry(new ZipEntry(name));
				}
				while ((m_iBufferSize = newInputStream.available()) > 0) {
					bytes = new byte[m_iBufferSize];
					m_iBufferSize = newInputStream.read(bytes);
					targetOutputStream.write(bytes, 0, m_iBufferSize);
				}
				newInputStream.close();
				isExecuted = true;
			}
			// Second pass appends entries found only in the new jar. In the example it adds C,
			// giving A, new B, C.
			newEnumeration = newZipFile.entries();
			while (newEnumeration.hasMoreElements()) {
				newZipEntry = newEnumeration.nextElement();
				name = newZipEntry.getName();
				oldEnumeration = oldZipFile.entries();
				m_bDuplicateFound = false;
				while (oldEnumeration.hasMoreElements()) {
					oldZipEntry = oldEnumeration.nextElement();
					if (name.equals(oldZipEntry.getName())) {
						m_bDuplicateFound = true;
						break;
					}
				}
				if (!m_bDuplicateFound) {
					newInputStream = new BufferedInputStream(newZipFile.getInputStream(newZipEntry));
					targetOutputStream.putNextEntry(new ZipEntry(name));
					while ((m_iBufferSize = newInputStream.available()) > 0) {
						bytes = new byte[m_iBufferSize];
						m_iBufferSize = newInputStream.read(bytes);
						targetOutputStream.write(bytes, 0, m_iBufferSize);
					}
					newInputStream.close();
					isExecuted = true;
				}
			}
			newZipFile.close();
			oldZipFile.close();
			targetOutputStream.close();
			(new File(m_strFileName + "_temp_rollback_")).deleteOnExit();
			(new File(m_strFileName + "_temp_new_")).deleteOnExit();
			// The original must be deleted before the rename. If the delete fails, for example
			// because the file is locked, the merged jar stays under the "_temp_target_" name and
			// false is returned.
			if (isExecuted) {
				isExecuted = (new File(m_strFileName)).delete();
				System.out.println(isExecuted);
			}
			if (isExecuted) {
				isExecuted = (new File(m_strFileName + "_temp_target_")).renameTo(new File(m_strFileName));
				System.out.println(isExecuted);
			}
		} catch (Exception e) {
			throw new Exception("Exception");
		}
		return isExecuted;
	}

	/**
	 * Copies the given patch entry over the target file
	 */
	private boolean installNewFile(ZipEntry zipEntry) throws Exception {
		boolean isFileCopied = false;

		// Deleting first clears the old file; if it cannot be deleted, FileOutputStream below
		// still truncates it or throws if it cannot be opened.
		if (!m_file.delete()) {
			System.err
					.println("File in Use, or Write Protected\n PatchInstaller was unaable to overwrite file : " + m_strFileName);

		}
		m_objlogWriter.println(
				"File in Use, or Write Protected\n PatchInstaller  was unaable to overwrite file : " + m_strFileName);
		try {
			BufferedInputStream zipInputStream = new BufferedInputStream(m_zipFile.getInputStream(zipEntry));
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(m_strFileName));

			while ((m_iBufferSize = zipInputStream.available()) > 0) {
				byte[] bytes = new byte[m_iBufferSize];
				m_iBufferSize = zipInputStream.read(bytes);
				bufferedOutputStream.write(bytes, 0, m_iBufferSize);
			}

			zipInputStream.close();
			bufferedOutputStream.close();
			isFileCopied = true;
		} catch (Exception e) {
			isFileCopied = false;
			throw new Exception("Exception");
		}
		return isFileCopied;
	}

	/**
	 * Method to install Patch
	 */
	private boolean installPatch() {
		boolean isInstalled = false;
		// Once set it stays true, so one failed entry fails the whole install even when later
		// entries succeed.
		boolean isEntryFailed = false; // Set once an entry of the patch could not be installed
		File dir = null;
		ProcessingDialog objProcessingDialog = null;
		try {

			// Instatiating Processing dialog
			objProcessingDialog = new ProcessingDialog(m_strVersionNo);

			System.out.println("Arg 1 =" + sLocale);
			m_objlogWriter.println("Arg 1 =" + sLocale);

			// For a patch path of "p1.jar" this is "Rollback", the folder that rollBackFile writes
			// its archive into.
			dir = new File("Rollback/" + m_strPatchFile).getParentFile();
			m_objlogWriter.println("Info: " + dir);

			// Reading in the patch file
			m_zipFile = new ZipFile(m_strPatchFile);

			Enumeration<? extends ZipEntry> enumeration = m_zipFile.entries();
			ZipEntry zipEntry = null;

			if (!dir.exists()) {
				dir.mkdirs();
			}

			while (enumeration.hasMoreElements()) {
				m_objlogWriter.println("Looping through the patch");
				zipEntry = enumeration.nextElement();
				m_strFileName = zipEntry.getName();
				m_file = new File(m_strFileName);
				m_objlogWriter.println(m_strFileName);

				// If the file is META-INF/MANIFEST.MF or META-INF/, continue with the next files
				// in the patch file
				if (m_strFileName.equals(META_INF) || m_strFileName.equals(MANIFEST_FILE)) {

					// The patch's own manifest describes the patch and is not installed.
					continue;
				}

				// Entries must resolve to a location inside the installation directory
				if (!isWithinWorkingDirectory(m_file)) {
					// The exception aborts the remaining entries; entries already processed stay
					// installed and installPatch returns false.
					throw new IOException("Invalid entry in patch file: " + m_strFileName);
				}

				// Create directory if required
				isInstalled = createDirectory();

				// Continue with next files if current entry is just a folder
				if (m_file.isDirectory()) {
					// isDirectory is true only once the folder exists. For the entry "lib/",
					// createDirectory has just made "lib", so the entry is skipped here.
					System.out.println(m_strFileName);
					m_objlogWriter.println(m_strFileName);
					continue;
				}

				// A directory that could not be created counts as a failed entry, but the loop
				// still goes on to the next entry.
				if (isInstalled) {
					m_objlogWriter.println("isInstalled is true");
					// The existing target must be saved before installJAR or installNewFile
					// overwrite it.
					rollBackFile();

					// If jar already exists, install according to it else install jar as new file
					if (m_strFileName.endsWith(".jar") && (new File(m_strFileName)).exists()) {
						m_objlogWriter.println("New jar");
						isInstalled = installJAR(zipEntry);
					} else {
						m_objlogWriter.println("New File");
						isInstalled = installNewFile(zipEntry);
					}
					isEntryFailed = isEntryFailed || !isInstalled;
				} else {
					m_objlogWriter.println("isInstalled is false");
					isEntryFailed = true;
					continue;
				}
			}
			// If the patch holds only manifest entries, isInstalled is never set true, so the
			// install is reported as failed.
			isInstalled = isInstalled && !isEntryFailed;

			m_zipFile.close();
			m_objlogWriter.println("Zip file closed");

			// Dispose off progress bar
			objProcessingDialog.dispose();
			objProcessingDialog = null;
			// Closing writes the archive's central directory; this waits until after the loop
			// because all backed-up files share this one stream.
			if (m_rollbackOutputStream != null) {
				m_rollbackOutputStream.close();
			} else {
				m_objlogWriter.println("No rollback file formed as there was nothing to rollback.");
			}

			if (isInstalled) {
				// The three steps run in order, each only if the one before succeeded; deleting
				// the patch file last means a failed run leaves it in place.
				isInstalled = updateMMI();// Updates MMI File
			}

			if (isInstalled) {
				isInstalled = updateConfig();// Updates SysConfig
			}

			if (isInstalled) {
				isInstalled = new File(m_strPatchFile).delete();
			}

		} catch (Exception e) {
			// Helper failures arrive with the message "Exception", and that is the text the dialog
			// shows.
			isInstalled = false;
			e.printStackTrace(m_objlogWriter);
			m_objlogWriter.flush();
			if (objProcessingDialog != null) {
				objProcessingDialog.dispose();
			}
			JOptionPane.showMessageDialog(null, e.getMessage(), "Exception", JOptionPane.INFORMATION_MESSAGE,
					m_errorIcon);
		}
		finally {
			dir = null;
		}
		return isInstalled;
	}

	/**
	 * Method to check whether the launchpad is running
	 * 
	 * @return true if the launch pad is down
	 */
	private boolean isLaunchPadDown() {
		m_objlogWriter.println("PatchInstaller.isLaunchPadDown()");
		System.out.println("PatchInstaller.isLaunchPadDown()");

		boolean onlyInstance = false;

		// Retries until the port can be bound, asking the user after each failed attempt.
		while (!onlyInstance) {
			Process proc = null;
			try {

				// Locking port 21942
				final ServerSocket serverSocket = new ServerSocket(21942, 0);
				onlyInstance = true;
				m_objlogWriter.println("LP is not running");
				System.out.println("LP is not running");

			} catch (final IOException e1) {
				m_objlogWriter.println("LP is running");
				m_objlogWriter.flush();
				System.out.println("LP is running");

				e1.printStackTrace(m_objlogWriter);

				// Closing the dialog returns -1, which matches no case, so the loop just tries the
				// bind again.
				int iSelectedOption = JOptionPane.showConfirmDialog(null, mapping.get("msg3"), "alert",
						JOptionPane.OK_CANCEL_OPTION);
				System.out.println("Selected Option =" + iSelectedOption);

				switch (iSelectedOption) {

				case PatchInstaller.CANCEL_OPTION: {
					m_objlogWriter.println("************* User Canceled Patch installation **********");
					System.exit(1);
					break;
				}

				case PatchInstaller.YES_OPTION: {
					Runtime rt = Runtime.getRuntime();
					try {
						// Mac systems run a shell script; all other systems run taskkill on the
						// process by image name.
						if (System.getProperty("os.name").contains("Mac")) {
							m_objlogWriter.println("Kill LP MAC");
							m_objlogWriter.flush();

							proc = rt.exec("sh ./killapp.sh");// To execute the killapp.sh(MAC)
						} else {
							proc = rt.exec("taskkill /F /IM \"Inmarsat LaunchPad.exe\"");
						}

						proc.waitFor();

						if (proc.exitValue() != 0) {// Process is not terminated
							System.out.println("Error Terminating the process +exit value = " + proc.exitValue());
							m_objlogWriter.println(
									"Error Terminating the process +exit value = " + proc.exitValue());
							m_objlogWriter.flush();
						}
						// The pause gives the killed process time to release the port before the
						// next bind attempt.
						Thread.sleep(1000);
						proc = null;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
				}
			}

		}
		m_objlogWriter.println(" onlyInstance = " + onlyInstance);
		return onlyInstance;
	}

	/**
	 * Adds the current target file to the rollback archive, if it exists
	 */
	private boolean rollBackFile() throws Exception {
		boolean isRollBacked = false;
		String strPatchFileName = "";
		try {
			// Only files that already exist are saved; a new file leaves nothing to restore.
			if (m_file.exists()) {
				BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(m_strFileName));

				strPatchFileName = new File(m_strPatchFile).getName();

				System.out.println("Patch filename :" + strPatchFileName);

				if (m_rollbackOutputStream == null) {
					// The archive is named after the patch's base name, e.g. patch "C:/dl/p1.jar"
					// gives "Rollback/p1.jar".
					m_rollbackOutputStream = new ZipOutputStream(new FileOutputStream("Rollback/" + strPatchFileName));
				}

				// The entry keeps the target's relative path, so the archive mirrors the install
				// layout.
				m_rollbackOutputStream.putNextEntry(new ZipEntry(m_strFileName));

				while ((m_iBufferSize = fileInputStream.available()) > 0) {
					byte[] bytes = new byte[m_iBufferSize];
					m_iBufferSize = fileInputStream.read(bytes);
					m_rollbackOutputStream.write(bytes, 0, m_iBufferSize);
				}
				fileInputStream.close();
				isRollBacked = true;
			}
		} catch (Exception e) {
			throw new Exception("Exception");
		}
		return isRollBacked;
	}

	/**
	 * Writes the encrypted patch version into SysConfig
	 */
	private boolean updateConfig() {
		boolean isUpdated = false;
		FileOutputStream objFileOStream = null;
		String strKey = "";
		String strValue = "";
		try {
			Map<String, String> map = new HashMap<String, String>();

			// Only the Version pair is written; a null version makes the encryption step fail and
			// updateConfig return false.
			map.put("Version", m_strVersionNo);
			
			 System.err.println(m_strVersionNo);

			FileInputStream inputStream = new FileInputStream(SYS_CONF_FILE_PATH);
			Properties properties = new Properties();
			properties.load(inputStream);
			inputStream.close();
			Set<String> keySet = map.keySet();
			Iterator<String> iterator = keySet.iterator();

			while (iterator.hasNext()) {
				strKey = iterator.next();
				strValue = map.get(strKey);
				// The key goes through getMessageDigest and the value through Encrypt.encryptPass,
				// and put replaces any existing value under that transformed key.
				strKey = getMessageDigest(strKey);
				strValue = Encrypt.encryptPass(strValue);
				properties.put(strKey, strValue);
			}

			// The whole file is rewritten from the loaded properties; Properties.store keeps no
			// comments from the original, only a date line.
			objFileOStream = new FileOutputStream(new File(SYS_CONF_FILE_PATH));
			properties.store(objFileOStream, null);
			objFileOStream.close();
			m_objlogWriter.println("updated");
			isUpdated = true;
		} catch (Exception e) {
			isUpdated = false;
			e.printStackTrace(m_objlogWriter);
		}
		return isUpdated;
	}

	/**
	 * Sets the next install flag in MMIUpdate.properties
	 */
	private boolean updateMMI() {
		boolean isUpdated = false;
		FileOutputStream objFileOStream = null;
		FileInputStream inputStream = null;
		Properties properties = null;
		try {
			inputStream = new FileInputStream(MMI_CONF_FILE_PATH);
			properties = new Properties();
			properties.load(inputStream);
			inputStream.close();
			// Logs the previous flag value, which is null if the key was absent.
			m_objlogWriter.println(properties.get(INSTALL_FLAG));
			m_objlogWriter.flush();
			// Sets NextInstall to "true" in MMIUpdate.properties.
			properties.put(INSTALL_FLAG, INSTALL_STATUS);
			objFileOStream = new FileOutputStream(new File(MMI_CONF_FILE_PATH));
			properties.store(objFileOStream, null);
			objFileOStream.close();
			m_objlogWriter.println("updated MMI");
			m_objlogWriter.flush();
			isUpdated = true;
		} catch (Exception e) {
			isUpdated = false;
			e.printStackTrace(m_objlogWriter);
		}
		return isUpdated;
	}
}
