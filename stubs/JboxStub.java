/*
 * Two Node objects share the broker address and report period. Start binds each node's firmware
 * socket, then connects its MQTT client on a daemon thread that retries once a second. Only after
 * connectComplete has subscribed and set subscribed does the timer publish Ctrl, POWER, GFD and
 * SFP for that node. Commands write into the node's public fields, and each report reads them
 * back, so changing load, temperature or insulation changes what is published. Ctrl and POWER
 * first run trip, which latches ports whose load exceeds their threshold until a PLMC/Switch
 * clears them. Close needs the socket and client that start creates.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for the two jbox control units, PNCA (node 0) and PNCB (node 1). Each is an MQTT client
 * (Eclipse Paho) of the program's broker: it publishes PNODE/{n}/Info/Config|Ctrl|POWER|GFD|SFP
 * reports computed from its own state (Config when it connects and on CheckConfig, all of them
 * every period), applies the commands the program publishes to that state, and counts the bytes
 * it receives on its firmware port (spring.tcp.tcpAPort / tcpBPort) at its own address (NIP).
 * Run alone: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.JboxStub
 * [-Dexec.args="tcp://127.0.0.1:1883 4201 4202 5"]} (broker, firmware ports A and B, report period in s).
 */
public class JboxStub implements AutoCloseable {

    static final List<String> COMMANDS = Arrays.asList("SoftReboot", "Switch", "GfdTime", "SetOverCurrent",
            "CheckConfig", "PLMC/SetConfig", "PLMC/Switch");
    static final List<String> SHARED = Arrays.asList("PNODE/Command/IP/Update", "PNODE/Command/MCU/SetGfdConfig",
            "PNODE/Command/MCU/Switch");

    public final Node[] nodes;
    private final String broker;
    private final int period;
    private ScheduledExecutorService timer;

    /**
     * @param period seconds between full reports; 0 reports only on connect and on request
     */
    public JboxStub(String broker, int portA, int portB, int period) {
        this.broker = broker;
        this.period = period;
        nodes = new Node[]{new Node(0, "127.0.0.2", portA), new Node(1, "127.0.0.3", portB)};
        nodes[0].master = true;
    }

    public static void main(String[] args) throws Exception {
        JboxStub stub = new JboxStub(args.length > 0 ? args[0] : "tcp://127.0.0.1:1883",
                args.length > 1 ? Integer.parseInt(args[1]) : 4201, args.length > 2 ? Integer.parseInt(args[2]) : 4202,
                args.length > 3 ? Integer.parseInt(args[3]) : 5).start();
        System.out.println("jbox stand-in: PNCA and PNCB on " + stub.broker + ", firmware " + stub.nodes[0].nip + ":"
                + stub.nodes[0].firmwarePort + " and " + stub.nodes[1].nip + ":" + stub.nodes[1].firmwarePort);
        Thread.currentThread().join();
    }

    public JboxStub start() throws Exception {
        for (Node node : nodes) {
            node.start();
        }
        if (period > 0) {
            timer = Executors.newSingleThreadScheduledExecutor();
            timer.scheduleAtFixedRate(() -> {
                for (Node node : nodes) {
                    if (!node.subscribed) {
                        continue; // not (yet) on the broker
                    }
                    for (String report : new String[]{"Ctrl", "POWER", "GFD", "SFP"}) {
                        node.report(report);
                    }
                }
            }, period, period, TimeUnit.SECONDS);
        }
        return this;
    }

    public boolean connected() {
        return nodes[0].subscribed && nodes[1].subscribed;
    }

    @Override
    public void close() throws Exception {
        if (timer != null) {
            timer.shutdownNow();
        }
        for (Node node : nodes) {
            node.close();
        }
    }

    /**
     * One control unit: five ports (1-4 on the 375 V bus, 5 on 12 V), each drawing its load while
     * switched on and tripping when the load passes its over-current threshold.
     */
    public class Node implements MqttCallbackExtended {
        public final int id;
        public final int firmwarePort;
        public volatile boolean master;
        public volatile String nip;
        public volatile String rip = "127.0.0.1";
        public volatile String udpIp = "127.0.0.4";
        public volatile int gfdTime = 1;
        public final boolean[] portOn = {true, true, true, true, true};
        public final boolean[] tripped = new boolean[5];
        public final float[] load = {2, 2, 2, 2, 1};
        public final float[] dacValue = {8, 8, 8, 8, 5};
        public final float[] dacTime = {100, 100, 100, 100, 100};
        /** Board temperature in °C. */
        public volatile float temperature = 25;
        /** Insulation resistance that the GFD readings encode. */
        public volatile float insulation = 1000;
        /** SFP input optical power in dBm. */
        public volatile float pinVal = -10;
        public final AtomicLong firmwareBytes = new AtomicLong();
        public final AtomicInteger reboots = new AtomicInteger();
        /** Every command received, as "topic payload". */
        public final List<String> commands = new CopyOnWriteArrayList<>();
        volatile boolean subscribed;
        private MqttClient client;
        private ServerSocket firmware;

        Node(int id, String nip, int firmwarePort) {
            this.id = id;
            this.nip = nip;
            this.firmwarePort = firmwarePort;
        }

        void start() throws Exception {
            firmware = new ServerSocket(firmwarePort, 5, InetAddress.getByName(nip));
            daemon(() -> {
                while (!firmware.isClosed()) {
                    try (Socket s = firmware.accept(); InputStream in = s.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            firmwareBytes.addAndGet(n);
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            client = new MqttClient(broker, id == 0 ? "PNCA" : "PNCB", new MemoryPersistence());
            client.setCallback(this);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            // the program may start later: keep trying until the first connect succeeds
            daemon(() -> {
                while (!client.isConnected() && !firmware.isClosed()) {
                    try {
                        client.connect(options);
                    } catch (MqttException e) {
                        sleep();
                    }
                }
            });
        }

        void close() throws Exception {
            firmware.close();
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            daemon(() -> {
                try {
                    for (String command : COMMANDS) {
                        client.subscribe("PNODE/" + id + "/Command/" + command, 1);
                    }
                    for (String topic : SHARED) {
                        client.subscribe(topic, 1);
                    }
                    subscribed = true;
                    report("Config");
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void connectionLost(Throwable cause) {
            subscribed = false;
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
            commands.add(topic + " " + payload);
            JSONObject p = payload.isEmpty() ? new JSONObject() : JSON.parseObject(payload);
            String command = topic.substring(topic.indexOf("Command/") + 8);
            int port = p.getIntValue("index") - 1;
            switch (command) {
                case "SoftReboot":
                    reboots.incrementAndGet();
                    daemon(() -> report("Config"));
                    break;
                case "Switch":
                case "MCU/Switch":
                    master = p.getIntValue("index") == id;
                    break;
                case "GfdTime":
                case "MCU/SetGfdConfig":
                    gfdTime = p.getIntValue("GfdTime");
                    break;
                case "SetOverCurrent":
                case "PLMC/SetConfig":
                    dacValue[port] = p.getFloatValue("dacValue");
                    dacTime[port] = p.getFloatValue("dacTime");
                    break;
                case "PLMC/Switch":
                    portOn[port] = p.getBooleanValue("switchStatus");
                    tripped[port] = false;
                    break;
                case "CheckConfig":
                    daemon(() -> report("Config"));
                    break;
                case "IP/Update":
                    nip = ip(p, "p", String.valueOf(id + 1), nip);
                    rip = ip(p, "s", "", rip);
                    udpIp = ip(p, "n", "", udpIp);
                    break;
                default:
                    break;
            }
        }

        /**
         * Publishes one Info report (Config, Ctrl, POWER, GFD or SFP) from the current state.
         */
        public synchronized void report(String kind) {
            JSONObject r = new JSONObject(true);
            r.put("ID", kind);
            float t = temperature;
            switch (kind) {
                case "Config":
                    r.put("MASTER", master);
                    r.put("HV", "1.0");
                    r.put("SV", "1.0");
                    r.put("NIP", nip);
                    r.put("Nport", firmwarePort);
                    r.put("RIP", rip);
                    r.put("Rport", Integer.parseInt(broker.substring(broker.lastIndexOf(':') + 1)));
                    r.put("UDP_IP", udpIp);
                    r.put("UDP_Port", 5000 + id);
                    for (int i = 0; i < 5; i++) {
                        r.put("THR" + (i + 1), (int) dacValue[i]);
                        r.put("RES" + (i + 1), (int) dacTime[i]);
                    }
                    r.put("GFDTime", gfdTime);
                    break;
                case "Ctrl":
                    trip();
                    r.put("MASTER", master ? 1 : 0);
                    environment(r, t, "HUM", "PRE");
                    r.put("V48", 48.0);
                    r.put("A48", 1.2);
                    r.put("T_PRLT", t + 3);
                    r.put("T_NRLT", t + 3);
                    for (int i = 0; i < 4; i++) {
                        r.put("A_P" + (i + 1), current(i));
                        r.put("B_P" + (i + 1), current(i) / 100);
                        r.put("STA_P" + (i + 1), portOn[i] ? 1 : 0);
                        r.put("OCP_P" + (i + 1), tripped[i] ? 1 : 0);
                    }
                    break;
                case "POWER":
                    trip();
                    environment(r, t, "Hum", "Pre");
                    r.put("A48", 1.2);
                    r.put("T1_Vicor48V", t + 10);
                    r.put("T2_Vicor48V", t + 10);
                    r.put("T_Vicor12V", t + 8);
                    r.put("V12", portOn[4] ? 12.0 : 0.0);
                    r.put("A12", current(4));
                    r.put("V375", 375.0);
                    r.put("A375", current(0) + current(1) + current(2) + current(3));
                    r.put("STA_12V", portOn[4]);
                    r.put("OCP_12V", tripped[4]);
                    r.put("OCP_SFP1", false);
                    r.put("OCP_SFP2", false);
                    break;
                case "GFD":
                    // the program computes R = 0.01 * V / (2.048 - reading) with zero offsets
                    r.put("GFD_H_12V", gfd(12));
                    r.put("GFD_L_12V", gfd(12));
                    r.put("GFD_H_375V", gfd(375));
                    r.put("GFD_L_375V", gfd(375));
                    break;
                case "SFP":
                    r.put("PIN_ALM", pinVal < -25);
                    r.put("POUT_ALM", false);
                    r.put("TEMP_ALM", t > 70);
                    r.put("PUMP_STA", false);
                    r.put("EYESAFE_STA", false);
                    r.put("TEMP_VAL", t);
                    r.put("PIN_VAL", pinVal);
                    r.put("POUT_VAL", 3.0);
                    r.put("OP_MODE", 1.0);
                    r.put("OP_PARA", 3.0);
                    break;
                default:
                    throw new IllegalArgumentException(kind);
            }
            try {
                client.publish("PNODE/" + id + "/Info/" + kind, r.toJSONString().getBytes(StandardCharsets.UTF_8), 1, false);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        /** A port whose load passes its over-current threshold switches off and stays tripped. */
        private void trip() {
            for (int i = 0; i < 5; i++) {
                if (portOn[i] && load[i] > dacValue[i]) {
                    portOn[i] = false;
                    tripped[i] = true;
                }
            }
        }

        private float current(int port) {
            return portOn[port] ? load[port] : 0;
        }

        private float gfd(int volts) {
            return 2.048f - 0.01f * volts / insulation;
        }

        private void environment(JSONObject r, float t, String hum, String pre) {
            r.put(hum, 40.0);
            r.put(pre, 101.3);
            r.put("T1", t);
            r.put("T2", t + 1);
            r.put("Pitch", 0.5);
            r.put("Roll", -0.4);
            r.put("V5", 5.0);
            r.put("A5", 0.6);
            r.put("T_10W", t + 5);
            r.put("T_30W", t + 8);
        }
    }

    /** The address in keys prefix+a..d+suffix of an IP/Update command, or the old one when absent. */
    static String ip(JSONObject p, String prefix, String suffix, String old) {
        if (!p.containsKey(prefix + "a" + suffix)) {
            return old;
        }
        return p.get(prefix + "a" + suffix) + "." + p.get(prefix + "b" + suffix) + "." + p.get(prefix + "c" + suffix)
                + "." + p.get(prefix + "d" + suffix);
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "jbox-stub");
        t.setDaemon(true);
        t.start();
    }

    static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
