package com.calretix.inbodysdk;

import android.os.Handler;
import android.util.Log;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONObject;

public class IB_BleManager {
    private static String m_strDeviceName;
    private static int m_nState;
    private final IB_BTConnManager _BTManager = IB_BTConnManager.getInstance();
    private final IB_BleConnManager _BleManager = IB_BleConnManager.getInstance();
    private static BLENoyiCallback m_NotiCallback;

    private static byte[] lastBuf;

    private static double m_dWeight;
    private static double m_dHeight;
    private static String m_strGender;
    private static int m_nAge;

    private static boolean m_bCondition;
    private static boolean m_bTimeFormat;
    private static int isAbnormal;

    private static Handler mHandlerComm;
    private static byte[] resultString;
    private static int offset = 0;

    private static int waitCnt = 0;

    private void ReadyForComm(){
        m_nState = 2;
        JSONObject retVal;
        // Non-H20 devices are notified right away; for InBodyH20 the ready value goes only to
        // CheckCondition.
        if(!m_strDeviceName.contains("InBodyH20")) {
            retVal = MakeCallbackValue(1, -6, m_strDeviceName + " Connected", m_strDeviceName + " Ready for Commucation", m_nState, -1, "");
            if (m_NotiCallback != null)
                m_NotiCallback.CallbackNoti(retVal);
        }
        else{
            retVal = MakeCallbackValue(1, -6, m_strDeviceName + " Ready", m_strDeviceName + " Ready for InBody Test", m_nState, -1, "");
        }
        // m_bCondition is true only during this CheckCondition call and is cleared afterwards.
        m_bCondition = true;
        CheckCondition(4, retVal);
        m_bCondition = false;
    }

    private void Trim(){

        // Shifts the buffer left so the first 0x02 start byte sits at index 0; if no 0x02 lies
        // within offset, cnt stays 0 and nothing moves.
        if(resultString[0] == 0x02) return;
        int cnt = 0;
        for(int i = 0; i < offset; i ++){
            if(resultString[i] == 0x02) {
                cnt = i;
                break;
            }
        }

        // Bytes past the new offset are zeroed so stale data cannot be read as part of the next
        // frame.
        for(int j = 0; j < resultString.length; j++){
            if(j < offset){
                resultString[j] = resultString[j+cnt];
            }
            else
                resultString[j] = 0;
        }
        offset = offset - cnt;
    }

    private void CheckComm(){
        mHandlerComm.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("IB_BleManager", "Checkcomm Called : " + waitCnt);
                // The watchdog reschedules itself only while state is 2 or 3; any other state ends
                // the polling chain.
                if(m_nState == 2 ||
                        m_nState == 3){
                    waitCnt++;
                    // Each tick is one second; at six ticks the InBodyH/InBodyon path disconnects
                    // only when a command is pending (lastBuf set), otherwise the next tick falls
                    // into the waitCnt > 5 branch.
                    if(waitCnt == 6 && (m_strDeviceName.contains("InBodyH") || m_strDeviceName.contains("InBodyon"))){
                        if(lastBuf != null) {
                            isAbnormal = 2;
                            Disconnect();
                        }
                    }
                    else if(waitCnt > 5) {
                        isAbnormal = 3;
                        Disconnect();
                    }
                    else if(lastBuf != null && waitCnt == 3){
                        Log.i("IB_BleManager", "Resend buffer");
                        if(!m_strDeviceName.equals("InBodyH20") && !m_strDeviceName.equals("InLabActive"))
                            _BleManager.SendData(lastBuf, lastBuf.length);
                        else
                            _BTManager.SendData(lastBuf);

                        CheckComm();
                    }
                    else {
                        CheckComm();
                    }
                }
            }
        }, 1000);
    }
    private byte[] MakeSendCommand(byte cmd1, byte cmd2, byte[] data){
        if(data == null) data = new byte[0];
        byte[] Buf = new byte[8+data.length];
        Buf[0] = 0x02;
        if(m_strDeviceName.contains("InBodyH20") || m_strDeviceName.contains("InBodyon"))
            Buf[1] = 0x48;
        else
            Buf[1] = 0x57;
        // Payload length counts cmd1, cmd2 and data (total minus 6 framing bytes), split into two
        // 6-bit groups each offset by 0x0A; e.g. 3 data bytes give 5, so Buf[2]=0x0F and
        // Buf[3]=0x0A. Lengths of 4096 or more do not fit.
        Buf[2] = (byte)(((Buf.length - 6) & 0b00111111) + 0x0A);
        Buf[3] = (byte)(((Buf.length - 6) >> 6 & 0b00111111) + 0x0A);
        Buf[4] = cmd1;
        Buf[5] = cmd2;
        System.arraycopy(data, 0, Buf, 6, data.length);
        Buf[Buf.length - 2] = 0;
        // Checksum sums bytes 1 through the last data byte with byte overflow; only its low 6 bits
        // plus 0x0A are kept, so the sent value is always 0x0A..0x49.
        for(int i = 1; i < Buf.length-2; i ++)
            Buf[Buf.length-2] += (byte) Buf[i];
        Buf[Buf.length - 2] = (byte)((Buf[Buf.length-2] & 0b00111111) + 0x0A);
        Buf[Buf.length - 1] = 0x03;

        return Buf;
    }

    private byte[] MakeAI(boolean isShort){
        Calendar c = Calendar.getInstance();
        int yyyy = c.get(Calendar.YEAR);
        int mm = c.get(Calendar.MONTH) + 1;
        int dd = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        // Calendar counts Sunday as 1, so the week day sent runs 0-6 starting from Sunday.
        int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;
        int len = 14;
        // The 12-byte short form drops age and the time-format flag, and is used only when isShort
        // is set and the 24-hour flag is off.
        if(isShort && !m_bTimeFormat) len = 12;
        byte[] Buf = new byte[len];
        // Year is sent as an offset from 2000, so it must fit in a byte.
        Buf[0] = (byte)(yyyy - 2000);               // year
        Buf[1] = (byte)mm;                          // month
        Buf[2] = (byte)dd;                          // day
        Buf[3] = (byte)weekDay;                     // week
        Buf[4] = (byte)hour;                        // hour
        Buf[5] = (byte)min;                         // min
        Buf[6] = (byte)sec;                         // sec
        // Weight and height are sent in tenths as high and low bytes; e.g. 70.5 kg gives 705, that
        // is 0x02 and 0xC1.
        Buf[7] = (byte)(m_dWeight * 10 / 256);      // weight upp
        Buf[8] = (byte)((int)(m_dWeight * 10) % 256);     // weight low
        Buf[9] = (byte)(m_dHeight * 10 / 256);      // height upp
        Buf[10] = (byte)((int)(m_dHeight * 10) % 256);     // height low

        if(m_strGender.equals("M"))
            Buf[11] = 0x01;
        else
            Buf[11] = 0x00;

        if(!isShort || m_bTimeFormat) {
            Buf[12] = (byte) m_nAge;
            if (m_bTimeFormat)
                Buf[13] = 0x01;
            else
                Buf[13] = 0x00;
        }
        return Buf;
    }

    private byte[] MakeAP(String mobileNumber){
        int len = 16;
        byte[] Buf = new byte[len];
        String strHP = mobileNumber;
        char[] arrHP = strHP.toCharArray();
        for(int i = 0; i < len-1; i ++) {
            if(i < arrHP.length) {
                // Each phone character must be a decimal digit, otherwise parseInt throws; digits
                // become ASCII, shorter numbers are padded with spaces to 15, longer ones are cut,
                // and 0x1b ends the field.
                Buf[i] = (byte) (0x30|(byte) Integer.parseInt(arrHP[i] + ""));
            }
            else{
                Buf[i] = 0x20;
            }
        }
        Buf[len-1] = 0x1b;
        return Buf;
    }

    private byte[] MakeHC(String gender, double height, int age){

        byte[] Buf = new byte[4];
        if(gender.equals("M"))
            Buf[0] = 0x01;
        else
            Buf[0] = 0x00;

        Buf[1] = (byte)age;
        Buf[2] = (byte)(height * 10 / 256);
        Buf[3] = (byte)((int)(height * 10) % 256);

        return Buf;
    }
    private String ReadSleepData(byte[] frame, String sleep){
        if(frame.length <= 8) return "NoSleepData";

        // Counts above 0x63 are taken as offset by 100, and every byte from 6 up to the checksum
        // is shifted down by 100 before parsing.
        if((frame[6] & 0xff) > 0x63){
            for(int i = 6; i < frame.length-2; i ++){
                frame[i] = (byte)(frame[i] - 100);
            }
        }

        Calendar someday = Calendar.getInstance();

        someday.set(2000+frame[11],frame[12],frame[13],frame[14],frame[15]);
        if("".equals(sleep))
            sleep = String.format(Locale.getDefault(),"%04d%02d%02d,%02d%02d", 2000+frame[11], frame[12], frame[13], frame[14], frame[15]);
        else
            sleep = String.format(Locale.getDefault(),"%s;%04d%02d%02d,%02d%02d", sleep, 2000+frame[11], frame[12], frame[13], frame[14], frame[15]);
        // frame[6] sets the number of 4-byte segments starting at index 16; the frame must hold 16
        // + 4*frame[6] bytes.
        for(int i = 0; i < frame[6]; i ++){
            sleep = String.format(Locale.getDefault(),"%s,%02d%02d,%02d%02d", sleep, frame[16+i*4], frame[17+i*4], frame[18+i*4], frame[19+i*4]);
        }
        someday.set(Calendar.HOUR_OF_DAY, frame[7]);
        someday.set(Calendar.MINUTE, frame[8]);

        // If the end time (frame[7]:frame[8]) is earlier than the start time
        // (frame[14]:frame[15]), the sleep crossed midnight, so a day is added before the end time
        // is formatted.
        if(((frame[7] << 8) | frame[8]) < ((frame[14] << 8) | frame[15])) {

            someday.add(Calendar.HOUR_OF_DAY,24);
        }
        sleep = String.format(Locale.getDefault(),"%s,%02d%02d", sleep, someday.get(Calendar.HOUR_OF_DAY),someday.get(Calendar.MINUTE));

        return sleep;
    }
    private String ReadOnData(byte[] frame){
        StringBuilder data = new StringBuilder();
        int newValue = 0;
        // Values are big-endian 16-bit unsigned with byte 6 high and byte 7 low; e.g. 0x02,0x9A
        // gives 666, reported as 66.6.
        newValue |= (int)((frame[6] << 8) & 0x0000FF00);
        newValue |= (int)(frame[7] & 0x000000FF);

        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (int)((frame[8] << 8) & 0x0000FF00);
        newValue |= (int)(frame[9] & 0x000000FF);
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (int)((frame[10] << 8) & 0x0000FF00);
        newValue |= (int)(frame[11] & 0x000000FF);
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (int)((frame[12] << 8) & 0x0000FF00);
        newValue |= (int)(frame[13] & 0x000000FF);
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (int)((frame[14] << 8) & 0x0000FF00);
        // Byte 14 is a whole part and byte 15 a decimal part: e.g. 0x02,0x05 gives 2*10+5 = 25.
        if(newValue > 0) newValue = newValue / 256 * 10;
        newValue += (int)(frame[15] & 0x000000FF);
        data.append(newValue);
        data.append(",");

        // Reads 59 words from index 16, so the frame must reach index 133; indices 16-20 are in
        // thousandths, index 3 in hundredths and the rest in tenths, with no comma after the last.
        for(int i = 0; i < 59; i ++) {
            newValue = 0;
            newValue |= (int)((frame[16+i*2] << 8) & 0x0000FF00);
            newValue |= (int)(frame[17+i*2] & 0x000000FF);
            if(i == 16 || i == 17 || i == 18 || i == 19 || i == 20){
                data.append(newValue/1000.0);
                data.append(",");
            }
            else if(i == 3){
                data.append(newValue/100.0);
                data.append(",");
            }
            else if(i>=41 && i <= 50) {
                data.append(newValue/10.0);
                data.append(",");
            }
            else if(i<58){
                data.append(newValue/10.0);
                data.append(",");
            }
            else{
                data.append(newValue/10.0);
            }
        }
        return data.toString();
    }

    private String ReadH20Data(byte[] frame){
        StringBuilder data = new StringBuilder();
        int newValue = 0;
        newValue |= (int)((frame[6] << 8) & 0x0000FF00);
        newValue |= (int)(frame[7] & 0x000000FF);

        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (int)((frame[8] << 8) & 0x0000FF00);
        newValue |= (int)(frame[9] & 0x000000FF);
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (int)((frame[10] << 8) & 0x0000FF00);
        newValue |= (int)(frame[11] & 0x000000FF);
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (int)((frame[12] << 8) & 0x0000FF00);
        newValue |= (int)(frame[13] & 0x000000FF);
        data.append(newValue/10.0);
        data.append(",");
        newValue = 0;
        newValue |= (int)((frame[14] << 8) & 0x0000FF00);
        if(newValue > 0) newValue = newValue / 256 * 10;
        newValue += (int)(frame[15] & 0x000000FF);
        data.append(newValue);
        data.append(",");

        // Reads 41 words from index 16 through index 97, so the frame needs at least 98 bytes; the
        // nine character bytes at 98-106 are read only when the frame is longer than 108.
        for(int i = 0; i < 41; i ++) {
            newValue = 0;
            newValue |= (int)((frame[16+i*2] << 8) & 0x0000FF00);
            newValue |= (int)(frame[17+i*2] & 0x000000FF);
            if(i == 16 || i == 17 || i == 18 || i == 19 || i == 20){
                data.append(newValue/1000.0);
                data.append(",");
            }
            else if(i == 3){
                data.append(newValue/100.0);
                data.append(",");
            }
            else{
                data.append(newValue/10.0);
                data.append(",");
            }
        }
        try {
            if (frame.length > 108) {
                // nine trailing bytes appended as characters
                for (int i = 0; i < 9; i++) {
                    data.append((char) frame[98 + i]);
                }
            } else {
                data.append("0");
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return data.toString();
    }
}
