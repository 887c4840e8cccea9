/*
 * Starts one Elasticsearch node inside this JVM from settings built in code, then holds the main
 * thread until the JVM shuts down. The settings fix the home folder, a loopback host, the HTTP and
 * transport ports, single-node discovery, netty4 for both transports and no disk-threshold checks.
 * The order is start, register a shutdown hook, then await. The hook closes the node and releases
 * the latch that main waits on.
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.elasticsearch.common.logging.LogConfigurator;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.env.Environment;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.painless.PainlessPlugin;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * A real single-node Elasticsearch 6.8 (HTTP on 127.0.0.1:9200, data under the given folder),
 * started in-process with the netty HTTP transport and painless scripting.
 * Usage: ElasticsearchNode DATA_DIR
 */
public class ElasticsearchNode {

    public static void main(String[] args) throws Exception {
        // The first argument names the home folder. With no argument it falls back to
        // target/elasticsearch under the working directory. The path is made absolute before it
        // becomes path.home.
        Path home = Paths.get(args.length > 0 ? args[0] : "target/elasticsearch").toAbsolutePath();
        // Creates config (and any missing parents) under home before the environment is prepared;
        // an existing folder is left as is.
        Files.createDirectories(home.resolve("config"));
        Settings settings = Settings.builder()
                .put("path.home", home.toString())
                .put("cluster.name", "scrm")
                .put("node.name", "scrm-node")
                .put("network.host", "127.0.0.1")
                .put("http.port", 9200)
                .put("transport.tcp.port", 9300)
                .put("discovery.type", "single-node")
                .put("transport.type", "netty4")
                .put("http.type", "netty4")
                .put("cluster.routing.allocation.disk.threshold_enabled", false)
                .build();
        Environment env = InternalSettingsPreparer.prepareEnvironment(settings, null);
        LogConfigurator.registerErrorListener();
        // Logging is set up from the prepared settings without a config file, before the Node is
        // built, so startup output goes through it.
        LogConfigurator.configureWithoutConfig(env.settings());
        // Only these two plugins load: Netty4 backs the netty4 transport and http types named in
        // the settings, and Painless gives scripting. The override is empty, so that logger step
        // does nothing.
        Node node = new Node(env, Arrays.asList(Netty4Plugin.class, PainlessPlugin.class), true) {
            @Override
            protected void registerDerivedNodeNameWithLogger(String nodeName) {
            }
        };
        node.start();
        System.out.println("elasticsearch node started on 127.0.0.1:9200");
        // The node's threads are daemons: keep the JVM up until it is stopped.
        CountDownLatch stopped = new CountDownLatch(1);
        // Errors from close are printed rather than thrown, and countDown still runs afterwards,
        // so await in main always returns.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopped.countDown();
        }));
        // Blocks main until the shutdown hook counts down.
        stopped.await();
    }
}
