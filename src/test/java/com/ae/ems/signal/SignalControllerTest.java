/*
 * Tests the /api/sine endpoints against a SignalStub that holds a data link, a command link and an
 * FTP server. The checks cover replies, the signal.json parameter file under user.dir/jsonFile,
 * the stub's received text and open sockets, the FTP working directory, and WAV files under
 * user.dir/signalFile. The stub is started once for the class. After each test, closeLinks posts
 * tcpJoin and ftpJoin with value 1, closing the TCP links and the FTP session. Tests that change
 * parameters restore them in finally blocks, because signal.json stays on disk between tests.
 * Replies are read as maps with code, msg and data.
 */
package com.ae.ems.signal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ae.ems.EmsTestBase;
import com.ae.ems.ftp.FtpClient;
import com.ae.ems.service.impl.signal.SignalScheduler;
import com.ae.ems.service.impl.signal.SignalService;
import com.ae.ems.service.tcp.signal.SignalTcpClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.LinkedMultiValueMap;

import io.netty.channel.EventLoopGroup;
import stubs.SignalStub;

/**
 * Jobs of /api/sine against the signal-generator stand-in (data 4401, command 4402, FTP 4421 from jsonFile/signal.json).
 */
class SignalControllerTest extends EmsTestBase {
    private static SignalStub stub;

    @BeforeAll
    static void startStub() throws Exception {
        stub = SignalStub.start();
    }

    @AfterAll
    static void stopStub() throws Exception {
        stub.close();
    }

    @AfterEach
    void closeLinks() {
        // For both tcpJoin and ftpJoin, 1 closes and 0 opens, as the tests below show.
        post("tcpJoin", Collections.singletonMap("tcpJoin", 1));
        post("ftpJoin", Collections.singletonMap("ftpJoin", 1));
    }

    @Test
    void parametersAreReadWrittenAndUsed() throws Exception {
        // commandPort may come back as a number, so it is compared as a string.
        Map<?, ?> parameters = data(post("getParameter", null));
        assertEquals("127.0.0.1", parameters.get("ip"));
        assertEquals("4402", parameters.get("commandPort") + "");
        Map<String, String> changed = new HashMap<>();
        // The ports are swapped, so text sent on the command link arrives at the stub's data
        // socket; the directory becomes the FTP root.
        changed.put("dataPort", "4402");
        changed.put("commandPort", "4401");
        changed.put("directory", "/");
        post("config", changed);
        try {
            // config writes through to signal.json.
            assertEquals("4401", parameterFile().getString("commandPort"));
            post("tcpJoin", Collections.singletonMap("tcpJoin", 0));
            post("custom", Collections.singletonMap("custom", "swapped"));
            waitFor(() -> stub.data.received.contains("swapped"));
            post("ftpJoin", Collections.singletonMap("ftpJoin", 0));
            assertEquals("/", FtpClient.ftp.printWorkingDirectory());
        } finally {
            // Restores the ports and the /wave directory the other tests expect, even when an
            // assertion above failed.
            changed.put("dataPort", "4401");
            changed.put("commandPort", "4402");
            changed.put("directory", "/wave");
            post("config", changed);
        }
    }

    @Test
    void tcpJoinOpensAndClosesBothLinks() throws Exception {
        post("tcpJoin", Collections.singletonMap("tcpJoin", 0));
        // The flags are set when tcpJoin replies, but the stub's open lists are awaited.
        assertTrue(SignalTcpClient.tcpSignalConnected && SignalTcpClient.tcpSignalConnected2);
        waitFor(() -> stub.data.open.size() == 1 && stub.command.open.size() == 1);
        assertEquals(0, parameterFile().getIntValue("tcpJoin"));

        post("tcpJoin", Collections.singletonMap("tcpJoin", 1));
        waitFor(() -> stub.data.open.isEmpty() && stub.command.open.isEmpty());
        assertFalse(SignalTcpClient.tcpSignalConnected || SignalTcpClient.tcpSignalConnected2);

        // the generator dropping the links clears the flags
        post("tcpJoin", Collections.singletonMap("tcpJoin", 0));
        waitFor(() -> stub.data.open.size() == 1 && stub.command.open.size() == 1);
        // Closing the stub's side of both sockets must clear the program's flags without any
        // request.
        for (Socket s : stub.data.open) {
            s.close();
        }
        for (Socket s : stub.command.open) {
            s.close();
        }
        waitFor(() -> !SignalTcpClient.tcpSignalConnected && !SignalTcpClient.tcpSignalConnected2);

        // A body without the tcpJoin key is refused with the message asserted here.
        assertEquals("参数缺失!", post("tcpJoin", Collections.singletonMap("join", 0)).get("msg"));
    }

    @Test
    void tcpJoinReadsTheParametersAfterARestart() throws Exception {
        // With the static parameter map cleared, tcpJoin must read the parameters again and still
        // connect.
        SignalController.parameterSignalMap = null;
        assertEquals(200, post("tcpJoin", Collections.singletonMap("tcpJoin", 0)).get("code"));
        waitFor(() -> stub.data.open.size() == 1 && stub.command.open.size() == 1);
    }

    @Test
    void ftpJoinLogsInAndOut() throws Exception {
        post("ftpJoin", Collections.singletonMap("ftpJoin", 0));
        // Login changes into the configured /wave directory.
        assertEquals("/wave", FtpClient.ftp.printWorkingDirectory());
        post("ftpJoin", Collections.singletonMap("ftpJoin", 1));
        // Closing the session sets FtpClient.ftp to null, and the ftpJoin value is stored in
        // signal.json.
        assertNull(FtpClient.ftp);
        assertEquals(1, parameterFile().getIntValue("ftpJoin"));

        // Only the password is sent; the finally block sets it back to SignalStub.PASSWORD.
        post("config", Collections.singletonMap("password", "wrong"));
        try {
            assertEquals("错误的用户名或密码!", post("ftpJoin", Collections.singletonMap("ftpJoin", 0)).get("msg"));
            assertNull(FtpClient.ftp);
        } finally {
            post("config", Collections.singletonMap("password", SignalStub.PASSWORD));
        }
    }

    @Test
    void waveformsAreGenerated() throws Exception {
        // With frequency 1000, duration 10 and sampleRate 2, the reply has 160 samples spaced
        // 1/16000 s, so duration is in milliseconds and sampleRate n means 8000·n samples per
        // second. That gives 16 samples per period. Index 4 is a quarter period into the first
        // cycle, and 148 = 9 × 16 + 4 is the same point in the tenth, where the full peak is
        // reached; both are negative at that phase.
        Map<String, Integer> single = new HashMap<>();
        single.put("frequency", 1000);
        single.put("duration", 10);
        single.put("sampleRate", 2);
        single.put("peak", 1000);
        Map<?, ?> sine = data(post("single", single));
        List<?> amplitude = (List<?>) sine.get("amplitude");
        assertEquals(160, amplitude.size());
        assertEquals(1.0 / 16000, ((Number) sine.get("interval")).doubleValue(), 1e-12);
        assertEquals(-200.0, ((Number) amplitude.get(4)).doubleValue(), 1e-6); // first period at 0.2 x peak
        assertEquals(-1000.0, ((Number) amplitude.get(148)).doubleValue(), 1e-6);

        // Equal f0 and f1 are refused with code 500. With f1 at 2000, 100 ms at 8000 samples per
        // second gives 800 samples.
        Map<String, Integer> sweep = new HashMap<>();
        sweep.put("f0", 100);
        sweep.put("f1", 100);
        sweep.put("duration", 100);
        sweep.put("sampleRate", 1);
        sweep.put("peak", 500);
        Map<?, ?> refused = post("sweep", sweep);
        assertEquals(500, refused.get("code"));
        assertEquals("f0与f1的值不能相等", refused.get("msg"));
        sweep.put("f1", 2000);
        assertEquals(800, ((List<?>) data(post("sweep", sweep)).get("amplitude")).size());

        // With temp.wav deleted, preview has no file to read and answers with the message
        // asserted.
        Files.deleteIfExists(signalFolder().resolve("temp.wav"));
        assertEquals("无文件!", post("preview", null).get("msg"));
    }

    @Test
    void wavIsDownloadedAndUploaded() throws Exception {
        deleteFolder(signalFolder().toFile());
        Map<String, Integer> single = new HashMap<>();
        single.put("frequency", 440);
        single.put("duration", 50);
        single.put("sampleRate", 3);
        single.put("peak", 12000);
        List<?> amplitude = (List<?>) data(post("single", single)).get("amplitude");
        byte[] wav = rest.getForObject("/api/sine/localSave", byte[].class);
        AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(wav));
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, in.getFormat().getEncoding());
        assertEquals(16, in.getFormat().getSampleSizeInBits());
        assertEquals(24000f, in.getFormat().getSampleRate());
        // Two bytes per amplitude value, read little-endian as signed 16-bit samples.
        ByteBuffer samples = ByteBuffer.wrap(readAll(in)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(amplitude.size() * 2, samples.capacity());
        for (int i = 0; i < amplitude.size(); i++) {
            // Math.round gives a long, and getShort's short widens to long, so each sample must
            // equal the rounded amplitude.
            assertEquals(Math.round(((Number) amplitude.get(i)).doubleValue()), samples.getShort(i * 2));
        }

        // The extremes of the signed 16-bit range show that upload and preview pass values through
        // unscaled.
        short[] uploaded = {0, 100, -100, 32767, -32768, 7};
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename of its own; overriding getFilename sends the multipart
        // part with a filename, so the server can take it as an uploaded file.
        form.add("file", new ByteArrayResource(wav(uploaded, 8000)) {
            @Override
            public String getFilename() {
                return "browser.wav";
            }
        });
        assertEquals(200, rest.postForObject("/api/sine/upload", form, Map.class).get("code"));
        Map<?, ?> preview = data(post("preview", null));
        assertEquals(Arrays.asList(0.0, 100.0, -100.0, 32767.0, -32768.0, 7.0), preview.get("amplitude"));
        // The interval follows the uploaded file's rate of 8000 samples per second.
        assertEquals(1.0 / 8000, ((Number) preview.get("interval")).doubleValue(), 1e-12);
    }

    @Test
    void waveLibraryStoresListsSortsAndDeletes() throws Exception {
        // Before ftpJoin there is no FTP session, so loading is refused.
        assertEquals("ftp未连接!", post("loading", Collections.singletonMap("fileName", "x")).get("msg"));
        post("ftpJoin", Collections.singletonMap("ftpJoin", 0));
        postSingleSine();
        // sineLoading, like loading below, stores temp.wav on the stub's FTP as the given name
        // plus .wav, byte for byte.
        assertEquals(200, post("sineLoading", Collections.singletonMap("fileName", "alpha")).get("code"));
        byte[] temp = Files.readAllBytes(signalFolder().resolve("temp.wav"));
        assertArrayEquals(temp, Files.readAllBytes(new File(stub.waveDir(), "alpha.wav").toPath()));
        post("loading", Collections.singletonMap("fileName", "beta"));
        post("loading", Collections.singletonMap("fileName", "gamma"));
        assertArrayEquals(temp, Files.readAllBytes(new File(stub.waveDir(), "gamma.wav").toPath()));

        // Modification times are set on the stub's files directly: alpha is 1 day old, gamma 2 and
        // beta 3.
        long now = System.currentTimeMillis();
        new File(stub.waveDir(), "alpha.wav").setLastModified(now - TimeUnit.DAYS.toMillis(1));
        new File(stub.waveDir(), "beta.wav").setLastModified(now - TimeUnit.DAYS.toMillis(3));
        new File(stub.waveDir(), "gamma.wav").setLastModified(now - TimeUnit.DAYS.toMillis(2));
        // With no flags, the newest file comes first. timeOrderFlag true puts the oldest first;
        // nameOrderFlag false sorts names descending and true ascending. searchData keeps only
        // names containing it.
        assertEquals(Arrays.asList("alpha.wav", "gamma.wav", "beta.wav"), list(null, null, ""));
        assertEquals(Arrays.asList("beta.wav", "gamma.wav", "alpha.wav"), list(true, null, ""));
        assertEquals(Arrays.asList("gamma.wav", "beta.wav", "alpha.wav"), list(null, false, ""));
        assertEquals(Arrays.asList("alpha.wav", "beta.wav", "gamma.wav"), list(null, true, ""));
        assertEquals(Collections.singletonList("alpha.wav"), list(null, null, "lph"));

        // filePaths is a string array; the two named files are removed, leaving only gamma.wav.
        Map<String, Object> delete = Collections.singletonMap("filePaths", new String[] {"alpha.wav", "beta.wav"});
        assertEquals(200, post("delete", delete).get("code"));
        assertArrayEquals(new String[] {"gamma.wav"}, stub.waveDir().list());
    }

    /**
     * Writes a fresh temp.wav: 20 ms of a 500 Hz sine at 8000 samples per second.
     */
    void postSingleSine() {
        Map<String, Integer> single = new HashMap<>();
        single.put("frequency", 500);
        single.put("duration", 20);
        single.put("sampleRate", 1);
        single.put("peak", 3000);
        post("single", single);
    }

    @Test
    void failedWaveUploadsAreReported() throws Exception {
        post("ftpJoin", Collections.singletonMap("ftpJoin", 0));
        // no wave saved yet: nothing to load
        Files.deleteIfExists(signalFolder().resolve("temp.wav"));
        // With temp.wav gone, there is nothing to load, and the reply code is 500.
        assertEquals(500, post("loading", Collections.singletonMap("fileName", "none")).get("code"));
        // the generator has no folder "missing" and fails the store
        postSingleSine();
        assertEquals(500, post("sineLoading", Collections.singletonMap("fileName", "missing/alpha")).get("code"));
    }

    @Test
    void downloadLeavesTheFtpLinkInStep() throws Exception {
        post("ftpJoin", Collections.singletonMap("ftpJoin", 0));
        // stub.root is the FTP root; the file is written there directly and removed in finally.
        File remote = new File(stub.root, "delta.wav");
        Files.write(remote.toPath(), new byte[] {1, 2, 3});
        try {
            Path local = signalFolder().resolve("download").resolve("delta.wav");
            // After fetching from the root, the working directory must still be /wave.
            FtpClient.download(FtpClient.ftp, local.toString(), "/delta.wav");
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(local));
            assertEquals("/wave", FtpClient.ftp.printWorkingDirectory());
        } finally {
            remote.delete();
        }
    }

    @Test
    void commandsGoOnTheCommandLink() throws Exception {
        post("tcpJoin", Collections.singletonMap("tcpJoin", 0));
        // custom text reaches the command link verbatim, and transmit sends "wave -s" followed by
        // the file path.
        post("custom", Collections.singletonMap("custom", "freq 1000"));
        post("transmit", Collections.singletonMap("filePath", "alpha.wav"));
        waitFor(() -> stub.command.received.containsAll(Arrays.asList("freq 1000", "wave -s alpha.wav")));

        Map<String, String> cycle = new HashMap<>();
        cycle.put("filePath", "cycle.wav");
        cycle.put("interval", "1");
        // An interval of 1 repeats the transmit; one arrival is enough here before cycleStop ends
        // the schedule.
        post("cycleStart", cycle);
        waitFor(() -> stub.command.received.contains("wave -s cycle.wav"));
        post("cycleStop", null);

        post("tcpJoin", Collections.singletonMap("tcpJoin", 1));
        // After the links close, custom is refused with the message asserted.
        assertEquals("信号发射失败!", post("custom", Collections.singletonMap("custom", "lost")).get("msg"));
    }

    @Autowired
    SignalTcpClient signalTcpClient;
    @Autowired
    SignalScheduler signalScheduler;
    @Autowired
    SignalService signalService;

    @Test
    void closedLinksReleaseTheirThreads() throws Exception {
        post("tcpJoin", Collections.singletonMap("tcpJoin", 0));
        // The groups are looked up while the links are open; both must be shutting down after
        // tcpJoin 1.
        EventLoopGroup data = group("channelFuture");
        EventLoopGroup command = group("channelFuture2");
        post("tcpJoin", Collections.singletonMap("tcpJoin", 1));
        waitFor(() -> data.isShuttingDown() && command.isShuttingDown());
    }

    @Test
    void aNewCycleStopsThePreviousOne() {
        Map<String, String> cycle = new HashMap<>();
        cycle.put("filePath", "first.wav");
        cycle.put("interval", "1");
        post("cycleStart", cycle);
        // The executor running the first cycle; by the end it must be shut down, so two cycles are
        // never left running.
        ScheduledExecutorService first = (ScheduledExecutorService) ReflectionTestUtils.getField(signalScheduler, "scheduler");
        cycle.put("filePath", "second.wav");
        post("cycleStart", cycle);
        post("cycleStop", null);
        assertTrue(first.isShutdown());
    }

    @Test
    void preview1KeepsEachChannelOfAStereoWav() throws Exception {
        ByteBuffer pcm = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // Two stereo frames of (16384, -8192). Divided by 32768 they are 0.5 and -0.25, and
        // preview1 must return both channels interleaved.
        pcm.putShort((short) 16384).putShort((short) -8192).putShort((short) 16384).putShort((short) -8192);
        File file = signalFolder().resolve("temp.wav").toFile();
        file.getParentFile().mkdirs();
        // The last argument is the length in frames, matching the two frames written above.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), new AudioFormat(8000, 16, 2, true, false), 2),
                AudioFileFormat.Type.WAVE, file);
        assertArrayEquals(new double[] {0.5, -0.25, 0.5, -0.25}, signalService.preview1().getAmplitude());
    }

    private EventLoopGroup group(String future) {
        return linkGroup(signalTcpClient, future);
    }

    private Map<?, ?> post(String path, Object body) {
        return rest.postForObject("/api/sine/" + path, body, Map.class);
    }

    private List<String> list(Boolean timeOrderFlag, Boolean nameOrderFlag, String searchData) {
        Map<String, Object> body = new HashMap<>();
        body.put("searchData", searchData);
        if (timeOrderFlag != null) {
            body.put("timeOrderFlag", timeOrderFlag);
        }
        if (nameOrderFlag != null) {
            body.put("nameOrderFlag", nameOrderFlag);
        }
        List<?> files = (List<?>) post("listFile", body).get("data");
        return files.stream().map(f -> (String) ((Map<?, ?>) f).get("fileName")).collect(Collectors.toList());
    }

    private static Map<?, ?> data(Map<?, ?> reply) {
        // Fails with the whole reply when data is missing, so the server's msg shows in the
        // failure.
        assertNotNull(reply.get("data"), "no data in " + reply);
        return (Map<?, ?>) reply.get("data");
    }

    private static JSONObject parameterFile() throws Exception {
        // Read from disk on each call, so a test sees what config and the join requests wrote.
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "jsonFile", "signal.json")), "UTF-8"));
    }

    private static Path signalFolder() {
        return Paths.get(System.getProperty("user.dir"), "signalFile");
    }

    private static void deleteFolder(File folder) {
        // Deletes only direct entries; listFiles is null when the folder does not exist.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        folder.delete();
    }

    private static byte[] readAll(AudioInputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, and the loop stops on any value not above 0.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Builds a mono, 16-bit, signed, little-endian WAV in memory, with one frame per sample.
     */
    private static byte[] wav(short[] samples, int sampleRate) throws Exception {
        ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) {
            pcm.putShort(s);
        }
        AudioFormat format = new AudioFormat(sampleRate, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, samples.length),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /**
     * Every wait in this class uses a limit of 5.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        await(condition, 5);
    }
}
