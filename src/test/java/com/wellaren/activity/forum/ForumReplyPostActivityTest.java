/*
 * Drives the reply and edit screen under Robolectric against a local ForumServer. Each test opens
 * the activity for module 1, forum 3, a topic and an optional post, then checks the bar, the
 * formatting toolbar, links, undo, sending with signatures, loading posts and drafts. AsyncTask
 * work waits on a paused executor, so results of network calls only appear after settle.
 */
package com.wellaren.activity.forum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.view.knife.KnifeText;
import com.workliner.it.apkv01.R;

import forum.ForumServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumReplyPostActivityTest {
  /**
   * Holds every AsyncTask's background part until runAll, so a test can see the screen while
   * loading is still pending.
   */
  private final PausedExecutorService background = new PausedExecutorService();
  private ApplicationContext app;
  private ForumServer server;

  @Before
  public void setUp() throws Exception {
    server = new ForumServer(0);
    app = (ApplicationContext) RuntimeEnvironment.getApplication();
    // ForumManager builds a new service per call from this field, so every request the activity
    // makes reaches this server.
    app.dataManager.getModule(1).forumUrl = server.url();
    ShadowPausedAsyncTask.overrideExecutor(background);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * A null postId means a plain reply; with a post id the post is quoted, or edited when editMode
   * is true, as the tests below check.
   */
  private ForumReplyPostActivity open(String topicId, String postId, boolean editMode) {
    Intent intent = new Intent(app, ForumReplyPostActivity.class).putExtra("ARG_MODULE_ID", 1L).putExtra("ARG_FORUM_ID", "3")
        .putExtra("ARG_TOPIC_ID", topicId).putExtra("ARG_POST_ID", postId);
    if (editMode)
      intent.putExtra("ARG_IS_EDIT_MODE", true);
    return Robolectric.buildActivity(ForumReplyPostActivity.class, intent).setup().get();
  }

  /** Runs what is pending: the send's 100 ms delay, the background work, then its UI part. */
  private void settle() {
    // The delayed send has to fire before runAll, since it queues the background work; the last
    // idle then delivers that work's result on the UI thread.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    background.runAll();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void click(int which) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    settle();
  }

  /** Whether the view or one inside it shows that drawable. */
  private static boolean shows(View view, int drawable) {
    // Robolectric records the resource each drawable came from; the search goes depth first
    // through every child of each ViewGroup.
    if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
        && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable)
      return true;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (shows(((ViewGroup) view).getChildAt(i), drawable))
        return true;
    }
    return false;
  }

  private void assertBar(ForumReplyPostActivity activity, String title, int titleColor, int arrow, int iconColor) {
    Spanned shown = (Spanned) activity.getActionBar().getTitle();
    assertEquals(title, shown.toString());
    assertEquals(titleColor, shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    assertEquals(0f, activity.getActionBar().getElevation(), 0f);
    assertEquals(Color.parseColor(app.themeManager.getThemeConfig().ActionBarBgColor), activity.getWindow().getStatusBarColor());
    assertTrue(shows(activity.getWindow().getDecorView(), arrow));
    // The undo and redo icons must carry exactly this filter, the colour drawn SRC_IN over the
    // icon's shape.
    PorterDuffColorFilter tint = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    for (int item : new int[] {R.id.undo, R.id.redo})
      assertEquals(tint, shadowOf(activity).getOptionsMenu().findItem(item).getIcon().getColorFilter());
  }

  @Test
  public void opensOnADarkBarWithLightTitleArrowAndIcons() {
    ForumReplyPostActivity activity = open("42", null, false);
    // A new reply with no post is titled Reply, in white with a left arrow and white icons.
    assertBar(activity, "Reply", Color.WHITE, R.drawable.arrow_left_light, Color.WHITE);
    assertEquals(app.themeManager.getButtonColor(), ((ColorDrawable) activity.findViewById(R.id.menu_send_button).getBackground()).getColor());
  }

  @Test
  @Config(qualifiers = "ar")
  public void opensRightToLeftOnALightBarWithDarkTitleArrowAndGreyIcons() {
    // ThemeManager hands out its config object, so this change reaches the activity opened next.
    // By ColorUtils' weights this yellow scores (0.299·255 + 0.587·235 + 0.114·59)/255 ≈ 0.87,
    // above 0.5, which is the black side.
    app.themeManager.getThemeConfig().ActionBarBgColor = "#FFEB3B";
    // The ar qualifier gives a right-to-left layout, so the arrow points right; edit mode titles
    // the bar Edit post.
    ForumReplyPostActivity activity = open("42", "99", true);
    assertBar(activity, "Edit post", Color.BLACK, R.drawable.arrow_right_dark, app.getColor(R.color.grey600));
  }

  @Test
  public void upArrowCloses() {
    ForumReplyPostActivity activity = open("42", null, false);
    activity.contentEditText.setText("unsent");
    shadowOf(activity).clickMenuItem(android.R.id.home);
    // Unlike back, the up arrow finishes without asking about the unsent text.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void toolbarButtonsToggleFormatsAndClearRemovesThem() {
    ForumReplyPostActivity activity = open("42", null, false);
    KnifeText editor = activity.contentEditText;
    editor.setText("one two\nthree\nfour");
    int[] buttons = {R.id.bold, R.id.italic, R.id.underline, R.id.strikethrough, R.id.bullet, R.id.quote};
    // In "one two\nthree\nfour", the selection 4 to 10 covers "two\nth". For bullet and quote it
    // widens to the whole first two lines, 0 to 14, as KnifeText.range computes.
    editor.setSelection(4, 10);
    for (int format = 1; format <= 6; format++) {
      activity.findViewById(buttons[format - 1]).performClick();
      assertTrue(editor.contains(format));
      activity.findViewById(buttons[format - 1]).performClick();
      assertFalse(editor.contains(format));
    }
    editor.setSelection(0, editor.length());
    activity.findViewById(R.id.bullet).performClick();
    editor.setSelection(9);
    activity.findViewById(R.id.bullet).performClick();
    editor.setSelection(0, 3);
    activity.findViewById(R.id.bold).performClick();
    String html = editor.toHtmlForum();
    // Bulleted lines become list items and the unbulleted middle line becomes a paragraph; bold on
    // 0 to 3 wraps one in b tags.
    assertTrue(html, html.contains("<li dir=\"ltr\"><b>one</b> two</li>") && html.contains("<li dir=\"ltr\">four</li>"));
    assertTrue(html, html.contains(">three</p>"));
    activity.findViewById(R.id.clear).performClick();
    assertEquals(Html.toHtml(new SpannableString(editor.getText().toString()), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL), editor.toHtmlForum());
  }

  private void link(ForumReplyPostActivity activity, String url, int button) {
    activity.findViewById(R.id.link).performClick();
    ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edit)).setText(url);
    click(button);
  }

  @Test
  public void linkDialogLinksTheSelectionOrInsertsTheUrl() {
    ForumReplyPostActivity activity = open("42", null, false);
    KnifeText editor = activity.contentEditText;
    editor.setText("see docs ");
    editor.setSelection(4, 8);
    // Selection 4 to 8 is docs; the address, padded with spaces, must be linked with those spaces
    // dropped, as the last assertion shows.
    link(activity, " https://a.example/docs ", DialogInterface.BUTTON_POSITIVE);
    editor.setSelection(9);
    // An empty selection at 9 inserts the 17-character address, so that link spans 9 to 26 and the
    // text grows to 26 characters.
    link(activity, "https://b.example", DialogInterface.BUTTON_POSITIVE);
    // A blank address and a cancelled dialog must both leave the text and links as they are.
    link(activity, "  ", DialogInterface.BUTTON_POSITIVE);
    link(activity, "https://c.example", DialogInterface.BUTTON_NEGATIVE);
    assertEquals("see docs https://b.example", editor.getText().toString());
    Spanned text = editor.getText();
    URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
    assertEquals(List.of(4, 8, 9, 26), List.of(text.getSpanStart(links[0]), text.getSpanEnd(links[0]), text.getSpanStart(links[1]), text.getSpanEnd(links[1])));
    assertEquals("https://a.example/docs https://b.example", links[0].getURL() + " " + links[1].getURL());
  }

  @Test
  public void undoAndRedoFromTheActionBar() {
    ForumReplyPostActivity activity = open("42", null, false);
    // Each append is one text change, so each adds a history entry; undo steps back one entry and
    // redo steps forward one.
    activity.contentEditText.append("Hi");
    activity.contentEditText.append(" there");
    shadowOf(activity).clickMenuItem(R.id.undo);
    assertEquals("Hi", activity.contentEditText.getText().toString());
    shadowOf(activity).clickMenuItem(R.id.redo);
    assertEquals("Hi there", activity.contentEditText.getText().toString());
  }

  private ForumReplyPostActivity send(String topicId, String postId, boolean editMode, String text) {
    ForumReplyPostActivity activity = open(topicId, postId, editMode);
    settle();
    activity.contentEditText.setText(text);
    activity.findViewById(R.id.menu_send_button).performClick();
    settle();
    return activity;
  }

  @Test
  public void replyPostsTheHtmlWithTheChosenSignatureAndCloses() {
    Map<String, String> signatures = Map.of("NONE", "", "SIGN2", "Sent from my " + Build.MODEL + " using Forum",
        "SIGN3", "Sent from my " + Build.MODEL, "CUSTOMIZE", "-- me");
    List<String> topic = server.topics.get("3/42");
    for (String option : signatures.keySet()) {
      // commit() writes at once, so the activity opened next reads this option.
      app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("forum_signature_option", option)
          .putString("forum_custom_signature", "-- me").commit();
      ForumReplyPostActivity activity = send("42", null, false, "Hello");
      assertTrue(activity.isFinishing());
      assertEquals(1, shadowOf(activity).getResultCode());
      // The topic list is read after the send, so its last id names the post just made.
      String post = server.posts.get(topic.get(topic.size() - 1));
      // The post is the editor's HTML, three newlines and a space, then the signature; with NONE
      // it ends right after that space.
      assertTrue(post, post.startsWith("<p dir=\"ltr\"") && post.endsWith(">Hello</p>\n\n\n " + signatures.get(option)));
    }
  }

  @Test
  public void blankOrFailedReplyStaysOpen() {
    ForumReplyPostActivity activity = send("42", null, false, "  ");
    // A blank text sets the field error and sends nothing, so the topic's post count stays at 1.
    assertEquals("required", activity.contentEditText.getError());
    assertEquals(1, server.topics.get("3/42").size());
    activity = send("77", null, false, "Hello");
    assertFalse(activity.isFinishing());
    // The server's message for an unknown topic shows as a toast, and the screen stays open.
    assertEquals("No topic 77 in forum 3", ShadowToast.getTextOfLatestToast());
    server.stop();
    activity = send("42", null, false, "Hello");
    assertFalse(activity.isFinishing());
    // With the server stopped, the connection fails and the toast carries the exception text
    // naming ConnectException.
    assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
  }

  @Test
  public void quotedPostLoadsIntoTheEditorBehindASpinner() {
    ForumReplyPostActivity activity = open("42", "99", false);
    assertTrue(activity.progressDialog.isShowing());
    settle();
    assertFalse(activity.progressDialog.isShowing());
    // The quoted post arrives wrapped in quote tags with a trailing newline, and the caret is
    // placed at its end.
    assertEquals("[quote]Welcome to the forum!\nPlease be kind.[/quote]\n", activity.contentEditText.getText().toString());
    assertEquals(activity.contentEditText.length(), activity.contentEditText.getSelectionStart());
    open("42", "5", false);
    settle();
    // A failed quote load puts Something went wrong before the server's message.
    assertEquals("Something went wrong. No post 5", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void editLoadsTheRawPostAndSavesThePlainText() {
    ForumReplyPostActivity activity = open("42", "99", true);
    settle();
    assertEquals("Welcome to the forum!\nPlease be kind.\n", activity.contentEditText.getText().toString());
    activity = send("42", "99", true, "Be kind.");
    assertEquals(1, shadowOf(activity).getResultCode());
    // An edit is saved as plain text, without the HTML a reply gets.
    assertEquals("Be kind.", server.posts.get("99"));
    activity = send("42", "5", true, "Lost");
    assertFalse(activity.isFinishing());
    assertEquals("No post 5", ShadowToast.getTextOfLatestToast());
  }

  private ForumReplyPostActivity leave(String postId, String text, int button) {
    ForumReplyPostActivity activity = open("42", postId, false);
    activity.contentEditText.setText(text);
    activity.onBackPressed();
    // Empty text closes at once with no prompt, so a button is pressed only when the editor has
    // text.
    if (!text.isEmpty())
      click(button);
    return activity;
  }

  @Test
  public void savedDraftIsOfferedWhenTheSameTopicOpensAgain() {
    // The neutral button saves the draft and closes the screen.
    assertTrue(leave(null, "my draft", DialogInterface.BUTTON_NEUTRAL).isFinishing());
    ForumReplyPostActivity activity = open("42", null, false);
    // Reopening the same topic offers the draft: negative starts empty, and positive fills the
    // draft in.
    click(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("", activity.contentEditText.getText().toString());
    activity = open("42", null, false);
    click(DialogInterface.BUTTON_POSITIVE);
    assertEquals("my draft", activity.contentEditText.getText().toString());
    int shown = ShadowDialog.getShownDialogs().size();
    open("42", "99", false);
    assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
  }

  @Test
  public void leavePromptCancelsDiscardsOrClosesAtOnce() throws InterruptedException {
    // The draft key carries module 1, forum 3 and topic 42.
    String key = "CACHE_REPLY_POST_DRAFT_1_3_42";
    app.cacheManager.store.put(key, Map.of("content", "kept"), 60000, true, false);
    // Negative cancels the prompt and keeps the screen open.
    assertFalse(leave(null, "text", DialogInterface.BUTTON_NEGATIVE).isFinishing());
    assertTrue(leave(null, "", 0).isFinishing());
    assertNotNull(app.cacheManager.store.get(key, Map.class));
    assertTrue(leave(null, "text", DialogInterface.BUTTON_POSITIVE).isFinishing());
    // Positive discards: the screen closes and the draft is removed.
    assertNull(app.cacheManager.store.get(key, Map.class));
    app.cacheManager.store.put(key, Map.of("content", "old"), 1, true, false);
    // A 1 ms lifetime is over after 5 ms, so Store.get treats the draft as expired and drops it,
    // and no draft prompt appears.
    Thread.sleep(5);
    int shown = ShadowDialog.getShownDialogs().size();
    open("42", null, false);
    assertEquals(shown, ShadowDialog.getShownDialogs().size());
  }
}
