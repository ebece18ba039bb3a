// Stand-in for the DDPush client's Message: one packet from the server, [version][appid][cmd][2-byte length][content].
package org.ddpush.im.v1.client.appuser;

public class Message {

    private final byte[] data;

    public Message(byte[] data) {
        this.data = data;
    }

    public int getCmd() {
        return data[2] & 0xff;
    }

    public byte[] getData() {
        return data;
    }

    public int getContentLength() {
        return ((data[3] & 0xff) << 8) | (data[4] & 0xff);
    }
}
