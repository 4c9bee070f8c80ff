package stubs;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor's purchase server, on 127.0.0.1 at a free port. It confirms a purchase
 * only when its token is one that the billing stand-in issued for a paid flow, answering the
 * purchase type (0 for a licence tester's purchase, 1 for a real one), and refuses the rest with 403.
 */
public final class PurchaseServer implements AutoCloseable {
    public static final String PATH = "/api/purchase/google/consumption";
    private final HttpServer server;

    public PurchaseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::verify);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private void verify(HttpExchange exchange) throws IOException {
        int status = 403;
        JSONObject reply = new JSONObject();
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            Boolean licenceTester = BillingClient.paidByLicenceTester(request.optString("purchaseToken"));
            if ("POST".equals(exchange.getRequestMethod()) && licenceTester != null) {
                status = 200;
                reply.put("code", 0).put("orderId", request.optString("orderId"))
                        .put("purchaseType", licenceTester ? 0 : 1)
                        .put("serverTimeMillis", System.currentTimeMillis());
            } else {
                reply.put("code", 403).put("message", "purchase not confirmed");
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
