/*
 * Resolves host names for OkHttp through one configured DNS server using the qiniu DnsManager. It
 * falls back to the system resolver whenever that path is missing, returns nothing or fails.
 */
package com.velviria.maimai.http;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class AliDnsLookup implements Dns {
    /**
     * Stays null if the server address cannot be resolved in the constructor; lookup then always
     * goes to Dns.SYSTEM.
     */
    private DnsManager resolver;

    public AliDnsLookup() {
        try {
            // The dns.server system property overrides the built-in default, so it must be set
            // before this object is built.
            IResolver[] servers = new IResolver[]{new Resolver(InetAddress.getByName(System.getProperty("dns.server", "223.5.5.5")))};
            resolver = new DnsManager(NetworkInfo.normal, servers);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (resolver == null) {
            return Dns.SYSTEM.lookup(hostname);
        }

        // UnknownHostException from getAllByName is also an IOException, so one bad entry drops
        // the whole custom result and control falls through to the system lookup.
        try {
            String[] hosts = resolver.query(hostname);
            if (hosts == null || hosts.length == 0) {
                return Dns.SYSTEM.lookup(hostname);
            }

            List<InetAddress> addressList = new ArrayList<>();
            for (String host : hosts) {
                addressList.addAll(Arrays.asList(InetAddress.getAllByName(host)));
            }
            return addressList;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
