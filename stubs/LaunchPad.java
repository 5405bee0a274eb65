// Stand-in for the LaunchPad, the host program that PatchInstaller patches: only the part PatchInstaller meets.
// While it runs it holds TCP port 21942 and keeps its process id in LaunchPad.pid, for the stand-ins taskkill
// and killapp.sh. Start it with `java LaunchPad.java` in the installation folder.
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

public class LaunchPad {
	public static void main(String[] args) throws Exception {
		try (ServerSocket serverSocket = new ServerSocket(21942)) {
			Files.writeString(Path.of("LaunchPad.pid"), Long.toString(ProcessHandle.current().pid()));
			System.out.println("LaunchPad is running on port 21942");
			Thread.currentThread().join();
		}
	}
}
