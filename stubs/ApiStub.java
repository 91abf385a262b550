// Stand-in for the transport company's web API (api.php), which can't be had here: a small working
// replacement written from the app's callers, JDK only. It keeps units, drivers, users, receipts and
// payments in memory, loaded from a seed file (stubs/seed.txt unless another is given), and computes
// every answer from that state.
// Start alone: java stubs/ApiStub.java [port, 0 = any free one] [seed file]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiStub {
    static final Map<String, String[]> COLUMNS = Map.of(
            "unidad", new String[]{"CodUnidad", "Nombre", "Estado"},
            "conductor", new String[]{"CodConductor", "Nombre", "Dni", "CodUnidad"},
            "usuario", new String[]{"CodUsuario", "Usuario", "Contrasenia", "CodTipUsuario", "Estado", "CodConductor", "Dispositivo"},
            "recibo", new String[]{"CodRecibo", "CodUnidad", "Periodo", "Importe", "MontoPagado"},
            "abono", new String[]{"CodAbono", "CodUnidad", "Recibos", "Monto", "Fecha", "CodYape"});

    /** The state: table name to rows, each row a map of column to value. */
    public final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        ApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/seed.txt");
        System.out.println("api.php stand-in listening on " + stub.url());
    }

    public static ApiStub start(int port, String seedFile) throws IOException {
        return new ApiStub(port, seedFile);
    }

    private ApiStub(int port, String seedFile) throws IOException {
        COLUMNS.keySet().forEach(t -> tables.put(t, new ArrayList<>()));
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            insert(f[0], Arrays.copyOfRange(f, 1, f.length));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL for ClsGlobalData.URLBASE. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, String> insert(String table, String... values) {
        Map<String, String> row = new LinkedHashMap<>();
        String[] cols = COLUMNS.get(table);
        for (int i = 0; i < cols.length; i++) row.put(cols[i], i < values.length ? values[i] : "");
        tables.get(table).add(row);
        return row;
    }

    private String nextCode(String table) {
        return String.valueOf(tables.get(table).stream()
                .mapToInt(r -> Integer.parseInt(r.get(COLUMNS.get(table)[0]))).max().orElse(0) + 1);
    }

    private List<Map<String, String>> where(String table, Predicate<Map<String, String>> test) {
        return tables.get(table).stream().filter(test).collect(Collectors.toList());
    }

    private Map<String, String> find(String table, String column, String value) {
        return where(table, r -> r.get(column).equals(value)).stream().findFirst().orElse(null);
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        if (!ex.getRequestURI().getPath().endsWith("/api.php")) {
            code = 404;
            body = "not found";
        } else {
            Map<String, String> p = params(ex);
            synchronized (this) {
                body = answer(p.getOrDefault("method", ""), p);
            }
        }
        byte[] out = body.getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** method and val1..valN from the query string and from a multipart form body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (type != null && type.contains("boundary=")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int headEnd = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (headEnd < 0 || name < 0 || name > headEnd) continue;
                String value = part.substring(headEnd + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                p.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
            }
        }
        return p;
    }

    private String answer(String method, Map<String, String> p) {
        String v1 = p.getOrDefault("val1", ""), v2 = p.getOrDefault("val2", ""), v3 = p.getOrDefault("val3", "");
        switch (method) {
            case "usuarios.valusu": {
                List<Map<String, String>> items = new ArrayList<>();
                for (Map<String, String> u : where("usuario", u -> u.get("Usuario").equals(v1)
                        && u.get("Contrasenia").equals(v2) && u.get("Dispositivo").equals(v3))) {
                    Map<String, String> unit = unitOfDriver(u.get("CodConductor"));
                    items.add(row("Estado", u.get("Estado"), "estadoUnd", unit == null ? "" : unit.get("Estado"),
                            "CodUnidad", unit == null ? "" : unit.get("CodUnidad")));
                }
                return ok(items.size(), items);
            }
            case "usuarios.regusuario2": {
                String device = p.getOrDefault("val4", "");
                if (v1.isEmpty() || device.isEmpty()) return error("faltan el documento o el equipo");
                Map<String, String> driver = find("conductor", "Dni", v1);
                if (driver == null) return ok(0, List.of());
                Map<String, String> user = find("usuario", "CodConductor", driver.get("CodConductor"));
                if (user != null && !user.get("Dispositivo").isEmpty() && !user.get("Dispositivo").equals(device))
                    return ok(0, List.of());
                if (user == null)
                    user = insert("usuario", nextCode("usuario"), v1, v1, "2", "2", driver.get("CodConductor"), "");
                user.put("Dispositivo", device);
                user.put("Estado", "2");
                return ok(1, List.of());
            }
            case "usuarios.lstusuxcond": {
                Map<String, String> driver = find("conductor", "Dni", v1);
                Map<String, String> u = driver == null ? null : find("usuario", "CodConductor", driver.get("CodConductor"));
                List<Map<String, String>> items = u == null ? List.of() : List.of(row("CodUsuario", u.get("CodUsuario"),
                        "Usuario", u.get("Usuario"), "Contrasenia", u.get("Contrasenia"),
                        "CodTipUsuario", u.get("CodTipUsuario"), "Estado", u.get("Estado")));
                return ok(items.size(), items);
            }
            case "usuarios.regusuario":
                if (v1.isEmpty() || find("usuario", "Usuario", v1) != null) return ok(0, List.of());
                insert("usuario", nextCode("usuario"), v1, v2, "1", "2", "", "");
                return ok(1, List.of());
            case "recibos.ultrcbpend":
            case "recibos.rcbpend": {
                if (find("unidad", "CodUnidad", v1) == null) return error("unidad desconocida");
                List<Map<String, String>> receipts = where("recibo", r -> r.get("CodUnidad").equals(v1));
                receipts.sort(Comparator.comparing(r -> r.get("Periodo")));
                if (method.equals("recibos.ultrcbpend") && !receipts.isEmpty())
                    receipts = receipts.subList(receipts.size() - 1, receipts.size());
                List<Map<String, String>> items = receipts.stream().filter(r -> balance(r).signum() > 0)
                        .map(r -> row("CodRecibo", r.get("CodRecibo"), "Periodo", r.get("Periodo"),
                                "Importe", r.get("Importe"), "MontoPagado", r.get("MontoPagado")))
                        .collect(Collectors.toList());
                return ok(items.size(), items);
            }
            case "abonos.regabonos2": {
                if (find("unidad", "CodUnidad", v1) == null) return error("unidad desconocida");
                BigDecimal amount;
                try {
                    amount = new BigDecimal(v3.trim()).setScale(2, RoundingMode.HALF_UP);
                } catch (NumberFormatException e) {
                    return error("monto invalido");
                }
                List<Map<String, String>> receipts = new ArrayList<>();
                if (v2.isBlank()) {
                    receipts = where("recibo", r -> r.get("CodUnidad").equals(v1) && balance(r).signum() > 0);
                    receipts.sort(Comparator.comparing(r -> r.get("Periodo")));
                } else {
                    for (String cod : v2.split(",")) {
                        Map<String, String> r = find("recibo", "CodRecibo", cod.trim());
                        if (r == null || !r.get("CodUnidad").equals(v1)) return error("recibo desconocido");
                        receipts.add(r);
                    }
                }
                insert("abono", nextCode("abono"), v1, v2, amount.toPlainString(), p.getOrDefault("val4", ""), p.getOrDefault("val5", ""));
                for (Map<String, String> r : receipts) {
                    BigDecimal paid = balance(r).min(amount).max(BigDecimal.ZERO);
                    r.put("MontoPagado", new BigDecimal(r.get("MontoPagado")).add(paid).toPlainString());
                    amount = amount.subtract(paid);
                }
                return ok(1, List.of());
            }
            case "unidades.lstund2": {
                // "[codusu.7" names user 7; a bare "[codusu.]" means any
                String usu = code(v1, "[codusu."), und = code(v2, "[codunid."), cond = code(v3, "[codcond.");
                Map<String, String> user = usu.isEmpty() ? null : find("usuario", "CodUsuario", usu);
                List<Map<String, String>> items = new ArrayList<>();
                for (Map<String, String> d : tables.get("conductor")) {
                    if ((!usu.isEmpty() && (user == null || !user.get("CodConductor").equals(d.get("CodConductor"))))
                            || (!und.isEmpty() && !und.equals(d.get("CodUnidad")))
                            || (!cond.isEmpty() && !cond.equals(d.get("CodConductor")))) continue;
                    Map<String, String> unit = find("unidad", "CodUnidad", d.get("CodUnidad"));
                    items.add(row("CodConductor", d.get("CodConductor"), "NomConductor", d.get("Nombre"),
                            "CodUnidad", d.get("CodUnidad"), "NomUnidad", unit == null ? "" : unit.get("Nombre")));
                }
                return ok(items.size(), items);
            }
            case "unidades.lstund":
                return ok(tables.get("unidad").size(), tables.get("unidad").stream()
                        .map(u -> row("CodUnidad", u.get("CodUnidad"), "Nombre", u.get("Nombre"))).collect(Collectors.toList()));
            case "condutores.lstcond":
                return ok(tables.get("conductor").size(), tables.get("conductor").stream()
                        .map(d -> row("CodConductor", d.get("CodConductor"), "Nombre", d.get("Nombre"))).collect(Collectors.toList()));
            default:
                return error("metodo desconocido");
        }
    }

    private static String code(String token, String prefix) {
        String code = token.replace(prefix, "");
        return code.equals("]") ? "" : code;
    }

    private Map<String, String> unitOfDriver(String codConductor) {
        Map<String, String> driver = find("conductor", "CodConductor", codConductor);
        return driver == null ? null : find("unidad", "CodUnidad", driver.get("CodUnidad"));
    }

    private static BigDecimal balance(Map<String, String> receipt) {
        return new BigDecimal(receipt.get("Importe")).subtract(new BigDecimal(receipt.get("MontoPagado")));
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String ok(int rows, List<Map<String, String>> items) {
        return "{\"status\":\"0\",\"rows\":\"" + rows + "\",\"items\":[" + items.stream()
                .map(m -> m.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                        .collect(Collectors.joining(",", "{", "}")))
                .collect(Collectors.joining(",")) + "]}";
    }

    private static String error(String why) {
        return "{\"status\":\"error\",\"code\":" + quote(why) + "}";
    }

    /** A JSON string, every character past ASCII as a \\uXXXX escape. */
    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
