package galtezo.atedpho.tostatus;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Settings that point the app at the stand-in servers on this machine: the values the gifwhat
 * stand-in hands to SplashActivity (a Base64 phrase as "second", the account server's base URL
 * encrypted with it as "uis", the 16-character request key as "words"), and Retrofit's main-thread
 * callbacks as on a device.
 */
public final class Servers {
    public static final int ACCOUNT_PORT = 18080;
    public static final String REQUEST_KEY = "k3Jd8QpLm2Xv7RtZ";
    private static final String PHRASE = "local stand-in settings";

    private Servers() {
    }

    public static void settings() throws Exception {
        settings("http://127.0.0.1:" + ACCOUNT_PORT + "/");
    }

    /** The same settings with another base URL for the account server. */
    public static void settings(String url) throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        Base64.Encoder base64 = Base64.getMimeEncoder();
        System.setProperty("gifwhat.first", base64.encodeToString("first".getBytes(StandardCharsets.UTF_8)));
        System.setProperty("gifwhat.second", base64.encodeToString(PHRASE.getBytes(StandardCharsets.UTF_8)));
        System.setProperty("gifwhat.words", REQUEST_KEY);
        byte[] iv = MessageDigest.getInstance("MD5").digest(PHRASE.getBytes(StandardCharsets.UTF_8));
        byte[] key = MessageDigest.getInstance("SHA-256").digest(PHRASE.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        System.setProperty("gifwhat.uis", base64.encodeToString(cipher.doFinal(url.getBytes(StandardCharsets.UTF_8))));
    }

    private static Process account;
    private static Process content;

    /**
     * Starts the account server stand-in (stubs/account) once per JVM on ACCOUNT_PORT with
     * REQUEST_KEY and its data files, and waits until it accepts connections.
     */
    public static synchronized void startAccount() throws Exception {
        if (account == null) {
            account = start("account", "stubs/account/AccountServer.java", String.valueOf(ACCOUNT_PORT), REQUEST_KEY,
                    "stubs/account");
        }
        await(account, ACCOUNT_PORT);
    }

    /**
     * Starts the content stand-in (stubs/content) once per JVM on 127.0.0.1:80 and :443, which the
     * hosts file of surefire's argLine maps the code's content hosts to, and waits until it accepts.
     */
    public static synchronized void startContent() throws Exception {
        if (content == null) {
            content = start("content", "stubs/content/ContentServer.java", "stubs/content",
                    System.getProperty("content.keystore"), System.getProperty("javax.net.ssl.trustStorePassword"));
        }
        await(content, 80, 443);
    }

    /** Runs a stand-in's single-file program as its own process, its output in target/NAME-server.log. */
    private static Process start(String name, String... program) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(Arrays.asList(program));
        Process server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/" + name + "-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        return server;
    }

    private static void await(Process server, int... ports) throws Exception {
        for (int port : ports) {
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (i > 200 || !server.isAlive()) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
        }
    }
}
