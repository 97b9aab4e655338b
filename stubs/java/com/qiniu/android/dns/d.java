// Stand-in for Qiniu happy-dns (com.qiniu:happy-dns): a resolver that answers the IPv4 addresses of a host.
package com.qiniu.android.dns;

import java.io.IOException;

public interface d {
    String[] resolve(String host) throws IOException;
}
