// Stand-in for the payment terminal (a server that cannot be had here): a small in-memory
// HTTP server on 127.0.0.1 that registers transactions, takes card posts, fakes the
// 3-D Secure and PayPal pages, issues card tokens and reports transaction status.
// Run: java stubs/terminal/TerminalStandIn.java [port]
package terminal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public final class TerminalStandIn implements AutoCloseable {

    private static final class Tx {
        String merchantId, redirectUrl, status = "REGISTERED", tokenId, cardNumber;
        boolean storeCard;
    }

    private final Map<String, Tx> transactions = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>(); // tokenId -> {card, merchantId}
    private final HttpServer server;
    private int counter;

    private TerminalStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TerminalStandIn start(int port) throws IOException {
        return new TerminalStandIn(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        TerminalStandIn t = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(t.baseUrl());
    }

    // One handler for everything; a single lock keeps the state consistent.
    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            synchronized (this) {
                route(ex, route, q);
            }
        } catch (RuntimeException e) { // e.g. malformed %-escapes: still answer
            if (ex.getResponseCode() == -1) reply(ex, 400, "text/plain", "bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String route, Map<String, String> q) throws IOException {
        String id = q.get("transactionId");
        Tx tx = id == null ? null : transactions.get(id);
        switch (route) {
            case "POST /merchant/register" -> {
                if (q.get("merchantId") == null || q.get("redirectUrl") == null) {
                    reply(ex, 400, "text/plain", "merchantId and redirectUrl are required");
                    return;
                }
                Tx t = new Tx();
                t.merchantId = q.get("merchantId");
                t.redirectUrl = q.get("redirectUrl");
                t.storeCard = "true".equals(q.get("storeCard"));
                String newId = String.format("T%04d-%06x", ++counter, ThreadLocalRandom.current().nextInt(0x1000000));
                transactions.put(newId, t);
                reply(ex, 200, "text/plain", newId);
            }
            case "POST /Terminal/default.aspx", "GET /Terminal/default.aspx" -> {
                if (tx == null || !tx.merchantId.equals(q.get("merchantId")) || !tx.status.equals("REGISTERED")) {
                    error(ex, "Unknown transaction, wrong merchant or transaction not open");
                } else if (route.startsWith("GET")) {
                    if (!"PayPal".equals(q.get("paymentMethod"))) {
                        bankPage(ex, "Payment", id); // the terminal's own payment page (Paytrail)
                    } else {
                        redirect(ex, baseUrl() + "www.paypal.com/cgi-bin/webscr?cmd=_express-checkout&token=EC-" + id);
                    }
                } else {
                    postCard(ex, id, tx, q);
                }
            }
            case "GET /www.paypal.com/cgi-bin/webscr" -> {
                String token = q.getOrDefault("token", "");
                String txId = token.startsWith("EC-") ? token.substring(3) : token;
                Tx t = transactions.get(txId);
                if (t == null || !t.status.equals("REGISTERED")) error(ex, "Unknown or closed transaction");
                else bankPage(ex, "PayPal", txId);
            }
            case "GET /Terminal/complete", "GET /Terminal/cancel" -> {
                if (tx == null || !tx.status.equals("REGISTERED")) {
                    error(ex, "Unknown or closed transaction");
                } else if (route.endsWith("complete")) {
                    complete(id, tx);
                    redirect(ex, back(tx, id, "OK"));
                } else {
                    tx.status = "CANCELLED";
                    redirect(ex, back(tx, id, "Cancel"));
                }
            }
            case "GET /merchant/transaction" -> {
                if (tx == null) reply(ex, 404, "text/plain", "unknown transaction");
                else reply(ex, 200, "text/plain", "status=" + tx.status + "&tokenId=" + (tx.tokenId == null ? "" : tx.tokenId));
            }
            default -> reply(ex, 404, "text/plain", "not found");
        }
    }

    // The SDK posting card details (or a stored token) for a registered transaction.
    private void postCard(HttpExchange ex, String id, Tx tx, Map<String, String> q) throws IOException {
        String card = q.get("cardNumber"), tokenId = q.get("tokenId");
        if (tokenId != null && !tokenId.isEmpty()) {
            String[] tok = tokens.get(tokenId);
            if (tok == null || !tok[1].equals(tx.merchantId)) {
                error(ex, "Unknown token");
                return;
            }
            card = tok[0];
        } else {
            String problem = checkCard(card, q.get("expiryDate"), q.get("securityCode"));
            if (problem != null) {
                error(ex, problem);
                return;
            }
        }
        tx.cardNumber = card;
        tx.storeCard |= "true".equals(q.get("storeCard"));
        if (card.startsWith("4")) {
            bankPage(ex, "3-D Secure", id);
        } else {
            complete(id, tx);
            redirect(ex, back(tx, id, "OK"));
        }
    }

    private static String checkCard(String card, String expiry, String cvc) {
        if (card == null || !card.matches("\\d{12,19}") || !luhn(card)) return "Invalid card number";
        if (expiry == null || !expiry.matches("\\d{4}")) return "Invalid expiry date";
        int month = Integer.parseInt(expiry.substring(0, 2)), year = 2000 + Integer.parseInt(expiry.substring(2));
        if (month < 1 || month > 12) return "Invalid expiry date";
        if (YearMonth.of(year, month).isBefore(YearMonth.now())) return "Card expired";
        if (cvc != null && !cvc.isEmpty() && !cvc.matches("\\d{3,4}")) return "Invalid security code";
        return null;
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private void complete(String id, Tx tx) {
        tx.status = "PROCESSED";
        if (tx.storeCard && tx.cardNumber != null) {
            tx.tokenId = "TK" + id;
            tokens.put(tx.tokenId, new String[] {tx.cardNumber, tx.merchantId});
        }
    }

    private static String back(Tx tx, String id, String code) {
        return tx.redirectUrl + (tx.redirectUrl.contains("?") ? "&" : "?")
                + "transactionId=" + enc(id) + "&responseCode=" + code;
    }

    // Confirmation page (3-D Secure, PayPal or the terminal's payment page); must never contain the word the SDK looks for.
    private void bankPage(HttpExchange ex, String title, String id) throws IOException {
        String base = baseUrl() + "Terminal/", tid = "?transactionId=" + enc(id);
        reply(ex, 200, "text/html", "<html><body><h1>" + title + "</h1>"
                + "<a id=\"complete\" href=\"" + base + "complete" + tid + "\">Confirm</a> "
                + "<a id=\"cancel\" href=\"" + base + "cancel" + tid + "\">Cancel</a></body></html>");
    }

    private void error(HttpExchange ex, String reason) throws IOException {
        reply(ex, 200, "text/plain", baseUrl() + "Terminal/error?error=" + enc(reason));
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
