// Stand-in for the report server ("Vault") that the app reaches at "https://" + R.string.vault_host:
// account check, tokens, joint report upload, list and detail, notes, coordinates and completion
// photos, diagnostics and CAN-log uploads, app-update and ECU-firmware checks with their downloads,
// and the operator manual. The real server cannot be had. Written from the app's callers
// (VaultService, DocumentService, UpdateWebService, WebRequest, FlashActivity, SettingsMain,
// SoftwareUpdateActivity, DiagnosticsService) and the report file ExportReportsService writes.
// The socket.io CAN-log stream of usb/CbLoggerService is stood in for by standin.canlog.CanLogStandIn.
// Plain JDK only, so it runs with "java -cp <classes> standin.vault.VaultStandIn ...".
package standin.vault;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS stand-in for the Vault report server. It makes its own self-signed certificate for
 * localhost at the first start (keytool, into the certificate directory, by default the data
 * directory) and writes a trust store beside it for the app's JVM (javax.net.ssl.trustStore);
 * later starts reuse both. --make-cert only makes them and exits. Accounts come from --user;
 * everything stored (reports, notes, coordinates, pictures, tokens, uploads) lives in the data
 * directory and survives a restart.
 *
 * <pre>
 * java -cp target/classes standin.vault.VaultStandIn --port 443 --user demo:demo123 --dir target/vault
 *      [--user name:password[:dlFeatures]]... [--app versionCode:file.apk]
 *      [--firmware ccm|vcm:major.minor:file]... [--manual file.pdf] [--key rc4key]
 *      [--cert-dir dir] [--make-cert]
 * </pre>
 */
public class VaultStandIn {

    // Paths as in src/main/res/values/vault.xml. Keep both in step.
    static final String WS_ACTION = "/dv/ws.action";
    static final String VERSIONCHECK_PATH = "/dv/rest/api/version";
    static final String ECU_VERSIONCHECK_PATH = "/dv/rest/api/ecuversion";
    static final String DIAGUPLOAD_PATH = "/dv/upload";
    static final String USERMANUAL_PATH = "/dv/manual";
    static final String TOKEN_PATH = "/dv/rest/api/token";
    static final String REPORT_PATH = "/dv/rest/api/jointdetail";
    static final String PICTURE_PATH = "/dv/rest/api/picture";
    static final String JLIST_PATH = "/dv/rest/api/jointlist";
    static final String GPS_PATH = "/dv/rest/api/gps";
    static final String NOTE_PATH = "/dv/rest/api/note";
    static final String CPHOTO_PATH = "/dv/rest/api/cphoto";
    static final String ECUFIRMWARE_PATH = "/dv/rest/api/ecufirmware";
    static final String DOWNLOAD_PATH = "/dv/download";

    /** Password of the key store and trust store the stand-in writes. */
    public static final String STORE_PASSWORD = "changeit";

    /** The key the app's FileUtils encrypts exported reports with (RC4). */
    static final String DEFAULT_REPORT_KEY = "YOUR_RC4_KEY_HERE";

    private final int port;
    private final File dir;
    private final File certDir;
    private boolean makeCertOnly;
    private final Map<String, User> users = new LinkedHashMap<>();
    private String reportKey = DEFAULT_REPORT_KEY;
    private Integer appVersion;
    private File appFile;
    private final List<Firmware> firmwares = new ArrayList<>();
    private File manualFile;

    private HttpsServer server;
    private ExecutorService executor;

    /** Everything stored, saved as state.json in the data directory after each change. */
    private Map<String, Object> state;
    /** Parsed report JSON by vault id, read from the uploaded files. */
    private final Map<Integer, Map<String, Object>> reportCache = new LinkedHashMap<>();

    /** An account from --user; its id is its place among them, from 1. Reports belong to the name. */
    static class User {
        int id;
        String name;
        String password;
        String features;
    }

    static class Firmware {
        int ecuType;
        int major;
        int minor;
        File file;

        String partno() {
            String n = file.getName();
            int dot = n.lastIndexOf('.');
            return dot > 0 ? n.substring(0, dot) : n;
        }
    }

    public VaultStandIn(String... args) {
        int p = 443;
        File d = new File("target/vault");
        File c = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--make-cert")) {
                makeCertOnly = true;
                continue;
            }
            String v = i + 1 < args.length ? args[i + 1] : null;
            if (v == null) {
                throw new IllegalArgumentException("missing value after " + a);
            }
            i++;
            switch (a) {
                case "--port":
                    p = Integer.parseInt(v);
                    break;
                case "--dir":
                    d = new File(v);
                    break;
                case "--cert-dir":
                    c = new File(v);
                    break;
                case "--user": {
                    String[] parts = v.split(":", 3);
                    if (parts.length < 2) throw new IllegalArgumentException("--user name:password");
                    User u = new User();
                    u.id = users.size() + 1;
                    u.name = parts[0];
                    u.password = parts[1];
                    u.features = parts.length > 2 ? parts[2] : "";
                    users.put(u.name, u);
                    break;
                }
                case "--app": {
                    String[] parts = v.split(":", 2);
                    appVersion = Integer.valueOf(parts[0]);
                    appFile = new File(parts[1]);
                    break;
                }
                case "--firmware": {
                    String[] parts = v.split(":", 3);
                    Firmware f = new Firmware();
                    f.ecuType = parts[0].equalsIgnoreCase("ccm") ? 2 : parts[0].equalsIgnoreCase("vcm") ? 1 : Integer.parseInt(parts[0]);
                    String[] mm = parts[1].split("\\.");
                    f.major = Integer.parseInt(mm[0]);
                    f.minor = mm.length > 1 ? Integer.parseInt(mm[1]) : 0;
                    f.file = new File(parts[2]);
                    firmwares.add(f);
                    break;
                }
                case "--manual":
                    manualFile = new File(v);
                    break;
                case "--key":
                    reportKey = v;
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + a);
            }
        }
        this.port = p;
        this.dir = d;
        this.certDir = c != null ? c : d;
    }

    public static void main(String[] args) throws Exception {
        VaultStandIn standIn = new VaultStandIn(args);
        if (standIn.makeCertOnly) {
            standIn.makeCertificate();
            System.out.println("Trust store " + standIn.getTrustStore().getAbsolutePath());
            return;
        }
        standIn.start();
        System.out.println("Vault stand-in on https://localhost:" + standIn.getPort()
                + " (data " + standIn.dir.getAbsolutePath() + ")");
        System.out.println("App JVM: -Djavax.net.ssl.trustStore=" + standIn.getTrustStore().getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
    }

    public synchronized void start() throws Exception {
        dir.mkdirs();
        new File(dir, "reports").mkdirs();
        new File(dir, "pictures").mkdirs();
        new File(dir, "uploads").mkdirs();
        File keyStoreFile = makeCertificate();
        loadState();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** PKCS12 trust store holding the stand-in's certificate, password {@link #STORE_PASSWORD}. */
    public File getTrustStore() {
        return new File(certDir, "truststore.p12");
    }

    /**
     * Makes the self-signed certificate for localhost with keytool, once; later starts reuse it
     * so a trust store already handed to the app stays valid.
     */
    private File makeCertificate() throws IOException, InterruptedException {
        certDir.mkdirs();
        File keyStore = new File(certDir, "keystore.p12");
        File trustStore = getTrustStore();
        if (keyStore.exists() && trustStore.exists()) {
            return keyStore;
        }
        keyStore.delete();
        trustStore.delete();
        File cert = new File(certDir, "standin.crt");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        keytool(keytool, "-genkeypair", "-alias", "vault", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:::1",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
        keytool(keytool, "-exportcert", "-rfc", "-alias", "vault", "-keystore", keyStore.getPath(),
                "-storepass", STORE_PASSWORD, "-file", cert.getPath());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "vault", "-file", cert.getPath(),
                "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD);
        return keyStore;
    }

    private static void keytool(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Requests

    private void handle(HttpExchange ex) throws IOException {
        int status;
        try {
            status = route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", e.toString());
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + status);
        ex.close();
    }

    private int route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();

        if (path.equals(WS_ACTION)) {
            Map<String, String> query = query(ex);
            if (method.equals("GET") && "1".equals(query.get("vaccount"))) {
                return verifyAccount(ex, query);
            }
            if (method.equals("POST")) {
                return uploadReport(ex);
            }
        } else if (method.equals("POST") && path.equals(DIAGUPLOAD_PATH)) {
            return uploadFile(ex);
        } else if (method.equals("POST") && path.startsWith(TOKEN_PATH + "/")) {
            return issueToken(ex, decode(path.substring(TOKEN_PATH.length() + 1)));
        } else if (method.equals("POST") && path.equals(JLIST_PATH)) {
            return listReports(ex);
        } else if (method.equals("GET") && path.startsWith(REPORT_PATH + "/")) {
            return reportDetail(ex, path.substring(REPORT_PATH.length() + 1));
        } else if (method.equals("GET") && path.startsWith(PICTURE_PATH + "/joint/")) {
            return picture(ex, path.substring(PICTURE_PATH.length() + 7));
        } else if (method.equals("PUT") && path.startsWith(GPS_PATH + "/")) {
            return addCoordinate(ex, path.substring(GPS_PATH.length() + 1));
        } else if (method.equals("PUT") && path.equals(NOTE_PATH)) {
            return addNote(ex);
        } else if (method.equals("PUT") && path.startsWith(CPHOTO_PATH + "/")) {
            return addPhoto(ex, path.substring(CPHOTO_PATH.length() + 1));
        } else if (method.equals("POST") && path.equals(VERSIONCHECK_PATH)) {
            return appVersionCheck(ex);
        } else if (method.equals("POST") && path.equals(ECU_VERSIONCHECK_PATH)) {
            return ecuVersionCheck(ex);
        } else if (method.equals("GET") && path.equals(ECUFIRMWARE_PATH)) {
            return firmwareList(ex);
        } else if (method.equals("GET") && path.startsWith(USERMANUAL_PATH + "/")) {
            return manual(ex);
        } else if (method.equals("GET") && path.startsWith(DOWNLOAD_PATH + "/")) {
            return download(ex, decode(path.substring(DOWNLOAD_PATH.length() + 1)));
        }
        return send(ex, 404, "text/plain", "not found");
    }

    /** A: the account check the app makes before uploading and from its Vault settings. */
    private int verifyAccount(HttpExchange ex, Map<String, String> query) throws IOException {
        User user = checkUser(query.get("uid"), query.get("pwd"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><VaultUser>");
        xml.append("<VerifiedCredentials>").append(user != null).append("</VerifiedCredentials>");
        xml.append("<DlFeatures>").append(xmlText(user != null ? user.features : "")).append("</DlFeatures>");
        xml.append("<Message>").append(user != null ? "Credentials verified" : "Invalid user name or password").append("</Message>");
        xml.append("<id>").append(user != null ? user.id : 0).append("</id>");
        xml.append("</VaultUser>");
        return send(ex, 200, "application/xml", xml.toString());
    }

    /**
     * B: one exported joint report (multipart: jreport, uid, pwd, fileName, clientObjectId and
     * the file in "filedata"). The reply is one line of UploadedFiles XML. The same report sent
     * again by the same owner is refused with the duplicate message naming the stored id.
     */
    private int uploadReport(HttpExchange ex) throws Exception {
        Map<String, Part> parts = multipart(ex);
        String uid = text(parts.get("uid"));
        String pwd = text(parts.get("pwd"));
        User user = checkUser(uid, pwd);
        if (user == null) {
            return send(ex, 200, "application/xml", uploadReply(false, null, "0020Invalid user name or password"));
        }
        Part file = parts.get("filedata");
        Map<String, byte[]> entries = file != null ? openReportFile(file.data) : null;
        Map<String, Object> report = entries != null ? reportJson(entries) : null;
        if (report == null) {
            return send(ex, 200, "application/xml", uploadReply(false, null, "0040The report file could not be read"));
        }
        String guid = str(report.get("guid"));
        String key = guid != null && !guid.isEmpty() ? guid : text(parts.get("clientObjectId"));

        synchronized (this) {
            for (Map<String, Object> r : reports()) {
                if (user.name.equals(r.get("owner")) && key != null && key.equals(r.get("key"))) {
                    int existing = num(r.get("id"));
                    return send(ex, 200, "application/xml", uploadReply(false, null,
                            "0040Duplicate joint found. See joint reference number: " + existing));
                }
            }
            int id = nextId("nextReportId");
            Files.write(reportFile(id).toPath(), file.data);
            long now = System.currentTimeMillis();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", id);
            r.put("owner", user.name);
            r.put("key", key);
            r.put("fileName", text(parts.get("fileName")));
            r.put("uploaded", now);
            r.put("lastUpdate", now);
            // Ids for the notes in the report file, so they never clash with notes added later.
            List<Object> fileNoteIds = new ArrayList<>();
            for (Object ignored : list(report.get("notes"))) {
                fileNoteIds.add(nextId("nextNoteId"));
            }
            r.put("fileNoteIds", fileNoteIds);
            r.put("notes", new ArrayList<>());
            r.put("coordinates", new ArrayList<>());
            List<Object> pictures = new ArrayList<>();
            r.put("pictures", pictures);
            // The photos packed in the report file become the report's first pictures.
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                if (e.getKey().startsWith("report_")) continue;
                pictures.add(storePicture(e.getValue(), pictureDescription(report, e.getKey())));
            }
            reports().add(r);
            reportCache.put(id, report);
            saveState();
            return send(ex, 200, "application/xml", uploadReply(true, id, ""));
        }
    }

    private static String uploadReply(boolean accepted, Integer jointId, String message) {
        return "<UploadedFiles><Accepted>" + accepted + "</Accepted><JointId>" + (jointId != null ? jointId : "")
                + "</JointId><Message>" + xmlText(message) + "</Message></UploadedFiles>";
    }

    /** C: diagnostics zips and CAN-log zips, multipart part "filedata". */
    private int uploadFile(HttpExchange ex) throws Exception {
        Map<String, Part> parts = multipart(ex);
        Part file = parts.get("filedata");
        if (file == null) {
            return send(ex, 400, "text/plain", "no filedata");
        }
        String name = file.fileName != null ? new File(file.fileName).getName() : "upload";
        File out = new File(new File(dir, "uploads"), System.currentTimeMillis() + "-" + name);
        Files.write(out.toPath(), file.data);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("name", name);
        entry.put("size", file.data.length);
        List<Object> files = new ArrayList<>();
        files.add(entry);
        return sendJson(ex, 200, obj("files", files));
    }

    /** D: the body is the URL-encoded password, the user name is the last path segment. */
    private int issueToken(HttpExchange ex, String userName) throws IOException {
        String password = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim());
        User user = checkUser(userName, password);
        if (user == null) {
            return send(ex, 401, "text/plain", "Invalid user name or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            tokens().put(token, user.name);
            saveState();
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("token", token);
        t.put("userId", user.id);
        return sendJson(ex, 200, obj("securityToken", t));
    }

    /**
     * E: the owner's reports with fromId <= id <= toId, newest first, at most "limit" of them.
     * The body is {jointSubset: {fromId:F,toId:T}} with unquoted keys.
     */
    private int listReports(HttpExchange ex) throws IOException {
        User user = ticketUser(ex);
        if (user == null) return send(ex, 401, "text/plain", "ticket required");
        Map<String, Object> body = jsonBody(ex);
        Map<String, Object> subset = body != null ? map(body.get("jointSubset")) : null;
        if (subset == null) return send(ex, 400, "text/plain", "jointSubset required");
        long fromId = numL(subset.get("fromId"), 0);
        long toId = numL(subset.get("toId"), Integer.MAX_VALUE);
        int limit = 20;
        String limitStr = query(ex).get("limit");
        if (limitStr != null) limit = Integer.parseInt(limitStr);

        List<Object> list = new ArrayList<>();
        synchronized (this) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> r : reports()) {
                int id = num(r.get("id"));
                if (user.name.equals(r.get("owner")) && id >= fromId && id <= toId) all.add(r);
            }
            all.sort((a, b) -> Integer.compare(num(b.get("id")), num(a.get("id"))));
            for (Map<String, Object> r : all.subList(0, Math.min(limit, all.size()))) {
                Map<String, Object> report = report(num(r.get("id")));
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("id", r.get("id"));
                j.put("jointNumber", report.get("jointNumber"));
                j.put("ownerId", user.id);
                putLocation(j, report, r);
                j.put("fusionDate", date(report.get("createTime")));
                j.put("lastUpdate", date(r.get("lastUpdate")));
                j.put("ownerAccountName", user.name);
                j.put("jobId", report.get("jobName"));
                j.put("operatorId", operator(report));
                j.put("machineId", report.get("machineId"));
                list.add(j);
            }
        }
        return sendJson(ex, 200, obj("jointOneSubset", list));
    }

    /**
     * F: one report, its header fields read from the uploaded report file, its notes and
     * coordinates those of the file followed by those added since, and its pictures.
     */
    private int reportDetail(HttpExchange ex, String idStr) throws IOException {
        User user = ticketUser(ex);
        if (user == null) return send(ex, 401, "text/plain", "ticket required");
        Map<String, Object> detail = new LinkedHashMap<>();
        synchronized (this) {
            Map<String, Object> r = ownedReport(idStr, user);
            if (r == null) return send(ex, 404, "text/plain", "no such report");
            int id = num(r.get("id"));
            Map<String, Object> report = report(id);
            detail.put("id", id);
            detail.put("jointNumber", report.get("jointNumber"));
            putLocation(detail, report, r);
            detail.put("operatorId", operator(report));
            detail.put("machineId", report.get("machineId"));
            detail.put("machineModel", report.get("machineModel"));
            detail.put("fusionSpec", report.get("fusionSpecification"));
            detail.put("jobId", report.get("jobName"));
            detail.put("fusionDate", date(report.get("createTime")));

            List<Object> coordinates = new ArrayList<>();
            for (Object o : list(report.get("coordinates"))) {
                Map<String, Object> c = map(o);
                if (c == null || c.get("latitude") == null || c.get("longitude") == null) continue;
                Map<String, Object> co = new LinkedHashMap<>();
                co.put("latitude", dms(((Number) c.get("latitude")).doubleValue(), true));
                co.put("longitude", dms(((Number) c.get("longitude")).doubleValue(), false));
                coordinates.add(co);
            }
            for (Object o : list(r.get("coordinates"))) {
                Map<String, Object> c = map(o);
                Map<String, Object> co = new LinkedHashMap<>();
                co.put("latitude", c.get("latitude"));
                co.put("longitude", c.get("longitude"));
                coordinates.add(co);
            }
            detail.put("coordinates", coordinates);

            List<Object> notes = new ArrayList<>();
            List<Object> fileNoteIds = list(r.get("fileNoteIds"));
            List<Object> fileNotes = list(report.get("notes"));
            for (int k = 0; k < fileNotes.size(); k++) {
                Map<String, Object> n = map(fileNotes.get(k));
                if (n == null) continue;
                Map<String, Object> no = new LinkedHashMap<>();
                no.put("id", k < fileNoteIds.size() ? fileNoteIds.get(k) : 0);
                no.put("jointId", id);
                no.put("note", n.get("note"));
                no.put("create", date(n.get("createTime")));
                notes.add(no);
            }
            for (Object o : list(r.get("notes"))) {
                Map<String, Object> n = map(o);
                Map<String, Object> no = new LinkedHashMap<>();
                no.put("id", n.get("id"));
                no.put("jointId", id);
                no.put("note", n.get("note"));
                no.put("create", date(n.get("create")));
                notes.add(no);
            }
            detail.put("notes", notes);

            List<Object> pictures = new ArrayList<>();
            for (Object o : list(r.get("pictures"))) {
                Map<String, Object> p = map(o);
                Map<String, Object> po = new LinkedHashMap<>();
                po.put("id", p.get("id"));
                po.put("description", p.get("description"));
                pictures.add(po);
            }
            detail.put("pictures", pictures);
        }
        return sendJson(ex, 200, obj("jointDetail", detail));
    }

    /** G: one stored picture as Base64 text. */
    private int picture(HttpExchange ex, String idStr) throws IOException {
        User user = ticketUser(ex);
        if (user == null) return send(ex, 401, "text/plain", "ticket required");
        synchronized (this) {
            for (Map<String, Object> r : reports()) {
                if (!user.name.equals(r.get("owner"))) continue;
                for (Object o : list(r.get("pictures"))) {
                    Map<String, Object> p = map(o);
                    if (String.valueOf(p.get("id")).equals(idStr)) {
                        byte[] image = Files.readAllBytes(new File(new File(dir, "pictures"), (String) p.get("file")).toPath());
                        return send(ex, 200, "text/plain", Base64.getEncoder().encodeToString(image));
                    }
                }
            }
        }
        return send(ex, 404, "text/plain", "no such picture");
    }

    /** H: {jointCoordinate: {latitude: "..", longitude: ".."}}, echoed back when stored. */
    private int addCoordinate(HttpExchange ex, String idStr) throws IOException {
        User user = ticketUser(ex);
        if (user == null) return send(ex, 401, "text/plain", "ticket required");
        Map<String, Object> body = jsonBody(ex);
        Map<String, Object> c = body != null ? map(body.get("jointCoordinate")) : null;
        if (c == null || str(c.get("latitude")) == null || str(c.get("longitude")) == null) {
            return send(ex, 400, "text/plain", "jointCoordinate with latitude and longitude required");
        }
        Map<String, Object> co = new LinkedHashMap<>();
        synchronized (this) {
            Map<String, Object> r = ownedReport(idStr, user);
            if (r == null) return send(ex, 404, "text/plain", "no such report");
            co.put("latitude", str(c.get("latitude")));
            co.put("longitude", str(c.get("longitude")));
            co.put("create", System.currentTimeMillis());
            list(r.get("coordinates")).add(co);
            r.put("lastUpdate", System.currentTimeMillis());
            saveState();
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("latitude", co.get("latitude"));
        reply.put("longitude", co.get("longitude"));
        return sendJson(ex, 200, obj("jointCoordinate", reply));
    }

    /**
     * I: {"jointNote": {jointId, note, ...}}. The app appends "~dl6time~" and the note's creation
     * millis to the text; that part becomes the create time and is not kept in the text.
     */
    private int addNote(HttpExchange ex) throws IOException {
        User user = ticketUser(ex);
        if (user == null) return send(ex, 401, "text/plain", "ticket required");
        Map<String, Object> body = jsonBody(ex);
        Map<String, Object> n = body != null ? map(body.get("jointNote")) : null;
        String text = n != null ? str(n.get("note")) : null;
        if (text == null || n.get("jointId") == null) {
            return send(ex, 400, "text/plain", "jointNote with jointId and note required");
        }
        long create = System.currentTimeMillis();
        int marker = text.lastIndexOf("~dl6time~");
        if (marker >= 0) {
            try {
                create = Long.parseLong(text.substring(marker + 9).trim());
            } catch (NumberFormatException e) {
                // keep the receive time
            }
            text = text.substring(0, marker);
        }
        Map<String, Object> note = new LinkedHashMap<>();
        synchronized (this) {
            Map<String, Object> r = ownedReport(String.valueOf(num(n.get("jointId"))), user);
            if (r == null) return send(ex, 404, "text/plain", "no such report");
            note.put("id", nextId("nextNoteId"));
            note.put("note", text);
            note.put("create", create);
            list(r.get("notes")).add(note);
            r.put("lastUpdate", System.currentTimeMillis());
            saveState();
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("id", note.get("id"));
            reply.put("jointId", r.get("id"));
            reply.put("note", text);
            reply.put("create", date(create));
            return sendJson(ex, 200, obj("jointNote", reply));
        }
    }

    /**
     * J: {jointImage: {name, description, encodedImage}} adds a completion photo to the report.
     * The reply starts with the report id, then the new picture id.
     */
    private int addPhoto(HttpExchange ex, String idStr) throws IOException {
        User user = ticketUser(ex);
        if (user == null) return send(ex, 401, "text/plain", "ticket required");
        Map<String, Object> body = jsonBody(ex);
        Map<String, Object> image = body != null ? map(body.get("jointImage")) : null;
        String encoded = image != null ? str(image.get("encodedImage")) : null;
        byte[] bytes;
        try {
            bytes = encoded != null ? Base64.getMimeDecoder().decode(encoded) : null;
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        if (bytes == null || bytes.length == 0) {
            return send(ex, 400, "text/plain", "jointImage with encodedImage required");
        }
        synchronized (this) {
            Map<String, Object> r = ownedReport(idStr, user);
            if (r == null) return send(ex, 404, "text/plain", "no such report");
            Map<String, Object> picture = storePicture(bytes, str(image.get("description")));
            picture.put("name", str(image.get("name")));
            list(r.get("pictures")).add(picture);
            r.put("lastUpdate", System.currentTimeMillis());
            saveState();
            return send(ex, 200, "text/plain", r.get("id") + ":" + picture.get("id"));
        }
    }

    /** K: the app version the stand-in holds (--app), with the path to download it. */
    private int appVersionCheck(HttpExchange ex) throws IOException {
        Map<String, Object> body = jsonBody(ex);
        Map<String, Object> asked = body != null ? map(body.get("softwareVersion")) : null;
        if (asked == null) return send(ex, 400, "text/plain", "softwareVersion required");
        if (appFile == null) return send(ex, 404, "text/plain", "no app version held");
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("packageName", asked.get("packageName"));
        v.put("packageVersion", appVersion);
        v.put("downloadPath", DOWNLOAD_PATH + "/" + appFile.getName());
        return sendJson(ex, 200, obj("softwareVersion", v));
    }

    /**
     * L: the firmware held (--firmware) for the asked ECU type (1 VCM, 2 CCM). With none held the
     * version is 0.0, which the app reads as no firmware found.
     */
    private int ecuVersionCheck(HttpExchange ex) throws IOException {
        Map<String, Object> body = jsonBody(ex);
        Map<String, Object> asked = body != null ? map(body.get("softwareVersion")) : null;
        if (asked == null || asked.get("ecuType") == null) return send(ex, 400, "text/plain", "softwareVersion with ecuType required");
        int ecuType = num(asked.get("ecuType"));
        Firmware found = null;
        for (Firmware f : firmwares) {
            if (f.ecuType == ecuType && (found == null || f.partno().equals(asked.get("fwPartno")))) {
                found = f;
            }
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("packageName", asked.get("packageName"));
        v.put("ecuType", ecuType);
        v.put("dlMachineId", asked.get("dlMachineId"));
        v.put("ecuMajor", found != null ? found.major : 0);
        v.put("ecuMinor", found != null ? found.minor : 0);
        if (found != null) {
            v.put("fwPartno", found.partno());
            v.put("downloadPath", DOWNLOAD_PATH + "/" + found.file.getName());
        }
        return sendJson(ex, 200, obj("softwareVersion", v));
    }

    /** The firmware files held, as {"ecuFirmware":[{id, partno, description}]}. */
    private int firmwareList(HttpExchange ex) throws IOException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < firmwares.size(); i++) {
            Firmware f = firmwares.get(i);
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", i + 1);
            e.put("partno", f.partno());
            e.put("description", (f.ecuType == 2 ? "CCM" : f.ecuType == 1 ? "VCM" : "ECU " + f.ecuType)
                    + " firmware " + f.major + "." + f.minor);
            list.add(e);
        }
        return sendJson(ex, 200, obj("ecuFirmware", list));
    }

    /** M: the operator manual (--manual) for any locale and machine, named in Content-Disposition. */
    private int manual(HttpExchange ex) throws IOException {
        if (manualFile == null || !manualFile.isFile()) return send(ex, 404, "text/plain", "no manual held");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + manualFile.getName() + "\"");
        return send(ex, 200, "application/pdf", Files.readAllBytes(manualFile.toPath()));
    }

    /** The app and firmware files named in the version answers. */
    private int download(HttpExchange ex, String name) throws IOException {
        File file = null;
        if (appFile != null && appFile.getName().equals(name)) file = appFile;
        for (Firmware f : firmwares) {
            if (f.file.getName().equals(name)) file = f.file;
        }
        if (file == null || !file.isFile()) return send(ex, 404, "text/plain", "not found");
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        return send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------------------------------
    // Accounts, tokens and stored reports

    private User checkUser(String name, String password) {
        User user = name != null ? users.get(name) : null;
        return user != null && user.password.equals(password) ? user : null;
    }

    private synchronized User ticketUser(HttpExchange ex) {
        String ticket = ex.getRequestHeaders().getFirst("ticket");
        Object name = ticket != null ? tokens().get(ticket) : null;
        return name != null ? users.get(name) : null;
    }

    private Map<String, Object> ownedReport(String idStr, User user) {
        for (Map<String, Object> r : reports()) {
            if (String.valueOf(r.get("id")).equals(idStr) && user.name.equals(r.get("owner"))) return r;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> reports() {
        return (List<Map<String, Object>>) (List<?>) list(state.get("reports"));
    }

    private Map<String, Object> tokens() {
        return map(state.get("tokens"));
    }

    private int nextId(String counter) {
        int id = num(state.get(counter));
        state.put(counter, id + 1);
        return id;
    }

    private File reportFile(int id) {
        return new File(new File(dir, "reports"), id + ".bin");
    }

    private Map<String, Object> storePicture(byte[] image, String description) throws IOException {
        int id = nextId("nextPictureId");
        String file = id + ".jpg";
        Files.write(new File(new File(dir, "pictures"), file).toPath(), image);
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", id);
        p.put("description", description);
        p.put("file", file);
        return p;
    }

    /** The report JSON of a stored report, read from its uploaded file. */
    private Map<String, Object> report(int id) throws IOException {
        Map<String, Object> report = reportCache.get(id);
        if (report == null) {
            Map<String, byte[]> entries = openReportFile(Files.readAllBytes(reportFile(id).toPath()));
            report = entries != null ? reportJson(entries) : null;
            if (report == null) report = new LinkedHashMap<>();
            reportCache.put(id, report);
        }
        return report;
    }

    /**
     * The exported report file is a zip encrypted as a whole (FileUtils.copyFileAndEncrypt); its
     * entry "report_<id>" is the report JSON, itself encrypted (FileUtils.transform), and the
     * other entries are the operator, machine, setup and completion photos. Null when it is not
     * such a file.
     */
    private Map<String, byte[]> openReportFile(byte[] data) {
        try {
            byte[] zip = rc4(data);
            Map<String, byte[]> entries = new LinkedHashMap<>();
            try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip))) {
                ZipEntry e;
                while ((e = zin.getNextEntry()) != null) {
                    entries.put(e.getName(), zin.readAllBytes());
                }
            }
            return entries.isEmpty() ? null : entries;
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Object> reportJson(Map<String, byte[]> entries) {
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            if (e.getKey().startsWith("report_")) {
                try {
                    return map(Json.parse(new String(rc4(e.getValue()), StandardCharsets.UTF_8)));
                } catch (Exception ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    private byte[] rc4(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(reportKey.getBytes(StandardCharsets.UTF_8), "RC4"));
        return cipher.doFinal(data);
    }

    /** Photo entries are named operimage_*, machimage_* or image_<joint>_<createTime>.jpg. */
    private static String pictureDescription(Map<String, Object> report, String entryName) {
        if (entryName.startsWith("operimage_")) return "Operator";
        if (entryName.startsWith("machimage_")) return "Machine";
        for (String listName : new String[]{"setupPhotoList", "completionPhotoList"}) {
            for (Object o : list(report.get(listName))) {
                Map<String, Object> p = map(o);
                if (p != null && p.get("createTime") != null
                        && entryName.equals("image_" + p.get("jointId") + "_" + numL(p.get("createTime"), 0) + ".jpg")) {
                    return str(p.get("description"));
                }
            }
        }
        return null;
    }

    private static String operator(Map<String, Object> report) {
        String name = str(report.get("operatorName"));
        return name != null && !name.isEmpty() ? name : str(report.get("operatorIdNumber"));
    }

    /**
     * locLat/locLon: the report's first coordinate, else the last one added; left out when there
     * is none.
     */
    private static void putLocation(Map<String, Object> out, Map<String, Object> report, Map<String, Object> stored) {
        for (Object o : list(report.get("coordinates"))) {
            Map<String, Object> c = map(o);
            if (c != null && c.get("latitude") instanceof Number && c.get("longitude") instanceof Number) {
                out.put("locLat", c.get("latitude"));
                out.put("locLon", c.get("longitude"));
                return;
            }
        }
        List<Object> added = list(stored.get("coordinates"));
        for (int i = added.size() - 1; i >= 0; i--) {
            Map<String, Object> c = map(added.get(i));
            Double lat = fromDms(str(c.get("latitude")));
            Double lon = fromDms(str(c.get("longitude")));
            if (lat != null && lon != null) {
                out.put("locLat", lat);
                out.put("locLon", lon);
                return;
            }
        }
    }

    /** Decimal degrees as the app writes coordinates, e.g. 45°3'12.500"N. */
    static String dms(double value, boolean latitude) {
        String hemisphere = latitude ? (value < 0 ? "S" : "N") : (value < 0 ? "W" : "E");
        long milliSeconds = Math.round(Math.abs(value) * 3600000d);
        long degrees = milliSeconds / 3600000;
        long minutes = (milliSeconds / 60000) % 60;
        double seconds = (milliSeconds % 60000) / 1000d;
        return degrees + "\u00B0" + minutes + "'" + String.format(Locale.ROOT, "%.3f", seconds) + "\"" + hemisphere;
    }

    private static final Pattern DMS = Pattern.compile("(\\d+)\u00B0(\\d+)'([\\d.]+)\"([NSEW])");

    static Double fromDms(String text) {
        Matcher m = text != null ? DMS.matcher(text) : null;
        if (m == null || !m.find()) return null;
        double v = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) / 60d + Double.parseDouble(m.group(3)) / 3600d;
        return m.group(4).equals("S") || m.group(4).equals("W") ? -v : v;
    }

    /** Epoch millis as the app parses dates, yyyy-MM-dd'T'HH:mm:ss in this machine's zone. */
    private static String date(Object millis) {
        if (!(millis instanceof Number)) return null;
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(((Number) millis).longValue()));
    }

    private synchronized void loadState() throws IOException {
        File file = new File(dir, "state.json");
        state = file.exists() ? map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) : null;
        if (state == null) {
            state = new LinkedHashMap<>();
        }
        state.putIfAbsent("nextReportId", 1);
        state.putIfAbsent("nextNoteId", 1);
        state.putIfAbsent("nextPictureId", 1);
        state.putIfAbsent("reports", new ArrayList<>());
        state.putIfAbsent("tokens", new LinkedHashMap<>());
        reportCache.clear();
    }

    private synchronized void saveState() throws IOException {
        File tmp = new File(dir, "state.json.tmp");
        Files.write(tmp.toPath(), Json.write(state).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP helpers

    private static int send(HttpExchange ex, int status, String type, String body) throws IOException {
        return send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    private static int sendJson(HttpExchange ex, int status, Object json) throws IOException {
        return send(ex, status, "application/json", Json.write(json));
    }

    private static Map<String, Object> jsonBody(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return map(Json.parse(body));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            else if (!pair.isEmpty()) q.put(decode(pair), "");
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String xmlText(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static class Part {
        String fileName;
        byte[] data;
    }

    private static String text(Part part) {
        return part != null ? new String(part.data, StandardCharsets.UTF_8) : null;
    }

    /** multipart/form-data body, by field name. */
    private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        int b = type != null ? type.indexOf("boundary=") : -1;
        if (b < 0) return parts;
        String boundaryText = type.substring(b + 9).split(";")[0].trim();
        if (boundaryText.startsWith("\"")) boundaryText = boundaryText.substring(1, boundaryText.length() - 1);
        byte[] delimiter = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLineEnd(body, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int dataStart = headerEnd + 4;
            if (headerEnd < 0) {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                dataStart = headerEnd + 2;
            }
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delimiter, dataStart);
            if (next < 0) break;
            int dataEnd = next;
            if (dataEnd > dataStart && body[dataEnd - 1] == '\n') dataEnd--;
            if (dataEnd > dataStart && body[dataEnd - 1] == '\r') dataEnd--;

            String name = null;
            Part part = new Part();
            for (String line : headers.split("\r?\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    part.fileName = headerParam(line, "filename");
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            if (name != null) parts.put(name, part);
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String line, String param) {
        Matcher m = Pattern.compile("[;\\s]" + param + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int skipLineEnd(byte[] body, int i) {
        if (i < body.length && body[i] == '\r') i++;
        if (i < body.length && body[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------
    // Values

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    static String str(Object o) {
        return o == null ? null : o instanceof String ? (String) o : String.valueOf(o);
    }

    static int num(Object o) {
        return (int) numL(o, 0);
    }

    static long numL(Object o, long dflt) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof String) {
            try {
                return new BigDecimal(((String) o).trim()).longValue();
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    static Map<String, Object> obj(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    /**
     * Lenient JSON: object keys may be unquoted (the app sends {jointSubset: {fromId:0,...}}),
     * strings may use single quotes. Objects become LinkedHashMap, arrays ArrayList, numbers Long
     * or Double.
     */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.error("trailing text");
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON " + what + " at " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            if (i >= s.length()) throw error("value expected");
            char c = s.charAt(i);
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"' || c == '\'') return string();
            String word = word();
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default:
                    try {
                        if (word.contains(".") || word.contains("e") || word.contains("E")) return Double.valueOf(word);
                        return Long.valueOf(word);
                    } catch (NumberFormatException e) {
                        throw error("bad value '" + word + "'");
                    }
            }
        }

        private String word() {
            int start = i;
            while (i < s.length() && ",:]}".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) i++;
            if (start == i) throw error("value expected");
            return s.substring(start, i);
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == '}') {
                i++;
                return m;
            }
            while (true) {
                ws();
                String key = i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'') ? string() : word();
                ws();
                if (i >= s.length() || s.charAt(i) != ':') throw error("':' expected");
                i++;
                ws();
                m.put(key, value());
                ws();
                if (i < s.length() && s.charAt(i) == ',') {
                    i++;
                    continue;
                }
                if (i < s.length() && s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                throw error("',' or '}' expected");
            }
        }

        private List<Object> array() {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == ']') {
                i++;
                return l;
            }
            while (true) {
                ws();
                l.add(value());
                ws();
                if (i < s.length() && s.charAt(i) == ',') {
                    i++;
                    continue;
                }
                if (i < s.length() && s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                throw error("',' or ']' expected");
            }
        }

        private String string() {
            char quote = s.charAt(i++);
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == quote) return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) break;
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
            throw error("unterminated string");
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(b, v.toString());
            }
        }

        private static void quote(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
