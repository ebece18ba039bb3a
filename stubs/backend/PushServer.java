// Stand-in for the DDPush server (a1.push.bz:9966): remembers each client by the uuid of its UDP packets and sends it custom (cmd 32) messages.
package backend;

import com.google.gson.JsonObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushServer {

    private final DatagramSocket socket;
    private final Thread receiveThread;
    private final Map<String, SocketAddress> clients = new ConcurrentHashMap<>();

    private PushServer(int port) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        receiveThread = new Thread(this::receive, "push-server");
        receiveThread.setDaemon(true);
        receiveThread.start();
    }

    public static PushServer start(int port) throws SocketException {
        return new PushServer(port);
    }

    public void stop() {
        socket.close();
        // close() returns while receive() may still hold the port; it is free once that thread is out
        try {
            receiveThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Client packets: [version][appid][cmd][16-byte uuid][2-byte length][content] (heartbeats and acks)
    private void receive() {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (Exception e) {
                return;
            }
            if (p.getLength() >= 21) {
                StringBuilder uuid = new StringBuilder();
                for (int i = 3; i < 19; i++) {
                    uuid.append(String.format("%02x", buf[i] & 0xff));
                }
                clients.put(uuid.toString(), p.getSocketAddress());
            }
        }
    }

    // Sends {"title","url":"id|type"} as cmd 32 to the client of that uuid (hex), or to all when uuid is null; returns how many
    public int send(String uuid, String title, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("title", title);
        m.addProperty("url", url);
        byte[] content = m.toString().getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[5 + content.length];
        packet[0] = 1;
        packet[1] = 1;
        packet[2] = 32;
        packet[3] = (byte) (content.length >> 8);
        packet[4] = (byte) content.length;
        System.arraycopy(content, 0, packet, 5, content.length);
        int sent = 0;
        for (Map.Entry<String, SocketAddress> c : clients.entrySet()) {
            if (uuid == null || uuid.equalsIgnoreCase(c.getKey())) {
                try {
                    socket.send(new DatagramPacket(packet, packet.length, c.getValue()));
                    sent++;
                } catch (Exception e) {
                    clients.remove(c.getKey());
                }
            }
        }
        return sent;
    }
}
