package com.velviria.maimai.http;

import com.qiniu.android.dns.b.f;
import com.qiniu.android.dns.b_2;
import com.qiniu.android.dns.d;
import com.qiniu.android.dns.g;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class AliDnsLookup implements Dns {
    private b_2 resolver;

    public AliDnsLookup() {
        try {
            d[] servers = new d[]{new f(InetAddress.getByName(System.getProperty("dns.server", "223.5.5.5")))};
            resolver = new b_2(g.j, servers);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (resolver == null) {
            return Dns.SYSTEM.lookup(hostname);
        }

        try {
            String[] hosts = resolver.b(hostname);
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
