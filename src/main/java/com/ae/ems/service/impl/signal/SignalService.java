/*
 * Generates test waveforms (a cosine tone whose amplitude steps up over its first five cycles, and
 * an exponential sine sweep), writes the latest one as a 16-bit mono little-endian WAV, and reads
 * that WAV back for display or raw transfer. The static waveForm and sampleRateCurrent fields are
 * the shared state: the generators and preview overwrite them, and localSave and localSave1 read
 * them, so one of those must run before a save. Upload, localSave and the readers all use the
 * fixed file user.dir/signalFile/temp.wav. Upload then publishes a JSON log entry over MQTT.
 */
package com.ae.ems.service.impl.signal;

import com.ae.ems.AudioByte;
import com.ae.ems.Sine;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 信号服务
 *
 */
@Service
public class SignalService {


    @Autowired
    IotDBSessionConfig iotDBSessionConfig;
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    /**
     * Static, so every instance shares one current waveform; it stays null until sineSingle,
     * sineSweep or preview assigns it.
     */
    public static double[] waveForm; //当前信号波形
    /**
     * Always assigned together with waveForm so that saving uses the rate the samples were made or
     * read at.
     */
    public static int sampleRateCurrent; //当前信号采样率
    @Autowired
    private LogInfoService logInfoService;

    //double保留4位小数
    public double roundTo4Places(double number){
        // Half-up rounding to four decimals, e.g. 0.123456 becomes 0.1235.
        BigDecimal bd = new BigDecimal(number);
        bd = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    /**
     * 正弦信号
     * 频率(Frequency) Hz
     * 持续时长(Duration) ms
     * 采样率(Sample Rate)
     */
    public Sine sineSingle(double frequency, double duration, int sampleRate, int peak){
        // The sample count is truncated, e.g. 10 ms at 44100 Hz gives 441 samples, and 0.01 ms at
        // 44100 Hz gives 0, so the arrays are empty.
        int numSamples = (int) ((duration / 1000) * sampleRate);
        double[] amplitude = new double[numSamples];
        double[] coordinate = new double[numSamples];

        // angelRange accumulates phase within the current cycle and j counts completed cycles up
        // to five. Together they scale the output by 0.2·(j+1): 0.2, 0.4, 0.6, 0.8 and 1.0 of peak
        // for cycles 0 to 4, then full peak afterwards.
        double angelRange = 0;
        int j = 0;
        // cos(π/2) is about 0, so the output starts at zero amplitude.
        double angle = Math.PI/2; // 起始余弦
        for (int i = 0; i < numSamples; i++) {
            double time = (1/(double) sampleRate);
            angelRange += 2 * Math.PI * frequency / sampleRate;
            // A new cycle is counted about every sampleRate/frequency samples, e.g. about every 8
            // samples for 1000 Hz at 8000 Hz. Resetting to 0 drops any overshoot past 2π.
            if (angelRange >= 2 * Math.PI && j < 5) {
                j++;
                angelRange = 0;
            }
            if (j < 5) {
                amplitude[i] = Math.cos(angle)*0.2*(j+1)*peak;
            } else {
                amplitude[i] = Math.cos(angle)*peak;
            }
            // This advances the phase by 2π·f/fs per sample. The wrap below keeps the angle near
            // the 0..2π range, which avoids unbounded growth over long durations.
            angle += 2 * Math.PI * frequency / sampleRate; // 角度递增
            // 准备下一个正弦波值
            if (angle > 2 * Math.PI) {
                angle -= 2 * Math.PI; // 重置角度以保持在0到2π之间
            }
            // Time in milliseconds for each sample. The array is not placed in the returned Sine.
            coordinate[i] = i*time*1000;
        }
        // Publishes the samples as the current waveform for a later localSave or localSave1.
        waveForm = amplitude;
        sampleRateCurrent = sampleRate;
        Sine sine = new Sine();
        sine.setAmplitude(amplitude);
        // The interval is in seconds per sample, e.g. 0.000125 at 8000 Hz.
        sine.setInterval(1.0 /sampleRate);
        return sine;
    }

    /**
     * 正弦扫频
     * 起始频率(Start Frequency)
     * 结束频率(End Frequency)
     * 持续时长(Duration) ms
     * 采样率(Sample Rate)
     */
    public Sine sineSweep(double f0, double f1, double duration, int sampleRate, int peak){

        // k = (f1/f0)^(1/T) with T in seconds, so the instantaneous frequency f0·k^t rises from f0
        // to f1. For example, 100 Hz to 1000 Hz over 1 s gives k = 10. Both frequencies must be
        // positive and unequal; if they are equal, log(k) is 0.
        double k = Math.exp(Math.log(f1/f0)/(duration/1000));
        int numSamples = (int) ((duration / 1000) * sampleRate);
        double[] amplitude = new double[numSamples];
        double[] coordinate = new double[numSamples];
        double dt = (1/(double) sampleRate);
        double t = 0.0;
        // With p = 2πf0/ln k, the phase p·(k^t − 1) is 0 at t = 0, and its rate of change is
        // 2πf0·k^t, which is the sweeping frequency.
        double p = (2* Math.PI* f0) / Math.log(k);
        for (int i = 0; i < numSamples; i++) {

            // The negated sine makes the sweep start at 0 and swing negative first.
            amplitude[i] = peak * -Math.sin(p * (Math.pow(k, t) - 1));
            coordinate[i] = t*1000;
            t += dt;
        }
        waveForm = amplitude;
        sampleRateCurrent = sampleRate;
        Sine sine = new Sine();
        sine.setAmplitude(amplitude);
        sine.setInterval(dt);
        return sine;
    }

    /**
     * The first value is forced to 0.0, samples 1 to numSamples−2 are copied, and the last is
     * dropped. For example, with 5 samples the result is 0.0, a[1], a[2], a[3]. The collected
     * coordinates are not set on the result.
     */
    private Sine downSample(double[] amplitude, double[] coordinate, int numSamples) {
        Sine sine = new Sine();
        List<Double> downsampledAmplitude = new ArrayList<>();
        List<Double> downsampledCoordinate = new ArrayList<>();
        downsampledAmplitude.add(0.0);
        downsampledCoordinate.add(0.0);
        for (int i = 1; i < numSamples -1 ; i ++) {
            downsampledAmplitude.add(amplitude[i]);
            downsampledCoordinate.add(coordinate[i]);
        }

        sine.setAmplitude(downsampledAmplitude.stream().mapToDouble(Double::doubleValue).toArray());
        return sine;
    }

    public File localSave1(){
        // Two bytes per sample in little-endian order, the same packing as asByteBuffer. This
        // throws if no waveform has been generated or previewed.
        ByteBuffer byteBuffer = ByteBuffer.allocate(waveForm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (double value : waveForm) {
            byteBuffer.putShort((short) Math.round(value));
        }

        byte[] data = byteBuffer.array();
        try {
            // 定义数据格式
            AudioFormat format = new AudioFormat(sampleRateCurrent, 16, 1, true, false); // 采样率，16位，单声道，带符号，小端序
            // 获取输出流并打开音频流
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            // Opens the default audio output and plays the samples; write blocks until all the
            // data has been queued to the line.
            SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(format);
            line.start();

            // 写入音频数据
            line.write(data, 0, data.length);
            // A new uniquely named file in the system temp directory on each call.
            File file = File.createTempFile("temp", ".wav");
            // 创建音频文件并写入
            AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize());
            AudioSystem.write(ais, AudioFileFormat.Type.WAVE, file);

            line.stop();
            line.close();

            return file;
        } catch (Exception e) {
            // Any failure is printed and the method returns null.
            e.printStackTrace();
        }

        return null;
    }

    public File localSave(){
        // 定义音频格式
        AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRateCurrent, 16, 1, 2, sampleRateCurrent,false);

        // 将 Double 类型的音频数据转换为 16位 byte[]类型
        byte[] audioData = asByteArray(waveForm);

        try {
            // 将 byte[]数据转换为 AudioInputStream 对象
            AudioInputStream audioStream = new AudioInputStream(new ByteArrayInputStream(audioData), format, waveForm.length);

            // 将音频数据写入 WAV 文件
            try (AudioInputStream ais = audioStream){
                // Fixed path, overwritten on every save; preview, previewByte, preview1 and upload
                // use the same file.
                File file = new File(System.getProperty("user.dir") + "/signalFile" + "/temp.wav");
                // Creates the signalFile directory if it is missing, so the write does not fail on
                // a fresh working directory.
                file.getParentFile().mkdirs();
                AudioSystem.write(ais, AudioFileFormat.Type.WAVE, file);
                System.out.println("WAV file saved successfully.");
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 处理文件写入错误
        }
        return null;
    }

    // 16-bit signed little-endian samples, as the WAV header declares
    public static ByteBuffer asByteBuffer(DoubleBuffer input) {
        if (null == input) {
            return null;
        }
        // Sized from capacity rather than remaining. With a freshly wrapped array, as in
        // asByteArray, these are the same.
        ByteBuffer buffer = ByteBuffer.allocate(input.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (input.hasRemaining()) {
            // Math.round rounds half up (1.5 to 2, −1.5 to −1). The short cast keeps only the low
            // 16 bits, so values outside −32768..32767 wrap, e.g. 40000 becomes −25536.
            buffer.putShort((short) Math.round(input.get()));
        }
        return buffer;
    }

    public static byte[] asByteArray(final double[] input) {
        if (null == input) {
            return null;
        }
        // Null input returns null instead of throwing.
        return asByteBuffer(DoubleBuffer.wrap(input)).array();
    }

    public static double[] asDoubleArray(byte[] input) {
        if (null == input) {
            return null;
        }
        // Each pair of bytes becomes one little-endian short; a trailing odd byte is ignored, so 5
        // bytes give 2 samples.
        ShortBuffer buffer = ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        double[] res = new double[buffer.remaining()];
        for (int i = 0; i < res.length; i++) {
            // The raw integer value is kept without scaling. This is the inverse of asByteArray
            // for in-range whole numbers.
            res[i] = buffer.get(i);
        }
        return res;
    }

    /**
     * Multichannel data would come back interleaved in one array, because asDoubleArray does not
     * separate channels.
     */
    public  Sine preview() throws Exception {
        Sine sine = new Sine();
        // 指定WAV文件路径
        File file = new File(System.getProperty("user.dir") + "/signalFile" + "/temp.wav");

        // 检查文件是否存在
        if (file.exists()) {
            try {
                // 创建音频输入流
                AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file); // 创建音频输入流
                AudioFormat format = audioInputStream.getFormat(); // 获取音频格式信息
                int bitsPerSample = format.getSampleSizeInBits(); // 获取每个样本的比特数

                // 检查音频格式是否符合要求（16位PCM，且编码为有符号）
                if (format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED && bitsPerSample == 16) {
                    int sampleRate = (int) format.getSampleRate(); // 获取采样率
                    // 将音频流转换为字节数组
                    byte[] audioBytes = readAllBytes(audioInputStream);

                    double[] audioData = asDoubleArray(audioBytes);
                    double[] coordinate = new double[audioData.length];
                    for (int j = 0; j < audioData.length; j++) {
                        coordinate[j] = j;
                    }

                    // Replaces the shared waveform, so a following localSave writes what was read
                    // here.
                    waveForm = audioData;
                    sampleRateCurrent = (int) format.getSampleRate();

                    // 关闭音频输入流以释放系统资源
                    audioInputStream.close();
                    sine.setAmplitude(audioData);
                    sine.setInterval(1.0/sampleRate);
                    return sine;

                } else {
                    // Thrown inside the try, so the catch below prints it, and the caller receives
                    // the empty Sine from the end of the method.
                    throw new UnsupportedAudioFileException("Only 16-bit PCM WAV files are supported."); // 如果音频格式不符合要求，抛出异常
                }
            } catch (IOException e) {
                e.printStackTrace(); // 捕获输入流读取异常并打印错误栈信息
            }catch (Exception e) {
                e.printStackTrace();
                // 捕获其他未预料到的异常并打印错误栈信息
            }
        }else {
            // A missing file is the only error that reaches the caller; read and format errors are
            // printed instead.
            throw new Exception("无文件!");
        }

        return sine;
    }

    /**
     * Reads in 1 KB chunks until end of stream. The audio stream is left open for the caller to
     * close, and closing the byte array stream releases nothing.
     */
    private static byte[] readAllBytes(AudioInputStream audioInputStream) throws IOException {
        // 定义用于存储音频数据的字节数组输出流
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try (ByteArrayOutputStream os = byteArrayOutputStream) {
            byte[] buffer = new byte[1024]; // 定义一个缓冲区，用于存储从音频输入流读取的数据
            int bytesRead;

            // 循环直到读完音频输入流中的所有数据
            while ((bytesRead = audioInputStream.read(buffer)) != -1) {
                // 将读取的数据写入字节数组输出流中
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * Returns the WAV's raw sample bytes after the header plus the sample rate, without checking
     * the format. On a read error it returns null.
     */
    public AudioByte previewByte() throws Exception {
        AudioByte res = new AudioByte();
        // 指定WAV文件路径
        File file = new File(System.getProperty("user.dir") + "/signalFile" + "/temp.wav");

        // 检查文件是否存在
        if (file.exists()) {
            try {
                // 创建音频输入流
                AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file); // 创建音频输入流
                AudioFormat format = audioInputStream.getFormat(); // 获取音频格式信息
                int sampleRate = (int) format.getSampleRate(); // 获取采样率

                    res.setSampleRate(sampleRate);

                    // 将音频流转换为字节数组
                    byte[] audioBytes = readAllBytes(audioInputStream);
                    // 关闭音频输入流以释放系统资源
                    audioInputStream.close();
                    res.setAudioData(audioBytes);
                    return res;

            } catch (IOException e) {
                e.printStackTrace(); // 捕获输入流读取异常并打印错误栈信息
            }catch (Exception e) {
                e.printStackTrace();
                // 捕获其他未预料到的异常并打印错误栈信息
            }
        }else {
            throw new Exception("无文件!");
        }

        return null;
    }

    /**
     * Scales samples into the −1..1 range and rounds to four decimals. Unlike preview, it leaves
     * waveForm untouched and sets no interval.
     */
    public Sine preview1() throws Exception {
        Sine sine = new Sine();
        // 指定WAV文件路径
        File file = new File(System.getProperty("user.dir") + "/signalFile" + "/temp.wav");

        // 检查文件是否存在
        if (file.exists()) {
            try {
                // 创建音频输入流
                AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file);
                // 获取音频格式
                AudioFormat audioFormat = audioInputStream.getFormat();

                // 获取音频的帧大小（每个帧的字节数）
                int frameSize = audioFormat.getFrameSize();

                // 获取音频帧数
                int numFrames = (int) audioInputStream.getFrameLength();
                // 计算采样点数（考虑多通道）
                int numSamples = numFrames * audioFormat.getChannels();

                // 分配字节数组来存储音频数据
                byte[] audioBytes = new byte[numSamples * frameSize];

                // 读取音频数据
                int numBytesRead = audioInputStream.read(audioBytes);

                // 将音频数据从字节数组转换为double数组
                double[] audioData = new double[numSamples];
                double[] coordinate = new double[numSamples];
                int sampleIndex = 0;
                // Steps one frame at a time; the 16-bit branch reads each channel two bytes
                // further into the frame.
                for (int i = 0; i < numBytesRead; i += frameSize) {
                    for (int channel = 0; channel < audioFormat.getChannels(); channel++) {
                        double sampleValue = 0.0;
                        // 判断位深度为16位
                        if (audioFormat.getSampleSizeInBits() == 16) {
                            // The high byte keeps its sign and the low byte is masked. Bytes 0x00,
                            // 0x80 give −32768, which maps to −1.0, and 0xFF, 0x7F give 32767,
                            // which rounds to 1.0.
                            int sample = (audioBytes[i + channel * 2 + 1] << 8) | (audioBytes[i + channel * 2] & 0xFF);
                            sampleValue = sample / 32768.0; // 转换为[-1.0, 1.0]范围
                        } else if (audioFormat.getSampleSizeInBits() == 8) {
                            // 判断位深度为8位
                            sampleValue = audioBytes[i + channel] / 128.0; // 转换为[-1.0, 1.0]范围
                        }
                        // Other bit depths leave sampleValue at 0.0.
                        audioData[sampleIndex] = roundTo4Places(sampleValue);
                        sampleIndex++;
                    }
                }

                for (int j = 0; j < numSamples; j++) {
                    coordinate[j] = j;
                }
                // 设定音频波形数据
                sine.setAmplitude(audioData);
                // 关闭音频输入流
                audioInputStream.close();

            } catch (UnsupportedAudioFileException | IOException e) {
                e.printStackTrace();
            }


        } else {
            throw new Exception("无文件!");
        }

        return sine;
    }



    /**
     * 上传文件
     * @param multipartFile
     * @throws IOException
     */
    public void upload(MultipartFile multipartFile) throws IOException {
        // Empties the directory, creating it if absent, so only the new upload remains as
        // temp.wav.
        clearFolder(System.getProperty("user.dir") + "/signalFile");
        File file = new File(System.getProperty("user.dir") + "/signalFile" + "/temp.wav");
        multipartFile.transferTo(file);
        //推送日志记录
        Map<String,String> logMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String logTime = sdf.format(new Date());
        logMap.put("logType","1");
        logMap.put("logGrade","Info");
        logMap.put("logTime",logTime);
        logMap.put("logSource","用户操作");
        logMap.put("logDetail","文件上传成功");
        // The log entry goes out as JSON after the file transfer succeeds; if transferTo throws,
        // nothing is published.
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap),"Ocean/signal/logWeb");
    }

    // 创建文件夹并删除所有文件的方法
    public static void  clearFolder(String folderPath) {
        // 创建文件对象
        File folder = new File(folderPath);
        // 检查文件夹是否存在
        if (folder.exists()) {
            // 获取文件夹中的所有文件和文件夹
            File[] files = folder.listFiles();
            // 遍历文件和文件夹，逐个删除
            if (files != null) {
                for (File file : files) {
                    // 如果是文件夹，递归删除
                    if (file.isDirectory()) {
                        // Recursion deletes the files inside subfolders, but the subfolders
                        // themselves remain. Results from delete are ignored.
                        clearFolder(file.getAbsolutePath());
                    } else {
                        // 删除文件
                        file.delete();
                    }
                }
            }
        } else {
            // 文件夹不存在时进行创建操作
            folder.mkdir();
        }
    }
}
