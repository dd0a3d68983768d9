package com.taldatec.http.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.taldatec.http.core.HttpRequest;
import com.taldatec.http.core.Task;
import com.taldatec.http.multipart.FilePart;
import com.taldatec.http.multipart.MultipartEntity;
import com.taldatec.http.multipart.Part;
import com.taldatec.http.multipart.StringPart;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultipartUploadTest {

    private volatile String contentType;
    private volatile String body;
    private boolean succeeded;

    @Test
    public void serverReceivesStringAndFileParts() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback";
        final File file = File.createTempFile("shot", ".zip");
        Files.write(file.toPath(), "PK-zip".getBytes(StandardCharsets.UTF_8));

        HttpRequestTask task = new HttpRequestTask(RuntimeEnvironment.getApplication()) {
            @Override
            protected void buildRequest() {
                setMethod(HttpRequest.Method.METHOD_POST);
                try {
                    MultipartEntity entity = new MultipartEntity(new Part[]{
                            new StringPart("content", "héllo", "UTF-8"),
                            new FilePart("attachment", file, "application/zip", null)});
                    setEntity(entity);
                    addHeader("Content-Type", entity.getContentType().getValue());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                setUrl(url);
            }

            @Override
            protected boolean parseResult(String json, boolean fromCache) {
                return json.contains("\"status\":0");
            }
        };
        task.setListener(new TaskListener() {
            public void onCacheSuccess(Task t) {
            }

            public void onSuccess(Task t) {
                succeeded = true;
            }

            public void onFailure(Task t) {
            }
        });
        NetworkManager.getInstance().executeNow(task);
        server.stop(0);

        assertTrue(succeeded);
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        String b = contentType.substring(contentType.indexOf('=') + 1);
        assertEquals("--" + b + "\r\nContent-Disposition: form-data; name=\"content\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\nhéllo\r\n"
                + "--" + b + "\r\nContent-Disposition: form-data; name=\"attachment\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/zip\r\n\r\nPK-zip\r\n--" + b + "--\r\n", body);
    }
}
