package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local stand-in for every server the app talks to: its own back end, the blog on the platform
 * chosen at start, and the outside services. JDK only. Listens on port 80 (HTTP) and 443
 * (HTTPS) of the address "localhost" has in this JVM (127.0.0.1, or what -Djdk.net.hosts.file
 * says) and answers by the request's Host header; the app's JVM maps the hosts in that hosts file
 * (stubs/hosts) to it and trusts the trust store (-Djavax.net.ssl.trustStore, else
 * target/stub-trust.jks) made beside the server's key.
 *
 * Run: javac -d target/stubserver stubs/server/stubserver/*.java
 *      java -cp target/stubserver stubserver.StubServer wordpress|wordpressdotcom|blogger|tumblr
 * Tests: StubServer.start("wordpress") in @BeforeClass, state through StubServer.data().
 */
public class StubServer {

    /** Answers the requests of one route. */
    public interface Handler {
        void handle(Req req) throws IOException;
    }

    /** A part of the server (a blog platform or an outside service); register() adds its routes. */
    public interface Part {
        void register();
    }

    /** The parts, by class name in this package; a name whose class is not there is skipped. */
    private static final String[] PARTS = {"BackEnd", "Images", "WordPressSite", "DotComSite", "BloggerSite",
            "TumblrSite", "TwitterApi", "FacebookGraph"};
    public static final String SEED = System.getProperty("stubserver.seed", "stubs/seed.txt");
    public static final String HOSTS = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
    public static final String TRUSTSTORE = System.getProperty("javax.net.ssl.trustStore", "target/stub-trust.jks");
    public static final String KEYSTORE = new File(new File(TRUSTSTORE).getAbsoluteFile().getParentFile(), "stub-keystore.jks").getPath();
    private static final String PASSWORD = "changeit";
    /** A server started from another class loader (another Robolectric sandbox) is stopped through this. */
    private static final String RUNNING_KEY = "stubserver.running";

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<String, Handler>();
    private static final Map<String, Site> SITES = new ConcurrentHashMap<String, Site>();
    private static volatile Store sStore;
    private static volatile String sPlatform;
    private static HttpServer sHttp;
    private static HttpsServer sHttps;
    private static ExecutorService sPool;
    private static final Runnable STOPPER = new Runnable() {
        public void run() {
            stop();
        }
    };

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "wordpress");
        System.out.println("Stub server for " + sPlatform + " on http://localhost:80 and https://localhost:443"
                + " (hosts " + ROUTES.keySet() + ")");
    }

    /** Starts the server for a platform; does nothing if it already runs for it, restarts for another one. */
    public static synchronized void start(String platform) {
        if (sHttp != null && platform.equals(sPlatform))
            return;
        stop();
        Object other = System.getProperties().get(RUNNING_KEY);
        if (other instanceof Runnable)
            ((Runnable) other).run();
        try {
            System.setProperty("java.awt.headless", "true");
            ROUTES.clear();
            SITES.clear();
            for (String name : PARTS) {
                Class<?> c;
                try {
                    c = Class.forName("stubserver." + name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                Part part = (Part) c.getDeclaredConstructor().newInstance();
                if (part instanceof Site)
                    SITES.put(((Site) part).platform(), (Site) part);
                part.register();
            }
            if (!SITES.containsKey(platform))
                throw new IllegalArgumentException("no site for platform " + platform + "; have " + SITES.keySet());
            sStore = Store.load(new File(SEED));
            sPlatform = platform;
            sPool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            sHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 0);
            sHttps = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 443), 0);
            sHttps.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer s : new HttpServer[] {sHttp, sHttps}) {
                s.createContext("/", StubServer::dispatch);
                s.setExecutor(sPool);
                s.start();
            }
            System.getProperties().put(RUNNING_KEY, STOPPER);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (System.getProperties().get(RUNNING_KEY) == STOPPER)
            System.getProperties().remove(RUNNING_KEY);
        if (sHttp != null)
            sHttp.stop(0);
        if (sHttps != null)
            sHttps.stop(0);
        if (sPool != null)
            sPool.shutdownNow();
        sHttp = null;
        sHttps = null;
        sPool = null;
        sPlatform = null;
    }

    /** The data the server answers from and the app's changes to it. */
    public static Store data() {
        return sStore;
    }

    public static String platform() {
        return sPlatform;
    }

    /** The blog of the platform the server runs for. */
    public static Site site() {
        return SITES.get(sPlatform);
    }

    /** The blog of a platform, or null. */
    public static Site site(String platform) {
        return SITES.get(platform);
    }

    /**
     * Adds a route: "host" or "host/path-prefix" (e.g. "api.twitter.com", "localhost/wordpress").
     * The longest matching route answers.
     */
    public static void route(String hostAndPrefix, Handler handler) {
        ROUTES.put(hostAndPrefix, handler);
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        Req req = null;
        try {
            req = new Req(ex);
            String target = req.host + req.path;
            String best = null;
            for (String key : ROUTES.keySet())
                if ((key.contains("/") ? target.startsWith(key) : req.host.equals(key))
                        && (best == null || key.length() > best.length()))
                    best = key;
            if (best == null)
                req.text(404, "No stub answers " + target);
            else
                ROUTES.get(best).handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            if (req != null)
                req.text(500, "Stub server error: " + e);
        } finally {
            ex.close();
        }
    }

    static void log(Req req, int status) {
        System.out.println("stubserver: " + req.method + " " + req.url() + " -> " + status);
    }

    // ---- TLS ----

    /** Host names of the hosts file. */
    static List<String> hostNames() throws IOException {
        List<String> names = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(HOSTS).toPath(), StandardCharsets.UTF_8))
            if (!line.trim().startsWith("#") && !line.trim().isEmpty()) {
                List<String> words = Arrays.asList(line.trim().split("\\s+"));
                names.addAll(words.subList(1, words.size()));
            }
        return names;
    }

    /**
     * The server's key: a self-signed pair for the hosts of the hosts file, made with keytool into
     * target/stub-keystore.jks when missing (or when it lacks a host), exported to the trust store
     * target/stub-trust.jks that the app's JVM uses.
     */
    static SSLContext tls() throws Exception {
        File keys = new File(KEYSTORE).getAbsoluteFile(), trust = new File(TRUSTSTORE), cert = new File(keys.getParentFile(), "stub-cert.cer");
        keys.getAbsoluteFile().getParentFile().mkdirs();
        List<String> hosts = hostNames();
        if (keys.exists() && !covers(load(keys), hosts)) {
            keys.delete();
            trust.delete();
        }
        if (!keys.exists()) {
            StringBuilder san = new StringBuilder("SAN=ip:" + InetAddress.getByName("localhost").getHostAddress());
            for (String h : hosts)
                san.append(",dns:").append(h);
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", san.toString(), "-keystore", keys.getPath(), "-storetype", "JKS",
                    "-storepass", PASSWORD, "-keypass", PASSWORD);
            trust.delete();
        }
        if (!trust.exists()) {
            keytool("-exportcert", "-alias", "stub", "-keystore", keys.getPath(), "-storepass", PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-keystore", trust.getPath(),
                    "-storetype", "JKS", "-storepass", PASSWORD);
            cert.delete();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keys), PASSWORD.toCharArray());
        Provider conscrypt = conscrypt();
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * Conscrypt when it is on the class path (tests), else null. Robolectric puts Conscrypt first
     * among the JVM's security providers, and the JDK's own TLS engine then fails to set up (its EC
     * parameters come from Conscrypt, which lacks some curves), so the server uses Conscrypt's engine.
     */
    private static Provider conscrypt() {
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(file);
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return ks;
    }

    private static boolean covers(KeyStore ks, List<String> hosts) throws Exception {
        X509Certificate c = (X509Certificate) ks.getCertificate("stub");
        Collection<List<?>> sans = c == null ? null : c.getSubjectAlternativeNames();
        List<Object> names = new ArrayList<Object>();
        if (sans != null)
            for (List<?> san : sans)
                names.add(san.get(1));
        return names.containsAll(hosts);
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(Req.readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new IOException("keytool " + args[0] + " failed: " + out);
    }
}
