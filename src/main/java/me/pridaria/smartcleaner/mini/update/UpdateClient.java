/*
 * Runs one update round-trip on the caller's thread, blocking on the network. It writes the
 * request to request.ini in the request's directory, posts it with the client fields, saves the
 * reply to reply.ini, parses its components and dispatches each one with the files of the request
 * item it points at. Every failure is logged and ends the round without a retry.
 */
package me.pridaria.smartcleaner.mini.update;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pridaria.smartcleaner.mini.report.HttpUtils;
import me.pridaria.smartcleaner.mini.utils.Logger;

/**
 * Posts the update request and hands each component of the reply to ComponentDispatcher.
 */
public class UpdateClient {
    private static final String TAG = UpdateClient.class.getSimpleName();
    private static UpdateClient instance = null;

    public static synchronized UpdateClient getInstance() {
        if (instance == null) {
            instance = new UpdateClient();
        }
        return instance;
    }

    public void request(Context context, String url, ClientInfo info, UpdateRequest request) {
        try {
            // The request is written to disk first and read back into the "request" parameter
            // below, so the posted text is exactly ConfigLoader's file form.
            File requestFile = new File(request.dir, "request.ini");
            ConfigLoader.writeConfig(requestFile, request);
            Map<String, String> params = new HashMap<String, String>();
            params.put("channel", info.channel);
            params.put("lang", info.language);
            params.put("nation", info.country);
            params.put("app", info.appName);
            params.put("extra", info.extra);
            params.put("pid", info.product);
            params.put("uid", info.uuid);
            params.put("ver", info.versionName);
            params.put("request", new String(Files.readAllBytes(requestFile.toPath()), StandardCharsets.UTF_8));
            // 60 is the timeout argument that HttpUtils.httpPost takes.
            String reply = HttpUtils.httpPost(url, params, 60);
            // An invalid reply ends the round before reply.ini is written, so any older reply.ini
            // in the directory stays as it was.
            if (!HttpUtils.isValidResponse(reply)) {
                Logger.error(TAG, "update request failed: " + reply);
                return;
            }
            File replyFile = new File(request.dir, "reply.ini");
            Files.write(replyFile.toPath(), reply.getBytes(StandardCharsets.UTF_8));
            List<ComponentInfo> components = new ArrayList<ComponentInfo>();
            ConfigLoader.readComponents(replyFile, components);
            for (ComponentInfo component : components) {
                // componentId indexes request.items, so the reply must echo ids that the request
                // gave. The relative path is then resolved against the request URL: "files/a.dat"
                // against a URL ending in "/update/check" becomes ".../update/files/a.dat" on the
                // same host.
                UpdateItem item = request.items.get((int) component.componentId);
                // The reply's paths are relative to the update URL.
                component.webRelativePath = new URL(new URL(url), component.webRelativePath).toString();
                ComponentDispatcher.dispatch(context, item.index, component, item.tempFile, item.targetFile);
            }
        } catch (IOException e) {
            // MalformedURLException from that resolution is an IOException too, so a bad path also
            // stops the components after it.
            Logger.error(TAG, e.getMessage());
        }
    }
}
