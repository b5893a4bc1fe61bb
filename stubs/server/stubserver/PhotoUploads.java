package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Photo upload (HebStreamModule.uploadFile): a multipart POST with the file, joininstid, meta
 * ([{filename, md5}]) and sign. The photo is kept when its md5 matches the meta; result "0000".
 */
public final class PhotoUploads {
    private static final Map<String, byte[]> received = new ConcurrentHashMap<>();

    private PhotoUploads() {
    }

    static void register(StubServer s) {
        received.clear();
        s.route("/file/upload", PhotoUploads::upload);
    }

    /** The bytes kept under a file name, or null. */
    public static byte[] received(String filename) {
        return received.get(filename);
    }

    private static String upload(StubServer.Request r) throws Exception {
        if (!"POST".equals(r.method) || r.contentType == null || !r.contentType.startsWith("multipart/form-data")) {
            return reply("1000", "multipart POST expected");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String boundary = r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "");
        parse(r.raw, boundary, fields, files);
        if (files.isEmpty()) {
            return reply("1001", "no file");
        }
        if (fields.get("joininstid") == null || fields.get("meta") == null) {
            return reply("1002", "joininstid and meta are required");
        }
        JSONArray meta = JSON.parseArray(fields.get("meta"));
        JSONObject out = new JSONObject();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            String md5 = md5(file.getValue());
            String expected = null;
            for (int i = 0; i < meta.size(); i++) {
                if (file.getKey().equals(meta.getJSONObject(i).getString("filename"))) {
                    expected = meta.getJSONObject(i).getString("md5");
                }
            }
            if (!md5.equalsIgnoreCase(String.valueOf(expected))) {
                return reply("1003", "md5 does not match meta: " + file.getKey());
            }
            received.put(file.getKey(), file.getValue());
            out.put("filename", file.getKey());
            out.put("md5", md5);
            out.put("size", file.getValue().length);
        }
        out.put("result", "0000");
        out.put("msg", "ok");
        return out.toJSONString();
    }

    private static String reply(String result, String msg) {
        JSONObject o = new JSONObject();
        o.put("result", result);
        o.put("msg", msg);
        return o.toJSONString();
    }

    private static void parse(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String filename = attribute(headers, "filename");
                if (filename != null) {
                    files.put(filename, content);
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
