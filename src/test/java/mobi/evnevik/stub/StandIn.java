package mobi.evnevik.stub;

import org.junit.rules.ExternalResource;

/**
 * Runs the ad server's stand-in around a test (or a test class) and points the app at it.
 */
public final class StandIn extends ExternalResource {

    public final AdServerStub stub = new AdServerStub();

    @Override
    protected void before() throws Throwable {
        stub.start();
        // Set after start, since the proxy port is known only once the server binds.
        stub.useAsProxy();
    }

    @Override
    protected void after() {
        stub.stop();
    }
}
