package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's server: a plain JDK HTTP server on 127.0.0.1 that serves an ad inventory
 * (a JSON data file, see inventory.json) and keeps what the SDK reports. Form POSTs are answered
 * with JSON:
 * <pre>
 * /config        the data's "config": the settings
 * /ads           type, count: at most count of the data's "ads" of that type
 * /report        kind event|task|coin, kept in reports; a coin claim that would pass the
 *                account's "dailyCoinLimit" for today answers {"code":-1} and counts nothing
 * /tasks/get     the account's coin tasks (a copy of the data's "tasks"), a batch per type
 * /tasks/submit  types: the account's open tasks of those types are done, their coins counted
 * </pre>
 * GET /files/NAME serves a file from the files folder; an ad's address that starts with "/" is
 * sent with this server's address before it.
 */
public class SdkServer {

    public final JSONObject data;
    public final File filesDir;
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
    public final Map<String, Integer> coinsByDay = new HashMap<String, Integer>();
    public final Map<String, JSONArray> tasksByAccount = new HashMap<String, JSONArray>();
    public final Map<String, Integer> totals = new HashMap<String, Integer>();
    public HttpServer http;
    public String url;

    public SdkServer(JSONObject data, File filesDir) {
        this.data = data;
        this.filesDir = filesDir;
    }

    /**
     * The data file, with its files folder beside it.
     */
    public static SdkServer fromFile(File dataFile) throws Exception {
        return new SdkServer(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")),
                new File(dataFile.getParentFile(), "files"));
    }

    /**
     * port 0 takes a free one. Returns the server's address.
     */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        try {
            if (path.startsWith("/files/")) {
                body = Files.readAllBytes(new File(filesDir, new File(path).getName()).toPath());
                type = "application/octet-stream";
            } else {
                Map<String, String> form = parseForm(read(exchange.getRequestBody()));
                synchronized (this) {
                    body = answer(path, form).getBytes("UTF-8");
                }
            }
        } catch (Exception e) {
            body = String.valueOf(e).getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public String answer(String path, Map<String, String> form) throws Exception {
        String account = form.get("account");
        if (path.equals("/config")) {
            return data.getJSONObject("config").toString();
        } else if (path.equals("/ads")) {
            JSONArray inventory = data.getJSONObject("ads").optJSONArray(form.get("type"));
            JSONArray ads = new JSONArray();
            for (int i = 0; inventory != null && i < inventory.length() && i < Integer.parseInt(form.get("count")); i++) {
                JSONObject ad = new JSONObject(inventory.getJSONObject(i).toString());
                for (String key : new String[]{"iconUrl", "picUrl", "videoUrl", "downloadUrl", "jumpUrl"}) {
                    if (ad.optString(key).startsWith("/")) {
                        ad.put(key, url + ad.getString(key));
                    }
                }
                ads.put(ad);
            }
            return new JSONObject().put("ads", ads).toString();
        } else if (path.equals("/report")) {
            reports.add(form);
            if ("coin".equals(form.get("kind"))) {
                String day = account + " " + LocalDate.now();
                int coins = (coinsByDay.containsKey(day) ? coinsByDay.get(day) : 0) + Integer.parseInt(form.get("coin"));
                if (coins > data.optInt("dailyCoinLimit")) {
                    return "{\"code\":-1}";
                }
                coinsByDay.put(day, coins);
            }
            return "{\"code\":0}";
        } else if (path.equals("/tasks/get") || path.equals("/tasks/submit")) {
            if (!tasksByAccount.containsKey(account)) {
                tasksByAccount.put(account, new JSONArray(data.optJSONArray("tasks").toString()));
                totals.put(account, 0);
            }
            JSONArray tasks = tasksByAccount.get(account);
            String types = "," + form.get("types") + ",";
            Map<Integer, JSONArray> byType = new HashMap<Integer, JSONArray>();
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                boolean named = types.contains("," + task.getInt("type") + ",");
                if (path.equals("/tasks/submit") && named && task.getInt("status") == 1) {
                    task.put("status", 2);
                    totals.put(account, totals.get(account) + task.optInt("coin"));
                } else if (path.equals("/tasks/get") && (named || types.equals(",,"))) {
                    if (!byType.containsKey(task.getInt("type"))) {
                        byType.put(task.getInt("type"), new JSONArray());
                    }
                    byType.get(task.getInt("type")).put(task);
                }
            }
            JSONArray batches = new JSONArray();
            for (JSONArray batch : byType.values()) {
                batches.put(new JSONObject().put("tasks", batch));
            }
            return new JSONObject().put("code", 0).put("total", totals.get(account)).put("batches", batches).toString();
        }
        throw new IOException("no such path " + path);
    }

    public static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
