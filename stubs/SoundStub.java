/*
 * Serves a framed TCP protocol: each command-port connection is read as a 4-byte head whose bytes
 * 2-3 give a big-endian payload length (at least 6), the command byte is logged in commands, and
 * serve either updates the volatile device fields or answers through send with a 10-byte 0x5A
 * frame. A daemon thread wakes each second and, while streaming is set, writes a 9048-byte
 * dataFrame to current, the output of the latest connection or of the one that sent C0; any
 * failure there clears streaming. The firmware port only adds received byte counts to
 * firmwareBytes. close needs start to have run first, since it closes the sockets start creates.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the underwater sound recorder ("水声环境仪"): a TCP server on the ip/port of jsonFile/sound.json that
 * takes 10-byte frames {@code 5A cmd LL LL p0..p5} (12 for the upgrade header), answers AE/AD/BB/BC from its own
 * state, applies AA/AC/AF/BA/BD/BE/BF and, between C0 and C1, streams one 9048-byte 0x0A data frame a second
 * (header from its state and clock, 3000 24-bit samples of a 1 kHz tone); plus the firmware listener
 * (spring.tcp.soundPort) that counts the bytes it receives.
 * Run alone: {@code java stubs.SoundStub [port=4500] [firmwarePort=4203]}.
 */
public class SoundStub implements AutoCloseable {
    private static final int DEFAULT_SAMPLING_RATE = 1;
    private static final int DEFAULT_GAIN = 3;

    private final int port;
    private final int firmwarePort;
    private ServerSocket server;
    private ServerSocket firmwareServer;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile OutputStream current;
    private volatile boolean running;

    // device state
    public volatile long clockOffsetMs;
    public volatile int timeType = 2;
    public volatile int samplingRate = DEFAULT_SAMPLING_RATE;
    public volatile int gain = DEFAULT_GAIN;
    public volatile byte[] ip = {127, 0, 0, 1};
    public volatile int ipPort;
    public volatile boolean streaming;
    public volatile int resets;
    public volatile int upgradeLength;
    public volatile int upgradeCrc;
    public volatile int sequence;
    public final AtomicLong firmwareBytes = new AtomicLong();
    /** Command bytes received, in order. */
    public final List<Integer> commands = new CopyOnWriteArrayList<>();

    public SoundStub(int port, int firmwarePort) {
        this.port = port;
        this.firmwarePort = firmwarePort;
        this.ipPort = port;
    }

    public static void main(String[] args) throws Exception {
        SoundStub stub = new SoundStub(args.length > 0 ? Integer.parseInt(args[0]) : 4500,
                args.length > 1 ? Integer.parseInt(args[1]) : 4203);
        stub.start();
        System.out.println("SoundStub on " + stub.port + ", firmware on " + stub.firmwarePort);
        Thread.currentThread().join();
    }

    public SoundStub start() throws IOException {
        server = new ServerSocket(port);
        firmwareServer = new ServerSocket(firmwarePort);
        running = true;
        thread(() -> accept(server, false));
        thread(() -> accept(firmwareServer, true));
        thread(this::stream);
        return this;
    }

    @Override
    public void close() throws IOException {
        running = false;
        server.close();
        firmwareServer.close();
        for (Socket s : sockets) {
            s.close();
        }
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void accept(ServerSocket ss, boolean firmware) {
        while (running) {
            try {
                Socket s = ss.accept();
                sockets.add(s);
                thread(() -> {
                    try (Socket socket = s) {
                        if (firmware) {
                            InputStream in = socket.getInputStream();
                            byte[] buf = new byte[4096];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                firmwareBytes.addAndGet(n);
                            }
                        } else {
                            serve(socket);
                        }
                    } catch (IOException ignored) {
                        // peer gone
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        current = out;
        while (running) {
            byte[] head = new byte[4];
            in.readFully(head);
            byte[] p = new byte[Math.max(6, ((head[2] & 0xFF) << 8) | (head[3] & 0xFF))];
            in.readFully(p);
            int cmd = head[1] & 0xFF;
            commands.add(cmd);
            switch (cmd) {
                case 0xAA:
                    clockOffsetMs = Duration.between(LocalDateTime.now(), LocalDateTime.of(2000 + p[5], p[4], p[3], p[2], p[1], p[0])).toMillis();
                    timeType = 1;
                    break;
                case 0xAC:
                    clockOffsetMs = 0;
                    timeType = 2;
                    break;
                case 0xAD:
                    send(out, 0xAD, timeType);
                    break;
                case 0xAE:
                    LocalDateTime t = clock();
                    send(out, 0xAE, t.getSecond(), t.getMinute(), t.getHour(), t.getDayOfMonth(), t.getMonthValue(), t.getYear() - 2000);
                    break;
                case 0xAF:
                    samplingRate = p[0];
                    break;
                case 0xBA:
                    gain = p[0];
                    break;
                case 0xBB:
                    send(out, 0xBB, samplingRate, gain);
                    break;
                case 0xBC:
                    byte[] a = ip;
                    send(out, 0xBC, a[0], a[1], a[2], a[3], ipPort >> 8, ipPort);
                    break;
                case 0xBD:
                    ip = new byte[]{p[0], p[1], p[2], p[3]};
                    ipPort = ((p[4] & 0xFF) << 8) | (p[5] & 0xFF);
                    break;
                case 0xBE:
                    resets++;
                    streaming = false;
                    samplingRate = DEFAULT_SAMPLING_RATE;
                    gain = DEFAULT_GAIN;
                    break;
                case 0xBF:
                    ByteBuffer b = ByteBuffer.wrap(p);
                    upgradeLength = b.getInt();
                    upgradeCrc = b.getInt();
                    break;
                case 0xC0:
                    current = out;
                    streaming = true;
                    break;
                case 0xC1:
                    streaming = false;
                    break;
                default:
            }
        }
    }

    private LocalDateTime clock() {
        return LocalDateTime.now().plusNanos(clockOffsetMs * 1_000_000);
    }

    private static void send(OutputStream out, int cmd, int... params) throws IOException {
        byte[] frame = new byte[10];
        frame[0] = 0x5A;
        frame[1] = (byte) cmd;
        frame[3] = (byte) params.length;
        for (int i = 0; i < params.length; i++) {
            frame[4 + i] = (byte) params[i];
        }
        write(out, frame);
    }

    private static void write(OutputStream out, byte[] frame) throws IOException {
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    private void stream() {
        while (running) {
            try {
                Thread.sleep(1000);
                OutputStream out = current;
                if (streaming && out != null) {
                    write(out, dataFrame());
                }
            } catch (Exception e) {
                streaming = false;
            }
        }
    }

    /** 48-byte header (clock, sequence, attitude, cabin, ADC settings, water) and 3000 big-endian 24-bit samples. */
    byte[] dataFrame() {
        ByteBuffer b = ByteBuffer.allocate(9048).order(ByteOrder.LITTLE_ENDIAN);
        LocalDateTime t = clock();
        b.put((byte) 0x5A).put((byte) 0x0A).put((byte) (9044 >> 8)).put((byte) 9044);
        b.put((byte) t.getSecond()).put((byte) t.getMinute()).put((byte) t.getHour())
                .put((byte) t.getDayOfMonth()).put((byte) t.getMonthValue()).put((byte) (t.getYear() - 2000));
        int seq = sequence++;
        b.putInt(seq);
        b.position(16);
        b.putShort((short) (150 + 18000)).putShort((short) (-50 + 18000)); // roll 1.50, pitch -0.50 degrees
        b.putShort((short) (2500 + 2500)).putShort((short) (4000 + 2500)).putShort((short) 10130); // 25.00 C, 40.00 %, 101.30
        b.put((byte) samplingRate).put((byte) gain).put((byte) (streaming ? 1 : 0));
        b.position(32);
        b.putLong(123456 + 50 * 10000L).putLong((100 + 5000) * 100L); // water 12.3456 C, depth 100 m
        double rate = new double[]{64000, 64000, 128000, 256000, 12800}[samplingRate >= 1 && samplingRate <= 4 ? samplingRate : 0];
        double factor = gain >= 1 && gain <= 7 ? 0.25 * (1 << (gain - 1)) : 1.0;
        for (int i = 0; i < 3000; i++) {
            double volts = 0.1 * Math.sin(2 * Math.PI * 1000 * (seq * 3000L + i) / rate);
            int raw = (int) Math.round(volts * factor * (1 << 23) / 4.096);
            raw = Math.max(-(1 << 23), Math.min((1 << 23) - 1, raw));
            b.put((byte) (raw >> 16)).put((byte) (raw >> 8)).put((byte) raw);
        }
        return b.array();
    }
}
