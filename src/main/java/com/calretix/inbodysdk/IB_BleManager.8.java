package com.calretix.inbodysdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import org.json.JSONObject;

public class IB_BleManager {
    private Context m_Context;
    private static String m_strDeviceName;
    private final IB_BleConnManager _BleManager = IB_BleConnManager.getInstance();
    private static StringBuilder m_strFirmVer;

    private static int m_nFileLoopIndex = 0;
    private static int m_nFileLoop = 0;
    private static byte[] m_FileBytes;
    private static int m_nFileSize = 0;
    private static String m_strOTAFilePath;

    private static byte[] lastBuf;

    public interface ConnectCallback {
        void CallbackDataReceived(byte[] recvbuf, int nLength);

        void CallbackReconnect(boolean bReconnect);

        void CallbackServicesDiscovered(boolean sdk_ready);

        void CallbackStartConnect(JSONObject jsonObject);

        void CallbackStopConnect(JSONObject jsonObject);
    }

    private boolean CheckFirmware() {
        try {
            URL url = new URL("https://appapi.vendor.example/main/CheckUpdateInBodyBand2New");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FirmwareVersion", "000");
            if (m_strFirmVer == null || !m_strDeviceName.contains("InBodyBand2") || !m_strFirmVer.toString().contains("-A")) {
                if (m_strFirmVer == null || !m_strDeviceName.contains("InBodyBand2") || !m_strFirmVer.toString().contains("-B")) {
                    return false;
                }
                jsonObject.put("Type", "B");
            } else {
                jsonObject.put("Type", "A");
            }
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes(jsonObject.toString());
            os.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            in.close();
            os.close();
            conn.disconnect();
            JSONObject jsonObject2 = new JSONObject(sb.toString());
            if (!jsonObject2.getBoolean("IsSuccess")) {
                return false;
            }
            JSONObject data = new JSONObject(jsonObject2.getString("Data"));
            URL Dlurl = new URL(data.getString("DownloadUrl"));
            m_FileBytes = downloadUrl(Dlurl);
            m_nFileSize = m_FileBytes.length;
            m_nFileLoop = m_nFileSize / 128;
            if (m_nFileSize % 128 > 0) {
                m_nFileLoop++;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private byte[] downloadUrl(URL toDownload) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            InputStream is = toDownload.openStream();
            while (true) {
                int n = is.read(buffer);
                if (n <= 0) {
                    break;
                } else {
                    outputStream.write(buffer, 0, n);
                }
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean ReadFile() throws IOException {
        // Without a local OTA file, a large image already loaded or a successful download is used as is
        if ((m_strOTAFilePath == null || "".equals(m_strOTAFilePath)) && (m_nFileSize > 300000 || CheckFirmware())) {
            return true;
        }
        InputStream in = null;
        if (m_strOTAFilePath != null && !"".equals(m_strOTAFilePath)) {
            File otafile = new File(m_strOTAFilePath);
            in = new FileInputStream(otafile);
            m_strOTAFilePath = "";
        } else if (m_strDeviceName.contains("InBodyBand2") && m_strFirmVer.toString().contains("-A")) {
            in = m_Context.getAssets().open("InBand2MS-A.bin");
        } else if (m_strDeviceName.contains("InBodyBand2")) {
            in = m_Context.getAssets().open("InBand2MS-B.bin");
        } else if (m_strDeviceName.contains("InBodyBand")) {
            in = m_Context.getAssets().open("InBandMS-A.bin");
        } else if (m_strDeviceName.contains("InLab2")) {
            in = m_Context.getAssets().open("InLab2MS-A.bin");
        }
        if (in == null) {
            return false;
        }
        m_nFileSize = in.available();
        m_nFileLoop = m_nFileSize / 128;
        if (m_nFileSize % 128 > 0) {
            m_nFileLoop++;
        }
        m_FileBytes = new byte[m_nFileSize];
        in.read(m_FileBytes);
        in.close();
        return true;
    }

    // Packet: remaining block count as 8 zero-padded ASCII digits, then the current 128-byte firmware block
    private byte[] GetStringByte() {
        byte[] buff = new byte[136];
        byte[] byteNum = ((m_nFileLoop - m_nFileLoopIndex) + "").getBytes();
        for (int i = 0; i <= 7; i++) {
            buff[i] = "0".getBytes()[0];
        }
        for (int i2 = 0; i2 < byteNum.length; i2++) {
            buff[(8 - byteNum.length) + i2] = byteNum[i2];
        }
        for (int i3 = 0; i3 < buff.length - 8; i3++) {
            if ((m_nFileLoopIndex * 128) + i3 < m_nFileSize) {
                buff[i3 + 8] = m_FileBytes[(m_nFileLoopIndex * 128) + i3];
            }
        }
        return buff;
    }

    public void SendIncommingCall(String incomingNumber, String incomingContactName) {
        if (incomingNumber == null) {
            incomingNumber = "";
        }
        if (incomingContactName == null || "".equals(incomingContactName)) {
            incomingContactName = "CALL";
        }
        String IncomingNumber = incomingNumber.replaceAll("[^0-9]", "");
        String IncomingContactName = incomingContactName;
        if (IncomingNumber.length() > 14) {
            IncomingNumber = IncomingNumber.substring(0, 12).trim() + "..";
        }
        if (IncomingContactName.length() > 14) {
            IncomingContactName = IncomingContactName.substring(0, 12).trim() + "..";
        }
        byte[] buff = null;
        try {
            // Layout: digits as raw values, 27, name in UTF-16BE, 27
            byte[] bName = IncomingContactName.getBytes("UTF-16BE");
            char[] bNumber = IncomingNumber.toCharArray();
            int nCnt = 0;
            buff = new byte[bNumber.length + bName.length + 2];
            for (int i = 0; i < bNumber.length; i++) {
                buff[0 + i] = (byte) Integer.parseInt(bNumber[i] + "");
            }
            int nCnt2 = 0 + bNumber.length;
            buff[nCnt2] = 27;
            for (int i2 = 0; i2 < bName.length; i2++) {
                buff[nCnt2 + 1 + i2] = bName[i2];
                nCnt = i2;
            }
            buff[nCnt2 + 1 + nCnt + 1] = 27;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        lastBuf = MakeSendCommand((byte) 83, (byte) 67, buff);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SendSMS(String incomingNumber, String incomingContactName, String incomingMessage) {
        if (incomingNumber == null) {
            incomingNumber = "";
        }
        if (incomingContactName == null || "".equals(incomingContactName)) {
            incomingContactName = "CALL";
        }
        if (incomingMessage == null) {
            incomingMessage = "";
        }
        String IncomingNumber = incomingNumber.replaceAll("[^0-9]", "");
        String IncomingContactName = incomingContactName;
        if (IncomingNumber.length() > 14) {
            IncomingNumber = IncomingNumber.substring(0, 12) + "..";
        }
        if (IncomingContactName.length() > 14) {
            IncomingContactName = IncomingContactName.substring(0, 12) + "..";
        }
        byte[] buff = null;
        try {
            // Layout: digits as raw values, 27, name in UTF-16BE, 27, message char count, message in UTF-16BE
            char[] bNumber = IncomingNumber.toCharArray();
            byte[] bName = IncomingContactName.getBytes("UTF-16BE");
            byte[] bMessage = incomingMessage.getBytes("UTF-16BE");
            buff = new byte[bNumber.length + bName.length + bMessage.length + 3];
            for (int i = 0; i < bNumber.length; i++) {
                buff[0 + i] = (byte) Integer.parseInt(bNumber[i] + "");
            }
            int nCnt = 0 + bNumber.length;
            buff[nCnt] = 27;
            int i2 = 0;
            for (int i3 = 0; i3 < bName.length; i3++) {
                buff[nCnt + 1 + i3] = bName[i3];
                i2 = i3;
            }
            buff[nCnt + 1 + i2 + 1] = 27;
            int nCnt2 = nCnt + 1 + i2;
            buff[nCnt2 + 1 + 1] = (byte) (bMessage.length / 2);
            for (int i4 = 0; i4 < bMessage.length; i4++) {
                buff[nCnt2 + 1 + 1 + 1 + i4] = bMessage[i4];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        lastBuf = MakeSendCommand((byte) 83, (byte) 77, buff);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public void SendSNS(int Type, String Title, String Msg) {
        int nType1 = (65280 & Type) >> 8;
        int nType2 = Type & 255;
        if (Title == null) {
            Title = "";
        }
        if (Msg == null) {
            Msg = "";
        }
        String IncomingContactName = Title;
        if (IncomingContactName.length() > 14) {
            IncomingContactName = IncomingContactName.substring(0, 12).trim() + "..";
        }
        byte[] buff = null;
        try {
            // Layout: 2 type bytes, title in UTF-16BE, 27, message char count, message in UTF-16BE
            byte[] bName = IncomingContactName.getBytes("UTF-16BE");
            byte[] bMessage = Msg.getBytes("UTF-16BE");
            buff = new byte[bName.length + bMessage.length + 2 + 2];
            buff[0] = (byte) nType1;
            buff[1] = (byte) nType2;
            int nCnt = 0 + 2;
            System.arraycopy(bName, 0, buff, nCnt, bName.length);
            int nCnt2 = nCnt + bName.length;
            int i = nCnt2 + 1;
            buff[nCnt2] = 27;
            buff[i] = (byte) (bMessage.length / 2);
            for (int i2 = 0; i2 < bMessage.length; i2++) {
                buff[i + 1 + i2] = bMessage[i2];
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        lastBuf = MakeSendCommand((byte) 83, (byte) 78, buff);
        _BleManager.SendData(lastBuf, lastBuf.length);
    }

    public interface BLECallback {
        void CallbackConnectDisconnect(JSONObject jsonObject);

        void CallbackGetActivityData(JSONObject jsonObject);

        void CallbackGetBcaData(JSONObject jsonObject);

        void CallbackGetEcgRawData(JSONObject jsonObject);

        void CallbackGetEcgRawDataCnt(JSONObject jsonObject);

        void CallbackGetHRData(JSONObject jsonObject);

        void CallbackGetPPGHR(JSONObject jsonObject);

        void CallbackGetSleepData(JSONObject jsonObject);

        void CallbackInitSDK(JSONObject jsonObject);

        void CallbackRemoveDevice(JSONObject jsonObject);

        void CallbackSelectDevice(JSONObject jsonObject);

        void CallbackSetBand1Setting(JSONObject jsonObject);

        void CallbackSetBand2Setting(JSONObject jsonObject);

        void CallbackSetBandTimeAlarm(JSONObject jsonObject);

        void CallbackSetEZtraining(JSONObject jsonObject);

        void CallbackSetInBodyON(JSONObject jsonObject);

        void CallbackSetInBodyH20(JSONObject jsonObject);

        void CallbackSetMobileNumber(JSONObject jsonObject);

        void CallbackSetProfileSync(JSONObject jsonObject);

        void CallbackSetSync(JSONObject jsonObject);

        void CallbackSetWait(JSONObject jsonObject);

        void CallbackStartBandHRTest(JSONObject jsonObject);

        void CallbackStartBandInBodyTest(JSONObject jsonObject);

        void CallbackStartEcgPpg(JSONObject jsonObject);
    }

    public interface BLENoyiCallback {
        void CallbackNoti(JSONObject jsonObject);
    }
}
