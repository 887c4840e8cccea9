// Stand-in for the object storage (Aliyun OSS) used by this project's runs and tests: on
// 127.0.0.1 it keeps each file PUT under a path in memory and serves it back by GET at the same
// URL.
package standin.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/** Main class: PUT stores the body under the path, GET reads it back. */
public final class OssStandIn {

    record StoredObject(byte[] data, String contentType) { }

    final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("standin.oss.port", 18085);
        OssStandIn standIn = new OssStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("oss stand-in listening on http://127.0.0.1:" + port);
    }

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        int status;
        byte[] body = new byte[0];
        if ("PUT".equals(method)) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            objects.put(path, new StoredObject(ex.getRequestBody().readAllBytes(),
                    type == null ? "application/octet-stream" : type));
            status = 200;
        } else if ("GET".equals(method)) {
            StoredObject o = objects.get(path);
            status = o == null ? 404 : 200;
            if (o != null) {
                ex.getResponseHeaders().set("Content-Type", o.contentType);
                body = o.data;
            }
        } else {
            status = 405;
        }
        System.out.println(method + " " + path + " -> " + status);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
