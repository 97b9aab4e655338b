// Stand-in for Qiniu happy-dns (com.qiniu:happy-dns): network info; j is the normal network.
package com.qiniu.android.dns;

public class g {
    public static final g j = new g();
}
