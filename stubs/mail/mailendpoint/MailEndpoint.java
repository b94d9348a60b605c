package mailendpoint;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the mail endpoint that SendMail and SendMailService post results to
 * (https://sendmail.example/goabroad.php): that server can't be had here. It listens on
 * 127.0.0.1, reads the posted JSON and answers {"result":2} when name, email, quizname, score or
 * questions is missing or blank; otherwise it composes the results mail and delivers it into the
 * outbox folder as one file, answering {"result":1}, or {"result":0} when it cannot deliver.
 * Its certificate is target/keystore.p12, which build/link.sh makes.
 */
public class MailEndpoint {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E"};

    private final HttpsServer server;
    private final Path outbox;
    private final AtomicInteger sent = new AtomicInteger();

    public MailEndpoint(int port, Path outbox, String keystore) throws Exception {
        this.outbox = outbox;
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/goabroad.php", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int result;
        try (InputStream in = exchange.getRequestBody()) {
            result = deliver(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            result = 2;
        }
        byte[] answer = ("{\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private int deliver(JSONObject post) {
        for (String field : new String[]{"name", "email", "quizname", "score"}) {
            if (post.optString(field).trim().isEmpty()) {
                return 2;
            }
        }
        JSONArray questions = post.optJSONArray("questions");
        if (questions == null || questions.length() == 0) {
            return 2;
        }
        StringBuilder mail = new StringBuilder()
                .append("To: ").append(post.optString("name")).append(" <").append(post.optString("email")).append(">\n")
                .append("Subject: ").append(post.optString("subject", post.optString("quizname"))).append("\n\n")
                .append(post.optString("quizname")).append("\n\n");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            mail.append(i + 1).append(". ").append(question.optString("question")).append("\n");
            JSONArray answers = question.optJSONArray("answers");
            for (int j = 0; answers != null && j < answers.length(); j++) {
                mail.append("   ").append(answers.optString(j)).append("\n");
            }
            mail.append("   Chosen: ").append(letter(question.optInt("selectedAnswer")))
                    .append("   Right: ").append(letter(question.optInt("correctQuestion"))).append("\n");
        }
        mail.append("\nScore: ").append(post.optString("score")).append("\n");
        try {
            Files.createDirectories(outbox);
            Files.write(outbox.resolve("mail-" + System.currentTimeMillis() + "-" + sent.incrementAndGet() + ".txt"),
                    mail.toString().getBytes(StandardCharsets.UTF_8));
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    private static String letter(int answer) {
        return answer >= 1 && answer <= 5 ? LETTERS[answer - 1] : "-";
    }

    /** Runs the endpoint by hand: java ... mailendpoint.MailEndpoint [outbox] [keystore]. */
    public static void main(String[] args) throws Exception {
        Path outbox = Paths.get(args.length > 0 ? args[0] : "target/outbox");
        new MailEndpoint(443, outbox, args.length > 1 ? args[1] : "target/keystore.p12");
        System.out.println("Mail endpoint on https://127.0.0.1:443/goabroad.php, outbox " + outbox.toAbsolutePath());
    }
}
