// Stand-in for the app's API server: the Aliyun OSS object endpoints the OSS SDK calls (PutObject,
// multipart upload: initiate / upload part / list parts / complete / abort) and plain file download.
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Objects live in {@link Store} under "bucket/key". Writes need an Authorization header that the
 * v1/oss/sign endpoint issued; reads are public, so stored files are served back by URL.
 */
final class Oss {

    private static final Pattern PART = Pattern.compile(
            "<PartNumber>\\s*(\\d+)\\s*</PartNumber>\\s*<ETag>(.*?)</ETag>", Pattern.DOTALL);

    private static final class Upload {
        String bucket, key, contentType;
        final TreeMap<Integer, Store.StoredObject> parts = new TreeMap<>();
    }

    private final Store store;
    private final Map<String, Upload> uploads = new HashMap<>();

    Oss(Store store) {
        this.store = store;
    }

    void handle(Http.Exchange ex, String bucket, String key, Map<String, String> q) throws IOException {
        String method = ex.method;
        byte[] body = ex.body;
        ex.responseHeaders.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        ex.responseHeaders.put("Server", "AliyunOSS");
        if (!Store.IMG_BUCKET.equals(bucket) && !Store.VIDEO_BUCKET.equals(bucket)) {
            error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
            return;
        }
        boolean write = !"GET".equals(method) && !"HEAD".equals(method);
        // The Authorization value is only checked against the set the sign endpoint issued, and it
        // is not tied to the request. Real OSS instead recomputes an HMAC signature over the
        // method, headers and resource with the secret key. GET and HEAD reads skip the check
        // unless they name an uploadId.
        if ((write || q.containsKey("uploadId")) && !store.isIssuedOssSign(ex.header("Authorization"))) {
            error(ex, 403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
            return;
        }
        if (key.isEmpty()) {
            error(ex, 400, "InvalidObjectName", "The object name is empty.");
            return;
        }
        synchronized (this) {
            if ("POST".equals(method) && q.containsKey("uploads")) {
                initiate(ex, bucket, key);
            } else if ("PUT".equals(method) && q.containsKey("uploadId")) {
                uploadPart(ex, q, body);
            } else if ("GET".equals(method) && q.containsKey("uploadId")) {
                listParts(ex, q);
            } else if ("POST".equals(method) && q.containsKey("uploadId")) {
                complete(ex, q, body);
            } else if ("DELETE".equals(method) && q.containsKey("uploadId")) {
                if (uploads.remove(q.get("uploadId")) == null) {
                    error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
                } else {
                    ApiServer.send(ex, 204, null, new byte[0]);
                }
            } else if ("PUT".equals(method)) {
                String type = ex.header("Content-Type");
                store.putObject(bucket, key, body, type == null ? contentType(key) : type);
                ex.responseHeaders.put("ETag", "\"" + store.object(bucket, key).etag + "\"");
                ApiServer.send(ex, 200, null, new byte[0]);
            } else if ("DELETE".equals(method)) {
                store.deleteObject(bucket, key);
                ApiServer.send(ex, 204, null, new byte[0]);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                get(ex, bucket, key);
            } else {
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            }
        }
    }

    private void initiate(Http.Exchange ex, String bucket, String key) throws IOException {
        Upload u = new Upload();
        u.bucket = bucket;
        u.key = key;
        String type = ex.header("Content-Type");
        u.contentType = type == null ? contentType(key) : type;
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        uploads.put(id, u);
        xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
                + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
    }

    private void uploadPart(Http.Exchange ex, Map<String, String> q, byte[] body) throws IOException {
        Upload u = uploads.get(q.get("uploadId"));
        int number = parseInt(q.get("partNumber"));
        if (u == null) {
            error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
        } else if (number < 1 || number > 10000) {
            error(ex, 400, "InvalidArgument", "Part number must be an integer between 1 and 10000.");
        } else {
            // Parts of any size are accepted, and complete() never checks their sizes. OSS rejects
            // a complete request with EntityTooSmall when any part other than the last is under
            // 100 KB.
            Store.StoredObject part = new Store.StoredObject(body, u.contentType);
            u.parts.put(number, part);
            ex.responseHeaders.put("ETag", "\"" + part.etag + "\"");
            ApiServer.send(ex, 200, null, new byte[0]);
        }
    }

    private void listParts(Http.Exchange ex, Map<String, String> q) throws IOException {
        Upload u = uploads.get(q.get("uploadId"));
        if (u == null) {
            error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
            return;
        }
        int marker = Math.max(0, parseInt(q.get("part-number-marker")));
        int max = q.containsKey("max-parts") ? Math.max(1, parseInt(q.get("max-parts"))) : 1000;
        StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>").append(esc(u.bucket)).append("</Bucket><Key>")
                .append(esc(u.key)).append("</Key><UploadId>").append(q.get("uploadId")).append("</UploadId>")
                .append("<PartNumberMarker>").append(marker).append("</PartNumberMarker>");
        int last = marker, count = 0;
        boolean truncated = false;
        StringBuilder parts = new StringBuilder();
        for (Map.Entry<Integer, Store.StoredObject> e : u.parts.tailMap(marker, false).entrySet()) {
            if (count == max) {
                truncated = true;
                break;
            }
            parts.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><LastModified>")
                    .append(iso(e.getValue().lastModified)).append("</LastModified><ETag>\"").append(e.getValue().etag)
                    .append("\"</ETag><Size>").append(e.getValue().data.length).append("</Size></Part>");
            last = e.getKey();
            count++;
        }
        sb.append("<NextPartNumberMarker>").append(last).append("</NextPartNumberMarker><MaxParts>").append(max)
                .append("</MaxParts><IsTruncated>").append(truncated).append("</IsTruncated><StorageClass>Standard</StorageClass>")
                .append(parts).append("</ListPartsResult>");
        xml(ex, 200, sb.toString());
    }

    private void complete(Http.Exchange ex, Map<String, String> q, byte[] body) throws IOException {
        Upload u = uploads.get(q.get("uploadId"));
        if (u == null) {
            error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
            return;
        }
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        Matcher m = PART.matcher(new String(body, StandardCharsets.UTF_8));
        int previous = 0, listed = 0;
        while (m.find()) {
            int number = Integer.parseInt(m.group(1));
            String etag = m.group(2).replace("&quot;", "").replace("\"", "").trim();
            Store.StoredObject part = u.parts.get(number);
            if (part == null || !part.etag.equalsIgnoreCase(etag)) {
                error(ex, 400, "InvalidPart", "One or more of the specified parts could not be found.");
                return;
            }
            if (number <= previous) {
                error(ex, 400, "InvalidPartOrder", "The list of parts was not in ascending order.");
                return;
            }
            previous = number;
            listed++;
            joined.write(part.data);
        }
        if (listed == 0) {
            error(ex, 400, "MalformedXML", "The XML you provided was not well-formed.");
            return;
        }
        uploads.remove(q.get("uploadId"));
        store.putObject(u.bucket, u.key, joined.toByteArray(), u.contentType);
        String etag = store.object(u.bucket, u.key).etag + "-" + listed;
        ex.responseHeaders.put("ETag", "\"" + etag + "\"");
        xml(ex, 200, "<CompleteMultipartUploadResult><Location>" + esc(Store.fileUrl(u.bucket, u.key)) + "</Location><Bucket>"
                + esc(u.bucket) + "</Bucket><Key>" + esc(u.key) + "</Key><ETag>\"" + etag
                + "\"</ETag></CompleteMultipartUploadResult>");
    }

    /** Object download with single-range support (players and downloaders ask for ranges). */
    private void get(Http.Exchange ex, String bucket, String key) throws IOException {
        Store.StoredObject o = store.object(bucket, key);
        if (o == null) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            return;
        }
        ex.responseHeaders.put("ETag", "\"" + o.etag + "\"");
        ex.responseHeaders.put("Accept-Ranges", "bytes");
        ex.responseHeaders.put("Last-Modified", http(o.lastModified));
        String range = ex.header("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int len = o.data.length;
            int from, to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, len - Integer.parseInt(m.group(2)));
                to = len - 1;
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
            }
            // A range that cannot be met gets 416 here. By default, OSS ignores such a Range
            // header and returns the whole object with 200; it answers 416 only when the client
            // asks for standard range behaviour.
            if (from >= len || from > to) {
                ex.responseHeaders.put("Content-Range", "bytes */" + len);
                error(ex, 416, "InvalidRange", "The requested range cannot be satisfied.");
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(o.data, from, part, 0, part.length);
            ex.responseHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + len);
            ApiServer.send(ex, 206, o.contentType, part);
            return;
        }
        ApiServer.send(ex, 200, o.contentType, o.data);
    }

    private static void error(Http.Exchange ex, int status, String code, String message) throws IOException {
        xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>"
                + ex.responseHeaders.get("x-oss-request-id") + "</RequestId><HostId>"
                + Store.OSS_DOMAIN + "</HostId></Error>");
    }

    private static void xml(Http.Exchange ex, int status, String body) throws IOException {
        ApiServer.send(ex, status, "application/xml",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
    }

    static String contentType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".mp3")) return "audio/mpeg";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static String http(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }
}
