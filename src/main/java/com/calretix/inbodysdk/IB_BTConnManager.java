/*
 * Connects to a device over a classic Bluetooth RFCOMM socket on a worker thread and reads from it
 * until the link ends. Connect, reconnect, stop and data events go to one ConnectCallback on the
 * main looper. StartConnectWithCallback sets mState to connecting and starts the thread; Connect
 * moves it to connected, Read loops until the stream ends or fails, and Close sets it back to none
 * and reports the stop once per link. mState, the callback and the handler are static and shared
 * by the single instance getInstance creates. The callback must be set before a connect starts.
 */
package com.calretix.inbodysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classic Bluetooth (RFCOMM) transport for the scales that IB_BleManager sends to it. The socket
 * is connected and read on a thread of its own; state changes and reads are handed to the main
 * looper.
 */
public class IB_BTConnManager {
    private static IB_BTConnManager InBodyBTConnInstance;
    private static IB_BleManager.ConnectCallback m_Callback;
    private static Handler mHandler;

    /**
     * Read and written on both the worker thread and the caller's thread; Connect's switch to
     * connected and Close both lock the instance, so a Close during a connect makes Connect
     * discard its socket.
     */
    private static int mState = IB_SDKConst.STATE_NONE;
    private BluetoothSocket mSocket;

    private IB_BTConnManager() {
        m_Callback = null;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == IB_SDKConst.MESSAGE_READ) {
                    // msg.obj holds a copy of exactly the bytes read, and arg1 their count, as
                    // Read builds it.
                    m_Callback.CallbackDataReceived((byte[]) msg.obj, msg.arg1);
                } else if (msg.what == IB_SDKConst.MESSAGE_STATE_CHANGE) {
                    // arg1 is the new state; for STATE_NONE, arg2 is the status reported.
                    if (msg.arg1 == IB_SDKConst.STATE_CONNECTED) {
                        m_Callback.CallbackServicesDiscovered(true);
                    } else if (msg.arg1 == IB_SDKConst.STATE_CONNECTING) {
                        m_Callback.CallbackReconnect(true);
                    } else {
                        // The remaining case is STATE_NONE sent by Close, with status 0 for a stop
                        // or broken link and -999 when both connect tries failed.
                        JSONObject retVal = new JSONObject();
                        try {
                            retVal.put("Status", msg.arg2);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        m_Callback.CallbackStopConnect(retVal);
                    }
                }
            }
        };
    }

    public static IB_BTConnManager getInstance() {
        // The lock and second check make sure only one instance, and so one main-looper handler,
        // is created when threads race here.
        if (InBodyBTConnInstance == null) {
            synchronized (IB_BTConnManager.class) {
                if (InBodyBTConnInstance == null) {
                    InBodyBTConnInstance = new IB_BTConnManager();
                }
            }
        }
        return InBodyBTConnInstance;
    }

    public void SetConnectCallback(IB_BleManager.ConnectCallback callback) {
        m_Callback = callback;
    }

    public void StartConnectWithCallback(String _DeviceName, Context _Context, BluetoothAdapter _BluetoothAdapter, final BluetoothDevice _Device) {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("BleState", IB_SDKConst.CONNECTING);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        // Called on the caller's thread before the worker starts, so a callback that is still null
        // throws a NullPointerException here.
        m_Callback.CallbackStartConnect(retVal);

        // mState is set before the thread starts, so a StopConnectWithCallback that arrives during
        // the first try is seen by Connect's check.
        _BluetoothAdapter.cancelDiscovery();
        mState = IB_SDKConst.STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed connect is tried once more before the stop is reported.
                if (!Connect(_Device)) {
                    // Close already ran and reported the stop, so the worker ends without a second
                    // report.
                    if (mState != IB_SDKConst.STATE_CONNECTING) {
                        return;
                    }
                    // The handler turns this into CallbackReconnect(true) before the second try.
                    mHandler.obtainMessage(IB_SDKConst.MESSAGE_STATE_CHANGE, IB_SDKConst.STATE_CONNECTING, 0).sendToTarget();
                    if (!Connect(_Device)) {
                        // Close sends -999 as arg2; if a stop already happened, it returns without
                        // reporting again.
                        Close(-999);
                        return;
                    }
                }
                Read();
            }
        }).start();
    }

    /**
     * Closes the socket and reports Status 0, once, whether the link is stopped here or breaks.
     */
    public void StopConnectWithCallback() {
        Close(0);
    }

    public void SendData(byte[] data) {
        BluetoothSocket socket = mSocket;
        // The socket is read once into a local, so a Close that nulls mSocket after this check
        // does not break the write. An IOException is only printed and never reported.
        if (mState != IB_SDKConst.STATE_CONNECTED || socket == null) {
            Log.w(IB_SDKConst.TAG, "SendData dropped : not connected");
            return;
        }
        try {
            socket.getOutputStream().write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean Connect(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            // Each try makes a fresh socket from IB_SDKConst.MY_UUID. A failed socket is closed
            // before returning false, so the retry starts clean.
            socket = device.createRfcommSocketToServiceRecord(IB_SDKConst.MY_UUID);
            socket.connect();
        } catch (IOException e) {
            Log.w(IB_SDKConst.TAG, "RFCOMM connect failed : " + e.getMessage());
            CloseSocket(socket);
            return false;
        }
        synchronized (this) {
            // A Close that ran while connect() was blocking left mState at STATE_NONE; the new
            // socket is then closed, and no connected event is sent.
            if (mState != IB_SDKConst.STATE_CONNECTING) {
                CloseSocket(socket);
                return false;
            }
            mSocket = socket;
            mState = IB_SDKConst.STATE_CONNECTED;
        }
        mHandler.obtainMessage(IB_SDKConst.MESSAGE_STATE_CHANGE, IB_SDKConst.STATE_CONNECTED, 0).sendToTarget();
        return true;
    }

    private void Read() {
        // Each read is copied to its exact length before posting, so the buffer can be reused
        // while the main looper still handles the earlier chunk.
        byte[] buffer = new byte[1024];
        try {
            InputStream in = mSocket.getInputStream();
            while (true) {
                int bytes = in.read(buffer);
                // A negative count means the remote end closed the stream. Both this case and an
                // IOException end in Close(0).
                if (bytes < 0) {
                    break;
                }
                mHandler.obtainMessage(IB_SDKConst.MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
            }
        } catch (IOException e) {
            Log.i(IB_SDKConst.TAG, "RFCOMM link lost : " + e.getMessage());
        }
        Close(0);
    }

    private synchronized void Close(int status) {
        // Whichever comes first among a stop, the end of Read or the failed retry does the
        // reporting; later calls return here.
        if (mState == IB_SDKConst.STATE_NONE) {
            return;
        }
        mState = IB_SDKConst.STATE_NONE;
        CloseSocket(mSocket);
        mSocket = null;
        mHandler.obtainMessage(IB_SDKConst.MESSAGE_STATE_CHANGE, IB_SDKConst.STATE_NONE, status).sendToTarget();
    }

    private void CloseSocket(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
