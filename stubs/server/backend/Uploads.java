/*
 * Part of the backend stand-in (see Backend): photo answers. studentAnswerUploadToken hands out an
 * upload token in Qiniu's format (access key, HMAC-SHA1 signature, URL-safe Base64 put policy),
 * a key prefix for the user and this server's file origin. In place of Qiniu's upload host it takes
 * Qiniu's form upload (multipart fields token, key and file, posted to the root path), checks the
 * token's signature and deadline and keeps the file, served back under /files/<key>.
 */
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Uploads {

    private static final String ACCESS_KEY = "stand-in-access-key";
    private static final String SECRET_KEY = "stand-in-secret-key";

    private Uploads() {
    }

    static void register(Backend b) {
        b.route("studentAnswerUploadToken", false, call -> {
            String policy = new JSONObject().put("scope", "answers")
                    .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
            String encoded = base64(policy.getBytes(StandardCharsets.UTF_8));
            return new JSONObject().put("token", ACCESS_KEY + ":" + sign(encoded) + ":" + encoded)
                    .put("prefix", "answers/" + call.user.getString("phone") + "/")
                    .put("origin", b.url() + "/files");
        });
        b.route("/", true, call -> {
            Map<String, byte[]> form = multipart(call.body);
            String[] token = new String(form.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8).split(":");
            if (token.length != 3 || !token[1].equals(sign(token[2]))
                    || new JSONObject(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8))
                    .getLong("deadline") < System.currentTimeMillis() / 1000) {
                throw new Backend.Fail(401, "bad token");
            }
            String key = new String(form.get("key"), StandardCharsets.UTF_8);
            b.files.put(key, form.get("file"));
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(form.get("file"));
            return new JSONObject().put("key", key).put("hash", base64(hash));
        });
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static String sign(String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return base64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    /** The fields of a multipart/form-data body by name; the boundary is read off its first line. */
    private static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] boundary = ("\r\n" + new String(body, 0, indexOf(body, "\r\n".getBytes(), 0), StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        // Each part follows a boundary line; "--" after a boundary ends the body.
        for (int start = boundary.length; ; ) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            int end = indexOf(body, boundary, headersEnd);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            fields.put(headers.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1"), Arrays.copyOfRange(body, headersEnd + 4, end));
            start = end + boundary.length + 2;
            if (body[start - 2] == '-') {
                return fields;
            }
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }
}
