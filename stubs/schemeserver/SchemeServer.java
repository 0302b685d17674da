// Stand-in for the scheme server (.../Production/schemedetails, razorpay, payinstallments), which can't be had here:
// a small working server on 127.0.0.1 that keeps the chits of a data file (stubs/chits.csv: a header naming each
// column, then a chit a line), the orders and the payments made, and answers from them. Run: SchemeServer <port> [data file]
package schemeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final Map<String, Map<String, String>> chits = new HashMap<>();
    public final Map<String, String> orders = new HashMap<>();
    public final List<JSONObject> payments = new ArrayList<>();
    private final HttpServer http;

    public SchemeServer(int port, String data) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(data));
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            Map<String, String> chit = new HashMap<>();
            String[] values = line.split(",");
            for (int i = 0; i < columns.length; i++) {
                chit.put(columns[i], values[i]);
            }
            chits.put(chit.get("chit_key"), chit);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/Production/schemedetails", exchange -> answer(exchange, this::details));
        http.createContext("/Production/razorpay", exchange -> answer(exchange, this::order));
        http.createContext("/Production/payinstallments", exchange -> answer(exchange, this::pay));
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new SchemeServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/chits.csv");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private interface Handler {
        JSONObject answer(JSONObject query) throws JSONException;
    }

    // Takes {"queryStringParameters":{...}}; what the handler refuses is a 400 answer whose body says why.
    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        String text;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject query = new JSONObject(body).getJSONObject("queryStringParameters");
            synchronized (this) {
                text = handler.answer(query).toString();
            }
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            text = e.getMessage();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, String> chit(JSONObject query) throws JSONException {
        Map<String, String> chit = chits.get(query.getString("chit_key"));
        if (chit == null) {
            throw new IllegalArgumentException("Unknown chit key " + query.getString("chit_key"));
        }
        return chit;
    }

    // The chit's columns, and due_date: installment n (from 0) falls due n months after joining.
    private JSONObject details(JSONObject query) throws JSONException {
        Map<String, String> chit = chit(query);
        LocalDate joined = LocalDate.parse(chit.get("date_of_joining"), DAY);
        String due = joined.plusMonths(Long.parseLong(chit.get("paid_number"))).format(DAY);
        return new JSONObject().put("body", new JSONObject(chit).put("due_date", due));
    }

    // An order for the amount sent (in paise), kept under its own id.
    private JSONObject order(JSONObject query) throws JSONException {
        String id = "order_" + (orders.size() + 1);
        orders.put(id, query.getString("order_amount"));
        return new JSONObject().put("id", id);
    }

    // Records the payment and advances the chit's paid count by the installments paid.
    private JSONObject pay(JSONObject query) throws JSONException {
        Map<String, String> chit = chit(query);
        int paid = Integer.parseInt(chit.get("paid_number")) + query.getInt("paid_installments");
        chit.put("paid_number", String.valueOf(paid));
        payments.add(query);
        return new JSONObject().put("body", new JSONObject().put("message", "successful"));
    }
}
