package com.calretix.inbodysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONObject;

public class IB_BleManager {

    private static Handler mHandler;
    private static Handler mHandlerComm;
    private static boolean m_bCondition = false;
    private static boolean m_bDataClear = false;
    private static boolean m_bSetSync = false;

    private static int m_nAge;
    private static double m_dHeight;
    private static double m_dWeight;
    private static String m_strGender;
    private static int m_nONLanguage = 0;
    private static int m_nONUnit = 0;
    private static int m_nONSound = 0;
    private static String m_strDeviceAddress;
    private static String m_strDeviceName;

    private static int m_nState = 0;
    private static String m_strLastCommand;
    private Context m_Context = null;

    private static BluetoothAdapter m_BluetoothAdapter = null;
    private static BluetoothDevice m_BluetoothDevice = null;
    private final IB_BleConnManager _BleManager = IB_BleConnManager.getInstance();

    private static byte[] resultString;
    private static byte[] lastBuf;
    private static int offset = 0;
    private static int waitCnt = 0;
    private static int isAbnormal = 0;
    private static int m_nBattery = 0;
    private static StringBuilder m_strSerialNumber;
    private static StringBuilder m_strFirmVer;
    private static StringBuilder m_strFirmVerFull;

    private static boolean SDK_bReceviedAK = false;

    private static int m_nFileLoopIndex = 0;
    private static int m_nFileLoop = 0;
    private static int m_nFileSize = 0;
    private static float m_nDataCnt = 0;

    private void ReceiveData(final byte[] buf, int rcvCnt)
    {
        if (rcvCnt < 0 || rcvCnt > buf.length || rcvCnt > resultString.length - offset) {
            Log.w("IB_BleManager", "Rcv dropped : " + rcvCnt + " bytes");
            Arrays.fill(resultString, (byte) 0x00);
            offset = 0;
            return;
        }
        System.arraycopy(buf, 0, resultString, offset, rcvCnt);
        offset += rcvCnt;
        Trim();

        int nbyte = 0;

        while (true) {
            nbyte = 0;
            byte[] readBuf = new byte[offset];
            // stays at offset when no complete frame is buffered
            int findEtx = offset;

            for (int aa = 0; aa < offset; aa++) {
                readBuf[aa] = resultString[aa];
                if (readBuf[0] == 0x02) {
                    if (aa > 2) {
                        if (nbyte == 0) {
                            nbyte = ((readBuf[2] - 10) & 0x3F) + (((readBuf[3] - 10) & 0x3F) * 64) + 4;
                        }

                        if (resultString[aa] == 0x03 && aa > nbyte) {
                            findEtx = aa;
                            break;
                        }
                    }
                }
            }

            if(offset == findEtx)
                return;

            for (int i = 0; i < resultString.length; i++) {
                if (i < offset - findEtx - 1) {
                    resultString[i] = resultString[i + findEtx + 1];
                } else {
                    resultString[i] = (byte) 0x00;
                }
            }

            offset -= findEtx + 1;

            // Log Write
            StringBuilder readBuffHex = new StringBuilder();
            for (byte b : readBuf) {
                readBuffHex.append(String.format(Locale.getDefault(), "%02X ", b));
            }
            Log.w("IB_BleManager", "Rcv : " + readBuffHex.toString());
            waitCnt = 0;
            lastBuf = null;

            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'K') {
                if (SDK_bReceviedAK) {
                    return;
                }
                SDK_bReceviedAK = true;
                if (nbyte > 8) {
                    m_strSerialNumber = new StringBuilder();
                    int i = 6;
                    while (i < findEtx && readBuf[i] != 0x1B) {
                        m_strSerialNumber.append((char) readBuf[i]);
                        i++;
                    }
                    m_nBattery = readBuf[findEtx - 3];
                    Log.i("IB_BleManager", "SerialNumber : " + m_strSerialNumber.toString() + ", Battery : " + m_nBattery);
                }
                if (m_BluetoothDevice == null) {
                    m_BluetoothDevice = m_BluetoothAdapter.getRemoteDevice(m_strDeviceAddress);
                    SetPairedDevice(m_BluetoothDevice, m_strDeviceAddress, m_strDeviceName);
                } else {
                    ReadyForComm();
                }
                if ("InBodyon".equals(m_strDeviceName)) {
                    byte[] data = new byte[11];

                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH) + 1;
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    int hour = c.get(Calendar.HOUR_OF_DAY);
                    int minute = c.get(Calendar.MINUTE);
                    int second = c.get(Calendar.SECOND);

                    data[0] = (byte) (year - 2000);
                    data[1] = (byte) month;
                    data[2] = (byte) day;
                    data[3] = (byte) hour;
                    data[4] = (byte) minute;
                    data[5] = (byte) second;
                    data[6] = (byte) m_nONLanguage;
                    data[7] = (byte) m_nONUnit;
                    data[8] = (byte) m_nONSound;
                    data[9] = (byte) 0x00;
                    data[10] = (byte) 0xF0;

                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'O', data);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }

                continue;
            }

            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'O') {
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'P', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'P') {
                if (readBuf[6] == (byte) '1') {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'W', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                } else {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'P', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }
                continue;
            }

            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'W') {
                if (readBuf.length < 8) {
                    continue;
                }
                double weight = (double) (((readBuf[6] & 0x00FF) << 8 & 0xFF00) | (readBuf[7] & 0x00FF)) / 10;
                String json = "{" + String.format(Locale.KOREA, "\"Weight\":%.1fkg, \"IsComplete\":0}", weight);

                JSONObject obj = MakeCallbackValue(1, -10, String.format(Locale.KOREA, "%s Weight %.1fkg", m_strDeviceName, weight), "", m_nState, -1, json);
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;

                lastBuf = MakeSendCommand((byte) 'H', (byte) 'W', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'S') {
                if (readBuf.length < 8) {
                    continue;
                }
                double weight = (double) (((readBuf[6] & 0x00FF) << 8 & 0xFF00) | (readBuf[7] & 0x00FF)) / 10;
                String json = "{" + String.format(Locale.KOREA, "\"Weight\":%.1fkg, \"IsComplete\":1}", weight);

                JSONObject obj = MakeCallbackValue(1, -10, String.format(Locale.KOREA, "%s Weight %.1fkg", m_strDeviceName, weight), String.format(Locale.KOREA, "%s Weight %.1fkg", m_strDeviceName, weight), m_nState, -1, json);
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;

                byte[] data = new byte[4];

                if ("M".equals(m_strGender)) {
                    data[0] = (byte) 1;
                } else {
                    data[0] = (byte) 0;
                }

                data[1] = (byte) (m_nAge);
                data[2] = (byte) ((int) (m_dHeight * 10) / 256);
                data[3] = (byte) ((int) (m_dHeight * 10) % 256);

                lastBuf = MakeSendCommand((byte) 'H', (byte) 'I', data);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'I') {
                lastBuf = MakeSendCommand((byte) 'H', (byte) 'M', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'M') {
                String json = "{" + String.format(Locale.getDefault(), "\"Progress\":%d, \"IsComplete\":0}", readBuf[6]);
                if (readBuf[6] != 100) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'M', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            lastBuf = MakeSendCommand((byte) 'H', (byte) 'R', null);
                            _BleManager.SendData(lastBuf, lastBuf.length);
                        }
                    }, 2000);
                }
                JSONObject obj = MakeCallbackValue(1, 0, String.format(Locale.getDefault(), "%s Test %d%%", m_strDeviceName, readBuf[6]), "", m_nState, -1, json);
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;
                continue;
            }

            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'R') {
                double height = 0, weight = 0, pbf = 0, smm = 0;
                int vfl = 0;

                String parseData = ReadOnData(readBuf);
                String[] arrData = parseData.split(",");
                if (arrData.length < 5) {
                    continue;
                }

                height = Double.parseDouble(arrData[0]);
                weight = Double.parseDouble(arrData[1]);
                pbf = Double.parseDouble(arrData[2]);
                smm = Double.parseDouble(arrData[3]);
                vfl = (int) Double.parseDouble(arrData[4]);

                double bfm = (double) (int) (weight * pbf / 10) / 10;
                double bmi = (double) (int) (weight / ((height / 100.0) * (height / 100.0)) * 10) / 10;
                double whr = 0;

                parseData = GetMinMaxValue(m_nAge, m_strGender, height, weight, bfm, smm, pbf, bmi, whr, vfl);

                JSONObject obj = MakeCallbackValue(1, 0, String.format("%s Test Complete", m_strDeviceName), String.format("%s Test Complete", m_strDeviceName), m_nState, -1, parseData);
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;

                continue;
            }

            if ("InBodyon".equals(m_strDeviceName) && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'E') {
                JSONObject obj = MakeCallbackValue(0, 0, String.format("%s Error Reveived", m_strDeviceName), String.format("%s Error Reveived", m_strDeviceName), m_nState, -1, "");
                m_bCondition = true;
                CheckCondition(19, obj);
                m_bCondition = false;
                continue;
            }

            if (m_strDeviceName.contains("InBodyH20") && readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'A') {
                JSONObject obj = MakeCallbackValue(0, -7, String.format("%s Test Canceled", m_strDeviceName), String.format("%s Pushed Dial or Change Height", m_strDeviceName), m_nState, -1, "");
                m_bCondition = true;
                CheckCondition(20, obj);
                m_bCondition = false;
                continue;
            }

            if (m_strDeviceName.contains("InBodyH20") && readBuf[4] == (byte) 'H' && (readBuf[5] == (byte) 'C' || readBuf[5] == (byte) 'R'))
            {
                if (readBuf.length <= 8) {
                    SDK_bReceviedAK = true;
                    if (m_BluetoothDevice == null) {
                        m_BluetoothDevice = m_BluetoothAdapter.getRemoteDevice(m_strDeviceAddress);
                        SetPairedDevice(m_BluetoothDevice, m_strDeviceAddress, m_strDeviceName);
                    } else {
                        ReadyForComm();
                    }
                    continue;
                }

                double height = 0, weight = 0, pbf = 0, smm = 0;
                int vfl = 0;

                String parseData = ReadH20Data(readBuf);
                String[] arrData = parseData.split(",");
                if (arrData.length < 5) {
                    continue;
                }

                height = Double.parseDouble(arrData[0]);
                weight = Double.parseDouble(arrData[1]);
                pbf = Double.parseDouble(arrData[2]);
                smm = Double.parseDouble(arrData[3]);
                vfl = (int) Double.parseDouble(arrData[4]);

                double bfm = (double) (int) (weight * pbf / 10) / 10;
                double bmi = (double) (int) (weight / ((height / 100.0) * (height / 100.0)) * 10) / 10;
                double whr = 0;

                parseData = GetMinMaxValue(m_nAge, m_strGender, height, weight, bfm, smm, pbf, bmi, whr, vfl);

                JSONObject obj = MakeCallbackValue(1, -8, String.format("%s Test Complete", m_strDeviceName), String.format("%s InBody Test Complete", m_strDeviceName), m_nState, -1, parseData);
                m_bCondition = true;
                CheckCondition(20, obj);
                m_bCondition = false;

                continue;
            }

            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'I') {
                Vibrator vibe = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(100);

                m_strFirmVer = new StringBuilder();
                m_strFirmVerFull = new StringBuilder();
                if (nbyte > 18) {
                    int i = 6;
                    while (i < findEtx && readBuf[i] != 0x1B) {
                        if (i == 20) {
                            if (readBuf[i] == (byte) 'N')
                                m_strFirmVerFull.append((char) readBuf[i]);
                        } else {
                            m_strFirmVer.append((char) readBuf[i]);
                            m_strFirmVerFull.append((char) readBuf[i]);
                        }
                        i++;
                    }
                    Log.i("IB_BleManager", "FirmVer : " + m_strFirmVer + "FirmVerFull : " + m_strFirmVerFull);
                }
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                if (m_bSetSync) {
                    m_bSetSync = false;
                    CheckCondition(5, obj);
                } else {
                    CheckCondition(12, obj);
                }
                m_bCondition = false;

                continue;
            }

            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'P') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(25, obj);
                m_bCondition = false;
                continue;
            }

            if (readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'S') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(15, obj);
                m_bCondition = false;
                continue;
            }

            if (readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'E') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(16, obj);
                m_bCondition = false;

                continue;
            }

            if (readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'A') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(17, obj);
                m_bCondition = false;
                continue;
            }

            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'G') {
                waitCnt = -40;

                JSONObject obj = MakeCallbackValue(0, -2, m_strDeviceName + " Try Again", m_strDeviceName + " Try Again", m_nState, -1, "{\"IsComplete\":0}");
                m_bCondition = true;
                CheckCondition(10, obj);
                m_bCondition = false;

                continue;
            }

            if (readBuf[4] == (byte) 'H' && (readBuf[5] == (byte) 'C' || readBuf[5] == (byte) 'B' || readBuf[5] == (byte) 'U')) {
                boolean isBand = "InBodyBand".equals(m_strDeviceName);
                int minLength = readBuf.length > 8 ? (isBand ? 16 : 28) : 0;
                if (readBuf[5] == (byte) 'B' || (readBuf[5] == (byte) 'C' && !isBand)) {
                    minLength = 29;
                }
                if (readBuf.length < minLength) {
                    continue;
                }
                StringBuilder bca = new StringBuilder();
                bca.append("{");
                if (readBuf.length > 8) {
                    if ("InBodyBand".equals(m_strDeviceName)) {
                        Calendar c = Calendar.getInstance();
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH) + 1;
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);
                        int second = c.get(Calendar.SECOND);

                        double smm = (double) (((readBuf[15] & 0x00FF) << 8 & 0xFF00) | (readBuf[14] & 0x00FF)) / 10;

                        if (smm < 1) {
                            smm = (double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10 * 0.5717;
                        }

                        bca.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", year, month, day));
                        bca.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", hour, minute, second));
                        bca.append(String.format(Locale.KOREA, ", \"PBF\":%.1f", (double) (((readBuf[7] & 0x00FF) << 8 & 0xFF00) | (readBuf[6] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"FFM\":%.1f", (double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"TBW\":%.1f", (double) (((readBuf[11] & 0x00FF) << 8 & 0xFF00) | (readBuf[10] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"IMP\":%.1f", (double) (((readBuf[13] & 0x00FF) << 8 & 0xFF00) | (readBuf[12] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"SMM\":%.1f", smm));
                        bca.append(String.format(Locale.KOREA, ", \"BFM\":%.1f", m_dWeight - ((double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10)));

                        bca.append(String.format(Locale.KOREA, ", \"HEIGHT\":%.1f", m_dHeight));
                        bca.append(String.format(Locale.KOREA, ", \"WEIGHT\":%.1f", m_dWeight));
                        bca.append(String.format(Locale.getDefault(), ", \"AGE\":%d", m_nAge));
                        bca.append(String.format(Locale.getDefault(), ", \"SEX\":%d", "M".equals(m_strGender) ? 1 : 0));
                    } else {
                        bca.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", 2000 + readBuf[22], readBuf[23], readBuf[24]));
                        bca.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", readBuf[25], readBuf[26], readBuf[27]));
                        bca.append(String.format(Locale.KOREA, ", \"PBF\":%.1f", (double) (((readBuf[7] & 0x00FF) << 8 & 0xFF00) | (readBuf[6] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"FFM\":%.1f", (double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"TBW\":%.1f", (double) (((readBuf[11] & 0x00FF) << 8 & 0xFF00) | (readBuf[10] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"IMP\":%.1f", (double) (((readBuf[13] & 0x00FF) << 8 & 0xFF00) | (readBuf[12] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"SMM\":%.1f", (double) (((readBuf[15] & 0x00FF) << 8 & 0xFF00) | (readBuf[14] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"BFM\":%.1f", (double) (((readBuf[19] & 0x00FF) << 8 & 0xFF00) | (readBuf[18] & 0x00FF)) / 10 - (double) (((readBuf[9] & 0x00FF) << 8 & 0xFF00) | (readBuf[8] & 0x00FF)) / 10));

                        bca.append(String.format(Locale.KOREA, ", \"HEIGHT\":%.1f", (double) (((readBuf[17] & 0x00FF) << 8 & 0xFF00) | (readBuf[16] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.KOREA, ", \"WEIGHT\":%.1f", (double) (((readBuf[19] & 0x00FF) << 8 & 0xFF00) | (readBuf[18] & 0x00FF)) / 10));
                        bca.append(String.format(Locale.getDefault(), ", \"AGE\":%d", readBuf[20]));
                        bca.append(String.format(Locale.getDefault(), ", \"SEX\":%d", readBuf[21]));
                    }
                }
                if (readBuf[5] == (byte) 'B') {
                    bca.append(String.format(Locale.getDefault(), ", \"IsGuest\":%d", readBuf[28]));
                    bca.append(", \"IsComplete\":1}");

                    JSONObject obj = MakeCallbackValue(1, -8, m_strDeviceName + " Test Completed", "", m_nState, -1, bca.toString());
                    m_bCondition = true;
                    CheckCondition(10, obj);
                    m_bCondition = false;

                    continue;
                } else if (readBuf[5] == (byte) 'U') {
                    waitCnt = -40;

                    bca.append("\"IsComplete\":0}");

                    JSONObject obj = MakeCallbackValue(1, -6, m_strDeviceName + " BCA Ready", m_strDeviceName + " Connected", m_nState, -1, bca.toString());
                    m_bCondition = true;
                    CheckCondition(10, obj);
                    m_bCondition = false;

                    continue;
                }

                bca.append(String.format(Locale.getDefault(), ", \"IsGuest\":%d", 0));
                if ("InBodyBand".equals(m_strDeviceName)) {
                    bca.append(", \"IsComplete\":0}");
                } else {
                    if (m_nDataCnt == 0) {
                        m_nDataCnt = readBuf[28];
                    }

                    bca.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) (readBuf[28] - 1) / m_nDataCnt * (float) 100))));
                    bca.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", readBuf[28]));
                    bca.append(", \"IsComplete\":0}");
                }

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, bca.toString());
                m_bCondition = true;
                CheckCondition(6, obj);
                m_bCondition = false;

                if (!"InBodyBand".equals(m_strDeviceName)) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'C', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }

                continue;
            }

            if ("BE".equals(m_strLastCommand) && (readBuf[4] == (byte) 'B' && readBuf[5] == (byte) 'E')) {
                m_strLastCommand = "";
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(6, obj);
                m_bCondition = false;

                continue;
            }

            if ((readBuf[4] == (byte) 'B' && readBuf[5] == (byte) 'E')) {
                if (m_bDataClear) {
                    m_strLastCommand = "BE";
                    lastBuf = MakeSendCommand((byte) 'B', (byte) 'E', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    continue;
                } else {
                    JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                    m_bCondition = true;
                    CheckCondition(6, obj);
                    m_bCondition = false;

                    continue;
                }
            }

            if (readBuf[4] == (byte) 'H' && (readBuf[5] == (byte) 'S' || readBuf[5] == (byte) 'H' || readBuf[5] == (byte) 'R')) {
                if ((readBuf.length > 8 && readBuf.length < 19) || (readBuf[5] == (byte) 'S' && readBuf.length < 20)) {
                    continue;
                }
                StringBuilder hr = new StringBuilder();
                hr.append("{");
                if (readBuf.length > 8) {
                    hr.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", 2000 + readBuf[13], readBuf[14], readBuf[15]));
                    hr.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", readBuf[16], readBuf[17], readBuf[18]));
                    hr.append(String.format(Locale.getDefault(), ", \"HR\":%d", readBuf[6]));
                    hr.append(String.format(Locale.KOREA, ", \"HEIGHT\":%.1f", (double) (((readBuf[8] & 0x00FF) << 8 & 0xFF00) | (readBuf[7] & 0x00FF)) / 10));
                    hr.append(String.format(Locale.KOREA, ", \"WEIGHT\":%.1f", (double) (((readBuf[10] & 0x00FF) << 8 & 0xFF00) | (readBuf[9] & 0x00FF)) / 10));
                    hr.append(String.format(Locale.getDefault(), ", \"AGE\":%d", readBuf[11]));
                    hr.append(String.format(Locale.getDefault(), ", \"SEX\":%d", readBuf[12]));
                }

                if (readBuf[5] == (byte) 'H') {
                    hr.append(", \"IsComplete\":1}");

                    JSONObject obj = MakeCallbackValue(1, -8, m_strDeviceName + " Test Completed", "", m_nState, -1, hr.toString());
                    m_bCondition = true;
                    CheckCondition(11, obj);
                    m_bCondition = false;
                    continue;
                } else if (readBuf[5] == (byte) 'R') {
                    waitCnt = -30;
                    hr.append("\"IsComplete\":0}");

                    JSONObject obj = MakeCallbackValue(1, -6, m_strDeviceName + " HR Ready", m_strDeviceName + " Connected", m_nState, -1, hr.toString());
                    m_bCondition = true;
                    CheckCondition(11, obj);
                    m_bCondition = false;
                    continue;
                }

                if (m_nDataCnt == 0) {
                    m_nDataCnt = readBuf[19];
                }

                hr.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) (readBuf[19] - 1) / m_nDataCnt * (float) 100))));
                hr.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", readBuf[19]));
                hr.append(", \"IsComplete\":0}");

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, hr.toString());
                m_bCondition = true;
                CheckCondition(7, obj);
                m_bCondition = false;

                lastBuf = MakeSendCommand((byte) 'H', (byte) 'S', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            if ("HE".equals(m_strLastCommand) && (readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'E')) {
                m_strLastCommand = "";
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(7, obj);
                m_bCondition = false;

                continue;
            }

            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'E')) {
                if (m_bDataClear) {
                    m_strLastCommand = "HE";
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'E', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    continue;
                } else {
                    JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                    m_bCondition = true;
                    CheckCondition(7, obj);
                    m_bCondition = false;

                    continue;
                }
            }

            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'C') {
                if (readBuf.length < 27) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, 2000 + readBuf[6]);
                c.set(Calendar.MONTH, readBuf[7] - 1);
                c.set(Calendar.DAY_OF_MONTH, readBuf[8]);
                c.set(Calendar.HOUR_OF_DAY, readBuf[9]);
                c.set(Calendar.MINUTE, readBuf[10]);
                c.set(Calendar.SECOND, 0);

                c.add(Calendar.MINUTE, -30);

                StringBuilder act = new StringBuilder();
                act.append("{");
                act.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                act.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
                act.append(String.format(Locale.getDefault(), ", \"Walk\":%d", ((readBuf[11] & 0x00FF) << 8 & 0xFF00) | (readBuf[12] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"WalkTime\":%d", readBuf[15]));
                act.append(String.format(Locale.getDefault(), ", \"WalkCalories\":%d", ((readBuf[17] & 0x00FF) << 8 & 0xFF00) | (readBuf[18] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"WalkDistance\":%d", ((readBuf[21] & 0x00FF) << 8 & 0xFF00) | (readBuf[22] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"Run\":%d", ((readBuf[13] & 0x00FF) << 8 & 0xFF00) | (readBuf[14] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"RunTime\":%d", readBuf[16]));
                act.append(String.format(Locale.getDefault(), ", \"RunCalories\":%d", ((readBuf[19] & 0x00FF) << 8 & 0xFF00) | (readBuf[20] & 0x00FF)));
                act.append(String.format(Locale.getDefault(), ", \"RunDistance\":%d", ((readBuf[23] & 0x00FF) << 8 & 0xFF00) | (readBuf[24] & 0x00FF)));

                if (m_nDataCnt == 0) {
                    m_nDataCnt = (((readBuf[25] & 0x00FF) << 8 & 0xFF00) | (readBuf[26] & 0x00FF)) + 1;
                }

                act.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) (((readBuf[25] & 0x00FF) << 8 & 0xFF00) | (readBuf[26] & 0x00FF)) / m_nDataCnt * (float) 100))));
                act.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", ((readBuf[25] & 0x00FF) << 8 & 0xFF00) | (readBuf[26] & 0x00FF)));

                if (!"InBodyBand".equals(m_strDeviceName)) {
                    act.append(String.format(Locale.getDefault(), ", \"Level\":\"%c\"", readBuf.length > 29 ? readBuf[27] : "-"));
                }
                act.append(", \"IsComplete\":0}");

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, act.toString());
                m_bCondition = true;
                CheckCondition(8, obj);
                m_bCondition = false;

                lastBuf = MakeSendCommand((byte) 'A', (byte) 'C', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
                continue;
            }

            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'E') {
                if (readBuf.length < 26) {
                    continue;
                }
                Calendar c = Calendar.getInstance();
                String act = "{";
                act += String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", 2000 + readBuf[6], readBuf[7], readBuf[8]);
                act += String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", readBuf[9], c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
                act += String.format(Locale.getDefault(), ", \"Walk\":%d", ((readBuf[10] & 0x00FF) << 8 & 0xFF00) | (readBuf[11] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"WalkTime\":%d", ((readBuf[14] & 0x00FF) << 8 & 0xFF00) | (readBuf[15] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"WalkCalories\":%d", ((readBuf[18] & 0x00FF) << 8 & 0xFF00) | (readBuf[19] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"WalkDistance\":%d", ((readBuf[22] & 0x00FF) << 8 & 0xFF00) | (readBuf[23] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"Run\":%d", ((readBuf[12] & 0x00FF) << 8 & 0xFF00) | (readBuf[13] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"RunTime\":%d", ((readBuf[16] & 0x00FF) << 8 & 0xFF00) | (readBuf[17] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"RunCalories\":%d", ((readBuf[20] & 0x00FF) << 8 & 0xFF00) | (readBuf[21] & 0x00FF));
                act += String.format(Locale.getDefault(), ", \"RunDistance\":%d", ((readBuf[24] & 0x00FF) << 8 & 0xFF00) | (readBuf[25] & 0x00FF));

                if (!"InBodyBand".equals(m_strDeviceName)) {
                    act += String.format(Locale.getDefault(), ", \"Level\":\"%c\"", readBuf.length > 28 ? readBuf[26] : "-");
                }

                act += ", \"Percent\":100, \"IsComplete\":1}";

                if (m_bDataClear) {
                    lastBuf = MakeSendCommand((byte) 'M', (byte) 'E', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, act);
                m_bCondition = true;
                CheckCondition(8, obj);
                m_bCondition = false;
                continue;
            }

            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'S') {
                String parseSleep = ReadSleepData(readBuf, "");
                StringBuilder Sleep = new StringBuilder();
                Sleep.append("{");

                StringBuilder sleepHex = new StringBuilder();
                for (byte b : readBuf) {
                    sleepHex.append(String.format(Locale.getDefault(), "%02X ", b));
                }

                if (!"NoSleepData".equals(parseSleep)) {
                    Sleep.append(String.format(Locale.getDefault(), "\"Sleep\":\"%s\"", parseSleep));

                    if (m_nDataCnt == 0) {
                        m_nDataCnt = ((readBuf[readBuf.length - 4] << 8 & 0xFF00) | (readBuf[readBuf.length - 3] & 0x00FF));
                    }

                    Sleep.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", ((readBuf[readBuf.length - 4] << 8 & 0xFF00) | (readBuf[readBuf.length - 3] & 0x00FF))));
                    Sleep.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) (((readBuf[readBuf.length - 4] << 8 & 0xFF00) | (readBuf[readBuf.length - 3] & 0x00FF)) - 1) / m_nDataCnt * (float) 100))));
                    Sleep.append(", \"IsComplete\":0}");

                    JSONObject obj = MakeCallbackValue(1, 0, "", sleepHex.toString(), m_nState, -1, Sleep.toString());
                    m_bCondition = true;
                    CheckCondition(9, obj);
                    m_bCondition = false;

                    lastBuf = MakeSendCommand((byte) 'A', (byte) 'S', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                } else {
                    Sleep.append("\"Percent\":100");
                    Sleep.append(", \"IsComplete\":1}");
                    if (m_bDataClear) {
                        lastBuf = MakeSendCommand((byte) 'M', (byte) 'E', null);
                        _BleManager.SendData(lastBuf, lastBuf.length);
                    }

                    JSONObject obj = MakeCallbackValue(1, 0, "", sleepHex.toString(), m_nState, -1, Sleep.toString());
                    m_bCondition = true;
                    CheckCondition(9, obj);
                    m_bCondition = false;
                }

                continue;
            }

            if (readBuf[4] == (byte) 'A' && readBuf[5] == (byte) 'W') {
                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                m_bCondition = true;
                CheckCondition(14, obj);
                m_bCondition = false;

                continue;
            }

            if ((readBuf[4] == (byte) 'E' && readBuf[5] == (byte) 'T')) {
                waitCnt = -300;
                StringBuilder Training = new StringBuilder();
                Training.append("{");
                if (readBuf.length > 8) {
                    Training.append(String.format(Locale.getDefault(), "\"EZTraining\":%d", readBuf[6]));
                    Training.append(String.format(Locale.getDefault(), ",\"Action\":%d", readBuf[7]));
                    Training.append(String.format(Locale.getDefault(), ",\"Count\":%d,", readBuf[8]));
                }
                Training.append("\"IsComplete\":0}");

                JSONObject obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, Training.toString());
                m_bCondition = true;
                CheckCondition(18, obj);
                m_bCondition = false;

                continue;
            }

            if (readBuf[4] == (byte) 'U' && readBuf[5] == (byte) 'E') {
                SDK_bReceviedAK = false;
                isAbnormal = 1;
                _BleManager.SetConnectCallback(CallbackBleConnManager);
                _BleManager.StopConnectWithCallback();
                continue;
            }

            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'V')) {
                return;
            }

            if ((readBuf[4] == (byte) 'A' && readBuf[5] == (byte) '0')) {
                m_strFirmVer = new StringBuilder();
                m_strFirmVerFull = new StringBuilder();
                if (nbyte > 18) {
                    int i = 6;
                    while (i < findEtx && readBuf[i] != 0x1B) {
                        if (i == 20) {
                            if (readBuf[i] == (byte) 'N')
                                m_strFirmVerFull.append((char) readBuf[i]);
                        } else {
                            m_strFirmVer.append((char) readBuf[i]);
                            m_strFirmVerFull.append((char) readBuf[i]);
                        }
                        i++;
                    }
                    Log.i("IB_BleManager", "FirmVer : " + m_strFirmVer + "FirmVerFull : " + m_strFirmVerFull);
                }

                try {
                    if (!ReadFile()) {
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                m_nFileLoopIndex = 0;
                if (m_nFileLoop > 0) {
                    lastBuf = MakeSendCommand((byte) 'A', (byte) '1', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                }
                return;
            }

            if ((readBuf[4] == (byte) 'A' && readBuf[5] == (byte) '1')) {
                String Size = m_nFileSize + "";
                Size += Character.toString((char) 0x1B);
                byte[] data = Size.getBytes();

                lastBuf = MakeSendCommand((byte) 'A', (byte) '2', data);
                _BleManager.SendData(lastBuf, lastBuf.length);
                return;
            }

            if ((readBuf[4] == (byte) 'A' && readBuf[5] == (byte) '2')) {
                lastBuf = MakeSendCommand((byte) 'A', (byte) '3', GetStringByte());
                _BleManager.SendData(lastBuf, lastBuf.length);
                m_nFileLoopIndex++;

                int percent = (int) (((double) m_nFileLoopIndex / m_nFileLoop) * 100);

                JSONObject obj = MakeCallbackValue(1, 0, String.format(Locale.getDefault(), "%s Upgrade %d%%", m_strDeviceName, percent), "", 5, -1, String.format(Locale.getDefault(), "{\"Percent\":%d, \"IsComplete\":0}", percent));
                m_bCondition = true;
                CheckCondition(4, obj);
                m_bCondition = false;
                return;
            }

            if ((readBuf[4] == (byte) 'A' && readBuf[5] == (byte) '3')) {
                if (readBuf[6] == 0x45 || m_nFileLoopIndex < 1) {
                    m_nFileLoopIndex = 0;
                    lastBuf = MakeSendCommand((byte) 'A', (byte) '1', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    return;
                }

                if (m_nFileLoopIndex < m_nFileLoop) {
                    lastBuf = MakeSendCommand((byte) 'A', (byte) '3', GetStringByte());
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    m_nFileLoopIndex++;

                    int percent = (int) (((double) m_nFileLoopIndex / m_nFileLoop) * 100);

                    JSONObject obj = MakeCallbackValue(1, 0, String.format(Locale.getDefault(), "%s Upgrade %d%%", m_strDeviceName, percent), "", 5, -1, String.format(Locale.getDefault(), "{\"Percent\":%d, \"IsComplete\":0}", percent));
                    m_bCondition = true;
                    CheckCondition(4, obj);
                    m_bCondition = false;
                } else {
                    JSONObject obj = MakeCallbackValue(1, 0, String.format(Locale.getDefault(), "%s Upgrade Complete", m_strDeviceName), String.format(Locale.getDefault(), "%s Firmware Upgrade Done", m_strDeviceName), 6, -1, String.format(Locale.getDefault(), "{\"Percent\":%d, \"IsComplete\":1}", 100));
                    m_bCondition = true;
                    CheckCondition(4, obj);
                    m_bCondition = false;
                }
                return;
            }

            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'C')) {
                Disconnect();
                continue;
            }

            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'M')) {
                Disconnect();
                continue;
            }

            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'N')) {
                Disconnect();
                continue;
            }

            if ((readBuf[4] == (byte) 'S' && readBuf[5] == (byte) 'X')) {
                Disconnect();
                continue;
            }

            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'P')) {
                if (readBuf.length > 8 && readBuf.length < 42) {
                    continue;
                }
                JSONObject obj;
                int remain = 0;
                if (readBuf.length > 8) {
                    StringBuilder ppgHR = new StringBuilder();
                    ppgHR.append("{");

                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, 2000 + readBuf[6]);
                    c.set(Calendar.MONTH, readBuf[7] - 1);
                    c.set(Calendar.DAY_OF_MONTH, readBuf[8]);
                    c.set(Calendar.HOUR_OF_DAY, readBuf[9]);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);

                    ppgHR.append(String.format(Locale.getDefault(), "\"Date\":\"%04d-%02d-%02d\"", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                    ppgHR.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
                    ppgHR.append(String.format(Locale.getDefault(), ", \"HR\":[%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]"
                            , readBuf[10], readBuf[11], readBuf[12], readBuf[13], readBuf[14], readBuf[15], readBuf[16], readBuf[17], readBuf[18], readBuf[19]
                            , readBuf[20], readBuf[21], readBuf[22], readBuf[23], readBuf[24], readBuf[25], readBuf[26], readBuf[27], readBuf[28], readBuf[29]
                            , readBuf[30], readBuf[31], readBuf[32], readBuf[33], readBuf[34], readBuf[35], readBuf[36], readBuf[37], readBuf[38], readBuf[39]));

                    if (m_nDataCnt == 0) {
                        m_nDataCnt = (((readBuf[40] & 0x00FF) << 8 & 0xFF00) | (readBuf[41] & 0x00FF));
                    }

                    remain =  (((readBuf[40] & 0x00FF) << 8 & 0xFF00) | (readBuf[41] & 0x00FF)) - 1;

                    ppgHR.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) remain / m_nDataCnt * (float) 100))));
                    ppgHR.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", remain));

                    if (remain > 0) {
                        ppgHR.append(", \"IsComplete\":0}");
                    } else {
                        ppgHR.append(", \"IsComplete\":1}");
                    }

                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, ppgHR.toString());
                } else {
                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                }

                if (remain < 1 && m_bDataClear) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'K', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    final JSONObject retVal = obj;
                    mHandlerComm.postDelayed(new Runnable() {
                        public void run() {
                            m_bCondition = true;
                            CheckCondition(21, retVal);
                            m_bCondition = false;
                        }
                    }, 2000);
                    continue;
                }

                lastBuf = MakeSendCommand((byte) 'H', (byte) 'P', null);
                _BleManager.SendData(lastBuf, lastBuf.length);

                m_bCondition = true;
                CheckCondition(21, obj);
                m_bCondition = false;

                continue;
            }

            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'T')) {
                JSONObject obj;
                StringBuilder EcgRaw = new StringBuilder();
                EcgRaw.append("{");
                if (readBuf.length > 8) {

                    Calendar c = Calendar.getInstance();

                    EcgRaw.append(String.format(Locale.getDefault(), "\"DataCnt\":%d, \"Data\":[", readBuf[6]));
                    for (int i = 0; i < (readBuf.length - 8) / 6 && 12 + (i * 7) < readBuf.length; i++) {
                        c.set(Calendar.YEAR, 2000 + readBuf[8 + (i * 7)]);
                        c.set(Calendar.MONTH, readBuf[9 + (i * 7)] - 1);
                        c.set(Calendar.DAY_OF_MONTH, readBuf[10 + (i * 7)]);
                        c.set(Calendar.HOUR_OF_DAY, readBuf[11 + (i * 7)]);
                        c.set(Calendar.MINUTE, readBuf[12 + (i * 7)]);
                        c.set(Calendar.SECOND, 0);

                        if (i == 0) {
                            EcgRaw.append(String.format(Locale.getDefault(), "{\"Index\":%d", readBuf[7 + (i * 7)]));
                        } else {
                            EcgRaw.append(String.format(Locale.getDefault(), ",{\"Index\":%d", readBuf[7 + (i * 7)]));
                        }
                        EcgRaw.append(String.format(Locale.getDefault(), ", \"Date\":\"%04d-%02d-%02d\"", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                        EcgRaw.append(String.format(Locale.getDefault(), ", \"Time\":\"%02d:%02d:%02d\"}", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
                    }

                    EcgRaw.append("], \"IsComplete\":1}");

                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, EcgRaw.toString());
                } else {
                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                }

                if (m_bDataClear) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'Z', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    final JSONObject retVal = obj;
                    mHandlerComm.postDelayed(new Runnable() {
                        public void run() {
                            m_bCondition = true;
                            CheckCondition(22, retVal);
                            m_bCondition = false;
                        }
                    }, 2000);
                    continue;
                }

                m_bCondition = true;
                CheckCondition(22, obj);
                m_bCondition = false;
                continue;
            }

            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'M')) {
                if (readBuf.length > 8 && readBuf.length < 38) {
                    continue;
                }
                JSONObject obj;
                int remain = 0;
                if (readBuf.length > 8) {
                    StringBuilder EcgRaw = new StringBuilder();
                    EcgRaw.append("{");

                    EcgRaw.append(String.format(Locale.getDefault(), "\"Index\":%d", (readBuf[6] & 0x00F0) >> 4));
                    EcgRaw.append(String.format(Locale.getDefault(), ", \"EcgRaw\":[%d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d, %d]"
                            , ((readBuf[8] << 8 & 0xFF00) | (readBuf[9] & 0x00FF))
                            , ((readBuf[10] << 8 & 0xFF00) | (readBuf[11] & 0x00FF))
                            , ((readBuf[12] << 8 & 0xFF00) | (readBuf[13] & 0x00FF))
                            , ((readBuf[14] << 8 & 0xFF00) | (readBuf[15] & 0x00FF))
                            , ((readBuf[16] << 8 & 0xFF00) | (readBuf[17] & 0x00FF))
                            , ((readBuf[18] << 8 & 0xFF00) | (readBuf[19] & 0x00FF))
                            , ((readBuf[20] << 8 & 0xFF00) | (readBuf[21] & 0x00FF))
                            , ((readBuf[22] << 8 & 0xFF00) | (readBuf[23] & 0x00FF))
                            , ((readBuf[24] << 8 & 0xFF00) | (readBuf[25] & 0x00FF))
                            , ((readBuf[26] << 8 & 0xFF00) | (readBuf[27] & 0x00FF))
                            , ((readBuf[28] << 8 & 0xFF00) | (readBuf[29] & 0x00FF))
                            , ((readBuf[30] << 8 & 0xFF00) | (readBuf[31] & 0x00FF))
                            , ((readBuf[32] << 8 & 0xFF00) | (readBuf[33] & 0x00FF))
                            , ((readBuf[34] << 8 & 0xFF00) | (readBuf[35] & 0x00FF))
                            , ((readBuf[36] << 8 & 0xFF00) | (readBuf[37] & 0x00FF))
                    ));

                    if (m_nDataCnt == 0) {
                        m_nDataCnt = ((readBuf[6] & 0x000F) << 8 | (readBuf[7] & 0x00FF));
                    }

                    remain = (((readBuf[6] & 0x000F) << 8 | (readBuf[7] & 0x00FF)) - 1);

                    EcgRaw.append(String.format(Locale.getDefault(), ", \"Percent\":%d", (100 - (int) ((float) remain / m_nDataCnt * (float) 100))));
                    EcgRaw.append(String.format(Locale.getDefault(), ", \"RemainData\":%d", remain));

                    if (remain > 0) {
                        EcgRaw.append(", \"IsComplete\":0}");
                    } else {
                        EcgRaw.append(", \"IsComplete\":1}");
                    }

                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, EcgRaw.toString());
                } else {
                    obj = MakeCallbackValue(1, 0, "", "", m_nState, -1, "{\"IsComplete\":1}");
                }

                if (remain < 1 && m_bDataClear) {
                    lastBuf = MakeSendCommand((byte) 'H', (byte) 'Z', null);
                    _BleManager.SendData(lastBuf, lastBuf.length);
                    final JSONObject retVal = obj;
                    mHandlerComm.postDelayed(new Runnable() {
                        public void run() {
                            m_bCondition = true;
                            CheckCondition(23, retVal);
                            m_bCondition = false;
                        }
                    }, 2000);
                    continue;
                }

                m_bCondition = true;
                CheckCondition(23, obj);
                m_bCondition = false;
                continue;
            }

            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'Z')) {
                continue;
            }

            if ((readBuf[4] == (byte) 'H' && readBuf[5] == (byte) 'z')) {
                m_bCondition = true;
                CheckCondition(24, null);
                m_bCondition = false;

                lastBuf = MakeSendCommand((byte) 'H', (byte) 'z', null);
                _BleManager.SendData(lastBuf, lastBuf.length);
            }
        }
    }
}
