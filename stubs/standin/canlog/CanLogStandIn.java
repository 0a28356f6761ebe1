// Stand-in for the remote CAN-log server that usb/CbLoggerService reaches over socket.io
// (socket.io-client 1.0.2, Engine.IO 3) at "https://" + R.string.canlog_host + "/services/canlog/v1/prod".
// The real server cannot be had. Written from CbLoggerService: on each timer tick the app sends
// "prodinfo" (ProdInfo JSON) and joins its device id to "stateroom" and "logroom", and is answered
// "subscribers" {room, count}; while the log room has subscribers it sends "canlog", while the state
// room has them "cstate" and "vstate" ({"deviceId":..., "data":...} text).
// Served with netty-socketio (a provided dependency in pom.xml), over TLS with the Vault stand-in's
// self-signed certificate (standin.vault.VaultStandIn), which the tests and the start already trust.
package standin.canlog;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.vault.VaultStandIn;

/**
 * Socket.io stand-in for the remote CAN-log server. A device's "logroom" and "stateroom" joins are
 * answered with the number of viewers of that room; what the device then sends to a room is handed
 * to that room's viewers: socket.io clients that sent "view" with the device id, and, with --watch,
 * the stand-in itself, which counts as one viewer of both rooms. Everything that arrives is printed.
 *
 * <pre>
 * mvn -q exec:java -Dexec.classpathScope=compile -Dexec.mainClass=standin.canlog.CanLogStandIn \
 *     -Dexec.args="[--watch] [--port 8443] [--cert-dir target/vault]"
 * </pre>
 */
public class CanLogStandIn {

    /** The namespace in CbLoggerService's URI. */
    public static final String NAMESPACE = "/services/canlog/v1/prod";
    private static final String LOG_ROOM = "logroom";
    private static final String STATE_ROOM = "stateroom";

    private int port = 8443;
    private File certDir = new File("target/vault");
    private boolean watch;
    private SocketIOServer server;
    private SocketIONamespace namespace;
    /** Each event that arrived, as printed: the event's name, a space, its data. */
    private final List<String> received = new CopyOnWriteArrayList<>();

    public CanLogStandIn(String... args) {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--watch":
                    watch = true;
                    break;
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--cert-dir":
                    certDir = new File(args[++i]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        CanLogStandIn standIn = new CanLogStandIn(args);
        standIn.start();
        System.out.println("CAN-log stand-in on https://localhost:" + standIn.port + NAMESPACE
                + (standIn.watch ? ", watching" : ", no viewers"));
    }

    public synchronized void start() throws Exception {
        File keyStore = new File(certDir, "keystore.p12");
        if (!keyStore.exists()) {
            VaultStandIn.main(new String[]{"--make-cert", "--dir", certDir.getPath()});
        }
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        config.setPort(port);
        config.setSSLProtocol("TLS");
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStorePassword(VaultStandIn.STORE_PASSWORD);
        try (FileInputStream in = new FileInputStream(keyStore)) {
            config.setKeyStore(in);
            server = new SocketIOServer(config);
            namespace = server.addNamespace(NAMESPACE);
            namespace.addEventListener("prodinfo", String.class, (client, data, ack) -> arrived("prodinfo", data));
            namespace.addEventListener(LOG_ROOM, String.class, (client, deviceId, ack) -> join(client, LOG_ROOM, deviceId));
            namespace.addEventListener(STATE_ROOM, String.class, (client, deviceId, ack) -> join(client, STATE_ROOM, deviceId));
            namespace.addEventListener("view", String.class, (client, deviceId, ack) -> {
                client.joinRoom(LOG_ROOM + "/" + deviceId);
                client.joinRoom(STATE_ROOM + "/" + deviceId);
            });
            namespace.addEventListener("canlog", String.class, (client, data, ack) -> hand(client, LOG_ROOM, "canlog", data));
            namespace.addEventListener("cstate", String.class, (client, data, ack) -> hand(client, STATE_ROOM, "cstate", data));
            namespace.addEventListener("vstate", String.class, (client, data, ack) -> hand(client, STATE_ROOM, "vstate", data));
            server.start();
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** What has arrived so far, one "event data" line each. */
    public List<String> received() {
        return received;
    }

    /** The device joins the room of its id; it is answered how many view it. */
    private void join(SocketIOClient client, String room, String deviceId) {
        client.set(room, deviceId);
        int viewers = namespace.getRoomOperations(room + "/" + deviceId).getClients().size() + (watch ? 1 : 0);
        arrived(room, deviceId + " (" + viewers + " viewers)");
        Map<String, Object> subscribers = new LinkedHashMap<>();
        subscribers.put("room", room);
        subscribers.put("count", viewers);
        client.sendEvent("subscribers", subscribers);
    }

    /** What the device sends to a room goes to that room's viewers. */
    private void hand(SocketIOClient client, String room, String event, String data) {
        arrived(event, data);
        String deviceId = client.get(room);
        if (deviceId != null) {
            namespace.getRoomOperations(room + "/" + deviceId).sendEvent(event, data);
        }
    }

    private void arrived(String event, String data) {
        String line = event + " " + data;
        received.add(line);
        System.out.println(line);
    }
}
