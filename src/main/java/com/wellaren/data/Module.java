package com.wellaren.data;

/** One of the app's modules; a forum module carries its forum server's address. */
public class Module {
  public long id;
  public String forumUrl;
}
