// Stand-in for the game's server, which is outside the app: it listens on the register address of
// the app's setting (register_url in src/main/res/values/strings.xml), prints each register
// request's fields in the order received, and answers "OK".
// Run from the project root: java stubs/server/RegisterServer.java

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterServer {
    public static void main(String[] args) throws Exception {
        String strings = Files.readString(Path.of("src/main/res/values/strings.xml"));
        Matcher setting = Pattern.compile("name=\"register_url\">([^<]+)<").matcher(strings);
        setting.find();
        URI address = URI.create(setting.group(1));
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder("register:");
            for (String field : form.split("&")) {
                line.append(' ').append(URLDecoder.decode(field, StandardCharsets.UTF_8));
            }
            System.out.println(line);
            byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("Listening on " + address);
    }
}
