/*
 * Stand-in for the Tallezo cloud API, a server these machines can't reach. It serves the calls of
 * the program's TallezoRestClient on loopback, from and into JSON files of its data folder:
 * watchs.json, employer.json, employees.json, and afd.txt (one POSTed AFD body per line). Every
 * call needs the Authorization header equal to its token, else 401.
 *
 * Run: java -jar tallezo-api-exec.jar <port> <data folder> [token]; the token defaults to the
 * TALLEZO_HEADER environment variable.
 */
package stubs.tallezo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TallezoApiStub {

    private static final String WATCH = "/electronic-watch/";
    private static final String SERIAL = "SERIAL_NUMBER:";
    /**
     * The last type-3 AFD record of a body: 9-digit NSR, 3, ddMMyyyyHHmm and a 12-digit PIS.
     */
    private static final Pattern LAST_RECORD = Pattern.compile("(\\d{9})3\\d{24}$");

    private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final HttpServer server;
    private final Path dir;
    private final String token;

    public TallezoApiStub(int port, Path dir, String token) throws IOException {
        this.dir = dir;
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        String token = args.length > 2 ? args[2] : System.getenv("TALLEZO_HEADER");
        TallezoApiStub stub = new TallezoApiStub(Integer.parseInt(args[0]), Paths.get(args[1]), token);
        stub.start();
        System.out.println("Tallezo API stand-in on http://127.0.0.1:" + stub.getPort() + " with data in " + args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (token == null || !token.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "{\"message\":\"Unauthorized\"}");
            } else if ("GET".equals(method) && path.matches(WATCH + "(watchs|employer|employees)")) {
                send(exchange, 200, Files.readString(file(path.substring(WATCH.length()))));
            } else if ("PUT".equals(method) && path.matches(WATCH + "employees/\\d+")) {
                JsonNode employee = mapper.readTree(body);
                store("employees", "code", path.substring(path.lastIndexOf('/') + 1), null, employee);
                send(exchange, 200, body);
            } else if ("PUT".equals(method) && path.matches(WATCH + "watchs/\\d+/status")) {
                String id = path.split("/")[3];
                send(exchange, store("watchs", "id", id, "lastStatus", mapper.readTree(body)) ? 200 : 404, body);
            } else if ("POST".equals(method) && "/api/punch-request/afd".equals(path)) {
                send(exchange, 200, receiveAfd(body));
            } else {
                send(exchange, 404, "{\"message\":\"Not found\"}");
            }
        }
    }

    /**
     * Keeps the body and answers with the NSR of its last record; a body without records fails.
     */
    private String receiveAfd(String body) throws IOException {
        Files.writeString(dir.resolve("afd.txt"), body + System.lineSeparator(),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        Matcher matcher = LAST_RECORD.matcher(body);
        ObjectNode answer = mapper.createObjectNode();
        if (body.startsWith(SERIAL) && matcher.find() && matcher.start() >= SERIAL.length()) {
            answer.put("success", true).put("message", "AFD recebido");
            answer.put("lastSuccessNsr", Integer.parseInt(matcher.group(1)));
        } else {
            answer.put("success", false).put("message", "AFD sem registros");
        }
        return mapper.writeValueAsString(answer);
    }

    /**
     * Writes the value into the element of the list whose key field has this id: as the whole
     * element when field is null (added when absent), else as that field of it.
     */
    private boolean store(String list, String key, String id, String field, JsonNode value) throws IOException {
        ArrayNode items = (ArrayNode) mapper.readTree(file(list).toFile());
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).path(key).asText().equals(id)) {
                if (field == null) {
                    items.set(i, value);
                } else {
                    ((ObjectNode) items.get(i)).set(field, value);
                }
                mapper.writeValue(file(list).toFile(), items);
                return true;
            }
        }
        if (field == null) {
            items.add(value);
            mapper.writeValue(file(list).toFile(), items);
        }
        return field == null;
    }

    private Path file(String name) {
        return dir.resolve(name + ".json");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
