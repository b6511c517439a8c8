package forum;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the forum server: a small HTTP server on loopback that holds topics and posts in
 * memory, seeded from stubs/forum/seed.json. It answers api.ForumService's calls with JSON shaped
 * like their results: GET /posts/ID/quote, GET /posts/ID/raw, PUT /posts/ID (new text),
 * POST /forums/FORUM/topics/TOPIC/posts (a reply).
 */
public class ForumServer {
  /** Posts' texts by post id. */
  public final Map<String, String> posts;
  /** Each topic's post ids, keyed "FORUM/TOPIC". */
  public final Map<String, List<String>> topics;
  private final HttpServer server;

  /** The seed file's shape. */
  static class Seed {
    Map<String, String> posts;
    Map<String, List<String>> topics;
  }

  /** Starts on that loopback port, 0 for any free one. */
  public ForumServer(int port) throws IOException {
    Seed seed = new Gson().fromJson(Files.readString(Path.of("stubs/forum/seed.json")), Seed.class);
    posts = seed.posts;
    topics = seed.topics;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
    Matcher post = Pattern.compile("(GET|PUT) /posts/([^/]+)(/quote|/raw)?").matcher(request);
    Matcher reply = Pattern.compile("POST /forums/([^/]+)/topics/([^/]+)/posts").matcher(request);
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Map<String, Object> answer = new HashMap<>();
    if (post.matches() && post.group(1).equals("GET") == (post.group(3) != null)) {
      String text = posts.get(post.group(2));
      if (text == null)
        answer.put("message", "No post " + post.group(2));
      else if (post.group(3) == null)
        posts.put(post.group(2), body);
      else
        answer.put("data", post.group(3).equals("/raw") ? text : "[quote]" + text + "[/quote]");
    } else if (reply.matches()) {
      List<String> topic = topics.get(reply.group(1) + "/" + reply.group(2));
      int id = posts.size() + 1;
      while (posts.containsKey(String.valueOf(id)))
        id++;
      if (topic == null) {
        answer.put("message", "No topic " + reply.group(2) + " in forum " + reply.group(1));
      } else {
        posts.put(String.valueOf(id), body);
        topic.add(String.valueOf(id));
      }
    } else {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    answer.put("success", !answer.containsKey("message"));
    byte[] json = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, json.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(json);
    }
  }
}
