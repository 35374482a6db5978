package net.zalrorix;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public final class SystemDns implements Dns {
    public static final SystemDns INSTANCE = new SystemDns();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Rejected up front because getAllByName treats a null name as the loopback host, so the
        // lookup would succeed instead of failing.
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        // A NullPointerException from the platform lookup is rethrown as UnknownHostException with
        // the original as cause, so callers only handle the declared exception.
        try {
            return Arrays.asList(InetAddress.getAllByName(hostname));
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
