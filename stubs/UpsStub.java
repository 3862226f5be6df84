package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the underwater UPS behind its CAN-to-Ethernet gateway (netty.tcp.server.upsPort / upsPort2).
 * Frames are 13 bytes: info byte 0x88, 4-byte CAN id, 8 data bytes.
 * Link 1: charge / discharge / disconnect frames (id 18 FF F3 A0) set its mode; the attitude poll (18 FF 00 15)
 * is answered with an attitude frame; every {@link #PERIOD_MS} ms it reports state (A0), relays (A3) and alarms (A4)
 * with 0xAF in byte 2, its SOC rising by 0.5 % a report while charging and falling while discharging.
 * Link 2: wake / sleep / BMS-break frames (id 00 AA 01 01); while asleep it neither reports nor answers.
 * Run alone: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.UpsStub [-Dexec.args="4101 4102"]}
 */
public class UpsStub implements AutoCloseable {

    public static final int IDLE = 0, CHARGING = 1, DISCHARGING = 2;
    static final long PERIOD_MS = 1000;

    private final int port, port2;
    private ServerSocket server, server2;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<OutputStream> link1 = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService reporter;

    // state
    public volatile int mode = IDLE;
    public volatile double soc = 50.0;
    public volatile boolean asleep = false;
    public volatile int bmsBreaks = 0;
    public volatile double[] attitude = {1.5, -2.25, 0.0};
    /** Names of the command frames received on both links, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    public UpsStub(int port, int port2) {
        this.port = port;
        this.port2 = port2;
    }

    public static void main(String[] args) throws Exception {
        UpsStub stub = new UpsStub(args.length > 0 ? Integer.parseInt(args[0]) : 4101,
                args.length > 1 ? Integer.parseInt(args[1]) : 4102).start();
        System.out.println("UPS stand-in listening on " + stub.port + " and " + stub.port2);
        Thread.currentThread().join();
    }

    public UpsStub start() throws IOException {
        server = listen(port, true);
        server2 = listen(port2, false);
        reporter = Executors.newSingleThreadScheduledExecutor();
        reporter.scheduleAtFixedRate(this::report, PERIOD_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
        return this;
    }

    @Override
    public void close() throws IOException {
        reporter.shutdownNow();
        server.close();
        server2.close();
        for (Socket s : clients) {
            s.close();
        }
        clients.clear();
        link1.clear();
    }

    private ServerSocket listen(int p, boolean first) throws IOException {
        ServerSocket ss = new ServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    clients.add(s);
                    Thread t = new Thread(() -> serve(s, first), "ups-stub-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "ups-stub-accept-" + p);
        accept.setDaemon(true);
        accept.start();
        return ss;
    }

    private void serve(Socket s, boolean first) {
        OutputStream out = null;
        try (DataInputStream in = new DataInputStream(s.getInputStream())) {
            out = s.getOutputStream();
            if (first) {
                link1.add(out);
            }
            byte[] f = new byte[13];
            while (true) {
                in.readFully(f);
                int id = ((f[1] & 0xff) << 24) | ((f[2] & 0xff) << 16) | ((f[3] & 0xff) << 8) | (f[4] & 0xff);
                if (first && id == 0x18FFF3A0) {
                    control(f);
                } else if (first && id == 0x18FF0015) {
                    if (!asleep) {
                        send(out, attitudeFrame());
                    }
                } else if (!first && id == 0x00AA0101) {
                    link2(f[5]);
                }
            }
        } catch (IOException e) {
            // peer closed or stand-in closed
        } finally {
            link1.remove(out);
            clients.remove(s);
        }
    }

    private void control(byte[] f) {
        if (f[5] == 1) {
            mode = DISCHARGING;
            applied("discharge");
        } else if (f[12] == 1) {
            mode = CHARGING;
            applied("charge");
        } else if (f[5] == 0) {
            mode = IDLE;
            applied("disconnect");
        }
    }

    private void link2(byte code) {
        if (code == 0) {
            asleep = false;
            applied("wake");
        } else if (code == 2) {
            asleep = true;
            applied("sleep");
        } else if (code == 3) {
            bmsBreaks++;
            applied("breakBms");
        }
    }

    private void applied(String command) {
        commands.add(command);
        System.out.println("UPS stand-in: " + command + ", mode " + mode + ", asleep " + asleep + ", SOC " + soc);
    }

    private void report() {
        if (mode == CHARGING) {
            soc = Math.min(100, soc + 0.5);
        } else if (mode == DISCHARGING) {
            soc = Math.max(0, soc - 0.5);
        }
        if (asleep) {
            return;
        }
        for (OutputStream out : link1) {
            send(out, stateFrame());
            send(out, relayFrame());
            send(out, alarmFrame());
        }
    }

    private static void send(OutputStream out, byte[] frame) {
        try {
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // the serving thread notices the closed link
        }
    }

    private static byte[] reply(int cmd) {
        byte[] f = new byte[13];
        f[0] = (byte) 0x88;
        f[1] = 0x18;
        f[2] = (byte) 0xaf;
        f[3] = (byte) cmd;
        f[4] = (byte) 0xf3;
        return f;
    }

    /** A0: lock state + voltage ×10, insulation test + (current + 800) ×10, fault/state/power bits, SOC ×2. */
    byte[] stateFrame() {
        byte[] f = reply(0xa0);
        int current = mode == CHARGING ? 10 : mode == DISCHARGING ? -10 : 0;
        int voltage = (int) Math.round((44 + soc * 0.1) * 10) | (1 << 14);
        int currentRaw = (current + 800) * 10;
        f[5] = (byte) voltage;
        f[6] = (byte) (voltage >> 8);
        f[7] = (byte) currentRaw;
        f[8] = (byte) (currentRaw >> 8);
        f[9] = (byte) ((mode << 3) | 1);
        f[10] = (byte) Math.round(soc * 2);
        return f;
    }

    /** A3: main+ relay in the top bits of byte 8; main-, pre-charge, K4 (charge) and K5 (discharge) in byte 9. */
    byte[] relayFrame() {
        byte[] f = reply(0xa3);
        int closed = mode == IDLE ? 0 : 1;
        f[8] = (byte) (closed << 6);
        f[9] = (byte) (closed | (mode == CHARGING ? 1 << 4 : 0) | (mode == DISCHARGING ? 1 << 6 : 0));
        return f;
    }

    /** A4: SOC-low (bits 4-3 of byte 7) below 30 %; the other alarms stay clear. */
    byte[] alarmFrame() {
        byte[] f = reply(0xa4);
        f[7] = (byte) (soc < 30 ? 1 << 3 : 0);
        return f;
    }

    /** Attitude: X, Y, Z as little-endian angle ×100 + 20000 at bytes 5-6, 8-9 and 11-12. */
    byte[] attitudeFrame() {
        byte[] f = {(byte) 0x88, 0x18, (byte) 0xff, 0x00, 0x15, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 3; i++) {
            int raw = (int) Math.round(attitude[i] * 100) + 20000;
            f[5 + 3 * i] = (byte) raw;
            f[6 + 3 * i] = (byte) (raw >> 8);
        }
        return f;
    }
}
