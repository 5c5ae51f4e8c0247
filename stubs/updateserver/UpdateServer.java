/*
 * Stand-in for the band firmware update server that IB_BleManager.CheckFirmware calls
 * (https://appapi.vendor.example), which can't be had here. It is not the vendor's code: it is
 * written from CheckFirmware, the one caller. It listens on 127.0.0.1:443 with the key and
 * certificate of the JVM's javax.net.ssl.keyStore; the test JVM maps the server's name to
 * 127.0.0.1 in stubs/hosts.
 */
package updateserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import javax.net.ssl.SSLContext;

/**
 * Answers the update check for a band type with the download URL of that type's image in the
 * folder (InBand2MS-A.bin, InBand2MS-B.bin), or IsSuccess false when it has none, and serves the
 * images.
 */
public class UpdateServer implements Closeable {
    private final File folder;
    private final HttpsServer server;

    public UpdateServer(File folder) throws IOException, GeneralSecurityException {
        this.folder = folder;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/main/CheckUpdateInBodyBand2New", this::check);
        server.createContext("/", this::download);
        server.start();
    }

    private void check(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        File image = new File(folder, "InBand2MS-" + request.get("Type").getAsString() + ".bin");
        JsonObject reply = new JsonObject();
        reply.addProperty("IsSuccess", image.isFile());
        if (image.isFile()) {
            JsonObject data = new JsonObject();
            data.addProperty("DownloadUrl", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/" + image.getName());
            reply.addProperty("Data", data.toString());
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        File image = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (image.isFile()) {
            send(exchange, 200, Files.readAllBytes(image.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
