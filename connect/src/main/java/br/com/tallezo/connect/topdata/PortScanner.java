/*
 * Finds devices on the local network by probing TCP port 51000. For each interface that has an
 * address, it takes the first IPv4 address and skips interfaces whose chosen address is IPv6 or in
 * 127.x. It then tries every address that shares the first three octets. Each probe waits up to
 * 150 ms, and the probes run one after another, so a single interface can take about 38 seconds
 * (254 × 150 ms).
 */
package br.com.tallezo.connect.topdata;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class PortScanner {

    private PortScanner() {
    }

    public static List<String> scan() {

        List<String> ips = new ArrayList<>();

        try {

            InetAddress localhost = InetAddress.getLocalHost();

            Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();
            byte[] ipLocalhost = localhost.getAddress();
            while (list.hasMoreElements()) {
                NetworkInterface networkInterface = list.nextElement();
                // Interfaces with no address are skipped. Only the first IPv4 address of each
                // interface is used, or the first address when it has none.
                if (!networkInterface.getInetAddresses().hasMoreElements()) {
                    continue;
                }

                // Falls back to the first address of any kind when the interface has no IPv4
                // address. That case is rejected by the IPv6 check below.
                localhost = Collections.list(networkInterface.getInetAddresses()).stream()
                        .filter(address -> !Inet6Address.class.equals(address.getClass())).findFirst()
                        .orElse(networkInterface.getInetAddresses().nextElement());
                if (Inet6Address.class.equals(localhost.getClass()) || localhost.getAddress()[0] == 127) {
                    continue;
                }

                ipLocalhost = localhost.getAddress();
                for (int i = 1; i <= 254; i++) {
                    ipLocalhost[3] = (byte) i;
                    InetAddress address = InetAddress.getByAddress(ipLocalhost);
                    // The machine's own address is left out even if it listens on the port.
                    if (!localhost.getHostAddress().equals(address.getHostAddress())
                            && isPortInUse(address.getHostAddress(), 51000)) {
                        ips.add(address.getHostAddress());
                    }

                }


            }


            return ips;

        } catch (UnknownHostException | SocketException e) {
            // Only failures to resolve the local host or to list interfaces abort the scan.
            // Unreachable hosts only make isPortInUse return false.
            throw new RuntimeException("Nao foi possivel recuperar lista de REPs", e);
        }
    }


    /**
     * Returns true only if a TCP connection completes within 150 ms. Refusal, timeout or any other
     * exception counts as not in use. The try-with-resources closes the probe socket at once.
     */
    private static boolean isPortInUse(String host, int port) {

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 150);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
