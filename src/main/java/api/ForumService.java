/*
 * Sends one HTTP request per forum operation and returns what came back as a result object. Each
 * public method only picks the verb and the path under the base address. call writes a body when
 * one is given, and on status 200 parses the JSON answer with Gson, so success, message and data
 * are the server's own. A non-200 status, an empty answer or any exception yields a fresh result
 * whose success stays false and whose message says why.
 */
package api;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP client of a forum server. Each call answers JSON shaped like its result; a call that fails
 * gives success false and a message.
 */
public class ForumService {
  public static class ActionResult {
    public boolean success;
    public String message;
  }

  public static class ContentResult extends ActionResult {
    public Object data;
  }

  private final String baseUrl;

  public ForumService(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public ContentResult getQuotedPost(String postId) {
    return call("GET", "/posts/" + postId + "/quote", null);
  }

  public ContentResult getRawPost(String postId) {
    return call("GET", "/posts/" + postId + "/raw", null);
  }

  public ActionResult replyTopic(String forumId, String topicId, String content) {
    return call("POST", "/forums/" + forumId + "/topics/" + topicId + "/posts", content);
  }

  public ActionResult editPost(String postId, String content) {
    return call("PUT", "/posts/" + postId, content);
  }

  private ContentResult call(String method, String path, String body) {
    ContentResult result = new ContentResult();
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
      connection.setRequestMethod(method);
      if (body != null) {
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      // For example, a 404 gives the message "HTTP 404", and the body is not read.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        result.message = "HTTP " + connection.getResponseCode();
        return result;
      }
      try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
        ContentResult answer = new Gson().fromJson(in, ContentResult.class);
        if (answer != null)
          return answer;
        result.message = "Empty answer";
      }
    } catch (Exception ex) {
      // toString keeps the exception's class name, so a refused connection gives a message naming
      // java.net.ConnectException.
      result.message = ex.toString();
    }
    return result;
  }
}
