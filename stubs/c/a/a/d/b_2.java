// Stand-in, obfuscated update library: one download request.
package c.a.a.d;

public class b_2 {
    public int a; // download id
    public String b; // url
    public String c; // file name, starting with "/"
    public String d; // folder
    public int f; // notification icon
    public int g; // type
    public String i; // title
    public c.a.a.b.a_2 m; // configuration
    public String n; // apk name
    public boolean o; // ask first with the update dialog
}
