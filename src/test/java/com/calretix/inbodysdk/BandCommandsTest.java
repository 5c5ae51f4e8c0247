/*
 * Drives a connected InBodyBand2 through its command set with Robolectric. Each test calls an
 * IB_BleManager method, checks the exact frame last written to the GATT, then plays the band's
 * reply as a notification and reads the JSON the SDK hands to the recorded callback. Both the
 * expected writes and the fake replies are built with frame('W', cmd, payload), so they share one
 * encoding. Downloads are followed record by record: the test checks that the SDK asks again after
 * each record and how it closes the exchange, with and without the clear step.
 */
package com.calretix.inbodysdk;

import static com.calretix.inbodysdk.TestDevice.bytes;
import static com.calretix.inbodysdk.TestDevice.connectBand;
import static com.calretix.inbodysdk.TestDevice.frame;
import static com.calretix.inbodysdk.TestDevice.written;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The band's commands and downloads, each through a connected band. */
@RunWith(RobolectricTestRunner.class)
public class BandCommandsTest {
    /**
     * Collects the SDK's callbacks by name: last(name) gives the newest one and all(name) every
     * one in order.
     */
    private final TestDevice.Recorder recorder = new TestDevice.Recorder();
    private IB_BleManager manager;
    private BluetoothGatt gatt;

    @Before
    public void setUp() throws Exception {
        TestDevice.resetSdk();
        manager = IB_BleManager.getInstance();
        // Each test starts with the band already connected, with serial B2SN0001 and battery 80,
        // so the commands below go straight to the GATT.
        gatt = connectBand(recorder, "InBodyBand2", "B2SN0001", 80);
    }

    /**
     * Plays a band reply: the command code and payload wrapped in a 'W' frame and fed to the GATT
     * as a notification.
     */
    private void reply(String cmd, int... data) {
        TestDevice.send(gatt, frame('W', cmd, bytes(data)));
    }

    /**
     * Callbacks carry their measurement as a JSON string under JsonData, so it has to be parsed a
     * second time before its fields can be read.
     */
    private JSONObject data(String callback) throws Exception {
        return new JSONObject(recorder.last(callback).getString("JsonData"));
    }

    /**
     * Compares only against the most recent write, so each check has to come after the command it
     * expects and before the next write.
     */
    private void assertSent(String cmd, int... data) {
        assertArrayEquals(frame('W', cmd, bytes(data)), written(gatt));
    }

    /** A firmware string whose characters 11 to 13 are the version and 14 the 'N' flag. */
    private void replyFirmware(String firmware) {
        // The ESC byte (0x1B) ends the string, just as it ends the text fields in the other frames
        // here.
        byte[] f = (firmware + "\u001b").getBytes();
        TestDevice.send(gatt, frame('W', "AI", f));
    }

    @Test
    public void profileAndClockSync() throws Exception {
        // The AI frame for this profile carries 14 payload bytes, while the one after the second
        // profile, set with false, carries only 12.
        manager.SetProfileWithoutSync(172.5, 70.5, 35, "M", true);
        manager.SetSyncWithCallback();
        byte[] ai = written(gatt);
        // A frame adds 8 bytes to its payload: the payload starts at byte 6, as rebuilding the
        // frame from bytes 6 to 20 shows, which leaves 2 bytes after it.
        assertEquals(8 + 14, ai.length);
        // Weight and height go out in tenths, high byte first: 70.5 kg is 705 = 0x02C1 and 172.5
        // cm is 1725 = 0x06BD. They are followed by 1 for "M", the age 35 and 1 for the true flag.
        assertArrayEquals(bytes(0x02, 0xC1, 0x06, 0xBD, 1, 35, 1), Arrays.copyOfRange(ai, 13, 20));
        assertArrayEquals(frame('W', "AI", Arrays.copyOfRange(ai, 6, 20)), ai);
        replyFirmware("B2-A-V1.00-038N");
        assertEquals(1, data("CallbackSetSync").getInt("IsComplete"));
        // Firmware drops the trailing N flag from the reply, while FirmwareFull keeps the whole
        // string.
        assertEquals("B2-A-V1.00-038", manager.GetDeviceInfo().getString("Firmware"));
        assertEquals("B2-A-V1.00-038N", manager.GetDeviceInfo().getString("FirmwareFull"));

        manager.SetProfileWithoutSync(160.0, 55.0, 30, "F", false);
        manager.SetSyncWithCallback();
        assertEquals(8 + 12, written(gatt).length);
        replyFirmware("B2-A-V1.00-038N");
        manager.SetProfileSyncWithCallback();
        // Same layout as before: 55.0 kg is 550 = 0x0226 and 160.0 cm is 1600 = 0x0640, followed
        // by 0 for "F", the age 30 and 0 for false.
        assertArrayEquals(bytes(0x02, 0x26, 0x06, 0x40, 0, 30, 0), Arrays.copyOfRange(written(gatt), 13, 20));
        replyFirmware("B2-A-V1.00-038N");
        assertEquals(1, data("CallbackSetProfileSync").getInt("IsComplete"));
    }

    @Test
    public void mobileNumberNeedsSupportingFirmware() throws Exception {
        // The band first reports version 038, so the mobile-number command goes out; the same call
        // after 037 is reported is refused with IsSuccess 0.
        replyFirmware("B2-A-V1.00-038N");
        manager.SetMobileNumberWithCallback("01012345678");
        // The 11-digit number is sent as ASCII, padded with spaces to 15 characters and ended by
        // 0x1B.
        assertSent("AP", '0', '1', '0', '1', '2', '3', '4', '5', '6', '7', '8', ' ', ' ', ' ', ' ', 0x1B);
        reply("AP");
        assertEquals(1, recorder.last("CallbackSetMobileNumber").getInt("IsSuccess"));

        replyFirmware("B2-A-V1.00-037N");
        manager.SetMobileNumberWithCallback("01012345678");
        JSONObject refused = recorder.last("CallbackSetMobileNumber");
        assertEquals(0, refused.getInt("IsSuccess"));
        assertEquals("InBodyBand2 does NOT Support this function", refused.getString("Log"));
    }

    /** A body-composition record: PBF 18.5, FFM 57.3, TBW 42.0, SMM 32.1, 172.5 cm, 70.5 kg. */
    private void replyBca(String cmd, int remain) {
        // Seven 16-bit fields in tenths, low byte first: 185 is PBF 18.5, 0x023D = 573 FFM, 0x01A4
        // = 420 TBW, a fifth field left unchecked, 0x0141 = 321 SMM, 0x06BD height and 0x02C1
        // weight. Then come age 35, sex 1, the date 24-5-6, the time 7:08:09 and the remaining
        // count.
        reply(cmd, 185, 0, 0x3D, 0x02, 0xA4, 0x01, 0xF4, 0x01, 0x41, 0x01, 0xBD, 0x06, 0xC1, 0x02,
                35, 1, 24, 5, 6, 7, 8, 9, remain);
    }

    @Test
    public void bcaDownloadWithAndWithoutClear() throws Exception {
        // With true the download clears: the SDK answers each record with another HC, echoes BE at
        // the end and reports completion only on the band's second BE.
        manager.GetBcaDataWithCallback(true);
        assertSent("HC");
        replyBca("HC", 2);
        JSONObject first = data("CallbackGetBcaData");
        assertEquals(18.5, first.getDouble("PBF"), 0.0);
        assertEquals(57.3, first.getDouble("FFM"), 0.0);
        assertEquals(42.0, first.getDouble("TBW"), 0.0);
        assertEquals(32.1, first.getDouble("SMM"), 0.0);
        // BFM is not in the record; 13.2 equals weight 70.5 minus FFM 57.3, so a small tolerance
        // absorbs floating-point error.
        assertEquals(13.2, first.getDouble("BFM"), 0.001);
        assertEquals(172.5, first.getDouble("HEIGHT"), 0.0);
        assertEquals(70.5, first.getDouble("WEIGHT"), 0.0);
        assertEquals(35, first.getInt("AGE"));
        assertEquals(1, first.getInt("SEX"));
        // The year byte 24 is reported as 2024.
        assertEquals("2024-05-06", first.getString("Date"));
        // Percent goes from 50 to 100 across two records whose remaining counts are 2 and 1.
        assertEquals(50, first.getInt("Percent"));
        assertEquals(2, first.getInt("RemainData"));
        assertSent("HC");
        replyBca("HC", 1);
        assertEquals(100, data("CallbackGetBcaData").getInt("Percent"));
        reply("BE");
        assertSent("BE");
        // The first BE only triggers the BE sent back, so IsComplete stays 0 until the band
        // answers it.
        assertEquals(0, data("CallbackGetBcaData").getInt("IsComplete"));
        reply("BE");
        assertEquals(1, data("CallbackGetBcaData").getInt("IsComplete"));

        // Without clear, the band's first BE completes the download and no BE is echoed, so the
        // last frame written is still the HC.
        manager.GetBcaDataWithCallback(false);
        reply("BE");
        assertSent("HC");
        assertEquals(1, data("CallbackGetBcaData").getInt("IsComplete"));
    }

    @Test
    public void hrActivityAndSleepDownloads() throws Exception {
        manager.GetHRDataWithCallback(true);
        assertSent("HS");
        // HR 143, then height, weight, age, sex, date 24-5-6 and time 7:08:09, then the remaining
        // count; with a count of 1 this single record already reports Percent 100.
        reply("HS", 143, 0xBD, 0x06, 0xC1, 0x02, 35, 1, 24, 5, 6, 7, 8, 9, 1);
        JSONObject hr = data("CallbackGetHRData");
        assertEquals(143, hr.getInt("HR"));
        assertEquals("07:08:09", hr.getString("Time"));
        assertEquals(100, hr.getInt("Percent"));
        assertSent("HS");
        // HE ends the HR download with the same handshake as BE: it is echoed once, and completion
        // comes on the second HE.
        reply("HE");
        assertSent("HE");
        reply("HE");
        assertEquals(1, data("CallbackGetHRData").getInt("IsComplete"));

        manager.GetActivityDataWithCallback(true);
        assertSent("AC");
        // The step count 0x03E8 = 1000 is sent high byte first, unlike the BCA fields, and the
        // final 'B' becomes the Level.
        reply("AC", 24, 5, 6, 10, 30, 0x03, 0xE8, 0, 50, 20, 1, 0, 45, 0, 5, 0, 120, 0, 9, 0, 2, 'B');
        JSONObject walk = data("CallbackGetActivityData");
        assertEquals(1000, walk.getInt("Walk"));
        assertEquals("10:00:00", walk.getString("Time"));
        assertEquals(34, walk.getInt("Percent"));
        assertEquals("B", walk.getString("Level"));
        assertSent("AC");
        // When the final byte is 1 instead of a letter, Level is reported as "-".
        reply("AC", 24, 5, 6, 11, 0, 0, 10, 0, 0, 1, 0, 0, 1, 0, 0, 0, 8, 0, 0, 0, 1);
        assertEquals("-", data("CallbackGetActivityData").getString("Level"));
        // AE carries the last activity record itself and completes the download at once;
        // afterwards the SDK writes ME rather than echoing AE.
        reply("AE", 24, 5, 6, 12, 0, 10, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 8, 0, 0);
        JSONObject last = data("CallbackGetActivityData");
        assertEquals(1, last.getInt("IsComplete"));
        assertEquals("-", last.getString("Level"));
        assertSent("ME");

        manager.GetSleepDataWithCallback(true);
        assertSent("AS");
        // Two records in one notification: each is read within its own frame.
        byte[] first = frame('W', "AS", bytes(1, 7, 30, 0, 0, 24, 5, 6, 23, 0, 23, 0, 1, 30, 0, 2));
        // Makes a buffer twice the size of the first frame; the next line copies a second frame of
        // the same length behind it. Only the last payload byte, the remaining count, differs
        // between the two.
        byte[] both = Arrays.copyOf(first, first.length * 2);
        System.arraycopy(frame('W', "AS", bytes(1, 7, 30, 0, 0, 24, 5, 6, 23, 0, 23, 0, 1, 30, 0, 1)), 0, both, first.length, first.length);
        TestDevice.send(gatt, both);
        List<JSONObject> records = recorder.all("CallbackGetSleepData");
        assertEquals(2, new JSONObject(records.get(0).getString("JsonData")).getInt("RemainData"));
        assertEquals(1, new JSONObject(records.get(1).getString("JsonData")).getInt("RemainData"));
        reply("AS", 1, 7, 30, 0, 0, 24, 5, 6, 23, 0, 23, 0, 1, 30, 0, 1);
        // The date 24-5-6 and the hour/minute pairs 23:00, 23:00 and 1:30 become the
        // comma-separated string; the 7,30 pair near the start of the payload comes out last as
        // 0730.
        assertEquals("20240506,2300,2300,0130,0730", data("CallbackGetSleepData").getString("Sleep"));
        assertSent("AS");
        // An AS with no payload ends the sleep download, and, as with activity, ME is written
        // afterwards.
        reply("AS");
        assertEquals(1, data("CallbackGetSleepData").getInt("IsComplete"));
        assertSent("ME");
    }

    @Test
    public void bandBodyCompositionAndHeartRateTests() throws Exception {
        // Height and weight appear as 6,189 = 1725 and 2,193 = 705; 23.4 is sent as 234 and 65.0
        // as 2,138 = 650.
        manager.StartBandInBodyTestWithCallback(23.4, 65.0, false, true);
        assertSent("HU", 1, 35, 6, 189, 2, 193, 0, 0x50, 0, 234, 2, 138);
        // An empty HU reply means the band is ready, and it is reported with ErrorCode -6.
        reply("HU");
        JSONObject ready = recorder.last("CallbackStartBandInBodyTest");
        assertEquals(-6, ready.getInt("ErrorCode"));
        assertEquals("InBodyBand2 BCA Ready", ready.getString("Log"));
        // A BCA record under HU is an intermediate result, so its JsonData has IsComplete 0.
        replyBca("HU", 0);
        assertEquals(0, new JSONObject(recorder.last("CallbackStartBandInBodyTest").getString("JsonData")).getInt("IsComplete"));
        // AG during the test is reported as ErrorCode -2, and the test still goes on to receive
        // HB.
        reply("AG");
        assertEquals(-2, recorder.last("CallbackStartBandInBodyTest").getInt("ErrorCode"));
        // The same record under HB finishes the test with ErrorCode -8 and puts its values in
        // JsonData.
        replyBca("HB", 0);
        JSONObject done = recorder.last("CallbackStartBandInBodyTest");
        assertEquals(-8, done.getInt("ErrorCode"));
        assertEquals(18.5, new JSONObject(done.getString("JsonData")).getDouble("PBF"), 0.0);

        manager.StartBandHRTestWithCallback(true);
        // Sex 1, age 35, height 6,189 and weight 2,193, the same as in HU, then 1 for the true
        // argument.
        assertSent("HR", 1, 35, 6, 189, 2, 193, 1);
        reply("HR");
        assertEquals("InBodyBand2 HR Ready", recorder.last("CallbackStartBandHRTest").getString("Log"));
        // An HR frame is an intermediate result; HH with the same layout ends the test with
        // ErrorCode -8.
        reply("HR", 64, 0xBD, 0x06, 0xC1, 0x02, 35, 1, 24, 5, 6, 7, 8, 9);
        assertEquals(0, new JSONObject(recorder.last("CallbackStartBandHRTest").getString("JsonData")).getInt("IsComplete"));
        reply("HH", 64, 0xBD, 0x06, 0xC1, 0x02, 35, 1, 24, 5, 6, 7, 8, 9);
        JSONObject hr = recorder.last("CallbackStartBandHRTest");
        assertEquals(-8, hr.getInt("ErrorCode"));
        assertEquals(64, new JSONObject(hr.getString("JsonData")).getInt("HR"));
    }

    @Test
    public void bandSettingsAndFactoryReset() throws Exception {
        manager.SetWaitWithCallback();
        assertSent("AW");
        reply("AW");
        assertEquals(1, recorder.last("CallbackSetWait").getInt("IsSuccess"));

        // The band-1 setting bytes are sent unchanged as the SS payload.
        manager.SetBand1SettingWithCallback(bytes(1, 2, 3), 0);
        assertSent("SS", 1, 2, 3);
        reply("SS");
        assertEquals(1, recorder.last("CallbackSetBand1Setting").getInt("IsSuccess"));

        // Bytes 16 and 17 of the 18-byte band-2 setting are stored as this device's notification
        // type, high byte first, so 0x10 0x80 becomes 0x1080.
        byte[] setting = new byte[18];
        setting[16] = 0x10;
        setting[17] = (byte) 0x80;
        manager.SetBand2SettingWithCallback(setting, 0);
        assertArrayEquals(frame('W', "SE", setting), written(gatt));
        assertEquals(0x1080, IB_SDKConst.GetNotiTYPE(RuntimeEnvironment.getApplication(), "InBodyBand2"));
        // A null setting makes the SDK send its own 43-byte payload and store 0xFCF7 as the
        // notification type.
        manager.SetBand2SettingWithCallback(null, 0);
        assertEquals(8 + 43, written(gatt).length);
        assertEquals(0xFCF7, IB_SDKConst.GetNotiTYPE(RuntimeEnvironment.getApplication(), "InBodyBand2"));
        reply("SE");
        assertEquals(1, recorder.last("CallbackSetBand2Setting").getInt("IsSuccess"));

        manager.SetBandTimeAlarmWithCallback(bytes(7, 30), 0);
        assertSent("SA", 7, 30);
        reply("SA");
        assertEquals(1, recorder.last("CallbackSetBandTimeAlarm").getInt("IsSuccess"));

        manager.SetEZtrainingWithCallback(IB_SDKConst.ET_Squat, IB_SDKConst.ET_Start, 10);
        // ET_Squat and ET_Start are sent as 33 and 2, followed by the count 10; the reply's third
        // byte, 4, is reported as Count.
        assertSent("ET", 33, 2, 10);
        reply("ET", 33, 3, 4);
        assertEquals(4, data("CallbackSetEZtraining").getInt("Count"));

        // The reset gets no reply, and after 100 ms of scheduler time the band is reported
        // disconnected.
        manager.SetBandFactoryReset();
        assertSent("UB");
        TestDevice.run(100);
        assertEquals("InBodyBand2 Disconnected", recorder.last("CallbackConnectDisconnect").getString("Log"));
    }

    @Test
    public void ecgAndPpgData() throws Exception {
        manager.GetPPGHRWithCallback(false);
        assertSent("HP");
        // A 36-byte payload: date 24-5-6, hour 13, thirty HR values from 110 to 139, a zero byte
        // and 3 in the last byte.
        int[] ppg = new int[36];
        ppg[0] = 24;
        ppg[1] = 5;
        ppg[2] = 6;
        ppg[3] = 13;
        for (int i = 0; i < 30; i++) {
            ppg[4 + i] = 110 + i;
        }
        ppg[35] = 3;
        reply("HP", ppg);
        JSONObject hp = data("CallbackGetPPGHR");
        // The thirtieth HR value is 110 + 29 = 139.
        assertEquals(139, hp.getJSONArray("HR").getInt(29));
        assertEquals(2, hp.getInt("RemainData"));
        assertSent("HP");

        manager.GetEcgRawDataCntWithCallback(false);
        assertSent("HT");
        // The entry gives index 3 and time 07:08, with the seconds reported as 00.
        reply("HT", 1, 3, 24, 5, 6, 7, 8);
        JSONObject count = data("CallbackGetEcgRawDataCnt").getJSONArray("Data").getJSONObject(0);
        assertEquals(3, count.getInt("Index"));
        assertEquals("07:08:00", count.getString("Time"));

        manager.GetEcgRawDataWithCallback(false, 3);
        // Index 3 is requested as two bytes, high byte first.
        assertSent("HM", 0, 3);
        int[] ecg = new int[32];
        ecg[0] = 0x30;
        ecg[1] = 1;
        ecg[2] = 0x01;
        ecg[3] = 0x02;
        // Only the first sample is set: bytes 0x01 0x02 after the two leading bytes form EcgRaw[0]
        // = 0x0102 = 258.
        reply("HM", ecg);
        JSONObject raw = data("CallbackGetEcgRawData");
        // The reply doesn't carry the index; the 3 reported is the index that was requested.
        assertEquals(3, raw.getInt("Index"));
        assertEquals(258, raw.getJSONArray("EcgRaw").getInt(0));
        assertEquals(1, raw.getInt("IsComplete"));

        manager.StartEcgPpgWithCallback(30);
        assertSent("HZ");
        // The band answers HZ with a lower-case Hz; the SDK fires the callback and writes Hz back.
        reply("Hz");
        assertTrue(recorder.names.contains("CallbackStartEcgPpg"));
        assertSent("Hz");
    }

    @Test
    public void forwardingCallsSmsAndSnsToTheBand() throws Exception {
        // Only the first 12 digits of the number are sent, each as its numeric value rather than
        // ASCII, then 0x1B. The name follows as UTF-16 big-endian, ended by 0x1B.
        manager.SendIncommingCall("0101234567890123", "Kim");
        assertSent("SC", 0, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x1B, 0, 'K', 0, 'i', 0, 'm', 0x1B);
        manager.SendSMS("0101234567890123", "Lee", "Hi");
        // SMS adds the message length (2) and then the message as UTF-16 big-endian, with no
        // terminator.
        assertSent("SM", 0, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x1B, 0, 'L', 0, 'e', 0, 'e', 0x1B, 2, 0, 'H', 0, 'i');
        manager.SendIncommingCall("010-1234", "Kim");
        // Non-digits are dropped, so "010-1234" becomes 0,1,0,1,2,3,4.
        assertSent("SC", 0, 1, 0, 1, 2, 3, 4, 0x1B, 0, 'K', 0, 'i', 0, 'm', 0x1B);
        reply("SC");
        // The band's SC reply ends the connection, so the test reconnects before sending the next
        // message.
        assertEquals(0, manager.GetConnectionState());

        gatt = connectBand(recorder, "InBodyBand2", "B2SN0001", 80);
        manager.SendSMS("0101", "Lee", "Hi");
        assertSent("SM", 0, 1, 0, 1, 0x1B, 0, 'L', 0, 'e', 0, 'e', 0x1B, 2, 0, 'H', 0, 'i');
        reply("SM");
        assertEquals(0, manager.GetConnectionState());

        gatt = connectBand(recorder, "InBodyBand2", "B2SN0001", 80);
        manager.SendSNS(IB_SDKConst.SNS_KAKAOTALK | IB_SDKConst.SNS_INBODY, "Ann", "Yo");
        // KAKAOTALK | INBODY is sent as the two bytes 0x80 0x80, ahead of the sender and the
        // message.
        assertSent("SN", 0x80, 0x80, 0, 'A', 0, 'n', 0, 'n', 0x1B, 2, 0, 'Y', 0, 'o');
        reply("SN");
        assertEquals("InBodyBand2 Disconnected", recorder.last("CallbackConnectDisconnect").getString("Log"));
    }
}
