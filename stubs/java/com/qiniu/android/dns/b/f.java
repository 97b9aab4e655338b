// Stand-in for Qiniu happy-dns (com.qiniu:happy-dns): a resolver that queries one DNS server for A records through dnsjava.
package com.qiniu.android.dns.b;

import com.qiniu.android.dns.d;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class f implements d {
    private final InetAddress server;

    public f(InetAddress server) {
        this.server = server;
    }

    @Override
    public String[] resolve(String host) throws IOException {
        Record question = Record.newRecord(Name.fromString(host, Name.root), Type.A, DClass.IN);
        Message response = new SimpleResolver(server).send(Message.newQuery(question));
        List<String> ips = new ArrayList<>();
        for (Record record : response.getSection(Section.ANSWER)) {
            if (record instanceof ARecord) {
                ips.add(((ARecord) record).getAddress().getHostAddress());
            }
        }
        return ips.toArray(new String[0]);
    }
}
