package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the shore-base power supply behind its CAN-to-TCP gateway (netty.tcp.server.shorebase.port).
 * Frames are 13 bytes: info byte 0x88, 4-byte CAN id with the command in byte 2, 8 data bytes.
 * Polls (0x10, 0x20, 0x30, 0x41, 0x51, 0x61, 0x71) are answered with one 13-byte frame from the
 * supply's state; configuration frames (0x40, 0x50, 0x60, 0x70) change that state.
 * Run alone: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.ShoreBaseStub [-Dexec.args=4001]}
 */
public class ShoreBaseStub implements AutoCloseable {

    /** Resistive load on the output, in ohms: output current = output voltage / LOAD_OHMS. */
    static final int LOAD_OHMS = 10;

    private final int port;
    private ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    // state: remote switch and set points (0x40), voltage and current thresholds (0x50 / 0x60), ramp rates (0x70)
    public volatile boolean remoteSwitch = true;
    public volatile int voltageSet = 100;
    public volatile int currentSet = 20;
    public volatile int[] voltageLimits = {380, 50, 400};
    public volatile int[] currentLimits = {40, 1, 50};
    public volatile int[] upDown = {10, 10, 5, 5};

    public ShoreBaseStub(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws Exception {
        ShoreBaseStub stub = new ShoreBaseStub(args.length > 0 ? Integer.parseInt(args[0]) : 4001).start();
        System.out.println("shore-base stand-in listening on " + stub.port);
        Thread.currentThread().join();
    }

    public ShoreBaseStub start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    s.setTcpNoDelay(true);
                    clients.add(s);
                    Thread t = new Thread(() -> serve(s), "shorebase-stub-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "shorebase-stub-accept");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : clients) {
            s.close();
        }
        clients.clear();
    }

    private void serve(Socket s) {
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            OutputStream out = s.getOutputStream();
            byte[] frame = new byte[13];
            while (true) {
                in.readFully(frame);
                byte[] reply = handle(frame[2] & 0xFF, frame);
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (IOException e) {
            clients.remove(s);
        }
    }

    int outputVoltage() {
        return remoteSwitch ? voltageSet : 0;
    }

    int outputCurrent() {
        return outputVoltage() / LOAD_OHMS;
    }

    /** Applies a configuration frame, or builds the reply to a poll (null when there is none). */
    byte[] handle(int cmd, byte[] f) {
        byte[] d = new byte[8];
        int u = outputVoltage();
        int i = outputCurrent();
        switch (cmd) {
            case 0x40:
                remoteSwitch = f[5] == 1;
                voltageSet = u16(f, 6);
                currentSet = u16(f, 8);
                return null;
            case 0x50:
                voltageLimits = new int[]{u16(f, 5), u16(f, 7), u16(f, 9)};
                return null;
            case 0x60:
                currentLimits = new int[]{u16(f, 5), u16(f, 7), u16(f, 9)};
                return null;
            case 0x70:
                upDown = new int[]{f[5] & 0xFF, f[6] & 0xFF, f[7] & 0xFF, f[8] & 0xFF};
                return null;
            case 0x10:
                // d0: over/under voltage, over-voltage off, over/under current, over-current off, e-stop, back door
                d[0] = (byte) (bit(u > voltageLimits[0], 7) | bit(remoteSwitch && u < voltageLimits[1], 6)
                        | bit(u >= voltageLimits[2], 5) | bit(i > currentLimits[0], 4)
                        | bit(remoteSwitch && i < currentLimits[1], 3) | bit(i >= currentLimits[2], 2));
                d[1] = (byte) bit(true, 4); // remote control, no converter fault
                for (int cv = 0; cv < 3; cv++) {
                    // switch state (b7b6 = 01 on), front switch b5
                    d[2 + 2 * cv] = (byte) (bit(remoteSwitch, 6) | bit(remoteSwitch, 5));
                }
                break;
            case 0x20:
                put4(d, u, u / 3, u / 3, u - 2 * (u / 3)); // three converters in series
                break;
            case 0x30:
                put4(d, i, i, i, i);
                break;
            case 0x41:
                d[0] = (byte) (remoteSwitch ? 1 : 0);
                put16(d, 1, voltageSet);
                put16(d, 3, currentSet);
                break;
            case 0x51:
            case 0x61:
                int[] l = cmd == 0x51 ? voltageLimits : currentLimits;
                put16(d, 0, l[0]);
                put16(d, 2, l[1]);
                put16(d, 4, l[2]);
                break;
            case 0x71:
                for (int k = 0; k < 4; k++) {
                    d[k] = (byte) upDown[k];
                }
                break;
            default:
                return null;
        }
        byte[] r = {(byte) 0x88, 0x18, (byte) cmd, 0x10, 0x20, 0, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(d, 0, r, 5, 8);
        return r;
    }

    private static int bit(boolean on, int n) {
        return on ? 1 << n : 0;
    }

    private static int u16(byte[] b, int at) {
        return ((b[at] & 0xFF) << 8) | (b[at + 1] & 0xFF);
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    private static void put4(byte[] d, int a, int b, int c, int e) {
        put16(d, 0, a);
        put16(d, 2, b);
        put16(d, 4, c);
        put16(d, 6, e);
    }
}
