/*
 * Routes each forum operation to a module's forum. Every call looks the module up by id, builds a
 * ForumRepository over a new ForumService at that module's current forumUrl, and forwards the
 * arguments. Since nothing is kept between calls, a changed forumUrl applies from the next call
 * on.
 */
package com.wellaren.context;

import api.ForumService;

import com.wellaren.data.DataManager;

import repository.ForumRepository;

/** The forums of the app's modules, each through its module's repository. */
public class ForumManager {
  private final DataManager dataManager;

  public ForumManager(DataManager dataManager) {
    this.dataManager = dataManager;
  }

  public ForumRepository getForumRepository(long moduleId) {
    // The id must name a known module; otherwise getModule returns null and reading forumUrl
    // throws NullPointerException.
    return new ForumRepository(new ForumService(dataManager.getModule(moduleId).forumUrl));
  }

  public ForumService.ContentResult getQuotedPost(long moduleId, String postId) {
    return getForumRepository(moduleId).getQuotedPost(postId);
  }

  public ForumService.ContentResult getRawPost(long moduleId, String postId) {
    return getForumRepository(moduleId).getRawPost(postId);
  }

  public ForumService.ActionResult replyTopic(long moduleId, String forumId, String topicId, String content) {
    return getForumRepository(moduleId).replyTopic(forumId, topicId, content);
  }

  public ForumService.ActionResult editPost(long moduleId, String postId, String content) {
    return getForumRepository(moduleId).editPost(postId, content);
  }
}
