// Stand-in, obfuscated update library: download listener.
package c.a.a.c;

import java.io.File;

public interface a_2 {

    void a(int id); // started

    void a(int id, int total, int progress); // bytes so far of total (-1: unknown)

    void a(int id, File file); // done

    void a(int id, Exception e); // failed

    void b(int id); // cancelled
}
