/*
 * Reads device facts with fallbacks. getImei falls back to getUuid, which falls back from
 * ANDROID_ID to a random id kept in preferences under one key, so later calls return the same
 * value. getNetworkType classifies the active network through NetworkUtils. hasRecordPermission
 * probes the microphone by actually starting a recording.
 */
package com.eldero.android.platform.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息：设备标识、网络类型、录音权限
 */
public class DeviceUtils {

    private static final String KEY_UUID = "platform_device_uuid";

    /** 设备唯一标识：ANDROID_ID，取不到时生成一个 UUID 并保存 */
    public static String getUuid(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or empty ANDROID_ID makes the stored id the one used. A new id is generated and
        // saved only when none is stored yet.
        if (StringUtils.isEmpty(id)) {
            id = (String) PreferenceUtils.get(context, KEY_UUID, "");
            if (StringUtils.isEmpty(id)) {
                // Removing the dashes leaves 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                PreferenceUtils.put(context, KEY_UUID, id);
            }
        }
        return id;
    }

    /** IMEI；没有权限或取不到时返回 getUuid */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            // 新系统上无权限读取
        }
        // Exceptions, such as a SecurityException without the phone permission, are swallowed so
        // the method falls back instead of throwing. An empty result also switches to getUuid.
        return StringUtils.isEmpty(imei) ? getUuid(context) : imei;
    }

    /** wifi / 2g / 3g / 4g / none / unknown */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkUtils.activeNetwork(context);
        // No active network and a network that is not connected both report none.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // Mobile subtypes are grouped by generation. Any subtype not listed here reports unknown.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "unknown";
        }
    }

    /** 试着开始录音，能录到声音即有录音权限 */
    public static boolean hasRecordPermission() {
        int sampleRate = 44100;
        AudioRecord record = null;
        try {
            int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code when the format is not supported, and
            // that counts as no permission.
            if (size <= 0) {
                return false;
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            // When recording is denied, startRecording can leave the state idle instead of
            // throwing, so the state is checked as well.
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            record.stop();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                // Releasing in finally frees the recorder on every path, including the early
                // returns.
                record.release();
            }
        }
    }
}
