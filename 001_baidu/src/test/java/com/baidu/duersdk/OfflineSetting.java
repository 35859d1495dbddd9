package com.baidu.duersdk;

import cloud.CloudServer;

import java.io.File;
import java.io.FileWriter;

/**
 * Test helper: starts the cloud stand-in and points the app's own setting (sdkconfig.txt,
 * offline mode, and its speech server at /v2) at it, so that no test reaches the online hosts.
 */
public class OfflineSetting {
    static final File CONFIG = new File("sdcard/baidu/duersdk/sdkconfig.txt");

    public static CloudServer start() throws Exception {
        CloudServer server = CloudServer.start(0);
        CONFIG.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(CONFIG)) {
            out.write("{\"appOffline\":\"true\",\"appOfflineUrl\":\"" + server.baseUrl()
                    + "\",\"duer_voice\":{\"voice_server_url\":\"" + server.baseUrl() + "/v2\"}}");
        }
        return server;
    }

    public static void stop(CloudServer server) {
        CONFIG.delete();
        server.stop();
    }
}
