// Stand-in for httpclient 4.5.14's SchemeRegistryFactory, replacing the jar's copy (same package).
// In the host the android-all jar comes first on the class path, and its legacy platform class
// org.apache.http.conn.ssl.SSLSocketFactory (not a SchemeSocketFactory) hides the jar's; registered
// as the jar registers it, every https request of DefaultHttpClient fails with an
// IncompatibleClassChangeError. Here it is registered through Scheme's SocketFactory constructor,
// which adapts such a factory. http is registered as in the jar.
package org.apache.http.impl.conn;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

@SuppressWarnings("deprecation")
public final class SchemeRegistryFactory {

    /** http on 80 and https on 443, as DefaultHttpClient's connection managers ask for them. */
    public static SchemeRegistry createDefault() {
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    /** The same (SystemDefaultHttpClient asks for this one; the JVM's TLS settings apply either way). */
    public static SchemeRegistry createSystemDefault() {
        return createDefault();
    }
}
