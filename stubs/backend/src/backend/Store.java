// Stand-in for the AParkCar app's REST backend (the real server is not in this repository):
// the in-memory store, seeded from stubs/backend/seed.json, with the records the app reads.
package backend;

import com.google.gson.Gson;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Store {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final long ACCESS_TTL_MS = 15 * 60 * 1000L;
    static final long REFRESH_TTL_MS = 7 * 24 * 3600 * 1000L;

    static final class Sancion {
        String motivo;
        Integer hastaEnDias;
        boolean permanente;
        transient Long hastaEpochMs;
    }

    static final class Apelacion {
        long id;
        long usuarioId;
        String descripcion;
        String estado = "PENDIENTE";
        String respuesta;
        long creadaEpochMs;
    }

    static final class Usuario {
        long id;
        String nombre;
        String email;
        String password;
        String rol = "CONDUCTOR";
        String fotoPerfilUrl;
        Sancion sancion;
        transient String fcmToken;
    }

    static final class Plaza {
        long id;
        String direccion;
        double precioHora;
        double latitud;
        double longitud;
        String dimensiones;
        String estadoValidacion = "APPROVED";
        String documentoUrl;
        String fotoUrl;
        long propietarioId;
        boolean activo = true;
        boolean ocupada;
        String motivoRechazo;
        Double valoracionMedia;
        long valoracionesTotal;
        String estado;
    }

    static final class Reserva {
        long id;
        long conductorId;
        long plazaId;
        String fechaInicio;
        String fechaFin;
        double costeTotal;
        String estado = "CONFIRMED";
        String pagoEstado;
        String pagoReferencia;
        String pagoFecha;
        String reembolsoEstado;
        String reembolsoReferencia;
        String reembolsoFecha;
        transient long propietarioId;
        transient String direccion;
        transient LocalDateTime creadaEn;
    }

    static final class Valoracion {
        long id;
        long reservaId;
        long plazaId;
        long autorId;
        int puntuacion;
        String comentario;
        String fecha;
        transient long propietarioId;
    }

    static final class Incidencia {
        long id;
        long reservaId;
        long plazaId;
        long reportadorId;
        long destinatarioId;
        String tipo;
        String descripcion;
        String estado = "OPEN";
        String fechaCreacion;
        String fechaActualizacion;
    }

    static final class Notificacion {
        long id;
        long usuarioId;
        String categoria;
        String mensaje;
        String titulo;
        Long plazaId;
        Long reservaId;
        Double importe;
        String direccion;
        int leida;
        String fecha;
    }

    static final class Favorito {
        long id;
        long usuarioId;
        long plazaId;
    }

    static final class FotoPlaza {
        long id;
        long plazaId;
        String fotoUrl;
        int orden;
        String creadaEn;
    }

    record Sesion(long usuarioId, long expira) {}

    record Archivo(String tipo, byte[] datos) {}

    /** Bookings and ratings of the seed file: days are counted from today. */
    static final class Seed {
        List<Usuario> usuarios = new ArrayList<>();
        List<Plaza> plazas = new ArrayList<>();
        List<SeedReserva> reservas = new ArrayList<>();
        List<SeedValoracion> valoraciones = new ArrayList<>();
    }

    static final class SeedReserva {
        long id;
        long conductorId;
        long plazaId;
        int dia;
        String desde;
        String hasta;
        boolean pagada = true;
    }

    static final class SeedValoracion {
        long reservaId;
        int puntuacion;
        String comentario;
    }

    final Map<Long, Usuario> usuarios = new LinkedHashMap<>();
    final Map<Long, Plaza> plazas = new LinkedHashMap<>();
    final Map<Long, Reserva> reservas = new LinkedHashMap<>();
    final Map<Long, Valoracion> valoraciones = new LinkedHashMap<>();
    final Map<Long, Incidencia> incidencias = new LinkedHashMap<>();
    final Map<Long, Notificacion> notificaciones = new LinkedHashMap<>();
    final Map<Long, Favorito> favoritos = new LinkedHashMap<>();
    final Map<Long, FotoPlaza> fotos = new LinkedHashMap<>();
    final List<Apelacion> apelaciones = new ArrayList<>();
    final Map<String, Sesion> accessTokens = new LinkedHashMap<>();
    final Map<String, Sesion> refreshTokens = new LinkedHashMap<>();
    final Map<String, Archivo> archivos = new LinkedHashMap<>();
    private long secuencia = 1000;

    static Store cargar(Path seed) throws IOException {
        Seed s;
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(in, Seed.class);
        }
        Store st = new Store();
        for (Usuario u : s.usuarios) {
            u.email = u.email.toLowerCase(Locale.ROOT);
            if (u.sancion != null && u.sancion.hastaEnDias != null) {
                u.sancion.hastaEpochMs = System.currentTimeMillis() + u.sancion.hastaEnDias * 86_400_000L;
            }
            st.usuarios.put(u.id, u);
        }
        for (Plaza p : s.plazas) st.plazas.put(p.id, p);
        java.time.LocalDate hoy = java.time.LocalDate.now();
        for (SeedReserva r : s.reservas) {
            java.time.LocalDate dia = hoy.plusDays(r.dia);
            st.crearReserva(r.id, r.conductorId, st.plazas.get(r.plazaId),
                    dia.atTime(java.time.LocalTime.parse(r.desde)), dia.atTime(java.time.LocalTime.parse(r.hasta)), r.pagada);
        }
        for (SeedValoracion v : s.valoraciones) {
            Reserva r = st.reservas.get(v.reservaId);
            st.crearValoracion(r, r.conductorId, v.puntuacion, v.comentario);
        }
        return st;
    }

    long nextId() {
        return ++secuencia;
    }

    static String ahoraIso() {
        return LocalDateTime.now().format(ISO);
    }

    static LocalDateTime parse(String iso) {
        return LocalDateTime.parse(iso, ISO);
    }

    static double redondear(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    Usuario porEmail(String email) {
        if (email == null) return null;
        String e = email.trim().toLowerCase(Locale.ROOT);
        return usuarios.values().stream().filter(u -> u.email.equals(e)).findFirst().orElse(null);
    }

    boolean esAdmin(Usuario u) {
        return "ADMIN".equalsIgnoreCase(u.rol);
    }

    /** Session user as the app's Usuario / UsuarioLite (no password). */
    Map<String, Object> vista(Usuario u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("nombre", u.nombre);
        m.put("email", u.email);
        m.put("rol", u.rol);
        m.put("fotoPerfilUrl", u.fotoPerfilUrl);
        return m;
    }

    Map<String, Object> emitirTokens(Usuario u) {
        long now = System.currentTimeMillis();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Sesion(u.id, now + ACCESS_TTL_MS));
        refreshTokens.put(refresh, new Sesion(u.id, now + REFRESH_TTL_MS));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accessToken", access);
        m.put("refreshToken", refresh);
        m.put("usuario", vista(u));
        return m;
    }

    boolean sancionActiva(Usuario u) {
        Sancion s = u.sancion;
        return s != null && (s.permanente || (s.hastaEpochMs != null && s.hastaEpochMs > System.currentTimeMillis()));
    }

    /** The app's SanctionErrorResponse for a sanctioned user. */
    Map<String, Object> sancionBody(Usuario u) {
        Sancion s = u.sancion;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", "SANCIONADO");
        String hasta = s.hastaEpochMs == null ? null : new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("es", "ES"))
                .format(new java.util.Date(s.hastaEpochMs));
        m.put("message", s.permanente || hasta == null ? "Tu cuenta esta sancionada de forma permanente"
                : "Tu cuenta esta sancionada hasta el " + hasta);
        m.put("motivo", s.motivo);
        m.put("hastaEpochMs", s.permanente ? null : s.hastaEpochMs);
        m.put("permanente", s.permanente);
        apelaciones.stream().filter(a -> a.usuarioId == u.id).reduce((a, b) -> b).ifPresent(a -> {
            m.put("apelacionEstado", a.estado);
            m.put("apelacionRespuesta", a.respuesta);
            m.put("apelacionCreadaEpochMs", a.creadaEpochMs);
        });
        return m;
    }

    /** The plaza with its ratings, current occupancy and publication state filled in. */
    Plaza vista(Plaza p) {
        List<Valoracion> vs = valoraciones.values().stream().filter(v -> v.plazaId == p.id).toList();
        p.valoracionesTotal = vs.size();
        p.valoracionMedia = vs.isEmpty() ? null : redondear(vs.stream().mapToInt(v -> v.puntuacion).average().orElse(0));
        LocalDateTime now = LocalDateTime.now();
        p.ocupada = reservas.values().stream().anyMatch(r -> r.plazaId == p.id && "CONFIRMED".equals(r.estado)
                && !parse(r.fechaInicio).isAfter(now) && parse(r.fechaFin).isAfter(now));
        p.estado = "APPROVED".equals(p.estadoValidacion) && !p.activo ? "PAUSADA" : p.estadoValidacion;
        return p;
    }

    Map<String, Object> resumen(List<Valoracion> vs) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("media", vs.isEmpty() ? null : redondear(vs.stream().mapToInt(v -> v.puntuacion).average().orElse(0)));
        m.put("total", (long) vs.size());
        return m;
    }

    /** Books a plaza; a paid booking carries a simulated payment and gives the owner an INGRESO notice. */
    Reserva crearReserva(long id, long conductorId, Plaza p, LocalDateTime ini, LocalDateTime fin, boolean pagada) {
        Reserva r = new Reserva();
        r.id = id;
        r.conductorId = conductorId;
        r.plazaId = p.id;
        r.propietarioId = p.propietarioId;
        r.direccion = p.direccion;
        r.fechaInicio = ini.format(ISO);
        r.fechaFin = fin.format(ISO);
        double horas = Duration.between(ini, fin).toMillis() / 3_600_000.0;
        r.costeTotal = redondear(Math.max(1.0, horas) * p.precioHora);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        r.creadaEn = ini.isBefore(now) ? ini : now;
        reservas.put(r.id, r);
        if (pagada) {
            r.pagoEstado = "PAID_SIMULATED";
            r.pagoReferencia = "SIM-PAY-" + r.id + "-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
            r.pagoFecha = r.creadaEn.format(ISO);
            Notificacion n = notificar(p.propietarioId, "INGRESO", "Nuevo ingreso",
                    String.format(Locale.ROOT, "Reserva #%d en %s: %.2f€", r.id, p.direccion, r.costeTotal), r);
            n.importe = r.costeTotal;
            n.direccion = p.direccion;
        }
        return r;
    }

    Valoracion crearValoracion(Reserva r, long autorId, int puntuacion, String comentario) {
        Valoracion v = new Valoracion();
        v.id = nextId();
        v.reservaId = r.id;
        v.plazaId = r.plazaId;
        v.propietarioId = r.propietarioId;
        v.autorId = autorId;
        v.puntuacion = puntuacion;
        v.comentario = comentario;
        v.fecha = ahoraIso();
        valoraciones.put(v.id, v);
        notificar(r.propietarioId, "VALORACION", "Nueva valoracion",
                "Tu plaza en " + r.direccion + " ha recibido una valoracion de " + puntuacion + " estrellas", r);
        return v;
    }

    Notificacion notificar(long usuarioId, String categoria, String titulo, String mensaje, Reserva r) {
        Notificacion n = new Notificacion();
        n.id = nextId();
        n.usuarioId = usuarioId;
        n.categoria = categoria;
        n.titulo = titulo;
        n.mensaje = mensaje;
        n.plazaId = r.plazaId;
        n.reservaId = r.id;
        n.fecha = ahoraIso();
        notificaciones.put(n.id, n);
        return n;
    }

    String guardarArchivo(Multipart.Part part) {
        String ext = "";
        String fn = part.filename() == null ? "" : part.filename();
        int dot = fn.lastIndexOf('.');
        if (dot >= 0 && fn.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) ext = fn.substring(dot).toLowerCase(Locale.ROOT);
        String path = "/uploads/" + UUID.randomUUID() + ext;
        archivos.put(path, new Archivo(part.contentType() == null ? "application/octet-stream" : part.contentType(), part.data()));
        return path;
    }
}
