/*
 * Runs a byte-message link over the phone's audio path at 44.1 kHz mono 16-bit. SendBytes frames a
 * message as 10-bit symbols (resync, SOF, type, 16-bit length, payload, 16-bit sum checksum)
 * rendered as a square wave, then plays it through AudioTrack on the caller's thread or queues it
 * for a transmit thread. On receive, a capture thread pushes fixed-size sample blocks into sampQ.
 * A decode thread turns each block into bits (BitFramer), then symbols (SymbolDecoder), and feeds
 * FrameMessage, whose state machine queues checksum-valid frames for GetData. Start and Stop own
 * the thread lifecycle; Stop can also turn the raw capture into a WAV file, and a probed output
 * buffer size is kept in an XML config on external storage.
 */
package com.solralio.ijack.analogcomms;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;

import com.solralio.applog.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AnalogComms
{
    public static int Version()
    {
        return 0;
    }

    public static String VersionString()
    {
        int version = Version();
        // Formats the high and low byte of the version as two hex digits each, so a version of
        // 0x0102 gives "01.02" and the current 0 gives "00.00".
        return String.format(Locale.getDefault(), "%02X.%02X", (0xFF00 & version) >> 8, (version & 0xFF));
    }

    /**
     * One received frame: its type as 0–255 and its payload bytes, as built by FrameMessage and
     * returned by GetData.
     */
    public static class TypeData
    {
        public int type;
        public byte[] data;

        public TypeData(int type, byte[] data)
        {
            this.type = type;
            this.data = data;
        }
    }

    /**
     * Message ID values. These are the currently defined message IDs.
     */
    public static class MessageID
    {
        public static final int Data = 0;
        public static final int Volume = 1;
        public static final int Echo = 2;
        public static final int IncrementAndEcho = 3;

        public static final int LEDControl = 4;
        /**
         * UplinkRate is not among the cases listed in FrameMessage's switch, so a received frame
         * of this type logs the unknown-type warning, though it is still queued like any other.
         */
        public static final int UplinkRate = 5;
        public static final int EnableDirectionFlag = 6;
        public static final int ProtocolRequest = 7;
        public static final int Undefined = 0xFF;
    }

    /**
     * Owns all link state: encoder and decoder, receive framer, the three worker threads, their
     * queues and the persisted config.
     */
    public static class Transceiver
    {
        /**
         * Created when the class is first used, so that first use already runs the constructor's
         * storage and AudioTrack queries.
         */
        public static Transceiver Default = new Transceiver();

        /**
         * Counts of zero samples that SendBytes places before and after the encoded frame;
         * NominalTxTime includes them.
         */
        public int headBuffer = 0;
        public int tailBuffer = 0;

        /**
         * Both are in bytes. The output size is set in the constructor, but the input size is set
         * only when the receive thread starts, so NominalRxTime called before Start adds 0.
         */
        int minOutputBufferSize = 0;
        int minInputBufferSize = 0;

        private Thread rxThread = null;
        private Thread txThread = null;
        private Thread decThread = null;

        /**
         * Polled by the worker loops; Start sets them and Stop clears them one at a time before
         * joining each thread.
         */
        volatile boolean rxThreadShouldRun = false;
        volatile boolean txThreadShouldRun = false;
        volatile boolean decThreadShouldRun = false;

        private AppLog appLog = new AppLog("IJackACTxRx");
        /**
         * sampQ carries capture blocks from the receive thread to the decode thread;
         * txMessageQueue carries fully rendered sample arrays to the transmit thread when
         * blockingTransmit is false.
         */
        BlockingQueue<short[]> sampQ = new LinkedBlockingQueue<short[]>();
        BlockingQueue<short[]> txMessageQueue = new LinkedBlockingQueue<short[]>();

        /**
         * Filled by FrameMessage with checksum-valid frames only, drained by GetData, and emptied
         * by each Start.
         */
        private BlockingQueue<TypeData> rxMessageQueue = new LinkedBlockingQueue<TypeData>();

        /**
         * Read by SendBytes on every call, but Start launches the transmit thread only if this is
         * false at that moment.
         */
        public boolean blockingTransmit = true;

        /**
         * Checked by the decode thread once when it starts, to open the raw temp file, and by
         * Stop, to write the WAV file.
         */
        boolean bRecord = false;

        /* audio fixup stuff */
        private int sample_ratio = 4;
        /**
         * Symbols per frame besides the payload: resync, SOF, type, two length bytes and two
         * checksum bytes, matching EncodeMessageInto exactly. sample_ratio is the transmit samples
         * per bit.
         */
        private int packet_overhead = 7;

        /* encoder / decoder */
        private SymbolEncoder encoder = new SymbolEncoder();
        /**
         * Collects incoming bits into 10-bit symbols; AddBit reports when one is complete.
         */
        SymbolDecoder dec = new SymbolDecoder();
        /**
         * Arguments follow SetLinkParams' order (sampInters, trigJitt); its interval is treated as
         * receive samples per bit by NominalRxTime and the decode thread.
         */
        BitFramer bitFramer = new BitFramer(4, 10000);

        /* framer */
        private int frame_state = -4;
        /**
         * frame_state: -4 idle until SOF, -3 type, -2 length LSB, -1 length MSB, 0 to frame_len-1
         * the payload index, frame_len the checksum LSB, frame_len+1 the checksum MSB.
         */
        private int frame_type;
        private int frame_len;
        private byte[] frame_data;
        private int frame_chk_read;
        private int frame_chk_calc;
        /**
         * Static, so shared by every Transceiver. FrameMessage clears it on each call and sets it
         * only when an error symbol cuts a frame after at least three payload bytes.
         */
        static boolean framer_fail = false;

        /**
         * Caller-to-decode-thread handshakes: the caller sets a flag and spins until the decode
         * thread acts on it and clears it; peak is written by the decode thread.
         */
        AtomicBoolean bClearPeakDetect = new AtomicBoolean(false);
        AtomicBoolean bGetPeakValue = new AtomicBoolean(false);
        short peak = 0;

        /**
         * Loaded in the constructor; iMOBS of 0 means no output buffer size has been probed, so
         * transmit falls back to minOutputBufferSize.
         */
        AnalogCommsConfig config;
        String fileBaseName = "";

        /* audio capture stuff */
        private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
        private static final String AUDIO_RECORDER_FOLDER = "IJackTest";
        private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";

        private static final int RECORDER_BPP = 16;
        private static final int RECORDER_SAMPLERATE = 44100;
        private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
        private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
        private static final int RECORDER_AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_RECOGNITION;

        /**
         * Always external storage/IJack/ACConfig.xml, the same path for the constructor and
         * SaveConfig.
         */
        private File GetLinkConfigFile()
        {
            String root = Environment.getExternalStorageDirectory().getPath();
            File folder = new File(root, "IJack");
            return new File(folder, "ACConfig.xml");
        }

        /**
         * Any failure to read the config, whether a missing file or bad XML, falls back to
         * defaults, deletes the file and writes the defaults back.
         */
        public Transceiver()
        {
            String root = Environment.getExternalStorageDirectory().getPath();
            File folder = new File(root, "IJack");
            // The folder is made before any config write, so SaveConfig has a place to write to.
            if(!folder.exists())
                folder.mkdirs();

            File configFile = GetLinkConfigFile();
            Serializer serializer = new Persister();
            try
            {
                config = serializer.read(AnalogCommsConfig.class, configFile);
            } catch(Exception ex)
            {
                config = new AnalogCommsConfig();
                configFile.delete();
                SaveConfig();
            }
            appLog.Info(String.format("ACConfig %s", config.toString()));

            // Byte count for 44.1 kHz mono 16-bit output; used as the transmit padding fallback
            // and by MinMsgBytes and NominalTxTime.
            minOutputBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            appLog.Info(String.format("minOutputBufferSize %d", minOutputBufferSize));
        }

        public boolean DecoderIsInverted()
        {
            return dec.IsInverted();
        }

        /**
         * Plays one second of silence at each candidate size and keeps the first size whose
         * playback head moved; with a minimum of 3528 bytes the candidates are 3528, 3880, 5292,
         * 7056 and 14112. Returns 0 if none played. The result lives only in config until
         * SaveConfig is called. Locking on this keeps it from overlapping TransmitAudioMessage.
         */
        public int FindMOBS()
        {
            int[] tryBufferSizes = new int[]{minOutputBufferSize, (int)(minOutputBufferSize * 1.1), (int)(minOutputBufferSize * 1.5), minOutputBufferSize * 2, minOutputBufferSize * 4};
            appLog.Debug(String.format("FindMOBS()+"));

            synchronized (this)
            {
                config.iMOBS = 0;
                for (int i = 0; i < tryBufferSizes.length; i++)
                {
                    int targetBufferSize = tryBufferSizes[i];
                    appLog.Debug(String.format("OBS %d", targetBufferSize));
                    // Candidate sizes are in bytes, so they are halved into zeroed 16-bit samples,
                    // which play as silence.
                    short[] samples = new short[targetBufferSize / 2];

                    AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, samples.length * 2, AudioTrack.MODE_STREAM);
                    track.write(samples, 0, samples.length);
                    track.play();

                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e)
                    {
                    }
                    // A head position still at 0 after a second means the track never started
                    // consuming at this size.
                    if (track.getPlaybackHeadPosition() != 0)
                    {
                        appLog.Debug(String.format("buffer size %d seems OK", targetBufferSize));
                        config.iMOBS = targetBufferSize;
                    } else
                    {
                        appLog.Debug(String.format("buffer size %d not playing(?)", targetBufferSize));
                    }

                    track.stop();
                    track.release();

                    // Stopping at the first success makes the smallest working size win.
                    if (config.iMOBS != 0)
                        break;
                }
            }

            appLog.Debug(String.format("FindMOBS()- ", config.iMOBS));
            return config.iMOBS;
        }

        /**
         * If writing fails the file is deleted, so the next constructor falls back to defaults
         * instead of reading a partial file.
         */
        public void SaveConfig()
        {
            File configFile = GetLinkConfigFile();
            Serializer serializer = new Persister();
            try
            {
                serializer.write(config, configFile);
            } catch(Exception ex)
            {
                configFile.delete();
            }
        }

        public int GetMOBS()
        {
            return config.iMOBS;
        }
        public int GetMOBSNominal()
        {
            return minOutputBufferSize;
        }

        /**
         * Payload bytes whose frame alone fills the minimum output buffer. For 3528 bytes: 1764
         * samples / 10 bits = 176.4, / 4 samples per bit = 44.1, minus 7 overhead = 37.1, rounded
         * up to 38.
         */
        public int MinMsgBytes()
        {
            return (int)Math.ceil((minOutputBufferSize / 2.0 / 10.0) / sample_ratio - packet_overhead);
        }

        /**
         * Locked on this so the transmit thread and blocking callers never drive two tracks at
         * once. Short messages are zero-padded up to the buffer size, but playback is awaited only
         * up to the original length. For example, 500 samples with a MOBS of 3528 bytes are padded
         * to 1764, and stop follows once the head reaches 500.
         */
        final void TransmitAudioMessage(short[] samples)
        {
            synchronized (this)
            {
                int mobs = config.iMOBS == 0 ? minOutputBufferSize : config.iMOBS;

                int sampleCount = samples.length;
                if(samples.length * 2 < mobs)
                {
                    // pad up to the minimum output buffer size
                    samples = Arrays.copyOf(samples, mobs/2);
                }

                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, samples.length * 2, AudioTrack.MODE_STREAM);
                track.write(samples, 0, samples.length);
                track.play();

                // Spins with yields until the real samples have played, which makes every caller,
                // including the transmit thread, block for the message's duration.
                while (track.getPlaybackHeadPosition() < sampleCount)
                    Thread.yield();
                track.stop();
                track.release();
            }
        }

        /**
         * Replacing bitFramer also drops its peak value. sample_ratio affects only transmit;
         * receive timing comes from the new framer.
         */
        public void SetLinkParams(int sample_ratio, int sampInters, int trigJitt)
        {
            this.sample_ratio = sample_ratio;
            bitFramer = new BitFramer(sampInters, trigJitt);
        }

        // number of symbols
        public double NominalRxTime(int nFrameLength)
        {
            // Seconds = ((payload + 7) symbols × interval × 10 bits + minInputBufferSize) / 44100.
            // For 10 bytes at interval 4 before Start: 17 × 40 = 680, giving about 0.0154 s.
            double samples = (nFrameLength + packet_overhead) * bitFramer.interval * 10 + minInputBufferSize;
            return samples / 44100;
        }

        public double NominalTxTime(int nFrameLength)
        {
            // For 10 bytes, ratio 4, no head or tail buffer and a 3528-byte minimum: 17 × 40 +
            // 3528 = 4208 samples, about 0.095 s.
            double samples = headBuffer + (nFrameLength + packet_overhead) * sample_ratio * 10 + tailBuffer + minOutputBufferSize;
            return samples / 44100;
        }

        // encode symbol into sample buffer (of sufficient length)
        int EncodeSymInto(short[] samples, int sampleIdx, int symEnc)
        {
            // hi/lo amplitude
            int h = 32000;
            int l = -32000;
            // Sends the 10 bits most significant first: bit 9 is tested, then the code is shifted
            // left. Each bit emits sample_ratio samples. The caller must leave room for 10 ×
            // sample_ratio samples, and the returned index points just past them.
            for (int iBit = 0; iBit < 10; iBit++, symEnc <<= 1)
            {
                // amplitude for bit
                int a = ((symEnc & (1 << 9)) != 0) ? h : l;
                for (int i = 0; i < sample_ratio; i++)
                {
                    // Each sample is the mean of the previous level and the target, so a level
                    // change starts at 0 for one sample. For example, -32000 to 32000 gives 0,
                    // then 32000. last_s carries over between symbols and messages.
                    samples[sampleIdx++] = (short) ((last_s + a) / 2);
                    last_s = (short) a;
                }
            }

            return sampleIdx;
        }

        // encode message into sample buffer (of sufficient length)
        int EncodeMessageInto(short[] samples, int sampleIdx, byte[] msg, int frameTypeArg)
        {
            // resync symbol
            sampleIdx = EncodeSymInto(samples, sampleIdx, encoder.Encode(181));

            // SOF
            try
            {
                // A failure to encode SOF is only logged, leaving sampleIdx where it was, so the
                // frame is written without that symbol.
                sampleIdx = EncodeSymInto(samples, sampleIdx, encoder.Encode(Ksym.SOF));
            } catch (Exception e)
            {
                appLog.DebugEx("", e);
            }

            // The checksum sums type, both length bytes and each payload byte, but not resync or
            // SOF, and only its low 16 bits are sent. For type 0 with payload {1, 2} and length 2:
            // 0 + 2 + 0 + 1 + 2 = 5, so the checksum bytes are 05 00.
            int frame_chk = 0;

            // The byte cast keeps the low 8 bits, so a type of 0x105 is sent as 0x05. Likewise,
            // lengths above 65535 lose their upper bits in the header.
            int frameType = ((byte) frameTypeArg) & 0xFF;
            frame_chk += frameType;
            sampleIdx = EncodeSymInto(samples, sampleIdx, encoder.Encode(frameType));

            int len_lsb = ((byte) msg.length) & 0xFF;
            frame_chk += len_lsb;
            sampleIdx = EncodeSymInto(samples, sampleIdx, encoder.Encode(len_lsb));

            int len_msb = ((byte) (msg.length >> 8)) & 0xFF;
            frame_chk += len_msb;
            sampleIdx = EncodeSymInto(samples, sampleIdx, encoder.Encode(len_msb));

            for (int i = 0; i < msg.length; i++)
            {
                int data = msg[i] & 0xFF;
                frame_chk += data;
                sampleIdx = EncodeSymInto(samples, sampleIdx, encoder.Encode(data));
            }

            // Checksum goes out LSB first, the same order FrameMessage expects.
            int chk_lsb = ((byte) frame_chk) & 0xFF;
            sampleIdx = EncodeSymInto(samples, sampleIdx, encoder.Encode(chk_lsb));

            int chk_msb = ((byte) (frame_chk >> 8)) & 0xFF;
            sampleIdx = EncodeSymInto(samples, sampleIdx, encoder.Encode(chk_msb));

            return sampleIdx;
        }

        /**
         * baseName is the full path without extension; recording takes effect only at the next
         * Start, and the file is written at Stop.
         */
        public void SetRecord(boolean bEnable, String baseName)
        {
            bRecord = bEnable;
            fileBaseName = baseName;
        }

        private void deleteTempFile()
        {
            File file = new File(getTempFilename());
            file.delete();
        }

        /**
         * Writes the 44-byte little-endian RIFF/WAVE header for 16-bit PCM. The bitDepth parameter
         * receives the channel count from copyWaveFile; it fills the channel field and sets block
         * align as channels × 2.
         */
        private void WriteWaveFileHeader(FileOutputStream os, long dataLength, long riffLength, long frameRate, int bitDepth, long bitRate) throws IOException
        {
            byte[] header = new byte[44];
            header[0] = 'R';  // RIFF/WAVE header
            header[1] = 'I';
            header[2] = 'F';
            header[3] = 'F';
            header[4] = (byte) (riffLength & 0xff);
            header[5] = (byte) ((riffLength >> 8) & 0xff);
            header[6] = (byte) ((riffLength >> 16) & 0xff);
            header[7] = (byte) ((riffLength >> 24) & 0xff);
            header[8] = 'W';
            header[9] = 'A';
            header[10] = 'V';
            header[11] = 'E';
            header[12] = 'f';  // 'fmt ' chunk
            header[13] = 'm';
            header[14] = 't';
            header[15] = ' ';
            header[16] = 16;  // 4 bytes: size of 'fmt ' chunk
            header[17] = 0;
            header[18] = 0;
            header[19] = 0;
            header[20] = 1;  // format = 1
            header[21] = 0;
            header[22] = (byte) bitDepth;  // mono or stereo
            header[23] = 0;
            header[24] = (byte) (frameRate & 0xff);
            header[25] = (byte) ((frameRate >> 8) & 0xff);
            header[26] = (byte) ((frameRate >> 16) & 0xff);
            header[27] = (byte) ((frameRate >> 24) & 0xff);
            header[28] = (byte) (bitRate & 0xff);
            header[29] = (byte) ((bitRate >> 8) & 0xff);
            header[30] = (byte) ((bitRate >> 16) & 0xff);
            header[31] = (byte) ((bitRate >> 24) & 0xff);
            header[32] = (byte) (bitDepth * 16 / 8);  // block align
            header[33] = 0;
            header[34] = RECORDER_BPP;  // bits per sample
            header[35] = 0;
            header[36] = 'd';
            header[37] = 'a';
            header[38] = 't';
            header[39] = 'a';
            header[40] = (byte) (dataLength & 0xff);
            header[41] = (byte) ((dataLength >> 8) & 0xff);
            header[42] = (byte) ((dataLength >> 16) & 0xff);
            header[43] = (byte) ((dataLength >> 24) & 0xff);
            os.write(header, 0, 44);
        }

        /**
         * Copies the raw temp file behind a header in 1 KiB chunks. For 88200 raw bytes: data
         * length 88200, RIFF length 88236 (data + 36) and byte rate 16 × 44100 × 1 / 8 = 88200.
         */
        private void copyWaveFile(String stringTempfileName, String string)
        {
            FileInputStream is = null;
            FileOutputStream os = null;
            byte[] data = new byte[1024];
            try
            {
                is = new FileInputStream(stringTempfileName);
                os = new FileOutputStream(string);
                long totalAudioLen = is.getChannel().size();
                long totalDataLen = totalAudioLen + 36;
                long longSampleRate = RECORDER_SAMPLERATE;
                // TODO: BE AWARE, THIS ONLY SUPPORTS MONO!
                int channels = 1;
                long byteRate = RECORDER_BPP * RECORDER_SAMPLERATE * channels / 8;
                WriteWaveFileHeader(os, totalAudioLen, totalDataLen, longSampleRate, channels, byteRate);
                int bytesRead;
                while ((bytesRead = is.read(data)) != -1)
                {
                    os.write(data, 0, bytesRead);
                }
                is.close();
                os.close();
            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (is != null)
                        is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    if (os != null)
                        os.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns external storage/IJackTest/record_temp.raw and creates the folder if needed. The
         * delete acts on a file of that name at the storage root, not on the returned path.
         */
        final String getTempFilename()
        {
            String root = Environment.getExternalStorageDirectory().getPath();
            File folder = new File(root, AUDIO_RECORDER_FOLDER);
            if(!folder.exists())
                folder.mkdirs();

            File tempFile = new File(root, AUDIO_RECORDER_TEMP_FILE);
            if (tempFile.exists())
                tempFile.delete();

            return (folder.getAbsolutePath() + "/" + AUDIO_RECORDER_TEMP_FILE);
        }

        private String getFilename()
        {
            String filepath = fileBaseName;
            return (filepath + AUDIO_RECORDER_FILE_EXT_WAV);
        }

        /**
         * Spins until the decode thread clears the flag, which it does only while handling a
         * sample block. It returns at once if the decode thread is not running.
         */
        public void ClearPeakDetect()
        {
            bClearPeakDetect.set(true);
            while(bClearPeakDetect.get() && decThreadShouldRun);
        }
        public short GetPeakValue()
        {
            // peak is read after the decode thread has copied it and cleared the flag; if the
            // thread is not running, the last stored value is returned.
            bGetPeakValue.set(true);
            while(bGetPeakValue.get() && decThreadShouldRun);

            return peak;
        }

        /**
         * Renders headBuffer zeros, nRSymbols symbol-times of silence, the frame, then tailBuffer
         * zeros. For head and tail 0, nRSymbols 2, a 3-byte message and ratio 4: length (2 + 3 +
         * 7) × 40 = 480 and start 80, and the frame takes 400 samples, ending exactly at 480.
         */
        public void SendBytes(int frameType, byte[] msg, int nRSymbols)
        {
            int sampLen = headBuffer + (nRSymbols + msg.length + packet_overhead) * sample_ratio * 10 + tailBuffer;
            int sampIdx = headBuffer + nRSymbols * sample_ratio * 10;
            short[] samples = new short[sampLen];

            EncodeMessageInto(samples, sampIdx, msg, frameType);

            if(blockingTransmit)
                TransmitAudioMessage(samples);
            else
                txMessageQueue.add(samples);
        }

        /**
         * Called by the decode thread for each completed symbol; it advances frame_state by one
         * per data symbol and queues the frame when the checksum matches.
         */
        public void FrameMessage(Symbol symbol)
        {
            framer_fail = false;

            //handle K codes first
            if (symbol.IsK)
            {
                // Only the K code the comment marks as start of frame does anything: it restarts
                // framing even mid-frame. Other K codes leave the state unchanged.
                if (symbol.Data == 60)
                {// start of frame
                    frame_state = -3;
                    appLog.Debug("RX SOF");
                }
                return;
            }

            if (symbol.IsError)
            {
                // An error outside a frame is dropped silently; inside one it aborts the frame.
                if (frame_state != -4)
                    appLog.Debug(String.format("error, frame_state=%d, frame_len=%d", frame_state, frame_len));

                if (frame_state >= 3)
                    framer_fail = true;
                frame_state = -4; // abort frame
                return;
            }

            // While idle, data symbols are ignored until a start of frame arrives.
            if (frame_state > -4)
            {
                // we are in a frame
                if (frame_state == -3)
                {
                    // expecting Type byte
                    frame_type = symbol.Data;
                    // symbol.Data is signed, so adding 256 maps negatives to 0–255 before they
                    // enter the checksum.
                    if (frame_type < 0)
                        frame_type += 256;
                    frame_chk_calc = frame_type;
                    frame_state++;

                    appLog.Debug(String.format("Type %02X", frame_type));
                } else if (frame_state == -2)
                {
                    // expecting length LSB byte
                    frame_len = symbol.Data;
                    if (frame_len < 0)
                        frame_len += 256;
                    frame_chk_calc += frame_len;
                    frame_state++;
                } else if (frame_state == -1)
                {
                    // expecting length MSB byte
                    int len = symbol.Data;
                    if (len < 0)
                        len += 256;
                    frame_chk_calc += len;
                    // The length is little-endian: an LSB of 0x2C and an MSB of 0x01 give 44 + 256
                    // = 300.
                    frame_len += len * 256;
                    frame_state++;

                    // A fresh array for each frame, so arrays already queued are never
                    // overwritten. With a length of 0, frame_state 0 already equals frame_len and
                    // the next symbol is taken as the checksum.
                    frame_data = new byte[frame_len];
                    appLog.Debug(String.format("Length %d", frame_len));
                } else if (frame_state < frame_len)
                {
                    // expecting frame_len data bytes
                    int data = symbol.Data;
                    if (data < 0)
                        data += 256;
                    frame_chk_calc += data;
                    // The payload is stored as the raw signed byte; only the checksum uses the
                    // unsigned value.
                    frame_data[frame_state] = symbol.Data;
                    frame_state++;
                } else if (frame_state == frame_len)
                {
                    // expecting checksum LSB byte
                    frame_chk_read = symbol.Data;
                    if (frame_chk_read < 0)
                        frame_chk_read += 256;
                    frame_state++;
                } else if (frame_state == frame_len + 1)
                {
                    // expecting checksum MSB byte
                    int chk = symbol.Data;
                    if (chk < 0)
                        chk += 256;
                    frame_chk_read += chk * 256;

                    // compare checksums
                    frame_chk_calc &= 0xFFFF;

                    // The calculated sum is masked to 16 bits to match the two transmitted bytes;
                    // a mismatch drops the frame after logging.
                    if (frame_chk_read == frame_chk_calc)
                    {
                        appLog.Debug("good chk ''");

                        // good frame, put it in the queue
                        switch (frame_type)
                        {
                            case MessageID.Data:
                            case MessageID.Volume:
                            case MessageID.Echo:
                            case MessageID.IncrementAndEcho:
                            case MessageID.LEDControl:
                            case MessageID.EnableDirectionFlag:
                            case MessageID.ProtocolRequest:
                                // nothing to do, GetData should work
                                break;

                            default:
                                appLog.Warn(String.format("unknown frame type %d", frame_type));
                                break;
                        }

                        // Queued whatever its type, including unknown ones.
                        rxMessageQueue.add(new TypeData(frame_type, frame_data));
                    } else
                    {
                        appLog.Debug("bad chk");
                    }
                    appLog.Debug("");

                    // Back to idle after a good or bad checksum, so the next frame needs a new
                    // start of frame.
                    frame_state = -4;
                }
            }
        }

        public TypeData GetData()
        {
            // Non-blocking: returns null when no frame is waiting.
            return rxMessageQueue.poll();
        }

        public boolean IsRecording()
        {
            return bRecord;
        }
 
        /**
         * Stops transmit, then receive, then decode, waiting up to five seconds for each. The WAV
         * file is written only after the decode thread has been joined, since that thread closes
         * the temp file on exit.
         */
        public void Stop()
        {
            appLog.Debug("Stop()+");

            // stop transmit thread
            txThreadShouldRun = false;
            try
            {
                if (txThread != null)
                    txThread.join(5000);
            } catch (Exception e)
            {
                appLog.ErrorEx("", e);
            }
            txThread = null;

            // stop receive thread
            rxThreadShouldRun = false;
            try
            {
                if (rxThread != null)
                    rxThread.join(5000);
            } catch (Exception e)
            {
                appLog.ErrorEx("", e);
            }
            rxThread = null;

            // stop decode thread
            decThreadShouldRun = false;
            try
            {
                if (decThread != null)
                {
                    decThread.join(5000);

                    if(bRecord)
                    {
                        String filename = getFilename();
                        appLog.Debug("writing "+filename);
                        copyWaveFile(getTempFilename(), filename);
                        deleteTempFile();
                    }
                }
            } catch (Exception e)
            {
                appLog.ErrorEx("", e);
            }
            decThread = null;

            appLog.Debug("Stop()-");
        }

        /**
         * Last transmitted amplitude, kept across EncodeSymInto calls to smooth level changes;
         * starts at 0.
         */
        short last_s;

        /**
         * Sets the run flags before creating threads so their loops run. It empties all queues so
         * stale frames and samples are dropped, and creates each thread only if its reference is
         * null.
         */
        public void Start()
        {
            rxThreadShouldRun = true;
            txThreadShouldRun = true;
            decThreadShouldRun = true;

            // reset stuff
            txMessageQueue.clear();
            rxMessageQueue.clear();
            sampQ.clear();

            // start decode thread
            if (decThread == null)
            {
                decThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Resolved once here so the decode thread and Stop name the same file.
                        String tempFilename = getTempFilename();
                        // One Symbol is reused; dec.AddBit fills it and FrameMessage reads it
                        // before the next bit.
                        Symbol symbol = new Symbol();
                        AppLog appLog = new AppLog("IJackACDec");

                        appLog.Debug("DecThread()+");

                        {
                            FileOutputStream os = null;
                            boolean[] bits = null;

                            ShortBuffer shortBuffer = null;
                            ByteBuffer byteBuffer = null;

                            if (bRecord)
                            {
                                try
                                {
                                    os = new FileOutputStream(tempFilename);
                                } catch (FileNotFoundException e)
                                {
                                    appLog.ErrorEx("", e);
                                }
                            }

                            while (decThreadShouldRun)
                            {
                                short[] shortSamples = sampQ.poll();

                                if (shortSamples != null)
                                {
                                    // bit-convert
                                    if (bits == null)
                                        bits = new boolean[shortSamples.length * 2 / bitFramer.interval];

                                    // The atomic swap both resets the peak and releases the
                                    // ClearPeakDetect spin.
                                    if (bClearPeakDetect.compareAndSet(true, false))
                                    {
                                        bitFramer.peak = (short)0;
                                    }

                                    if(bGetPeakValue.get())
                                    {
                                        // The peak is copied before the flag is cleared, so
                                        // GetPeakValue sees the new value when its spin ends.
                                        peak = bitFramer.peak;
                                        bGetPeakValue.set(false);
                                    }

                                    // get the bits
                                    int nGet = bitFramer.GetBitsEdge(shortSamples, bits);
                                    // GetBitsEdge returns how many entries of bits it filled; only
                                    // those are walked.
                                    boolean[] thisBool = new boolean[nGet];
                                    System.arraycopy(bits, 0, thisBool, 0, nGet);

                                    for (boolean bit : thisBool)
                                    {
                                        // deserialize into 10bit symbols
                                        boolean ret = dec.AddBit(symbol, bit);

                                        // AddBit returns true once 10 bits form a symbol.
                                        if (ret)
                                        {
                                            appLog.Verbose(String.format("(i) sym=" + symbol));

                                            // 10 bits = symbol to framer, store great frames
                                            FrameMessage(symbol);

                                            if(framer_fail)
                                                appLog.Debug("framer fail!");
                                        }
                                    }

                                    if (bRecord)
                                    {
                                        try
                                        {
                                            // append raw samples to the temp file
                                            if (byteBuffer == null)
                                            {
                                                // Allocated once, little-endian, so the raw file
                                                // already matches the WAV PCM byte order.
                                                int capacity = 2* shortSamples.length;
                                                byteBuffer = ByteBuffer.allocate(capacity);
                                                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                                shortBuffer = byteBuffer.asShortBuffer();
                                            }
                                            shortBuffer.put(shortSamples);
                                            os.write(byteBuffer.array(), 0, 2 * shortSamples.length);
                                            // Position goes back to 0 so the next block overwrites
                                            // the same bytes.
                                            shortBuffer.position(0);
                                        }
                                        catch (Exception e)
                                        {
                                            appLog.ErrorEx("", e);
                                        }
                                    }
                                } else
                                {
                                    try
                                    {
                                        // Sleeps 1 ms when no block is waiting instead of
                                        // spinning.
                                        Thread.sleep(1);
                                    } catch (InterruptedException e)
                                    {
                                        appLog.ErrorEx("", e);
                                    }
                                }
                            }

                            if (bRecord)
                            {
                                if (os != null)
                                {
                                    try
                                    {
                                        os.close();
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        appLog.Debug("DecThread()-");
                    }
                }, "DecThread");
                decThread.start();
            }

            // start transmit thread
            if (!blockingTransmit && txThread == null)
            {
                txThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppLog appLog = new AppLog("IJackACTx");
                        appLog.Debug("TXThread()+");

                        // Each dequeued message plays to completion before the next, since
                        // TransmitAudioMessage blocks.
                        while (txThreadShouldRun)
                        {
                            // get packet
                            short[] samples = txMessageQueue.poll();

                            if (samples != null)
                            {
                                // transmit stream
                                TransmitAudioMessage(samples);
                            } else
                            {
                                Thread.yield();
                            }
                        }
                        appLog.Debug("TxThread()-");
                    }
                }, "TXThread");
                txThread.start();
            }

            // start receive thread
            if (rxThread == null)
            {
                rxThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AppLog appLog = new AppLog("IJackACRx");
                        appLog.Debug("RXThread()+");

                        // Assigned here in bytes; each read asks for half that many 16-bit
                        // samples.
                        minInputBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                        appLog.Info("inputBufferSize " + minInputBufferSize);
                        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minInputBufferSize);
                        try
                        {
                            // A failed startRecording is only logged; the loop still runs and its
                            // reads then take the warning path.
                            audioRecord.startRecording();
                        } catch (Exception e)
                        {
                            appLog.ErrorEx("", e);
                        }

                        while (rxThreadShouldRun)
                        {
                            // read samples
                            short[] input = new short[minInputBufferSize / 2];
                            int nSamp = audioRecord.read(input, 0, input.length);

                            // Only full reads are queued; short reads and negative error codes are
                            // dropped with a warning.
                            if (input.length == nSamp)
                            {
                                sampQ.add(input);
                            } else
                            {
                                appLog.Warn("AudioRecord returns error/misread " + nSamp);
                            }
                        }

                        try
                        {
                            audioRecord.stop();
                        } catch (Exception e)
                        {
                            appLog.ErrorEx("", e);
                        }
                        // Released after stop so the audio input is freed even if stop failed.
                        audioRecord.release();

                        appLog.Debug("RXThread()-");
                    }
                }, "RXThread");
                rxThread.start();
            }

            appLog.Debug("Start()-");
        }
    }

}
