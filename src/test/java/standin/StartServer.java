package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Surefire listener: starts the stand-in web server once per test JVM and makes one TLS handshake
 * with it before Robolectric installs its own security provider.
 */
public class StartServer extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.start();
        requests();
    }

    /** What the stand-in server has received so far, one request per paragraph. */
    public static String requests() throws Exception {
        try (InputStream in = new URL("https://watchportal.example/_standin/requests").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
