// Stand-in for the DDPush UDP client: heartbeats to the push server, acks and hands each server packet to onPushMessage on a worker thread.
package org.ddpush.im.v1.client.appuser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class UDPClientBase {

    private final byte[] uuid;
    private final int appId;
    private final InetSocketAddress server;
    private long heartbeatInterval = 50;
    private DatagramSocket socket;
    private ScheduledExecutorService timer;
    private ExecutorService worker;

    public UDPClientBase(byte[] uuid, int appId, String serverAddr, int serverPort) throws Exception {
        // DDPush's client rejects a uuid that is not 16 bytes and an appid outside 1 to 255; this
        // stub checks neither. Here send copies at most 16 uuid bytes and keeps only the low byte
        // of appId.
        this.uuid = uuid;
        this.appId = appId;
        this.server = new InetSocketAddress(InetAddress.getByName(serverAddr), serverPort);
    }

    // seconds
    public void setHeartbeatInterval(long interval) {
        heartbeatInterval = interval;
    }

    public synchronized void start() throws Exception {
        socket = new DatagramSocket();
        socket.connect(server);
        worker = Executors.newSingleThreadExecutor();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(() -> {
            if (hasNetworkConnection()) {
                send(0, new byte[0]);
            }
            trySystemSleep();
        }, 0, heartbeatInterval, TimeUnit.SECONDS);
        DatagramSocket s = socket;
        Thread t = new Thread(() -> receive(s), "udp-client");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() throws Exception {
        if (socket != null) {
            timer.shutdownNow();
            worker.shutdown();
            socket.close();
            socket = null;
        }
    }

    // Server packets: cmd 16 with no content, cmd 17 with 8 bytes, cmd 32 with at least one
    private void receive(DatagramSocket s) {
        byte[] buf = new byte[2048];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (Exception e) {
                return;
            }
            if (p.getLength() < 5 || buf[1] != appId) {
                continue;
            }
            final Message m = new Message(Arrays.copyOf(buf, p.getLength()));
            int length = m.getContentLength();
            int cmd = m.getCmd();
            if (length != p.getLength() - 5 || !(cmd == 16 && length == 0 || cmd == 17 && length == 8 || cmd == 32 && length >= 1)) {
                continue;
            }
            send(cmd, cmd == 17 ? Arrays.copyOfRange(m.getData(), 5, 13) : new byte[0]);
            worker.execute(() -> {
                onPushMessage(m);
                trySystemSleep();
            });
        }
    }

    // [version=1][appid][cmd][16-byte uuid][2-byte length][content]
    private synchronized void send(int cmd, byte[] content) {
        byte[] packet = new byte[21 + content.length];
        packet[0] = 1;
        packet[1] = (byte) appId;
        packet[2] = (byte) cmd;
        System.arraycopy(uuid, 0, packet, 3, Math.min(16, uuid.length));
        packet[19] = (byte) (content.length >> 8);
        packet[20] = (byte) content.length;
        System.arraycopy(content, 0, packet, 21, content.length);
        try {
            socket.send(new DatagramPacket(packet, packet.length));
        } catch (Exception e) {
            // not sent: the next heartbeat tries again
        }
    }

    public abstract boolean hasNetworkConnection();

    public abstract void trySystemSleep();

    public abstract void onPushMessage(Message msg);
}
