/*
 * Runs the band firmware upgrade against a connected band. The SDK sends SV and reads the version
 * from A0, then sends A1, then A2 with the image size, then the A3 blocks; it sends the next block
 * only after the band replies 'O'. Progress and completion arrive through
 * CallbackConnectDisconnect with BleState 5 and 6. One test uses a local 300-byte file; the other
 * gives no path, and the image is fetched from a local update server.
 */
package com.calretix.inbodysdk;

import static com.calretix.inbodysdk.TestDevice.bytes;
import static com.calretix.inbodysdk.TestDevice.connectBand;
import static com.calretix.inbodysdk.TestDevice.frame;
import static com.calretix.inbodysdk.TestDevice.written;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private final TestDevice.Recorder recorder = new TestDevice.Recorder();
    private BluetoothGatt gatt;
    private byte[] image;

    private void reply(String cmd, byte... data) {
        TestDevice.send(gatt, frame('W', cmd, data));
    }

    /** The A3 block: remaining block count as 8 ASCII digits, then 128 bytes of the image. */
    private void assertBlock(int index, int percent) throws Exception {
        // The 300-byte image makes three blocks of 128, 128 and 44 bytes, and the last frame stays
        // 136 bytes long with its tail left zero. For index 0 the remaining count reads
        // "00000003".
        byte[] block = new byte[136];
        System.arraycopy(String.format("%08d", 3 - index).getBytes(), 0, block, 0, 8);
        System.arraycopy(image, index * 128, block, 8, Math.min(128, image.length - index * 128));
        assertArrayEquals(frame('W', "A3", block), written(gatt));
        JSONObject progress = recorder.last("CallbackConnectDisconnect");
        assertEquals(5, progress.getInt("BleState"));
        // The expected percent matches (index + 1) * 100 / 3 truncated, which gives 33, 66 and
        // 100.
        assertEquals("InBodyBand2 Upgrade " + percent + "%", progress.getString("Log"));
    }

    /** Starts the upgrade and plays the band up to the first A3 block: SV, A0 with an -A version, A1, A2 with the size. */
    private void startUpgrade(String path) throws Exception {
        IB_BleManager.getInstance().StartFirmwareUpgradeWithCallback(path);
        assertArrayEquals(frame('W', "SV"), written(gatt));
        reply("A0", "B2-A-V1.00-038N\u001b".getBytes());
        assertArrayEquals(frame('W', "A1"), written(gatt));
        reply("A1");
        // A2 carries the size in ASCII, "300", ended by 0x1B.
        assertArrayEquals(frame('W', "A2", bytes('3', '0', '0', 0x1B)), written(gatt));
        reply("A2");
    }

    /** The rest of an upgrade of the 300-byte image from its first A3 block: three blocks, then done. */
    private void assertBlocksThenComplete() throws Exception {
        assertBlock(0, 33);
        reply("A3", (byte) 'O');
        assertBlock(1, 66);
        reply("A3", (byte) 'O');
        assertBlock(2, 100);
        reply("A3", (byte) 'O');
        JSONObject done = recorder.last("CallbackConnectDisconnect");
        assertEquals(6, done.getInt("BleState"));
        assertEquals("InBodyBand2 Upgrade Complete", done.getString("Log"));
        assertEquals(100, new JSONObject(done.getString("JsonData")).getInt("Percent"));
    }

    private File writeImage(File folder, String name) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        return file;
    }

    @Before
    public void connectBandAndMakeImage() throws Exception {
        TestDevice.resetSdk();
        gatt = connectBand(recorder, "InBodyBand2", "B2SN0001", 80);
        image = new byte[300];
        for (int i = 0; i < image.length; i++) {
            // Multiplying by 7 gives the image a varying byte pattern, so a block copied from the
            // wrong offset would not match.
            image[i] = (byte) (i * 7);
        }
    }

    @Test
    public void upgradeSendsTheFileInBlocks() throws Exception {
        startUpgrade(writeImage(RuntimeEnvironment.getApplication().getCacheDir(), "band.bin").getPath());
        assertBlock(0, 33);
        // An 'E' reply to a block sends the upgrade back to A1; after A1 and A2 it starts again
        // from block 0.
        reply("A3", (byte) 'E');
        assertArrayEquals(frame('W', "A1"), written(gatt));
        reply("A1");
        reply("A2");
        assertBlocksThenComplete();
    }

    @Test
    public void upgradeWithoutAFileDownloadsTheImageFromTheUpdateServer() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update-server");
        // The server folder holds the image as InBand2MS-A.bin, and the band reports an -A version
        // in A0.
        writeImage(folder, "InBand2MS-A.bin");
        // The server is closed right after startUpgrade, but the blocks are checked afterwards, so
        // the download has to finish before A2 reports the 300-byte size.
        try (UpdateServer server = new UpdateServer(folder)) {
            startUpgrade("");
        }
        assertBlocksThenComplete();
    }
}
