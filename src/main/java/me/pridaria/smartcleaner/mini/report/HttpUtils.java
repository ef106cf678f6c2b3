/*
 * Fetches a URL by GET or posts a form-encoded map, returning the response body as a String and
 * folding every outcome into that string: "-1" when the status is not 200, "err: " plus the
 * exception message on I/O failure. readResponse drains the body and, for text, swaps in the
 * base64-decoded form when the whole body looks like base64. isValidResponse recognises those
 * sentinels, so callers test a result with it rather than catching exceptions.
 */
package me.pridaria.smartcleaner.mini.report;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import me.pridaria.smartcleaner.mini.utils.Logger;

public class HttpUtils {

    private static String TAG = HttpUtils.class.getSimpleName();

    private static String readResponse(InputStream is, boolean binary) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try {
            int i;
            byte[] buffer = new byte[1024];
            while((i = is.read(buffer)) != -1) {
                bao.write(buffer, 0, i);
            }
        } catch (IOException e) {
            // A body cut short is a failed request, not a shorter answer.
            return "err: " + e.getMessage();
        }
        // Bytes are turned into text with the platform default charset, before any base64 check.
        String data = new String(bao.toByteArray());
        Logger.verbose(TAG, "readResponse data is:" + data);
        // The length guard keeps short bodies literal, e.g. "abcd" matches the pattern but has
        // length 4 and is returned as is, while "abcdefgh" is decoded.
        if (!binary && data.length() > 5 && isBase64(data)) {
            Logger.verbose(TAG, "readResponse need base64Decode data is:" + data);
            data = ReportUtils.base64Decode(data);
        }

        return data;
    }

    public static String httpGet(String url, int timeout, boolean binary) {
        // Timeout is given in seconds, so 5 becomes 5000 ms.
        int requestTimeout = timeout * 1000;
        // Stays "-1" when the server answers with any status other than 200.
        String data = "-1";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(requestTimeout);
            int response = con.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                data = readResponse(is, binary);
            }
        } catch (MalformedURLException e) {
            data = "err: " + e.getMessage();
        } catch (ProtocolException e) {
            data = "err: " + e.getMessage();
        } catch (IOException e) {
            data = "err: " + e.getMessage();
        }
        return data;
    }

    public static String httpPost(String url, Map<String, String> data, int timeout) {
        byte[] result;
        String queryString = buildQuery(data, "UTF-8");
        // Content-Length below is the byte count of this array, not the character count of the
        // query.
        result = queryString.getBytes();
        int requestTimeout = timeout * 1000;
        String returnData = "-1";
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(requestTimeout);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", Integer.toString(result.length));
            OutputStream os = con.getOutputStream();
            os.write(result);
            os.flush();
            os.close();
            int response = con.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                returnData = readResponse(is, false);
            }

        } catch (IOException e) {
            returnData = "err: " + e.getMessage();
        }
        return returnData;
    }

    /**
     * Any exception while building leaves the result as the empty string.
     */
    public static String buildQuery(Map<String, String> data, String charset) {
        String query = "";
        try {
            List<String> params = new ArrayList<String>();
            // Each entry adds key, "=", encoded value and "&"; only values are URL-encoded, keys
            // go in unchanged.
            for(Map.Entry<String, String> e : data.entrySet()) {
                params.add(e.getKey());
                params.add("=");
                params.add(URLEncoder.encode(e.getValue(), charset));
                params.add("&");
            }
            query = ReportUtils.joinRecords(params, true);
        } catch(Exception e) {

        }
        return query;
    }

    public static boolean isBase64(String str) {
        // Needs whole 4-character groups with at most two "=" of padding at the end; the empty
        // string fails since one final group is required.
        String base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        return Pattern.compile(base64Pattern).matcher(str).matches();
    }

    public static boolean isValidResponse(String response) {
        // Any body starting with "err", not just the "err: " sentinel, counts as invalid, as does
        // one of only whitespace.
        return !(response.trim().isEmpty() || response.startsWith("err") || response.equals("-1"));
    }
}
