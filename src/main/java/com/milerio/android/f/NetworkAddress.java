/*
 * Finds the first non-loopback IPv4 address by walking every network interface and each of its
 * addresses, in the order the platform reports them.
 */
package com.milerio.android.f;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The class {@code NetworkAddress} provides methods to find the IP address
 * of an interface on the device.
 * 
 */
public final class NetworkAddress {

    /**
     * Returns the local IP (version 4) address of the first network interface that is available on
     * the device and it is not a loop-back interface.
     * @return The IP address or null
     */
    public static InetAddress getLocalIpv4Address() {
        InetAddress inetAddress = null;
        try {
            for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                for (final Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    final InetAddress address = enumIpAddr.nextElement();
                    // Loopback and IPv6 addresses are skipped, and the first match ends both
                    // loops, so on a device with several interfaces the result depends on
                    // enumeration order.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, such as a SocketException while listing interfaces, is printed and
            // produces a null result, just as finding no match does.
            e.printStackTrace();
        }
        return inetAddress;
    }
}
