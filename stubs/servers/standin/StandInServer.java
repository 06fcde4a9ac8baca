/*
 * Stand-in for the institute's API server and for S3, which can't be had here. It keeps its state
 * in memory, seeded from seed.json beside it, and answers on loopback only:
 * - the API on http://127.0.0.1:PORT/<ApiService method>, form fields as ApiService posts them;
 * - objects (the seeded documents and the uploads) on the same port, and S3's path-style PUT and
 *   GET on https://127.0.0.1:8443, where stubs/servers/regions.xml sends the AWS SDK's s3.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInServer
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's API calls and S3 object requests from one synchronized handler that routes by
 * port and path. Single-segment paths on the API port go to answer. A PUT stores its body in
 * objects, and anything else reads a stored body back. Unlike S3, it reads no Authorization header
 * and checks no bucket, so no request signature is checked and any PUT under any path is kept,
 * while S3 rejects a request whose signature does not match.
 */
@SuppressWarnings("unchecked")
public class StandInServer {

    /** The port that the app's base_url setting names. */
    public static final int PORT = 8089;
    public static final int S3_PORT = 8443;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private final Map<String, Object> seed;
    private final List<Map<String, Object>> folders, files, shares, batches, users, tests;
    public final List<Map<String, Object>> submissions = new ArrayList<>();
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final long seededAt = System.currentTimeMillis() / 1000;
    private final Gson gson = new Gson();
    private HttpServer api;
    /** The S3 side; a test stops it alone to see an upload fail. */
    public HttpsServer s3;

    public StandInServer() throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/servers/standin/seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
        }
        folders = (List<Map<String, Object>>) seed.get("folders");
        files = (List<Map<String, Object>>) seed.get("files");
        shares = (List<Map<String, Object>>) seed.get("shares");
        batches = (List<Map<String, Object>>) seed.get("batches");
        users = (List<Map<String, Object>>) seed.get("users");
        tests = (List<Map<String, Object>>) seed.get("tests");
        for (Map<String, Object> file : files) {
            String link = (String) file.get("file_link");
            if (link.startsWith("files/")) {
                objects.put("/" + link, ("Study Bin document " + file.get("file_name") + "\n").getBytes(StandardCharsets.UTF_8));
                file.put("file_link", BASE + link);
            }
        }
    }

    public StandInServer start() throws Exception {
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        api.createContext("/", this::handle);
        api.start();
        s3 = HttpsServer.create(new InetSocketAddress("127.0.0.1", S3_PORT), 0);
        s3.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s3.createContext("/", this::handle);
        s3.start();
        return this;
    }

    public void stop() {
        api.stop(0);
        s3.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new StandInServer().start();
        System.out.println("API stand-in on " + BASE + ", S3 stand-in on https://127.0.0.1:" + S3_PORT + "/");
    }

    /** The certificate that android-build.sh makes for 127.0.0.1; the app's JVM trusts it. */
    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String method = path.substring(1);
        if (exchange.getLocalAddress().getPort() == PORT && !method.contains("/")) {
            String form = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery() : new String(body, StandardCharsets.UTF_8);
            Object answer = answer(method, parse(form));
            reply(exchange, answer == null ? 404 : 200, answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            byte[] object = sha != null && sha.startsWith("STREAMING") ? unchunk(body) : body;
            objects.put(path, object);
            exchange.getResponseHeaders().add("ETag", "\"" + md5(object) + "\"");
            reply(exchange, 200, new byte[0]);
        } else {
            // Range and conditional headers are ignored, so the whole object comes back with 200,
            // while S3 answers a Range request with 206 and only the asked-for bytes.
            byte[] object = objects.get(path);
            // A missing key gives a 404 with an empty body, where S3 sends an XML NoSuchKey error
            // document.
            reply(exchange, object == null ? 404 : 200, object == null ? new byte[0] : object);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    /** The payload of an aws-chunked body: "size;chunk-signature=…\r\n", the bytes, "\r\n", to a 0 size. */
    static byte[] unchunk(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk's chunk-signature is split off and dropped unread, while S3 checks every
        // chunk signature against the one before it and rejects the upload on a mismatch.
        for (int size; (size = Integer.parseInt(line(in).split(";")[0], 16)) > 0; line(in)) {
            byte[] chunk = new byte[size];
            in.readFully(chunk);
            out.write(chunk);
        }
        return out.toByteArray();
    }

    private static String line(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n' && c != -1; ) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object answer(String method, Map<String, String> f) {
        switch (method) {
            case "getPrimaryFoldersAndFiles": {
                Map<String, Object> root = root(f.get("client_id"));
                Map<String, Object> result = listing(root);
                result.put("client_folder_id", root.get("folder_id"));
                return ok(result);
            }
            case "getFoldersAndFilesForStudent": {
                List<Object> batchIds = (List<Object>) user(f.get("client_user_id")).get("batch_ids");
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("key", seed.get("youtube_key"));
                result.put("folders", shared(folders, "folder_id", batchIds));
                result.put("files", shared(files, "file_id", batchIds));
                return ok(result);
            }
            case "getFoldersAndFilesOfFolder":
                Map<String, Object> folder = find(folders, "folder_id", f.get("folder_id"));
                return folder == null ? fail() : ok(listing(folder));
            case "addFolder": {
                Map<String, Object> parent = parent(f);
                if (parent == null) return fail();
                Map<String, Object> added = new LinkedHashMap<>();
                added.put("folder_id", nextId(folders, "folder_id"));
                added.put("folder_name", f.get("folder_name"));
                added.put("parent_id", parent.get("folder_id"));
                folders.add(added);
                return ok(added);
            }
            case "addFile": {
                Map<String, Object> parent = parent(f);
                if (parent == null) return fail();
                Map<String, Object> added = new LinkedHashMap<>();
                added.put("file_id", nextId(files, "file_id"));
                for (String key : new String[]{"file_name", "file_link", "file_type"}) added.put(key, f.get(key));
                added.put("folder_id", parent.get("folder_id"));
                files.add(added);
                return ok(added);
            }
            case "getAwsCredentials":
                return ok(seed.get("aws"));
            case "addFolderToBatch":
                return changeShares("folder_id", folders, f);
            case "addFileToBatch":
                return changeShares("file_id", files, f);
            case "testAvailability":
                return availability(find(tests, "test_id", f.get("test_id")));
            case "getTestQuestionList":
                return find(tests, "test_id", f.get("test_id")) == null ? fail() : ok(questions(f.get("language")));
            case "submitHomework": {
                if (find(tests, "test_id", f.get("test_id")) == null) return fail();
                Map<String, Object> submission = new LinkedHashMap<>(f);
                submission.put("answers", gson.fromJson(f.get("answers"), List.class));
                submissions.add(submission);
                return ok(null);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> ok(Object result) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", 1);
        answer.put("result", result);
        return answer;
    }

    private Map<String, Object> fail() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", 0);
        answer.put("message", "Not found");
        return answer;
    }

    /** The item whose key is id; "12", "12.0" and 12.0 are one id. */
    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String id) {
        for (Map<String, Object> item : list) {
            if (id != null && normal(String.valueOf(item.get(key))).equals(normal(id))) {
                return item;
            }
        }
        return null;
    }

    private static String normal(String id) {
        return id.matches("[0-9.]+") ? String.valueOf(Double.parseDouble(id)) : id;
    }

    private Map<String, Object> user(String clientUserId) {
        return find(users, "client_user_id", clientUserId);
    }

    private Map<String, Object> root(String clientId) {
        for (Map<String, Object> folder : folders) {
            if (folder.get("parent_id") == null && clientId.equals(folder.get("client_id"))) return folder;
        }
        return null;
    }

    /** The folder that addFolder and addFile name: "homepage" is the root of the user's client. */
    private Map<String, Object> parent(Map<String, String> f) {
        Map<String, Object> user = user(f.get("client_user_id"));
        if ("homepage".equals(f.get("folder_id"))) return user == null ? null : root((String) user.get("client_id"));
        return find(folders, "folder_id", f.get("folder_id"));
    }

    private static double nextId(List<Map<String, Object>> list, String key) {
        double max = 0;
        for (Map<String, Object> item : list) max = Math.max(max, (Double) item.get(key));
        return max + 1;
    }

    private Map<String, Object> listing(Map<String, Object> folder) {
        List<Object> childFolders = new ArrayList<>(), childFiles = new ArrayList<>();
        for (Map<String, Object> child : folders) {
            if (folder.get("folder_id").equals(child.get("parent_id"))) childFolders.add(withBatches(child, "folder_id"));
        }
        for (Map<String, Object> file : files) {
            if (folder.get("folder_id").equals(file.get("folder_id"))) childFiles.add(withBatches(file, "file_id"));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("key", seed.get("youtube_key"));
        result.put("folders", childFolders);
        result.put("files", childFiles);
        return result;
    }

    /** The item with final_batch, the batches it isn't shared with, and current_batch, those it is. */
    private Map<String, Object> withBatches(Map<String, Object> item, String key) {
        Map<String, Object> copy = new LinkedHashMap<>(item);
        List<Object> current = new ArrayList<>(), unshared = new ArrayList<>();
        String shareKey = shareKey(key);
        for (Map<String, Object> batch : batches) {
            Map<String, Object> entry = new LinkedHashMap<>(batch);
            for (Map<String, Object> share : shares) {
                if (item.get(key).equals(share.get(key)) && batch.get("batch_id").equals(share.get("batch_id"))) {
                    entry.put(shareKey, share.get("share_id"));
                }
            }
            (entry.containsKey(shareKey) ? current : unshared).add(entry);
        }
        copy.put("final_batch", unshared);
        copy.put("current_batch", current);
        return copy;
    }

    /** Where a batch entry holds the id of its share: batch_folder_id or batch_file_id. */
    private static String shareKey(String key) {
        return key.equals("folder_id") ? "batch_folder_id" : "batch_file_id";
    }

    private List<Object> shared(List<Map<String, Object>> items, String key, List<Object> batchIds) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> item : items) {
            for (Map<String, Object> share : shares) {
                if (item.get(key).equals(share.get(key)) && batchIds.contains(share.get("batch_id"))) {
                    result.add(withBatches(item, key));
                    break;
                }
            }
        }
        return result;
    }

    /** Shares the item with the current batches that aren't yet, and unshares the changed ones. */
    private Map<String, Object> changeShares(String key, List<Map<String, Object>> items, Map<String, String> f) {
        Map<String, Object> item = find(items, key, f.get(key));
        if (item == null) return fail();
        String shareKey = shareKey(key);
        List<Map<String, Object>> current = gson.fromJson(f.get("current_batch"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        List<Map<String, Object>> changed = gson.fromJson(f.get("changed_batch"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        for (Map<String, Object> batch : changed) {
            shares.removeIf(share -> share.get("share_id").equals(batch.get(shareKey)));
        }
        for (Map<String, Object> batch : current) {
            if (batch.get(shareKey) == null) {
                Map<String, Object> share = new LinkedHashMap<>();
                share.put("share_id", nextId(shares, "share_id"));
                share.put(key, item.get(key));
                share.put("batch_id", batch.get("batch_id"));
                shares.add(share);
            }
        }
        return ok(null);
    }

    /** A test can be taken from its start on; a demo test starts whenever it is asked for. */
    private Map<String, Object> availability(Map<String, Object> test) {
        if (test == null) return fail();
        long now = System.currentTimeMillis() / 1000;
        long start = test.containsKey("start_offset") ? seededAt + ((Double) test.get("start_offset")).longValue() : now;
        long durationMs = ((Double) test.get("duration_ms")).longValue();
        if (now < start) {
            Map<String, Object> answer = fail();
            answer.put("message", "The test has not started yet");
            return answer;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("currentTime", now);
        result.put("testStartTime", start);
        result.put("testEndTime", start + durationMs / 1000);
        result.put("testDuration", durationMs);
        return ok(result);
    }

    /** Each subject's questions in the language asked for, english where it has none. */
    private List<Object> questions(String language) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> subject : (List<Map<String, Object>>) seed.get("subjects")) {
            List<Object> questionList = new ArrayList<>();
            for (Map<String, Object> q : (List<Map<String, Object>>) subject.get("questions")) {
                Map<String, Object> text = (Map<String, Object>) q.getOrDefault(language, q.get("english"));
                List<Object> options = new ArrayList<>();
                for (Object option : (List<Object>) text.getOrDefault("options", new ArrayList<>())) {
                    options.add(Map.of("text", option));
                }
                Map<String, Object> question = new LinkedHashMap<>();
                question.put("questionId", q.get("questionId"));
                question.put("questionType", q.get("questionType"));
                question.put("questionImage", q.getOrDefault("questionImage", ""));
                question.put("questionText", text.get("text"));
                question.put("optionArray", options);
                question.put("studentAnswer", "");
                questionList.add(question);
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("subject", subject.get("subject"));
            entry.put("questionList", questionList);
            result.add(entry);
        }
        return result;
    }
}
