/*
 * Keeps a map of paired Bluetooth device records, keyed by broadcast ID, and persists it between
 * runs. The main path stores the whole container as Gson JSON in SharedPreferences under saveKey.
 * readPairedDeviceInfoFromFile parses that entry, the save and delete methods change the map and
 * write it back through saveToSharedPreferences, and every lookup here starts from that same read,
 * so each call re-parses the stored JSON. saveToFile and readFromFile form a separate pair that
 * use Java serialization to an app-private file and do not touch the preferences entry.
 */
package com.calretix.inbodysdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IB_PairedDeviceInfo implements Serializable {

    /**
     * Fixed at 1, so a stream written by saveToFile stays readable by readFromFile while the
     * fields stay compatible. A mismatch raises InvalidClassException, an IOException, which
     * readFromFile turns into null.
     */
    private static final long serialVersionUID = 1;
    /**
     * The fully qualified class name is the SharedPreferences key for the JSON, so moving or
     * renaming the class changes the key and earlier saved data is no longer found.
     */
    private static final String saveKey = IB_PairedDeviceInfo.class.getName();
    /**
     * readFromFile opens the name held here, while saveToFile writes the literal
     * "PairedDeviceInfo.ser". The two only refer to the same file while this field keeps that
     * value.
     */
    public static String fileName = "PairedDeviceInfo.ser";
    /**
     * Keys are broadcast IDs, as the put calls show. The map is null until set, and the getter
     * hands out this same instance, which the static methods change in place.
     */
    private HashMap<String, IB_BTDeviceInfo> pairedDeviceMap;

    public IB_PairedDeviceInfo() {
    }


    public HashMap<String, IB_BTDeviceInfo> getPairedDeviceMap() {
        return pairedDeviceMap;
    }

    public void setPairedDeviceMap(HashMap<String, IB_BTDeviceInfo> pairedDeviceMap) {
        this.pairedDeviceMap = pairedDeviceMap;
    }

    /**
     * @param context
     * @Description Save Object to File.
     */
    public void saveToFile(Context context) {
        try {
            // Only getName() of this File is used. openFileOutput takes a bare name and writes
            // into the app's private files directory, so the external-storage path does not decide
            // where the bytes go.
            File savingFile = new File(Environment.getExternalStorageDirectory(),
                    "/" + "PairedDeviceInfo.ser");

            FileOutputStream fileOutputStream =
                    context.openFileOutput(savingFile.getName(), Context.MODE_PRIVATE);
            ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);

            // Writes the whole object, map included. Any non-serializable record raises
            // NotSerializableException, an IOException, which is caught and only printed.
            outputStream.writeObject(this);

            outputStream.close();
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param appContext
     * @return IB_PairedDeviceInfo
     * @Description Read saved paired device info from SharedPreferences.
     */
    public static IB_PairedDeviceInfo readPairedDeviceInfoFromFile(Context appContext) {

        // The preferences file name comes from getApplicationInfo().name, the same expression used
        // by both private preference helpers, so reads and writes meet in one file.
        SharedPreferences readPrefs = appContext.getSharedPreferences(
                appContext.getApplicationInfo().name, Context.MODE_PRIVATE);

        if (null != readPrefs) {
            // When nothing has been saved, getString returns null and Gson.fromJson(null) yields
            // null, so callers see null on a fresh install.
            String jsonString = readPrefs.getString(saveKey, null);
            Gson gson = new Gson();
            return gson.fromJson(jsonString, IB_PairedDeviceInfo.class);
        } else {
            return null;
        }

    }

    /**
     * Returns the record stored under the broadcast ID key. It returns null for a null or empty
     * key, when nothing is stored, when the map is null or empty, or when the key is absent.
     */
    public static IB_BTDeviceInfo getDeviceByBroadcastId(String key, Context appContext) {
        if (null != key && key.length() > 0) {
            IB_PairedDeviceInfo pairDeviceInfo = readPairedDeviceInfoFromFile(appContext);

            if (null != pairDeviceInfo) {
                if (null != pairDeviceInfo.getPairedDeviceMap()) {
                    if (!pairDeviceInfo.getPairedDeviceMap().isEmpty()) {
                        return pairDeviceInfo.getPairedDeviceMap().get(key);
                    }
                }
            }
        }
        return null;
    }

    /**
     * @param context
     * @return IB_PairedDeviceInfo
     * @Description Read Object from File.
     */
    public static IB_PairedDeviceInfo readFromFile(Context context) {

        // Reads the file named by fileName. Any I/O or class error is logged and reported as null
        // rather than thrown, and the streams are closed either way.
        try (FileInputStream fileInputStream = context.openFileInput(fileName);
             ObjectInputStream inputStream = new ObjectInputStream(fileInputStream)) {

            return (IB_PairedDeviceInfo) inputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param appContext
     * @param pairedDevice
     * @Description Save Paired Device Info.
     */
    public static void savePairedDeviceInfoToFile(Context appContext, IB_BTDeviceInfo pairedDevice) {
        // The device ID is checked, but the broadcast ID used as the map key is not. HashMap
        // accepts a null key, so a record with a null broadcast ID is stored under null.
        if (null != pairedDevice && pairedDevice.getDeviceId() != null) {
            // Read saved paired device info
            IB_PairedDeviceInfo savePairedDeviceInfo = readPairedDeviceInfoFromFile(appContext);

            if (null != savePairedDeviceInfo) {
                HashMap<String, IB_BTDeviceInfo> pairedDeviceHashMap =
                        savePairedDeviceInfo.getPairedDeviceMap();
                if (null != pairedDeviceHashMap && pairedDeviceHashMap.size() > 0) {
                    // Matching is by device ID, not broadcast ID, so a device whose broadcast ID
                    // changed replaces its old entry. For example, with {"B1" -> D} stored, saving
                    // D with broadcast ID "B2" finds "B1", removes it and puts "B2", leaving one
                    // entry.
                    String tempBroadcastID =
                            isPairedDeviceExist(pairedDeviceHashMap, pairedDevice.getDeviceId());
                    if (tempBroadcastID != null) {
                        // If exists, remove it first.
                        pairedDeviceHashMap.remove(tempBroadcastID);
                        pairedDeviceHashMap.put(pairedDevice.getBroadcastID(), pairedDevice);
                    } else {
                        pairedDeviceHashMap.put(pairedDevice.getBroadcastID(), pairedDevice);
                    }
                    savePairedDeviceInfo.setPairedDeviceMap(pairedDeviceHashMap);
                } else {
                    // A stored container whose map is null or empty gets a fresh map holding just
                    // this device.
                    HashMap<String, IB_BTDeviceInfo> deviceInfoMap = new HashMap<>();
                    deviceInfoMap.put(pairedDevice.getBroadcastID(), pairedDevice);
                    savePairedDeviceInfo.setPairedDeviceMap(deviceInfoMap);
                }
            } else {
                // Nothing was stored, or the stored JSON parsed to null, so a new container is
                // built.
                savePairedDeviceInfo = new IB_PairedDeviceInfo();
                HashMap<String, IB_BTDeviceInfo> deviceInfoMap = new HashMap<>();
                deviceInfoMap.put(pairedDevice.getBroadcastID(), pairedDevice);
                savePairedDeviceInfo.setPairedDeviceMap(deviceInfoMap);
            }

            Gson gson = new Gson();
            // The whole container is rewritten each time. apply updates the in-memory preferences
            // at once, so a read straight after this call already sees the new JSON.
            String deviceInfo = gson.toJson(savePairedDeviceInfo);
            saveToSharedPreferences(appContext, saveKey, deviceInfo);

        }
    }

    /**
     * @param appContext
     * @param broadcastId
     * @Description Delete Paired Device Info.
     */
    public static void deletePairedDeviceInfo(Context appContext, String broadcastId) {
        // The preferences are written back only when the key was present. Otherwise the stored
        // JSON is left untouched.
        if (null != broadcastId && broadcastId.length() > 0) {
            // Read saved paired device info
            IB_PairedDeviceInfo savePairedDeviceInfo = readPairedDeviceInfoFromFile(appContext);

            if (null != savePairedDeviceInfo) {
                HashMap<String, IB_BTDeviceInfo> pairedDeviceHashMap =
                        savePairedDeviceInfo.getPairedDeviceMap();
                if (null != pairedDeviceHashMap && pairedDeviceHashMap.size() > 0) {
                    if (pairedDeviceHashMap.containsKey(broadcastId)) {
                        pairedDeviceHashMap.remove(broadcastId);
                        savePairedDeviceInfo.setPairedDeviceMap(pairedDeviceHashMap);
                        Gson gson = new Gson();
                        String deviceInfo = gson.toJson(savePairedDeviceInfo);
                        saveToSharedPreferences(appContext, saveKey, deviceInfo);
                    }

                }
            }
        }
    }

    /**
     * Returns the broadcast ID read from the matching record, not the map key it sits under. Null
     * values are skipped. The first match in HashMap iteration order wins, and that order is
     * unspecified. It returns null for a null deviceId, a null or empty map, or no match.
     */
    public static String isPairedDeviceExist(Map<String, IB_BTDeviceInfo> hashMap, String deviceId) {
        if (deviceId != null) {
            if (null != hashMap && !hashMap.isEmpty()) {
                Iterator<Map.Entry<String, IB_BTDeviceInfo>> itr = hashMap.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, IB_BTDeviceInfo> entry = itr.next();

                    IB_BTDeviceInfo lsDevice = entry.getValue();
                    if (null != lsDevice) {
                        if (deviceId.equals(lsDevice.getDeviceId())) {
                            return lsDevice.getBroadcastID();
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * @param appContext
     * @param key
     * @return String
     * @Description to Read Saved Value from SharedPreferences with Specific key.
     */
    private static String readFromSharedPreferences(Context appContext, String key) {
        // Returns null for a null context, a null or empty key, or a missing value.
        if (null != appContext && null != key && key.length() > 0) {
            SharedPreferences readPrefs = appContext.getSharedPreferences(
                    appContext.getApplicationInfo().name, Context.MODE_PRIVATE);

            if (null != readPrefs) {
                return readPrefs.getString(key, null);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * @param appContext
     * @param key
     * @param value
     * @Description to Save Value to SharedPreferences with Specific key.
     */
    private static void saveToSharedPreferences(Context appContext, String key, String value) {
        // Does nothing at all when any argument is null or the key is empty, so a null value never
        // overwrites what is stored.
        if (null != appContext && null != key && key.length() > 0 && null != value) {

            SharedPreferences savePrefs = appContext.getSharedPreferences(
                    appContext.getApplicationInfo().name, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = savePrefs.edit();
            ed.putString(key, value);
            ed.apply();
        }
    }

    /**
     * @param appContext application context
     * @return List<IB_BTDeviceInfo> Paired Device List, or null if nothing is saved
     * @Description Get Pairing Device Info.
     */
    public static List<IB_BTDeviceInfo> getPairedDeviceInfo(Context appContext) {
        // Builds a new list on each call, skipping null records, in HashMap order rather than save
        // order. It returns an empty list for an empty map, and null when nothing is stored or the
        // map is null.
        IB_PairedDeviceInfo mPairedDeviceInfo = readPairedDeviceInfoFromFile(appContext);

        if (null != mPairedDeviceInfo) {
            if (null != mPairedDeviceInfo.getPairedDeviceMap()) {
                List<IB_BTDeviceInfo> deviceList = new ArrayList<>();

                Map<String, IB_BTDeviceInfo> deviceMap = mPairedDeviceInfo.getPairedDeviceMap();

                for (Map.Entry<String, IB_BTDeviceInfo> entry : deviceMap.entrySet()) {
                    IB_BTDeviceInfo lsDevice = entry.getValue();
                    if (null != lsDevice) {
                        deviceList.add(lsDevice);
                    }

                }

                return deviceList;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * @param appContext application context
     * @param dataType the type of a paired device.
     * @return IB_BTDeviceInfo Paired Device
     * @Description Get Pairing Device Info.
     */
    public static IB_BTDeviceInfo getPairedDevice(Context appContext, int dataType) {
        // Returns the first record whose type equals dataType. If several paired devices share a
        // type, which one comes back depends on HashMap order.
        List<IB_BTDeviceInfo> deviceList = getPairedDeviceInfo(appContext);

        if (deviceList != null) {
            for (IB_BTDeviceInfo device : deviceList) {
                if (device.getDeviceType() == dataType) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match on device ID. SetNotiTYPE and GetNotiTYPE use this overload with
     * their DEVICE_NAME argument.
     */
    public static IB_BTDeviceInfo getPairedDevice(Context appContext, String deviceId) {
        List<IB_BTDeviceInfo> deviceList = getPairedDeviceInfo(appContext);

        if (deviceList != null) {
            for (IB_BTDeviceInfo device : deviceList) {
                if (device.getDeviceId().equals(deviceId)) {
                    return device;
                }
            }
        }

        return null;
    }

    /**
     * @param appContext application context
     * @param deviceId   String, ID of Device
     * @return boolean true: Paired, false: Not Paired
     * @Description check Pairing Device Info.
     */
    public static boolean isPairedDeviceInfo(Context appContext, String deviceId) {
        // Records with a null device ID are skipped, and a null deviceId always gives false.
        boolean isPaired = false;
        List<IB_BTDeviceInfo> deviceList = getPairedDeviceInfo(appContext);
        if (deviceList != null) {
            for (IB_BTDeviceInfo device : deviceList) {
                if (device.getDeviceId() != null) {
                    if (null != deviceId && device.getDeviceId().equals(deviceId)) {
                        isPaired = true;
                        break;
                    }
                }
            }
        }

        return isPaired;
    }

    /**
     * @param appContext application context
     * @param deviceType Int, Type of Device
     * @return boolean true: Paired, false: Not Paired
     * @Description check Pairing Device Info.
     */
    public static boolean isPairedDeviceType(Context appContext, int deviceType) {
        // Same scan as getPairedDevice(int), but it reports only whether a match exists.
        boolean isPaired = false;
        List<IB_BTDeviceInfo> deviceList = getPairedDeviceInfo(appContext);
        if (deviceList != null) {
            for (IB_BTDeviceInfo device : deviceList) {
                if (device.getDeviceType() == deviceType) {
                    isPaired = true;
                    break;
                }
            }
        }

        return isPaired;
    }

}
