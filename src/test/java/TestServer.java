/*
 * Starts Jetty once, on the first call to base(), and the get and post helpers build URLs from
 * that base address and send requests through one shared HttpClient, returning the body as a
 * String. Before starting, it points the CourseData data source at an H2 in-memory database filled
 * from Courses.sql, which DB_CLOSE_DELAY=-1 keeps alive between connections.
 */
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves the application as it ships, src/main/webapp with its web.xml, on a free port, once for
 * all tests, and sends it real HTTP requests.
 */
class TestServer {

    private static final HttpClient client = HttpClient.newHttpClient();
    /**
     * Null until the server has started; after that it is the fixed address for every request.
     */
    private static String base;

    /**
     * Synchronized so that tests calling this at the same time still start only one server.
     */
    static synchronized String base() throws Exception {
        if (base == null) {
            // The ODBC data source CourseData, as the jetty-maven-plugin sets it, but in memory
            System.setProperty("odbc.CourseData", "jdbc:h2:mem:CourseData;DB_CLOSE_DELAY=-1;"
                    + "DATABASE_TO_UPPER=FALSE;INIT=RUNSCRIPT FROM 'classpath:Courses.sql'");
            // Port 0 lets the operating system pick a free port.
            Server server = new Server(0);
            server.setHandler(new WebAppContext("src/main/webapp", "/"));
            server.start();
            // The chosen port is known only after start, so it is read back from the first
            // connector.
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
        return base;
    }

    static HttpResponse<String> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path));
        if (headers.length > 0) {
            // Headers come as name, value pairs; HttpRequest.Builder.headers rejects an odd count.
            request.headers(headers);
        }
        return send(request.GET());
    }

    /**
     * The form body must already be URL-encoded, as the tests pass it.
     */
    static HttpResponse<String> post(String path, String form) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(base() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)));
    }

    private static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
