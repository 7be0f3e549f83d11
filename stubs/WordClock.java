// Stand-in for the word clock's discovery answer (the clock is a device, not rebuilt here).
// Run as `java stubs/WordClock.java`: it answers each "UDISCOVER_WC24h" request on UDP port 2424
// with "URESPONSE_WC2h" to the sender. It prints nothing on standard output.

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class WordClock {
    public static void main(String[] args) throws Exception {
        DatagramSocket socket = new DatagramSocket(2424);
        byte[] buf = new byte[1500];
        byte[] reply = "URESPONSE_WC2h".getBytes();
        while (true) {
            DatagramPacket request = new DatagramPacket(buf, buf.length);
            socket.receive(request);
            // the request's trailing NUL is ignored
            String message = new String(buf, 0, request.getLength()).replace("\0", "");
            if (message.equals("UDISCOVER_WC24h"))
                socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
        }
    }
}
