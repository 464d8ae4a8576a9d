/*
 * Sends text fields and one file as a multipart/form-data POST and returns the response body as
 * text. Each field, then the file, becomes a part opened by the boundary, and a closing boundary
 * ends the body. The response is read whole, from the error stream when the status is 400 or
 * above.
 */
package com.quareto.sociax.unit;

import com.quareto.sociax.thinksnsbase.utils.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * multipart/form-data 的 POST（同步，不在主线程调用）
 */
public class FormPost {

    private static final String BOUNDARY = "----QuaretoFormBoundary";

    /**
     * @param params 文字字段, null = 没有
     * @return 服务器返回的内容
     */
    public static String post(String url, Map<String, String> params, FormFile file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // try-with-resources closes the output stream, which completes the request body before
            // getResponseCode reads the reply.
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Example: a field a=1 is written as "--" plus the boundary, a
                        // Content-Disposition line with name="a", a blank line, then 1 and CRLF,
                        // all in UTF-8.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                                + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n")
                                .getBytes(StandardCharsets.UTF_8));
                    }
                }
                // file must not be null, because unlike params it is used without a check.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getFormFieldName()
                        + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
                        + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // The whole file is loaded into memory; a missing path throws NoSuchFileException,
                // an IOException, from here.
                out.write(Files.readAllBytes(Paths.get(file.getFilePath())));
                // The leading CRLF ends the file data, and the trailing "--" marks the final
                // boundary.
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            // The status code is not returned, so an error status still yields its body as an
            // ordinary string.
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
