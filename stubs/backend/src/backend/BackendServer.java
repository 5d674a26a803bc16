// Stand-in for the AParkCar app's REST backend (the real server is not in this repository):
// a small HTTP server (JDK com.sun.net.httpserver + Gson) serving every ApiService call from an
// in-memory store seeded from stubs/backend/seed.json. Run: java -cp ... backend.BackendServer [port]
package backend;

import backend.Store.Apelacion;
import backend.Store.Favorito;
import backend.Store.FotoPlaza;
import backend.Store.Incidencia;
import backend.Store.Notificacion;
import backend.Store.Plaza;
import backend.Store.Reserva;
import backend.Store.Usuario;
import backend.Store.Valoracion;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.imageio.ImageIO;

/**
 * Serves a JSON REST API over the JDK HTTP server from an in-memory Store loaded from a seed file,
 * listening on the loopback address on the given port or a free one. dispatch first answers a GET
 * whose path names a file kept in the store, otherwise takes the first registered route whose
 * method and path pattern match; it then runs the optional bearer-token check and the handler
 * inside one lock on the store, so handlers never run at the same time. A handler returns a body
 * for 200, a Res for another status or null for 204, and throws ApiError to send its status and a
 * message map; any other exception becomes a 500. autenticar rejects a missing, unknown or expired
 * access token with 401 and an active sanction with 403 carrying the sanction body, which login
 * and refresh also return.
 */
public final class BackendServer {
    /** Seed file: system property aparkcar.backend.seed, else stubs/backend/seed.json under the working dir. */
    public static final String SEED_PROPERTY = "aparkcar.backend.seed";
    private static final String NO_AUTORIZADO = "Acceso no autorizado";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store;
    private final Gson gson = new Gson();
    private final List<Route> routes = new ArrayList<>();

    private interface Handler {
        Object handle(Req r) throws Exception;
    }

    private record Route(String method, Pattern path, boolean auth, Handler handler) {}

    /** A reply with a status other than 200. */
    private record Res(int status, Object body) {}

    private static final class ApiError extends RuntimeException {
        final int status;
        final Object body;

        ApiError(int status, String message) {
            this(status, Map.of("message", message, "error", message));
        }

        ApiError(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    private final class Req {
        final HttpExchange ex;
        final Matcher m;
        final byte[] body;
        Usuario user;

        Req(HttpExchange ex, Matcher m, byte[] body) {
            this.ex = ex;
            this.m = m;
            this.body = body;
        }

        long id(int group) {
            try {
                return Long.parseLong(m.group(group));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Recurso no encontrado");
            }
        }

        String query(String name) {
            String q = ex.getRequestURI().getRawQuery();
            if (q == null) return null;
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0 && URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                    return URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        JsonObject json() {
            return parseJson(new String(body, StandardCharsets.UTF_8));
        }

        Map<String, Multipart.Part> multipart() {
            try {
                return Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "Peticion multipart no valida");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend AParkCar (stand-in) en http://localhost:" + s.getPort() + "/");
    }

    /** Starts a fresh server with the seed data on the given port (0 = a free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port, Store.cargar(Path.of(System.getProperty(SEED_PROPERTY, "stubs/backend/seed.json"))));
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);

        route("POST", "api/auth/login", false, this::login);
        route("POST", "api/auth/refresh", false, this::refresh);
        route("POST", "api/auth/registro", false, this::registrar);
        route("GET", "api/sanciones/estado", false, this::estadoSancion);
        route("POST", "api/sanciones/apelaciones", false, this::apelar);

        route("GET", "api/usuarios/{id}", true, r -> store.vista(propio(r, r.id(1))));
        route("POST", "api/usuarios/{id}/foto", true, this::subirFotoPerfil);
        route("PUT", "api/usuarios/{id}/fcm-token", true, this::registrarFcmToken);
        route("GET", "api/usuarios/{id}/favoritos", true, r -> lista(store.favoritos, f -> f.usuarioId == propio(r, r.id(1)).id));
        route("POST", "api/usuarios/{id}/favoritos/{plazaId}", true, this::agregarFavorito);
        route("DELETE", "api/usuarios/{id}/favoritos/{plazaId}", true, this::eliminarFavorito);
        // The user's bookings and those of the user's plazas: the owner manages their incidents from the list.
        route("GET", "api/usuarios/{id}/reservas", true, r -> {
            long id = propio(r, r.id(1)).id;
            return lista(store.reservas, x -> x.conductorId == id || x.propietarioId == id);
        });
        route("GET", "api/usuarios/{id}/valoraciones-emitidas", true,
                r -> lista(store.valoraciones, v -> v.autorId == propio(r, r.id(1)).id));
        route("GET", "api/usuarios/{id}/valoraciones/resumen", true,
                r -> store.resumen(lista(store.valoraciones, v -> v.propietarioId == r.id(1))));
        route("GET", "api/usuarios/{id}/notificaciones", true, this::notificaciones);

        route("GET", "api/plazas", true, r -> lista(store.plazas, p -> "APPROVED".equals(p.estadoValidacion) && p.activo)
                .stream().map(store::vista).toList());
        route("GET", "api/plazas/mias", true, r -> lista(store.plazas, p -> p.propietarioId == r.user.id)
                .stream().map(store::vista).toList());
        route("POST", "api/plazas", true, this::crearPlaza);
        route("GET", "api/plazas/{id}", true, r -> store.vista(plaza(r.id(1))));
        route("PUT", "api/plazas/{id}/precio", true, this::actualizarPrecio);
        route("PUT", "api/plazas/{id}/estado", true, this::actualizarEstado);
        route("DELETE", "api/plazas/{id}", true, this::eliminarPlaza);
        route("POST", "api/plazas/{id}/fotos", true, this::subirFotoGaleria);
        route("GET", "api/plazas/{id}/fotos", true, r -> lista(store.fotos, f -> f.plazaId == plaza(r.id(1)).id));
        route("GET", "api/plazas/{id}/reservas", true, r -> lista(store.reservas, x -> x.plazaId == plaza(r.id(1)).id));
        route("GET", "api/plazas/{id}/valoraciones", true, r -> lista(store.valoraciones, v -> v.plazaId == plaza(r.id(1)).id));
        route("GET", "api/plazas/{id}/valoraciones/resumen", true,
                r -> store.resumen(lista(store.valoraciones, v -> v.plazaId == plaza(r.id(1)).id)));

        route("POST", "api/reservas", true, this::crearReserva);
        route("PUT", "api/reservas/{id}/cancelar", true, this::cancelarReserva);
        route("POST", "api/valoraciones", true, this::crearValoracion);
        route("POST", "api/incidencias", true, this::crearIncidencia);
        route("GET", "api/incidencias/mias", true,
                r -> lista(store.incidencias, i -> i.reportadorId == r.user.id || i.destinatarioId == r.user.id));
        route("PUT", "api/incidencias/{id}/estado", true, this::actualizarEstadoIncidencia);
        route("GET", "api/admin/analytics/overview", true, this::analytics);
    }

    private void route(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile("/" + path.replaceAll("\\{\\w+}", "([^/]+)")), auth, h));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void dispatch(HttpExchange ex) throws IOException {
        int status;
        Object out;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Store.Archivo archivo;
            synchronized (store) {
                archivo = "GET".equals(ex.getRequestMethod()) ? store.archivos.get(path) : null;
            }
            if (archivo != null) {
                ex.getResponseHeaders().set("Content-Type", archivo.tipo());
                ex.sendResponseHeaders(200, archivo.datos().length);
                ex.getResponseBody().write(archivo.datos());
                return;
            }
            try {
                Route route = null;
                Matcher m = null;
                for (Route rt : routes) {
                    m = rt.path.matcher(path);
                    if (rt.method.equals(ex.getRequestMethod()) && m.matches()) {
                        route = rt;
                        break;
                    }
                }
                if (route == null) throw new ApiError(404, "Recurso no encontrado");
                Req req = new Req(ex, m, body);
                synchronized (store) {
                    if (route.auth) req.user = autenticar(ex);
                    out = route.handler.handle(req);
                }
                status = 200;
                if (out instanceof Res res) {
                    status = res.status;
                    out = res.body;
                }
            } catch (ApiError e) {
                status = e.status;
                out = e.body;
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = Map.of("message", "Error interno del servidor");
            }
            if (out == null) {
                ex.sendResponseHeaders(status == 200 ? 204 : status, -1);
                return;
            }
            byte[] json = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, json.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(json);
            }
        } finally {
            ex.close();
        }
    }

    private Usuario autenticar(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ")) throw new ApiError(401, "Token de acceso requerido");
        String token = h.substring(7).trim();
        Store.Sesion s = store.accessTokens.get(token);
        if (s == null) throw new ApiError(401, "Token de acceso no valido");
        if (s.expira() < System.currentTimeMillis()) {
            store.accessTokens.remove(token);
            throw new ApiError(401, "Token de acceso caducado");
        }
        Usuario u = store.usuarios.get(s.usuarioId());
        if (u == null) throw new ApiError(401, "Token de acceso no valido");
        if (store.sancionActiva(u)) throw new ApiError(403, store.sancionBody(u));
        return u;
    }

    private static JsonObject parseJson(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the 400 below
        }
        throw new ApiError(400, "El cuerpo debe ser un objeto JSON");
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    private static Double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try {
            return e == null || e.isJsonNull() ? null : e.getAsDouble();
        } catch (RuntimeException ex) {
            throw new ApiError(400, "Valor numerico no valido: " + k);
        }
    }

    private static boolean vacio(String s) {
        return s == null || s.isBlank();
    }

    private static <T> List<T> lista(Map<Long, T> m, java.util.function.Predicate<T> f) {
        return m.values().stream().filter(f).toList();
    }

    /** The user of a path id, who must be the caller (or the admin). */
    private Usuario propio(Req r, long id) {
        if (r.user.id != id && !store.esAdmin(r.user)) throw new ApiError(403, NO_AUTORIZADO);
        Usuario u = store.usuarios.get(id);
        if (u == null) throw new ApiError(404, "Usuario no encontrado");
        return u;
    }

    private Plaza plaza(long id) {
        Plaza p = store.plazas.get(id);
        if (p == null) throw new ApiError(404, "Plaza no encontrada");
        return p;
    }

    private Plaza plazaPropia(Req r) {
        Plaza p = plaza(r.id(1));
        if (p.propietarioId != r.user.id && !store.esAdmin(r.user)) throw new ApiError(403, NO_AUTORIZADO);
        return p;
    }

    private Reserva reserva(long id) {
        Reserva x = store.reservas.get(id);
        if (x == null) throw new ApiError(404, "Reserva no encontrada");
        return x;
    }

    private static boolean esImagen(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data)) != null;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** PDF (%PDF), Word 97-2003 (OLE header) or .docx (a zip holding word/). */
    private static boolean esDocumento(byte[] d) {
        if (d.length >= 4 && d[0] == '%' && d[1] == 'P' && d[2] == 'D' && d[3] == 'F') return true;
        if (d.length >= 8 && (d[0] & 0xff) == 0xD0 && (d[1] & 0xff) == 0xCF && (d[2] & 0xff) == 0x11 && (d[3] & 0xff) == 0xE0
                && (d[4] & 0xff) == 0xA1 && (d[5] & 0xff) == 0xB1 && (d[6] & 0xff) == 0x1A && (d[7] & 0xff) == 0xE1) return true;
        if (d.length >= 2 && d[0] == 'P' && d[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(d))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    if (e.getName().startsWith("word/")) return true;
                }
            } catch (IOException | RuntimeException ignored) {
                return false;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- auth, users, sanctions

    private Object login(Req r) {
        JsonObject b = r.json();
        Usuario u = store.porEmail(str(b, "email"));
        String pw = str(b, "password");
        if (u == null || pw == null || !pw.equals(u.password)) throw new ApiError(401, "Email o contraseña incorrectos");
        if (store.sancionActiva(u)) throw new ApiError(403, store.sancionBody(u));
        return store.emitirTokens(u);
    }

    private Object refresh(Req r) {
        String token = str(r.json(), "refreshToken");
        Store.Sesion s = token == null ? null : store.refreshTokens.remove(token);
        Usuario u = s == null || s.expira() < System.currentTimeMillis() ? null : store.usuarios.get(s.usuarioId());
        if (u == null) throw new ApiError(401, "Sesion caducada: refresh token no valido");
        if (store.sancionActiva(u)) throw new ApiError(403, store.sancionBody(u));
        return store.emitirTokens(u);
    }

    private Object registrar(Req r) {
        JsonObject b = r.json();
        String nombre = str(b, "nombre"), email = str(b, "email"), pw = str(b, "password");
        if (vacio(nombre) || vacio(email) || !email.contains("@") || vacio(pw)) {
            throw new ApiError(400, "Nombre, email y contraseña son obligatorios");
        }
        if (store.porEmail(email) != null) throw new ApiError(409, "El email ya esta registrado");
        Usuario u = new Usuario();
        u.id = store.nextId();
        u.nombre = nombre;
        u.email = email.toLowerCase(java.util.Locale.ROOT);
        u.password = pw;
        store.usuarios.put(u.id, u);
        return new Res(201, store.vista(u));
    }

    private Object subirFotoPerfil(Req r) {
        Usuario u = propio(r, r.id(1));
        Multipart.Part foto = r.multipart().get("foto");
        if (foto == null) throw new ApiError(400, "Falta la foto");
        if (!esImagen(foto.data())) throw new ApiError(422, "La foto de perfil no es una imagen valida");
        u.fotoPerfilUrl = store.guardarArchivo(foto);
        return store.vista(u);
    }

    private Object registrarFcmToken(Req r) {
        Usuario u = propio(r, r.id(1));
        String token = str(r.json(), "token");
        if (vacio(token)) throw new ApiError(400, "Falta el token");
        u.fcmToken = token;
        return null;
    }

    private Object estadoSancion(Req r) {
        Usuario u = store.porEmail(r.query("email"));
        if (u == null) throw new ApiError(404, "Usuario no encontrado");
        if (store.sancionActiva(u)) return store.sancionBody(u);
        return Map.of("code", "OK", "message", "La cuenta no tiene sanciones activas");
    }

    private Object apelar(Req r) {
        JsonObject b = r.json();
        Usuario u = store.porEmail(str(b, "email"));
        String desc = str(b, "descripcion");
        if (u == null) throw new ApiError(404, "Usuario no encontrado");
        if (!store.sancionActiva(u)) throw new ApiError(409, "La cuenta no tiene una sancion activa");
        if (desc == null || desc.length() < 10) throw new ApiError(400, "La descripcion debe tener al menos 10 caracteres");
        Apelacion a = new Apelacion();
        a.id = store.nextId();
        a.usuarioId = u.id;
        a.descripcion = desc;
        a.creadaEpochMs = System.currentTimeMillis();
        store.apelaciones.add(a);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ok", true);
        m.put("id", a.id);
        m.put("mensaje", "Apelacion enviada. La revisaremos lo antes posible.");
        return new Res(201, m);
    }

    private Object notificaciones(Req r) {
        long id = propio(r, r.id(1)).id;
        String cat = r.query("categoria");
        return lista(store.notificaciones, n -> n.usuarioId == id && (vacio(cat)
                || ("AVISOS".equalsIgnoreCase(cat) ? !"INGRESO".equals(n.categoria) : cat.equalsIgnoreCase(n.categoria))))
                .stream().sorted((a, b) -> Long.compare(b.id, a.id)).toList();
    }

    // ---------------------------------------------------------------- plazas, gallery, favourites

    private Object crearPlaza(Req r) {
        Map<String, Multipart.Part> parts = r.multipart();
        Multipart.Part datos = parts.get("plaza"), doc = parts.get("documento"), foto = parts.get("foto");
        if (datos == null) throw new ApiError(400, "Faltan los datos de la plaza");
        JsonObject b = parseJson(datos.text());
        Double precio = num(b, "precioHora"), lat = num(b, "latitud"), lon = num(b, "longitud"), prop = num(b, "propietarioId");
        if (prop != null && prop.longValue() != r.user.id) throw new ApiError(403, NO_AUTORIZADO);
        if (vacio(str(b, "direccion"))) throw new ApiError(400, "La direccion es obligatoria");
        if (lat == null || lon == null || (lat == 0.0 && lon == 0.0)) throw new ApiError(400, "Faltan las coordenadas de la direccion");
        if (precio == null || precio <= 0) throw new ApiError(400, "El precio por hora debe ser mayor que 0");
        if (doc == null) throw new ApiError(400, "Falta el documento de propiedad");
        if (foto == null) throw new ApiError(400, "Falta la foto de la plaza");
        if (!esImagen(foto.data())) throw new ApiError(422, "La foto de la plaza no es una imagen valida");
        Plaza p = new Plaza();
        p.id = store.nextId();
        p.direccion = str(b, "direccion");
        p.precioHora = precio;
        p.latitud = lat;
        p.longitud = lon;
        p.dimensiones = str(b, "dimensiones");
        p.propietarioId = r.user.id;
        p.documentoUrl = store.guardarArchivo(doc);
        p.fotoUrl = store.guardarArchivo(foto);
        List<String> motivos = new ArrayList<>();
        if (!esDocumento(doc.data())) motivos.add("El documento de propiedad debe ser un PDF o un Word");
        p.estadoValidacion = motivos.isEmpty() ? "APPROVED" : "REJECTED";
        p.motivoRechazo = motivos.isEmpty() ? null : String.join(". ", motivos);
        store.plazas.put(p.id, p);
        return new Res(201, store.vista(p));
    }

    private Object actualizarPrecio(Req r) {
        Plaza p = plazaPropia(r);
        double precio;
        try {
            precio = Double.parseDouble(String.valueOf(r.query("precioHora")));
        } catch (NumberFormatException e) {
            precio = 0;
        }
        if (!(precio > 0)) throw new ApiError(400, "El precio por hora debe ser mayor que 0");
        p.precioHora = precio;
        return store.vista(p);
    }

    private Object actualizarEstado(Req r) {
        Plaza p = plazaPropia(r);
        String estado = String.valueOf(r.query("estado")).toUpperCase(java.util.Locale.ROOT);
        if (!estado.equals("PAUSADA") && !estado.equals("APPROVED")) throw new ApiError(400, "Estado de plaza no valido");
        if (!"APPROVED".equals(p.estadoValidacion)) throw new ApiError(409, "La plaza aun no esta aprobada");
        p.activo = estado.equals("APPROVED");
        return store.vista(p);
    }

    private Object eliminarPlaza(Req r) {
        Plaza p = plazaPropia(r);
        store.plazas.remove(p.id);
        store.fotos.values().removeIf(f -> f.plazaId == p.id);
        store.favoritos.values().removeIf(f -> f.plazaId == p.id);
        return null;
    }

    private Object subirFotoGaleria(Req r) {
        Plaza p = plazaPropia(r);
        Multipart.Part foto = r.multipart().get("foto");
        if (foto == null) throw new ApiError(400, "Falta la foto");
        if (!esImagen(foto.data())) throw new ApiError(422, "La foto no es una imagen valida");
        FotoPlaza f = new FotoPlaza();
        f.id = store.nextId();
        f.plazaId = p.id;
        f.fotoUrl = store.guardarArchivo(foto);
        f.orden = (int) store.fotos.values().stream().filter(x -> x.plazaId == p.id).count() + 1;
        f.creadaEn = Store.ahoraIso();
        store.fotos.put(f.id, f);
        return new Res(201, f);
    }

    private Object agregarFavorito(Req r) {
        long uid = propio(r, r.id(1)).id, pid = plaza(r.id(2)).id;
        for (Favorito f : store.favoritos.values()) {
            if (f.usuarioId == uid && f.plazaId == pid) return f;
        }
        Favorito f = new Favorito();
        f.id = store.nextId();
        f.usuarioId = uid;
        f.plazaId = pid;
        store.favoritos.put(f.id, f);
        return new Res(201, f);
    }

    private Object eliminarFavorito(Req r) {
        long uid = propio(r, r.id(1)).id, pid = r.id(2);
        if (!store.favoritos.values().removeIf(f -> f.usuarioId == uid && f.plazaId == pid)) {
            throw new ApiError(404, "Favorito no encontrado");
        }
        return null;
    }

    // ---------------------------------------------------------------- bookings, ratings, incidents

    private Object crearReserva(Req r) {
        JsonObject b = r.json();
        Double conductor = num(b, "conductorId"), plazaId = num(b, "plazaId");
        if (conductor != null && conductor.longValue() != r.user.id) throw new ApiError(403, NO_AUTORIZADO);
        if (plazaId == null) throw new ApiError(400, "Falta la plaza");
        Plaza p = plaza(plazaId.longValue());
        LocalDateTime ini, fin;
        try {
            ini = Store.parse(str(b, "fechaInicio"));
            fin = Store.parse(str(b, "fechaFin"));
        } catch (DateTimeParseException | NullPointerException e) {
            throw new ApiError(400, "Fechas no validas (yyyy-MM-dd'T'HH:mm:ss)");
        }
        if (!fin.isAfter(ini)) throw new ApiError(400, "La fecha de fin debe ser posterior a la de inicio");
        if (ini.isBefore(LocalDateTime.now().minusMinutes(1))) throw new ApiError(400, "No se puede reservar en el pasado");
        if (!"APPROVED".equals(p.estadoValidacion) || !p.activo) throw new ApiError(409, "La plaza no esta disponible");
        boolean solapa = store.reservas.values().stream().anyMatch(x -> x.plazaId == p.id && "CONFIRMED".equals(x.estado)
                && ini.isBefore(Store.parse(x.fechaFin)) && fin.isAfter(Store.parse(x.fechaInicio)));
        if (solapa) throw new ApiError(409, "Ese horario ya esta ocupado");
        return new Res(201, store.crearReserva(store.nextId(), r.user.id, p, ini, fin, "PAID_SIMULATED".equals(str(b, "estado"))));
    }

    private Object cancelarReserva(Req r) {
        Reserva x = reserva(r.id(1));
        if (x.conductorId != r.user.id) throw new ApiError(403, NO_AUTORIZADO);
        if ("CANCELLED".equals(x.estado)) throw new ApiError(409, "La reserva ya esta cancelada");
        LocalDateTime ini = Store.parse(x.fechaInicio), now = LocalDateTime.now();
        if (!ini.isAfter(now)) throw new ApiError(400, "La reserva ya ha comenzado");
        if (ini.isBefore(now.plusHours(1))) throw new ApiError(400, "La reserva solo puede cancelarse hasta 1 hora antes del inicio");
        x.estado = "CANCELLED";
        if (x.pagoEstado != null) {
            x.reembolsoEstado = "REFUND_SIMULATED";
            x.reembolsoReferencia = "SIM-REF-" + x.id + "-" + Long.toHexString(System.nanoTime()).toUpperCase(java.util.Locale.ROOT);
            x.reembolsoFecha = Store.ahoraIso();
        }
        store.notificar(x.propietarioId, "RESERVA_CANCELADA", "Reserva cancelada",
                "Se ha cancelado la reserva #" + x.id + " de tu plaza en " + x.direccion + " (" + x.fechaInicio.replace('T', ' ') + ")", x);
        return x;
    }

    private Object crearValoracion(Req r) {
        JsonObject b = r.json();
        Double reservaId = num(b, "reservaId"), punt = num(b, "puntuacion");
        if (reservaId == null) throw new ApiError(400, "Falta la reserva");
        Reserva x = reserva(reservaId.longValue());
        if (x.conductorId != r.user.id) throw new ApiError(403, NO_AUTORIZADO);
        if (punt == null || punt < 1 || punt > 5 || punt % 1 != 0) throw new ApiError(400, "La puntuacion debe estar entre 1 y 5");
        if (!"CONFIRMED".equals(x.estado) || Store.parse(x.fechaFin).isAfter(LocalDateTime.now())) {
            throw new ApiError(400, "Solo puedes valorar reservas terminadas");
        }
        if (store.valoraciones.values().stream().anyMatch(v -> v.reservaId == x.id)) throw new ApiError(409, "Ya has valorado esta reserva");
        return new Res(201, store.crearValoracion(x, r.user.id, punt.intValue(), str(b, "comentario")));
    }

    private Object crearIncidencia(Req r) {
        JsonObject b = r.json();
        Double reservaId = num(b, "reservaId");
        String tipo = str(b, "tipo"), desc = str(b, "descripcion");
        if (reservaId == null || vacio(tipo) || vacio(desc)) throw new ApiError(400, "Reserva, tipo y descripcion son obligatorios");
        Reserva x = reserva(reservaId.longValue());
        long uid = r.user.id;
        if (uid != x.conductorId && uid != x.propietarioId) throw new ApiError(403, NO_AUTORIZADO);
        if (store.incidencias.values().stream().anyMatch(i -> i.reservaId == x.id && !"RESOLVED".equals(i.estado))) {
            throw new ApiError(409, "Ya hay una incidencia abierta para esta reserva");
        }
        Incidencia i = new Incidencia();
        i.id = store.nextId();
        i.reservaId = x.id;
        i.plazaId = x.plazaId;
        i.reportadorId = uid;
        i.destinatarioId = uid == x.conductorId ? x.propietarioId : x.conductorId;
        i.tipo = tipo;
        i.descripcion = desc;
        i.fechaCreacion = i.fechaActualizacion = Store.ahoraIso();
        store.incidencias.put(i.id, i);
        store.notificar(i.destinatarioId, "INCIDENCIA", "Nueva incidencia",
                "Incidencia (" + tipo + ") en la reserva #" + x.id + ": " + desc, x);
        return new Res(201, i);
    }

    private Object actualizarEstadoIncidencia(Req r) {
        Incidencia i = store.incidencias.get(r.id(1));
        if (i == null) throw new ApiError(404, "Incidencia no encontrada");
        long uid = r.user.id;
        if (uid != i.reportadorId && uid != i.destinatarioId) throw new ApiError(403, NO_AUTORIZADO);
        String nuevo = String.valueOf(str(r.json(), "estado")).toUpperCase(java.util.Locale.ROOT);
        if ("RESOLVED".equals(i.estado)) throw new ApiError(409, "La incidencia ya esta resuelta");
        if ("IN_REVIEW".equals(nuevo) && "OPEN".equals(i.estado)) {
            if (uid != i.destinatarioId) throw new ApiError(403, NO_AUTORIZADO);
        } else if (!"RESOLVED".equals(nuevo)) {
            throw new ApiError(409, "Transicion de estado no valida");
        }
        i.estado = nuevo;
        i.fechaActualizacion = Store.ahoraIso();
        Reserva x = store.reservas.get(i.reservaId);
        if (x != null) {
            store.notificar(uid == i.reportadorId ? i.destinatarioId : i.reportadorId, "INCIDENCIA", "Incidencia actualizada",
                    "La incidencia de la reserva #" + x.id + " ha pasado a " + nuevo, x);
        }
        return i;
    }

    // ---------------------------------------------------------------- admin

    private Object analytics(Req r) {
        if (!store.esAdmin(r.user)) throw new ApiError(403, NO_AUTORIZADO);
        LocalDateTime hace30 = LocalDateTime.now().minusDays(30);
        Map<String, Object> m = new LinkedHashMap<>();
        List<Reserva> res = new ArrayList<>(store.reservas.values());
        long total = res.size(), canceladas = res.stream().filter(x -> "CANCELLED".equals(x.estado)).count();
        m.put("reservasTotal", total);
        m.put("reservasConfirmadas", res.stream().filter(x -> "CONFIRMED".equals(x.estado)).count());
        m.put("reservasCanceladas", canceladas);
        m.put("reservasUltimos30Dias", res.stream().filter(x -> x.creadaEn.isAfter(hace30)).count());
        m.put("ratioCancelacion", total == 0 ? 0.0 : Store.redondear(canceladas * 100.0 / total));
        List<Reserva> pagadas = res.stream().filter(x -> x.pagoEstado != null && x.reembolsoEstado == null).toList();
        m.put("ingresosSimuladosTotales", Store.redondear(pagadas.stream().mapToDouble(x -> x.costeTotal).sum()));
        m.put("ingresosSimuladosUltimos30Dias", Store.redondear(pagadas.stream()
                .filter(x -> Store.parse(x.pagoFecha).isAfter(hace30)).mapToDouble(x -> x.costeTotal).sum()));
        List<Incidencia> inc = new ArrayList<>(store.incidencias.values());
        m.put("incidenciasAbiertas", inc.stream().filter(i -> "OPEN".equals(i.estado)).count());
        m.put("incidenciasEnRevision", inc.stream().filter(i -> "IN_REVIEW".equals(i.estado)).count());
        m.put("incidenciasResueltas", inc.stream().filter(i -> "RESOLVED".equals(i.estado)).count());
        m.put("incidenciasUltimos30Dias", inc.stream().filter(i -> Store.parse(i.fechaCreacion).isAfter(hace30)).count());
        List<Valoracion> val = new ArrayList<>(store.valoraciones.values());
        m.put("valoracionesTotal", (long) val.size());
        m.put("valoracionesUltimos30Dias", val.stream().filter(v -> Store.parse(v.fecha).isAfter(hace30)).count());
        m.put("valoracionMediaGlobal", Store.redondear(val.stream().mapToInt(v -> v.puntuacion).average().orElse(0)));
        m.put("conductoresActivos", res.stream().filter(x -> "CONFIRMED".equals(x.estado) && x.creadaEn.isAfter(hace30))
                .map(x -> x.conductorId).distinct().count());
        return m;
    }
}
