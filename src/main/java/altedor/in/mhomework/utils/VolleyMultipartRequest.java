/*
 * Builds a multipart/form-data body in memory and hands the raw NetworkResponse to the listener. A
 * subclass supplies text fields through getParams and files through getByteData. getBody writes
 * the text parts, then the file parts, each in its map's iteration order, and then the closing
 * delimiter. All parts are separated by the one boundary that getBodyContentType also announces.
 */
package altedor.in.mhomework.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: getParams() become text parts and getByteData() file parts. The URL
 * goes through AppController.toServer, as these requests often use a queue of their own.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * It is fixed per request, so the header and every delimiter in the body agree; it must not
     * occur inside any part's content.
     */
    private final String boundary = "mhomework-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, AppController.toServer(url), errorListener);
        this.mListener = listener;
    }

    /** The file parts by part name; null for none. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Requests that upload files override this; the default sends text fields only.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For a field id with value 7, this writes --boundary, a Content-Disposition
                    // line naming id, a blank line, then 7 and CRLF.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n");
                    // The bytes go in unencoded after the part headers; the trailing CRLF ends the
                    // part before the next delimiter.
                    body.write(part.content);
                    write(body, "\r\n");
                }
            }
            // The two extra hyphens mark the end of the body.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The body is not parsed; the response itself is the result, with cache entries taken from
        // its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /** One file part: its file name, bytes and content type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
