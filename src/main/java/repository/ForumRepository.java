/*
 * Gives one module's forum operations by passing each call and its arguments unchanged to the
 * ForumService it was built with, and returning that service's result as it is. It keeps no state
 * besides the service.
 */
package repository;

import api.ForumService;

/** One module's forum, through that module's forum service. */
public class ForumRepository {
  private final ForumService service;

  public ForumRepository(ForumService service) {
    this.service = service;
  }

  public ForumService.ContentResult getQuotedPost(String postId) {
    return service.getQuotedPost(postId);
  }

  public ForumService.ContentResult getRawPost(String postId) {
    return service.getRawPost(postId);
  }

  public ForumService.ActionResult replyTopic(String forumId, String topicId, String content) {
    return service.replyTopic(forumId, topicId, content);
  }

  public ForumService.ActionResult editPost(String postId, String content) {
    return service.editPost(postId, content);
  }
}
