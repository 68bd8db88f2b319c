// Stand-in for the Vahan registration web service, which these machines can't reach: a small HTTP
// server on 127.0.0.1 that answers the two requests VehicleActivity makes, from a data file of
// made-up vehicles. Run: java stubs/vahan/vahan/VahanServer.java PORT DATA_FILE [--maintenance]
package vahan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VahanServer {
    private static final String BUTTON_ID = "form_rcdl:j_idt43";

    private final Map<String, String[]> vehicles = new HashMap<>();
    /** The view state token handed out with each session cookie. */
    private final Map<String, String> viewStates = new ConcurrentHashMap<>();
    private final boolean maintenance;
    private final HttpServer server;

    public VahanServer(int port, Path dataFile, boolean maintenance) throws IOException {
        for (String line : Files.readAllLines(dataFile)) {
            String[] fields = line.split("\\|", -1);
            if (!line.startsWith("#") && fields.length == 12) {
                vehicles.put(fields[0], fields);
            }
        }
        this.maintenance = maintenance;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rcdlstatus/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (maintenance) {
            send(exchange, 503, "<html><body>Service Unavailable: under maintenance</body></html>");
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/rcdlstatus/")) {
            sendForm(exchange);
        } else if (exchange.getRequestMethod().equals("POST") && path.equals("/rcdlstatus/vahan/rcDlHome.xhtml")) {
            sendStatus(exchange);
        } else {
            send(exchange, 404, "<html><body>Not Found</body></html>");
        }
    }

    /** The search form, with a new session cookie and the view state token that goes with it. */
    private void sendForm(HttpExchange exchange) throws IOException {
        String session = UUID.randomUUID().toString();
        String viewState = UUID.randomUUID().toString();
        viewStates.put(session, viewState);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/rcdlstatus");
        send(exchange, 200, "<html><body><form id=\"form_rcdl\" name=\"form_rcdl\" method=\"post\">"
                + "<input type=\"text\" name=\"form_rcdl:tf_reg_no1\"/><input type=\"text\" name=\"form_rcdl:tf_reg_no2\"/>"
                + "<div id=\"form_rcdl:j_idt42\"><button id=\"" + BUTTON_ID + "\" name=\"" + BUTTON_ID + "\">Check Status</button></div>"
                + "<input type=\"hidden\" name=\"javax.faces.ViewState\" id=\"j_id1:javax.faces.ViewState:0\" value=\"" + viewState + "\"/>"
                + "</form></body></html>");
    }

    /** The registration details of the posted number, for a session and view state handed out here. */
    private void sendStatus(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
        String session = cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
        String viewState = form.get("javax.faces.ViewState");
        String number = form.getOrDefault("form_rcdl:tf_reg_no1", "") + form.getOrDefault("form_rcdl:tf_reg_no2", "");

        if (viewState == null || !viewState.equals(viewStates.get(session))) {
            send(exchange, 200, "<html><body><h1>Error</h1><p>The session has expired. Please reload the page.</p></body></html>");
        } else if (number.isEmpty() || !form.containsKey(BUTTON_ID)) {
            send(exchange, 200, "<html><body><h1>Error</h1><p>Please enter the registration number.</p></body></html>");
        } else if (!vehicles.containsKey(number)) {
            send(exchange, 200, "<partial-response><changes><update id=\"form_rcdl:pnl_show\"><![CDATA["
                    + "<div class=\"ui-messages-error\">Registration No. does not exist!!! Please check the number.</div>"
                    + "]]></update></changes></partial-response>");
        } else {
            String[] v = vehicles.get(number);
            send(exchange, 200, "<partial-response><changes><update id=\"form_rcdl:pnl_show\"><![CDATA["
                    + "<div class=\"font-bold top-space bottom-space text-capitalize\">Registering Authority: " + v[1] + "</div>"
                    + "<table>"
                    + row("Registration No:", v[0], "Date of Registration:", v[2])
                    + row("Chassis No:", v[3], "Engine No:", v[4])
                    + row("Owner Name:", v[5])
                    + row("Vehicle Class:", v[6], "Fuel Type:", v[7])
                    + row("Maker / Model:", v[8])
                    + row("Fitness Upto:", v[9], "Insurance Upto:", v[10])
                    + row("Vehicle Age:", v[11])
                    + "</table>]]></update></changes></partial-response>");
        }
    }

    private static String row(String... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String cell : cells) {
            row.append("<td>").append(cell).append("</td>");
        }
        return row.append("</tr>").toString();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        VahanServer server = new VahanServer(Integer.parseInt(args[0]), Paths.get(args[1]),
                args.length > 2 && args[2].equals("--maintenance"));
        System.out.println("Vahan stand-in on http://127.0.0.1:" + server.port());
    }
}
