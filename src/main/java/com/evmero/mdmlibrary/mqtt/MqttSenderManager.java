package com.evmero.mdmlibrary.mqtt;

import android.os.SystemProperties;

import com.evmero.mdmlibrary.utils.LogUtils;
import com.evmero.mdmlibrary.utils.XPreference;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * Publishes the upgrade's status to the MDM broker, on the topic "mdm/&lt;serial number&gt;/status".
 * The broker is the "mqtt_url" setting of XPreference, else the system property online.mqtt,
 * else tcp://127.0.0.1:1883.
 */
public class MqttSenderManager {
    private static final String TAG = "MqttSenderManager";
    private static final int TIMEOUT_S = 5;

    private static MqttSenderManager sInstance = null;

    public static synchronized MqttSenderManager getInstance() {
        if (sInstance == null) {
            sInstance = new MqttSenderManager();
        }
        return sInstance;
    }

    /**
     * An upgrade of an app (isApp) or of the system starts for the server's task.
     */
    public void publishStartStatus(boolean isApp, String taskId) {
        publish(isApp, taskId, "Start");
    }

    /**
     * The upgrade of an app (isApp) or of the system ended with status (e.g. "Failed").
     */
    public void publishUpdateEndStatus(boolean isApp, String status) {
        publish(isApp, XPreference.getCustomAppProfile("taskId" + (isApp ? "App" : "Sys")), status);
    }

    /**
     * Connects, publishes {"type", "taskId", "status", "version"} with QoS 1 and disconnects. A
     * broker that can't be reached is logged only.
     */
    private void publish(boolean isApp, String taskId, String status) {
        String type = isApp ? "App" : "Sys";
        String broker = XPreference.getCustomAppProfile("mqtt_url", SystemProperties.get("online.mqtt", "tcp://127.0.0.1:1883"));
        String serial = SystemProperties.get("ro.serialno", "0123456789abcdef");
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", type);
            payload.put("taskId", taskId);
            payload.put("status", status);
            payload.put("version", XPreference.getCustomAppProfile("updateVersion" + type));
            MqttConnectOptions options = new MqttConnectOptions();
            options.setConnectionTimeout(TIMEOUT_S);
            MqttClient client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
            try {
                client.connect(options);
                client.publish("mdm/" + serial + "/status", payload.toString().getBytes("UTF-8"), 1, false);
                client.disconnect();
            } finally {
                client.close();
            }
            LogUtils.d(TAG, "MqttSenderManager--publish " + payload + " to " + broker);
        } catch (Exception e) {
            LogUtils.e(TAG, "MqttSenderManager--publish " + status + " to " + broker, e);
        }
    }
}
