/*
 * A small stand-in for the hospital's API, written for this project from the app's callers
 * (the Volley requests in the app's activities and fragments). It serves only the paths the app
 * calls, reads only the fields the app sends and answers only the fields the app reads. All state
 * lives in memory and starts from a fresh copy of seed.json at every start. One-time codes that
 * would go out by SMS are printed to System.out and kept for lastSms(phone).
 */
package hospitalapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HospitalApiServer {

    public static final String APP_KEY = "YOUR_APP_KEY";

    private static final String[] HARI = {"", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};
    private static final int SCHEDULE_DAYS = 14;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Set<String> AFTER_LOGIN = Set.of(
            "/logout", "/person/update-profil", "/person/ganti-password", "/institusi", "/carabayar",
            "/master/asuransi", "/pasien", "/poliklinik/pegawai/format", "/poliklinik/jadwal/pegawai",
            "/poliklinik/monitoring", "/booking/poliklinik/tambah", "/booking/poliklinik", "/simrs/agama",
            "/simrs/pendidikan", "/simrs/pekerjaan", "/simrs/wilayah", "/pasien/registrasi/tambah",
            "/pasien/registrasi");

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, String> sms = new HashMap<>();          // phone -> last one-time code
    private final Map<String, String> sessions = new HashMap<>();     // login_key -> kd_person (one per login)
    private final Map<String, String> resetTokens = new HashMap<>();  // kd_token_kontak_person -> kd_person
    private final SecureRandom random = new SecureRandom();
    private int seq = 100;

    private HospitalApiServer(int port) throws IOException {
        try (InputStream in = HospitalApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found next to HospitalApiServer");
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static HospitalApiServer start(int port) {
        try {
            HospitalApiServer server = new HospitalApiServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the hospital API stand-in", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last one-time code "sent" by SMS to this phone, or null. */
    public synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3014;
        HospitalApiServer server = start(port);
        System.out.println("Hospital API stand-in listening on http://127.0.0.1:" + server.port() + "/");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject out;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            JsonObject body = parseBody(ex.getRequestBody().readAllBytes());
            Headers h = ex.getRequestHeaders();
            synchronized (this) {
                if (path.equals("/locketers/bed.json")) {
                    out = bedJson();     // a static hosting file: the app sends no headers
                } else if (!APP_KEY.equals(h.getFirst("app_key"))) {
                    out = error("ex0", "App key tidak valid");
                } else {
                    out = route(path, h, body);
                }
            }
            if (out == null) {
                code = 404;
                out = error("e404", "Alamat tidak ditemukan: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = error("e500", "Kesalahan server: " + e);
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** JSON when the body starts with '{', form-urlencoded otherwise (Volley labels both as JSON). */
    private static JsonObject parseBody(byte[] raw) {
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) return JsonParser.parseString(s).getAsJsonObject();
        JsonObject o = new JsonObject();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            o.addProperty(k, v);
        }
        return o;
    }

    private JsonObject route(String p, Headers h, JsonObject b) {
        switch (p) {
            case "/register": return register(b);
            case "/register/konfirmasi": return registerConfirm(b);
            case "/register/kirim-ulang-aktivasi": return registerResend(b);
            case "/login": return login(b);
            case "/lupa-password": return forgotPassword(b);
            case "/lupa-password/konfirmasi": return forgotPasswordConfirm(b);
            case "/lupa-password/reset": return forgotPasswordReset(b);
            default: break;
        }
        // Called both before login (update check, with mobile_app_ver) and after it: no login_key check.
        if (p.matches("/institusi/[^/]+")) return institutionDetail(p.substring("/institusi/".length()), h);

        boolean person = p.matches("/person/[^/]+") && !AFTER_LOGIN.contains(p);
        boolean clinics = p.matches("/institusi/[^/]+/poliklinik");
        if (!AFTER_LOGIN.contains(p) && !person && !clinics) return null;
        String loginKey = h.getFirst("login_key");
        if (loginKey == null || !sessions.containsKey(loginKey)) {
            return error("ex1", "Login key tidak valid, silakan login kembali");
        }
        if (person) return personGet(p.substring("/person/".length()));
        if (clinics) return clinics(p.split("/")[2]);
        switch (p) {
            case "/logout": sessions.remove(loginKey); return ok("Anda telah keluar", null);
            case "/person/update-profil": return personUpdate(b);
            case "/person/ganti-password": return personChangePassword(b);
            case "/institusi": return ok("Data institusi", arr(pick(inst(), "buka_pasien_baru")));
            case "/carabayar": return filtered("carabayar", b, "nm_carabayar", "publik_carabayar");
            case "/master/asuransi": return filtered("asuransi", b, "kd_asuransi", "nm_asuransi");
            case "/pasien": return patients(b);
            case "/poliklinik/pegawai/format": return doctors(b);
            case "/poliklinik/jadwal/pegawai": return schedule(b);
            case "/poliklinik/monitoring": return monitoring(b);
            case "/booking/poliklinik/tambah": return bookingAdd(b);
            case "/booking/poliklinik": return bookings(b);
            case "/simrs/agama": return filtered("agama", b, "id", "agama");
            case "/simrs/pendidikan": return filtered("pendidikan", b, "id", "nama");
            case "/simrs/pekerjaan": return filtered("pekerjaan", b, "id", "nama");
            case "/simrs/wilayah": return regions(b);
            case "/pasien/registrasi/tambah": return registrationAdd(b);
            case "/pasien/registrasi": return registrations(b);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject register(JsonObject b) {
        String username = trim(str(b, "username")), phone = trim(str(b, "no_hp"));
        String password = str(b, "password"), first = trim(str(b, "nm_depan"));
        if (empty(first) || empty(username) || empty(phone) || empty(password)) {
            return error("e1", "Nama depan, username, nomor HP dan password harus diisi");
        }
        if (findIgnoreCase("akun", "username", username) != null) return error("e2", "Username sudah digunakan");
        if (find("akun", "no_hp", phone) != null) return error("e3", "Nomor HP sudah terdaftar");
        JsonObject a = new JsonObject();
        a.addProperty("kd_person", String.format("PRS%04d", ++seq));
        a.addProperty("username", username);
        a.addProperty("password", password);
        a.addProperty("no_hp", phone);
        a.addProperty("nm_depan", first);
        a.addProperty("nm_belakang", trim(str(b, "nm_belakang")));
        a.add("tgl_lahir", JsonNull.INSTANCE);
        a.add("kd_jenis_kelamin", JsonNull.INSTANCE);
        a.addProperty("aktif", false);
        table("akun").add(a);
        sendCode(a, "kode_aktivasi", "Kode aktivasi akun");
        return ok("Registrasi berhasil. Kode verifikasi telah dikirim ke " + phone, arr(pick(a, "kd_person", "no_hp")));
    }

    private JsonObject registerConfirm(JsonObject b) {
        JsonObject a = find("akun", "no_hp", trim(str(b, "no_hp")));
        if (a == null) return error("e1", "Nomor HP tidak terdaftar");
        if (a.get("aktif").getAsBoolean()) return status("info", "i1", "Akun sudah aktif, silakan login");
        if (!trim(str(b, "token")).equals(str(a, "kode_aktivasi"))) return error("e2", "Kode verifikasi salah");
        a.addProperty("aktif", true);
        a.remove("kode_aktivasi");
        return ok("Verifikasi berhasil, silakan login", null);
    }

    private JsonObject registerResend(JsonObject b) {
        JsonObject a = find("akun", "kd_person", str(b, "kd_person"));
        if (a == null) return error("e1", "Akun tidak ditemukan");
        if (a.get("aktif").getAsBoolean()) return status("warning", "w1", "Akun sudah aktif, silakan login");
        sendCode(a, "kode_aktivasi", "Kode aktivasi akun");
        return ok("Kode verifikasi telah dikirim ulang ke " + str(a, "no_hp"), null);
    }

    private JsonObject login(JsonObject b) {
        JsonObject a = findIgnoreCase("akun", "username", trim(str(b, "username")));
        if (a == null || !str(a, "password").equals(str(b, "password"))) {
            return error("e1", "Username atau password salah");
        }
        if (!a.get("aktif").getAsBoolean()) return error("e2", "Akun belum diverifikasi. Masukkan kode yang dikirim lewat SMS");
        String key = hex(16);
        sessions.put(key, str(a, "kd_person"));
        JsonObject d = pick(a, "kd_person", "username");
        d.addProperty("login_key", key);
        return ok("Login berhasil", arr(d));
    }

    private JsonObject forgotPassword(JsonObject b) {
        JsonObject a = find("akun", "no_hp", trim(str(b, "no_hp")));
        if (a == null || !a.get("aktif").getAsBoolean()) return error("e1", "Nomor HP tidak terdaftar");
        sendCode(a, "kode_reset", "Kode lupa password");
        return ok("Kode verifikasi telah dikirim ke " + str(a, "no_hp"), null);
    }

    private JsonObject forgotPasswordConfirm(JsonObject b) {
        JsonObject a = find("akun", "no_hp", trim(str(b, "no_hp")));
        if (a == null || str(a, "kode_reset") == null) return error("e1", "Tidak ada permintaan lupa password untuk nomor ini");
        if (!trim(str(b, "token")).equals(str(a, "kode_reset"))) return error("e2", "Kode verifikasi salah");
        a.remove("kode_reset");
        String token = hex(12);
        resetTokens.put(token, str(a, "kd_person"));
        JsonObject d = new JsonObject();
        d.addProperty("kd_token_kontak_person", token);
        return ok("Kode benar, silakan buat password baru", arr(d));
    }

    private JsonObject forgotPasswordReset(JsonObject b) {
        String kdPerson = resetTokens.get(str(b, "kd_token_kontak_person"));
        if (kdPerson == null) return error("e1", "Token reset tidak berlaku, ulangi lupa password");
        String password = str(b, "password");
        if (password == null || password.length() < 6) return error("e2", "Password minimal 6 karakter");
        resetTokens.remove(str(b, "kd_token_kontak_person"));
        find("akun", "kd_person", kdPerson).addProperty("password", password);
        return ok("Password berhasil diubah, silakan login", null);
    }

    private JsonObject personGet(String kdPerson) {
        JsonObject a = find("akun", "kd_person", kdPerson);
        if (a == null) return error("e1", "Akun tidak ditemukan");
        JsonObject d = pick(a, "nm_depan", "nm_belakang", "username", "tgl_lahir", "kd_jenis_kelamin");
        d.addProperty("nm_jenis_kelamin", genderName(str(a, "kd_jenis_kelamin")));
        return ok("Data akun", arr(d));
    }

    private JsonObject personUpdate(JsonObject b) {
        JsonObject a = find("akun", "kd_person", str(b, "kd_person"));
        if (a == null) return error("e1", "Akun tidak ditemukan");
        String username = trim(str(b, "username"));
        JsonObject other = findIgnoreCase("akun", "username", username);
        if (empty(username) || empty(str(b, "nm_depan"))) return error("e2", "Nama depan dan username harus diisi");
        if (other != null && other != a) return error("e3", "Username sudah digunakan");
        a.addProperty("nm_depan", str(b, "nm_depan"));
        a.addProperty("nm_belakang", str(b, "nm_belakang"));
        a.addProperty("username", username);
        a.addProperty("tgl_lahir", sqlDate(str(b, "tgl_lahir")));
        String jk = str(b, "kd_jenis_kelamin");
        a.addProperty("kd_jenis_kelamin", empty(jk) ? null : jk);
        return ok("Profil berhasil disimpan", null);
    }

    private JsonObject personChangePassword(JsonObject b) {
        JsonObject a = find("akun", "kd_person", str(b, "kd_person"));
        if (a == null) return error("e1", "Akun tidak ditemukan");
        if (!str(a, "password").equals(str(b, "password_lama"))) return error("e2", "Password lama salah");
        String password = str(b, "password_baru");
        if (password == null || password.length() < 6) return error("e3", "Password minimal 6 karakter");
        a.addProperty("password", password);
        return ok("Password berhasil diubah", null);
    }

    private void sendCode(JsonObject account, String field, String what) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        account.addProperty(field, code);
        String phone = str(account, "no_hp");
        sms.put(phone, code);
        System.out.println("[SMS to " + phone + "] " + what + ": " + code);
    }

    // ------------------------------------------------------------------ institution, clinics, doctors

    private JsonObject institutionDetail(String kd, Headers h) {
        String version = h.getFirst("mobile_app_ver");
        String min = db.get("versi_minimal").getAsString();
        if (!empty(version) && compareVersions(version, min) < 0) {
            return error("v1", "Versi aplikasi " + version + " sudah tidak didukung. Silakan perbarui ke versi "
                    + min + " atau yang lebih baru.");
        }
        JsonArray data = new JsonArray();
        if (kd.equals(str(inst(), "kd_institusi"))) {
            data.add(pick(inst(), "nm_institusi", "alamat_lengkap", "pengumuman", "syarat_ketentuan_po"));
        }
        return ok("Data institusi", data);
    }

    private JsonObject clinics(String kd) {
        JsonArray data = new JsonArray();
        if (kd.equals(str(inst(), "kd_institusi"))) {
            for (JsonElement e : table("poliklinik")) data.add(clinicOut(e.getAsJsonObject(), true));
        }
        return ok("Data poliklinik", data);
    }

    private JsonObject clinicOut(JsonObject c, boolean withBpjs) {
        JsonObject o = pick(c, "kd_poliklinik", "nm_poliklinik", "des_poliklinik", "buka_poliklinik",
                "tutup_poliklinik", "kd_poli", "pk_poliklinik");
        o.addProperty("kd_institusi", str(inst(), "kd_institusi"));
        if (withBpjs) o.add("publik_bpjs", c.get("publik_bpjs"));
        return o;
    }

    private JsonObject doctors(JsonObject b) {
        JsonObject clinic = find("poliklinik", "kd_poliklinik", str(b, "kd_poliklinik"));
        if (clinic == null) return error("e1", "Poliklinik tidak ditemukan");
        JsonArray data = new JsonArray();
        for (JsonElement e : table("praktik")) {
            JsonObject pr = e.getAsJsonObject();
            if (!str(pr, "kd_poliklinik").equals(str(clinic, "kd_poliklinik"))) continue;
            JsonObject doc = find("pegawai", "kd_pegawai", str(pr, "kd_pegawai"));
            JsonObject o = pick(doc, "kd_pegawai", "nm_pegawai", "pk_pegawai");
            o.addProperty("kd_institusi", str(inst(), "kd_institusi"));
            o.add("kd_poliklinik", clinic.get("kd_poliklinik"));
            o.add("nm_poliklinik", clinic.get("nm_poliklinik"));
            o.add("pk_poliklinik", clinic.get("pk_poliklinik"));
            JsonArray days = new JsonArray();
            for (JsonElement s : pr.getAsJsonArray("hari")) {
                int day = s.getAsJsonObject().get("hari").getAsInt();
                JsonObject d = pick(s.getAsJsonObject(), "kd_hari_poliklinik");
                d.addProperty("kd_hari", String.valueOf(day));
                d.addProperty("nm_hari", HARI[day]);
                d.addProperty("urut_hari", day);
                days.add(d);
            }
            o.add("hari", days);
            data.add(o);
        }
        return ok("Data dokter", data);
    }

    /** The doctor's dates in the coming SCHEDULE_DAYS days (today included), with quota use. */
    private JsonObject schedule(JsonObject b) {
        JsonObject pr = practice(str(b, "kd_poliklinik"), str(b, "kd_pegawai"));
        if (pr == null) return error("e1", "Dokter tidak praktik di poliklinik ini");
        JsonObject clinic = find("poliklinik", "kd_poliklinik", str(pr, "kd_poliklinik"));
        JsonObject doc = find("pegawai", "kd_pegawai", str(pr, "kd_pegawai"));
        JsonArray data = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < SCHEDULE_DAYS; i++) {
            LocalDate date = today.plusDays(i);
            JsonObject slot = slot(pr, date);
            if (slot == null) continue;
            int day = date.getDayOfWeek().getValue();
            JsonObject o = pick(inst(), "kd_institusi", "kdppk", "nm_institusi");
            o.add("kd_hari_poliklinik", slot.get("kd_hari_poliklinik"));
            o.add("buka_layanan", slot.get("buka_layanan"));
            o.add("tutup_layanan", slot.get("tutup_layanan"));
            o.add("kd_poliklinik", clinic.get("kd_poliklinik"));
            o.add("nm_poliklinik", clinic.get("nm_poliklinik"));
            o.add("des_poliklinik", clinic.get("des_poliklinik"));
            o.addProperty("tgl", date.toString());
            o.addProperty("nm_hari", HARI[day]);
            o.add("kd_pegawai", doc.get("kd_pegawai"));
            o.add("nm_pegawai", doc.get("nm_pegawai"));
            o.add("kd_peg_poliklinik", pr.get("kd_peg_poliklinik"));
            o.addProperty("urut_hari", day);
            int quota = slot.get("kuota").getAsInt(), booked = countBookings(str(pr, "kd_peg_poliklinik"), date);
            JsonObject q = new JsonObject();
            q.addProperty("kuota", quota);
            q.addProperty("dipesan", booked);
            q.addProperty("tersedia", Math.max(0, quota - booked));
            o.add("booking", q);
            data.add(o);
        }
        return ok("Data jadwal", data);
    }

    /**
     * Per doctor of the clinic on the date: the seeded counter patients (loket) and the app's bookings
     * make the total; today the seeded number of finished patients applies, earlier dates are done.
     */
    private JsonObject monitoring(JsonObject b) {
        JsonObject clinic = find("poliklinik", "pk_poliklinik", str(b, "pk_poliklinik"));
        if (clinic == null) return error("e1", "Poliklinik tidak ditemukan");
        LocalDate date = parseDate(str(b, "tgl_daftar"));
        if (date == null) return error("e2", "Tanggal tidak valid");
        LocalDate today = LocalDate.now();
        JsonArray data = new JsonArray();
        for (JsonElement e : table("praktik")) {
            JsonObject pr = e.getAsJsonObject();
            if (!str(pr, "kd_poliklinik").equals(str(clinic, "kd_poliklinik"))) continue;
            JsonObject doc = find("pegawai", "kd_pegawai", str(pr, "kd_pegawai"));
            int total = countBookings(str(pr, "kd_peg_poliklinik"), date) + walkIns(pr, date);
            int done = date.isBefore(today) ? total : date.equals(today) ? Math.min(pr.get("selesai").getAsInt(), total) : 0;
            JsonObject m = new JsonObject();
            m.addProperty("sekarang", done < total ? done + 1 : null);
            m.addProperty("selesai", done);
            m.addProperty("total", total);
            JsonObject o = pick(doc, "nm_pegawai", "pk_pegawai");
            o.add("nm_institusi", inst().get("nm_institusi"));
            o.add("kd_poli", clinic.get("kd_poli"));
            o.add("nm_poliklinik", clinic.get("nm_poliklinik"));
            o.add("pk_poliklinik", clinic.get("pk_poliklinik"));
            o.add("monitoring", m);
            data.add(o);
        }
        return ok("Data antrian", data);
    }

    private int walkIns(JsonObject pr, LocalDate date) {
        return date.equals(LocalDate.now()) && slot(pr, date) != null ? pr.get("loket").getAsInt() : 0;
    }

    private JsonObject practice(String kdPoliklinik, String kdPegawai) {
        for (JsonElement e : table("praktik")) {
            JsonObject pr = e.getAsJsonObject();
            if (str(pr, "kd_poliklinik").equals(kdPoliklinik) && str(pr, "kd_pegawai").equals(kdPegawai)) return pr;
        }
        return null;
    }

    private static JsonObject slot(JsonObject pr, LocalDate date) {
        for (JsonElement s : pr.getAsJsonArray("hari")) {
            if (s.getAsJsonObject().get("hari").getAsInt() == date.getDayOfWeek().getValue()) return s.getAsJsonObject();
        }
        return null;
    }

    private int countBookings(String kdPegPoliklinik, LocalDate date) {
        int n = 0;
        for (JsonElement e : table("booking")) {
            JsonObject bk = e.getAsJsonObject();
            if (kdPegPoliklinik.equals(str(bk, "kd_peg_poliklinik")) && date.toString().equals(str(bk, "tgl_daftar"))) n++;
        }
        return n;
    }

    // ------------------------------------------------------------------ payment kinds, patients, bookings

    /** A table's rows that pass the request's where.and [field, "=" or "!=", value] conditions. */
    private JsonObject filtered(String name, JsonObject b, String... fields) {
        JsonArray data = new JsonArray();
        JsonArray conditions = new JsonArray();
        if (b.has("where") && b.get("where").isJsonObject() && b.getAsJsonObject("where").has("and")) {
            conditions = b.getAsJsonObject("where").getAsJsonArray("and");
        }
        rows:
        for (JsonElement e : table(name)) {
            JsonObject row = e.getAsJsonObject();
            for (JsonElement c : conditions) {
                JsonArray t = c.getAsJsonArray();
                boolean equal = t.get(2).getAsString().equals(str(row, t.get(0).getAsString()));
                if (t.get(1).getAsString().equals("=") != equal) continue rows;
            }
            data.add(pick(row, fields));
        }
        return ok("Data ditemukan", data);
    }

    private JsonObject patients(JsonObject b) {
        JsonArray data = new JsonArray();
        String kdInstitusi = str(b, "kd_institusi"), noRm = trim(str(b, "no_rm"));
        for (JsonElement e : table("pasien")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "no_rm").equals(noRm) && (kdInstitusi == null || kdInstitusi.equals(str(p, "kd_institusi")))) {
                data.add(patientOut(p));
            }
        }
        return ok("Data pasien", data);
    }

    private static JsonObject patientOut(JsonObject p) {
        return pick(p, "kd_pasien", "kd_institusi", "no_rm", "nm_pasien", "tgl_lahir", "kd_jenis_kelamin",
                "nm_jenis_kelamin", "alamat");
    }

    private JsonObject bookingAdd(JsonObject b) {
        JsonObject patient = find("pasien", "kd_pasien", str(b, "kd_pasien"));
        if (patient == null) return error("e1", "Pasien tidak ditemukan");
        JsonObject pr = find("praktik", "kd_peg_poliklinik", str(b, "kd_peg_poliklinik"));
        LocalDate date = parseDate(str(b, "tgl_daftar"));
        LocalDate today = LocalDate.now();
        JsonObject slot = pr == null || date == null ? null : slot(pr, date);
        if (slot == null || date.isBefore(today) || !date.isBefore(today.plusDays(SCHEDULE_DAYS))) {
            return error("e2", "Jadwal dokter tidak ditemukan");
        }
        JsonObject clinic = find("poliklinik", "kd_poliklinik", str(pr, "kd_poliklinik"));

        String caraBayar = trim(str(b, "cara_bayar")).toLowerCase();
        if (findIgnoreCase("carabayar", "nm_carabayar", caraBayar) == null) return error("e3", "Cara bayar tidak dikenal");
        String kdAsuransi = str(b, "kd_asuransi");
        if (caraBayar.contains("bpjs")) {
            if (!"ya".equals(str(clinic, "publik_bpjs"))) return error("e4", "Poliklinik ini tidak melayani pasien BPJS");
            if (empty(str(b, "no_asuransi")) || empty(str(b, "no_rujukan"))) {
                return error("e5", "Nomor BPJS dan nomor rujukan harus diisi");
            }
            if (empty(kdAsuransi)) kdAsuransi = "3";
        } else if (caraBayar.equals("umum")) {
            kdAsuransi = "1";
        } else {
            JsonObject insurer = find("asuransi", "kd_asuransi", kdAsuransi);
            if (insurer == null || kdAsuransi.equals("1") || kdAsuransi.equals("3")) return error("e6", "Asuransi harus dipilih");
        }

        String kdPeg = str(pr, "kd_peg_poliklinik");
        int quota = slot.get("kuota").getAsInt(), booked = countBookings(kdPeg, date);
        if (booked >= quota) return error("e7", "Kuota jadwal " + HARI[date.getDayOfWeek().getValue()] + " " + date + " sudah penuh");

        int urut = booked + 1, queue = walkIns(pr, date) + urut;
        boolean umum = caraBayar.equals("umum");
        JsonObject bk = new JsonObject();
        bk.addProperty("kd_booking", String.format("BK%04d", ++seq));
        bk.addProperty("kd_peg_poliklinik", kdPeg);
        bk.addProperty("kd_asuransi", kdAsuransi);
        bk.addProperty("no_asuransi", str(b, "no_asuransi"));
        bk.addProperty("no_antrian", String.valueOf(queue));
        bk.add("kd_poliklinik", clinic.get("kd_poliklinik"));
        bk.addProperty("tgl_daftar", date.toString());
        bk.addProperty("waktu_booking", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        bk.add("kd_pegawai", pr.get("kd_pegawai"));
        bk.addProperty("status_booking", "aktif");
        bk.addProperty("kd_person", str(b, "kd_person"));
        bk.add("kd_pasien", patient.get("kd_pasien"));
        bk.addProperty("kd_qr", code(10));
        bk.addProperty("urut_booking", String.valueOf(urut));
        bk.addProperty("no_rujukan", empty(str(b, "no_rujukan")) ? null : str(b, "no_rujukan"));
        bk.addProperty("tgl_rujukan", empty(str(b, "tgl_rujukan")) ? null : sqlDate(str(b, "tgl_rujukan")));
        bk.add("waktu_konfirmasi", JsonNull.INSTANCE);
        bk.addProperty("estimasi", LocalTime.parse(str(slot, "buka_layanan")).plusMinutes(10L * (queue - 1)).toString() + ":00");
        bk.addProperty("cara_bayar", caraBayar);
        bk.addProperty("status_bayar", umum ? "belum lunas" : "ditanggung");
        bk.addProperty("total_biaya", umum ? db.get("harga_umum").getAsDouble() : 0.0);
        table("booking").add(bk);
        return ok("Booking berhasil", arr(pick(bk, "kd_booking", "no_antrian", "kd_qr", "status_bayar", "total_biaya")));
    }

    /** One booking by kd_booking, or a person's bookings newest first with paging {index (offset), limit}. */
    private JsonObject bookings(JsonObject b) {
        JsonArray data = new JsonArray();
        String kdBooking = str(b, "kd_booking"), kdPerson = str(b, "kd_person");
        int index = 0, limit = Integer.MAX_VALUE, skipped = 0;
        if (b.has("paging") && b.get("paging").isJsonObject()) {
            JsonObject paging = b.getAsJsonObject("paging");
            if (paging.has("index")) index = paging.get("index").getAsInt();
            if (paging.has("limit")) limit = paging.get("limit").getAsInt();
        }
        JsonArray all = table("booking");
        for (int i = all.size() - 1; i >= 0 && data.size() < limit; i--) {
            JsonObject bk = all.get(i).getAsJsonObject();
            boolean match = kdBooking != null ? kdBooking.equals(str(bk, "kd_booking"))
                    : kdPerson != null && kdPerson.equals(str(bk, "kd_person"));
            if (!match || skipped++ < index) continue;
            JsonObject o = pick(bk, "kd_asuransi", "kd_booking", "no_antrian", "kd_poliklinik", "tgl_daftar",
                    "waktu_booking", "kd_pegawai", "status_booking", "kd_person", "kd_pasien", "kd_qr", "urut_booking",
                    "no_rujukan", "waktu_konfirmasi", "estimasi", "cara_bayar", "status_bayar", "total_biaya");
            o.add("poliklinik", arr(clinicOut(find("poliklinik", "kd_poliklinik", str(bk, "kd_poliklinik")), false)));
            o.add("pasien", arr(patientOut(find("pasien", "kd_pasien", str(bk, "kd_pasien")))));
            data.add(o);
        }
        return ok("Data booking", data);
    }

    // ------------------------------------------------------------------ new patients

    private JsonObject regions(JsonObject b) {
        JsonArray data = new JsonArray();
        String level = str(b, "level"), parent = str(b, "parent_id");
        for (JsonElement e : table("wilayah")) {
            JsonObject w = e.getAsJsonObject();
            if (str(w, "level").equals(level) && ("1".equals(level) || String.valueOf(parent).equals(str(w, "parent_id")))) {
                data.add(pick(w, "id", "nama"));
            }
        }
        return ok("Data wilayah", data);
    }

    private JsonObject registrationAdd(JsonObject b) {
        for (String f : new String[]{"nm_depan", "no_id", "kd_jenis_kelamin", "tgl_lahir", "alamat", "rt", "rw"}) {
            if (empty(str(b, f))) return error("e1", "Data " + f + " harus diisi");
        }
        if (find("agama", "id", str(b, "pk_agama")) == null || find("pendidikan", "id", str(b, "pk_pendidikan")) == null
                || find("pekerjaan", "id", str(b, "pk_pekerjaan")) == null) {
            return error("e2", "Agama, pendidikan atau pekerjaan tidak dikenal");
        }
        String[] chain = {"pk_provinsi", "pk_kabupaten", "pk_kecamatan", "pk_kelurahan"};
        String parent = null;
        for (int level = 1; level <= 4; level++) {
            JsonObject w = find("wilayah", "id", str(b, chain[level - 1]));
            if (w == null || !str(w, "level").equals(String.valueOf(level)) || (parent != null && !parent.equals(str(w, "parent_id")))) {
                return error("e3", "Provinsi, kabupaten, kecamatan dan kelurahan tidak cocok");
            }
            parent = str(w, "id");
        }
        JsonObject r = new JsonObject();
        r.addProperty("kd_reg_pasien", String.format("REG%04d", ++seq));
        r.addProperty("kd_person", str(b, "kd_person"));
        r.add("no_rm", JsonNull.INSTANCE);
        r.add("nm_pasien", JsonNull.INSTANCE);
        r.addProperty("nm_reg_pasien", str(b, "nm_depan"));
        r.addProperty("tgl_lahir", sqlDate(str(b, "tgl_lahir")));
        r.add("konfirmasi_reg_pasien", JsonNull.INSTANCE);
        for (String f : new String[]{"no_id", "kd_jenis_kelamin", "nm_ortu", "nm_suami_istri", "telepon", "alamat", "rt", "rw",
                "pk_kategori_pasien", "pk_agama", "pk_pendidikan", "pk_pekerjaan", "pk_provinsi", "pk_kabupaten",
                "pk_kecamatan", "pk_kelurahan"}) {
            r.add(f, b.has(f) ? b.get(f) : JsonNull.INSTANCE);
        }
        table("registrasi").add(r);
        return ok("Pendaftaran pasien baru berhasil", arr(pick(r, "kd_reg_pasien")));
    }

    private JsonObject registrations(JsonObject b) {
        JsonArray data = new JsonArray();
        for (JsonElement e : table("registrasi")) {
            JsonObject r = e.getAsJsonObject();
            if (!str(r, "kd_person").equals(str(b, "kd_person"))) continue;
            JsonObject o = pick(r, "kd_reg_pasien", "no_rm", "no_id", "nm_pasien", "nm_reg_pasien", "kd_jenis_kelamin",
                    "tgl_lahir", "nm_ortu", "nm_suami_istri", "alamat", "rt", "rw", "konfirmasi_reg_pasien");
            LocalDate birth = parseDate(str(r, "tgl_lahir"));
            o.addProperty("usia", birth == null ? "" : Period.between(birth, LocalDate.now()).getYears() + " tahun");
            o.add("agama", lookup("agama", str(r, "pk_agama"), "id", "agama"));
            o.add("pendidikan", lookup("pendidikan", str(r, "pk_pendidikan"), "id", "nama"));
            o.add("pekerjaan", lookup("pekerjaan", str(r, "pk_pekerjaan"), "id", "nama"));
            o.add("provinsi", lookup("wilayah", str(r, "pk_provinsi"), "id", "nama"));
            o.add("kabupaten", lookup("wilayah", str(r, "pk_kabupaten"), "id", "nama"));
            o.add("kecamatan", lookup("wilayah", str(r, "pk_kecamatan"), "id", "nama"));
            o.add("kelurahan", lookup("wilayah", str(r, "pk_kelurahan"), "id", "nama"));
            data.add(o);
        }
        return ok("Data pasien baru", data);
    }

    private JsonArray lookup(String table, String id, String... fields) {
        JsonObject row = find(table, "id", id);
        return row == null ? new JsonArray() : arr(pick(row, fields));
    }

    private JsonObject bedJson() {
        JsonArray data = new JsonArray();
        for (JsonElement e : table("bangsal")) data.add(pick(e.getAsJsonObject(), "nama", "kelas", "kode", "kapasitas", "tersedia"));
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject inst() {
        return db.getAsJsonObject("institusi");
    }

    private JsonArray table(String name) {
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String table, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : table(table)) {
            if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject findIgnoreCase(String table, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : table(table)) {
            if (value.equalsIgnoreCase(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src != null && src.has(k) ? src.get(k) : JsonNull.INSTANCE);
        return o;
    }

    private static JsonArray arr(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject i : items) a.add(i);
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject status(String kind, String code, String message) {
        JsonObject m = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("message", message);
        JsonObject s = new JsonObject();
        s.add(kind, arr(m));
        JsonObject r = new JsonObject();
        r.add("status", s);
        return r;
    }

    private static JsonObject ok(String message, JsonArray data) {
        JsonObject r = status("success", "s1", message);
        if (data != null) r.add("data", data);
        return r;
    }

    private static JsonObject error(String code, String message) {
        return status("error", code, message);
    }

    private static String genderName(String kd) {
        return "L".equalsIgnoreCase(kd) ? "Laki-laki" : "P".equalsIgnoreCase(kd) ? "Perempuan" : null;
    }

    /** "yyyy-M-d" (the app does not pad) to a LocalDate, or null. */
    private static LocalDate parseDate(String s) {
        try {
            String[] p = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String sqlDate(String s) {
        LocalDate d = s == null ? null : parseDate(s);
        return d == null ? s : d.toString();
    }

    /** Compares dotted versions numerically part by part ("3.10" > "3.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0, q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        String digits = s.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private String code(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }
}
