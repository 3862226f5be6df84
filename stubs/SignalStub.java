package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stand-in for the signal generator (not a device emulation): two TCP listeners, the data port and the command port,
 * that keep each connection open and record every chunk of text they receive as one command, and an FTP server
 * (Apache FtpServer) with user signal/signal whose home holds the writable wave directory {@code wave/}.
 * Defaults match jsonFile/signal.json. Run alone: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubs.SignalStub [-Dexec.args="dataPort commandPort ftpPort rootDir"]}.
 */
public class SignalStub implements AutoCloseable {

    public static final String USER = "signal";
    public static final String PASSWORD = "signal";

    /** One TCP listener: the commands it received and its open connections. */
    public static class Link {
        public final List<String> received = new CopyOnWriteArrayList<>();
        public final Set<Socket> open = ConcurrentHashMap.newKeySet();
        private final ServerSocket server;

        Link(int port) throws IOException {
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            thread(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        open.add(socket);
                        thread(() -> read(socket));
                    } catch (IOException e) {
                        // server closed
                    }
                }
            });
        }

        private void read(Socket socket) {
            byte[] buffer = new byte[4096];
            try (Socket s = socket; InputStream in = s.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    String command = new String(buffer, 0, n, StandardCharsets.UTF_8);
                    received.add(command);
                    System.out.println("SignalStub " + server.getLocalPort() + " received: " + command);
                }
            } catch (IOException e) {
                // connection reset or stand-in closed
            } finally {
                open.remove(socket);
            }
        }

        void close() throws IOException {
            server.close();
            for (Socket s : open) {
                s.close();
            }
        }
    }

    public final Link data;
    public final Link command;
    /** The FTP user's home; the wave library is its sub-folder {@code wave}. */
    public final File root;
    private final FtpServer ftp;

    public SignalStub(int dataPort, int commandPort, int ftpPort, File root) throws IOException, FtpException {
        this.root = root;
        new File(root, "wave").mkdirs();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        userManager.save(user);
        factory.setUserManager(userManager);
        ftp = factory.createServer();
        ftp.start();
        data = new Link(dataPort);
        command = new Link(commandPort);
    }

    /** Starts the stand-in on the ports of jsonFile/signal.json with a fresh temporary FTP home. */
    public static SignalStub start() throws IOException, FtpException {
        return new SignalStub(4401, 4402, 4421, Files.createTempDirectory("signal-ftp").toFile());
    }

    public File waveDir() {
        return new File(root, "wave");
    }

    @Override
    public void close() throws IOException {
        data.close();
        command.close();
        ftp.stop();
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "signal-stub");
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        int dataPort = args.length > 0 ? Integer.parseInt(args[0]) : 4401;
        int commandPort = args.length > 1 ? Integer.parseInt(args[1]) : 4402;
        int ftpPort = args.length > 2 ? Integer.parseInt(args[2]) : 4421;
        File root = args.length > 3 ? new File(args[3]) : Files.createTempDirectory("signal-ftp").toFile();
        new SignalStub(dataPort, commandPort, ftpPort, root);
        System.out.println("SignalStub: data " + dataPort + ", command " + commandPort + ", FTP " + ftpPort
                + " (" + USER + "/" + PASSWORD + ", home " + root + ")");
        Thread.currentThread().join();
    }
}
