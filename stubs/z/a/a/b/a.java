// Stand-in for the card SDK's 3-D Secure dialog listener, under the names its callers use: a = failed, b = completed.
package z.a.a.b;

public interface a {
    void a(String message);

    void b(String md, String paRes);
}
