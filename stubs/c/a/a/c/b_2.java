// Stand-in, obfuscated update library: update dialog button listener.
package c.a.a.c;

public interface b_2 {

    /** Button tapped: 0 update, 1 cancel. */
    void c(int status);
}
