// Part of the stand-in for the app's server (stubs/server): pictures, PDF files and web pages.
package com.pelreno.server;

import com.pelreno.server.StubServer.Reply;
import com.pelreno.server.StubServer.Req;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves /files/NAME from stubs/server/files (placeholder pictures, the PDF of every CODAL
 * announcement) or from the pictures sent with comments, and api.php action=pdf55.
 */
final class Files {
    static final String DIR = "stubs/server/files/";
    private final Store store;
    private final Map<String, byte[]> uploads = new HashMap<>();

    Files(Store store) {
        this.store = store;
    }

    /** Keeps an uploaded picture and returns its address. */
    String keep(String name, byte[] bytes) {
        uploads.put(name, bytes);
        return store.url(name);
    }

    Reply file(Req r) throws JSONException {
        String name = r.path.substring("/files/".length());
        if (name.matches("codal/\\d+\\.pdf")) {
            String id = name.substring(6, name.length() - 4);
            for (JSONObject c : store.list("codal")) if (c.getString("id").equals(id) && c.getBoolean("pdf")) return disk("codal.pdf");
            return null;
        }
        if (uploads.containsKey(name)) return new Reply(200, "image/jpeg", uploads.get(name));
        return name.matches("[\\w.-]+") ? disk(name) : null;
    }

    /** api.php?action=pdf55&url=ADDRESS: the rest of the query after "url=", taken as it is. */
    Reply pdf55(Req r) throws JSONException {
        int at = r.rawQuery.indexOf("url=");
        String url = at < 0 ? "" : r.rawQuery.substring(at + 4);
        if (!url.startsWith(store.base + "files/") || !url.endsWith(".pdf")) return null;
        Req inner = new Req("GET", "/" + url.substring(store.base.length()));
        return file(inner);
    }

    private static Reply disk(String name) {
        Path path = Paths.get(DIR + name);
        if (!java.nio.file.Files.isRegularFile(path)) return null;
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        try {
            return new Reply(200, type, java.nio.file.Files.readAllBytes(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** A small right-to-left page. */
    static String page(String title, String bodyHtml) {
        return "<!DOCTYPE html><html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body style=\"font-family:sans-serif\"><h2>" + title + "</h2>" + bodyHtml + "</body></html>";
    }
}
