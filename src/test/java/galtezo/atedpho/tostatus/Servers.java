package galtezo.atedpho.tostatus;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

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

    private static Process account;

    /**
     * Starts the account server stand-in (stubs/account) once per JVM on ACCOUNT_PORT with
     * REQUEST_KEY and its data files, and waits until it accepts connections.
     */
    public static synchronized void startAccount() throws Exception {
        if (account != null) {
            return;
        }
        account = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/account/AccountServer.java",
                String.valueOf(ACCOUNT_PORT), REQUEST_KEY, "stubs/account").inheritIO().start();
        final Process started = account;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        for (int i = 0; i < 300; i++) {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", ACCOUNT_PORT)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("account server did not start");
    }

    public static void settings() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        Base64.Encoder base64 = Base64.getMimeEncoder();
        System.setProperty("gifwhat.first", base64.encodeToString("first".getBytes(StandardCharsets.UTF_8)));
        System.setProperty("gifwhat.second", base64.encodeToString(PHRASE.getBytes(StandardCharsets.UTF_8)));
        System.setProperty("gifwhat.words", REQUEST_KEY);
        byte[] iv = MessageDigest.getInstance("MD5").digest(PHRASE.getBytes(StandardCharsets.UTF_8));
        byte[] key = MessageDigest.getInstance("SHA-256").digest(PHRASE.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        String url = "http://127.0.0.1:" + ACCOUNT_PORT + "/";
        System.setProperty("gifwhat.uis", base64.encodeToString(cipher.doFinal(url.getBytes(StandardCharsets.UTF_8))));
    }

    private static Process content;

    /**
     * Starts the content stand-in (stubs/content) once per JVM on 127.0.0.1:80 and :443, which the
     * hosts file of surefire's argLine maps the code's content hosts to, and waits until it accepts.
     */
    public static synchronized void startContent() throws Exception {
        if (content == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            content = new ProcessBuilder(java, "stubs/content/ContentServer.java", "stubs/content",
                    System.getProperty("content.keystore"), System.getProperty("javax.net.ssl.trustStorePassword"))
                    .redirectErrorStream(true).redirectOutput(new File("target/content-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(content::destroy));
        }
        for (int port : new int[]{80, 443}) {
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (java.io.IOException e) {
                    if (i > 200 || !content.isAlive()) {
                        throw e;
                    }
                    Thread.sleep(50);
                }
            }
        }
    }
}
