// Stand-in, obfuscated update library: download configuration.
package c.a.a.b;

public class a_2 {

    public int threads;
    public boolean forced;
    public c.a.a.c.a_2 downloadListener;
    public c.a.a.c.b_2 buttonListener;

    public void a(int threads) {
        this.threads = threads;
    }

    public void a(boolean forced) {
        this.forced = forced;
    }

    public void a(c.a.a.c.a_2 listener) {
        downloadListener = listener;
    }

    public void a(c.a.a.c.b_2 listener) {
        buttonListener = listener;
    }
}
