// Stand-in for AMap search's input tips (com.amap.api.services.help.Inputtips; the rest of AMap search is the
// served jar, whose class of this name this one is picked before): the tips web service can't be reached here.
// It asks the backend stand-in's v3/assistant/inputtips, on the host "restapi" under the domain of the API
// setting (the system property jlongg.api.base_url; none without it), for the query's word, city and city limit,
// and hands the tips found to the listener on the main thread: code 1000 with the places, else 1804 (no
// connection) and none.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private static final String PATH = "v3/assistant/inputtips";

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<Tip> tips = new ArrayList<>();
            int code = 1000;
            try {
                tips = request();
            } catch (Exception e) {
                code = 1804;
            }
            List<Tip> found = tips;
            int answer = code;
            main.post(() -> {
                if (listener != null) listener.onGetInputtips(found, answer);
            });
        }, "inputtips").start();
    }

    /** The service's address: the host restapi under the API setting's domain. */
    private static String service() {
        String base = System.getProperty("jlongg.api.base_url");
        if (base == null || base.isEmpty()) throw new IllegalStateException("no API setting");
        URI uri = URI.create(base);
        return uri.getScheme() + "://restapi" + uri.getHost().substring(uri.getHost().indexOf('.')) + "/";
    }

    private List<Tip> request() throws Exception {
        String url = service() + PATH + "?keywords=" + encode(query.getKeyword()) + "&city=" + encode(query.getCity())
            + "&citylimit=" + query.getCityLimit();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        JsonObject root;
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<Tip> tips = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("tips")) {
            JsonObject o = e.getAsJsonObject();
            Tip tip = new Tip();
            tip.setName(text(o, "name"));
            tip.setDistrict(text(o, "district"));
            tip.setAdcode(text(o, "adcode"));
            tip.setAddress(text(o, "address"));
            String[] location = text(o, "location").split(",");
            if (location.length == 2) {
                tip.setPostion(new LatLonPoint(Double.parseDouble(location[1]), Double.parseDouble(location[0])));
            }
            tips.add(tip);
        }
        return tips;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
