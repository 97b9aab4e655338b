// Stand-in for Qiniu happy-dns (com.qiniu:happy-dns): the DNS manager; asks its resolvers in turn for a host's addresses.
package com.qiniu.android.dns;

import java.io.IOException;

public class b_2 {
    private final d[] resolvers;

    public b_2(g info, d[] resolvers) {
        this.resolvers = resolvers;
    }

    public String[] b(String host) throws IOException {
        for (d resolver : resolvers) {
            String[] ips = resolver.resolve(host);
            if (ips != null && ips.length > 0) {
                return ips;
            }
        }
        return null;
    }
}
