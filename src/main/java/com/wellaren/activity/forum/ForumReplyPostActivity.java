/*
 * Lets the user write a forum reply to a topic, or edit an existing post, in a rich-text editor
 * and send it through the app's forum manager. onCreate reads the module, forum, topic and post
 * ids from the intent extras and wires the formatting buttons. It offers a cached draft, then may
 * load either a quoted post or the raw text of the post being edited into the editor. The send
 * button in the options menu checks the text and starts a submit or save task, which closes the
 * screen with result code 1 on success. Leaving with unsent text offers to discard the draft or
 * save it under draftKey. All tasks share the editor, the ids and the single progressDialog field.
 */
package com.wellaren.activity.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.view.FButton;
import com.wellaren.view.knife.KnifeText;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.workliner.it.apkv01.R;

import util.ColorUtils;
import util.ErrorReporter;

import api.ForumService;

import cache.CacheOptions;

import helper.BackgroundTask;
import helper.MenuIconTintUtils;

import repository.ForumRepository;

/**
 * The ids are filled once in onCreate from the launching intent, and every task below reads them
 * from these fields.
 */
public class ForumReplyPostActivity extends BaseActivity {
  public ApplicationContext appContext;
  public ForumRepository forumRepository;
  public com.wellaren.data.Module module;
  public long moduleId;
  public String forumId;
  public String topicId;
  public String postId;
  public KnifeText contentEditText;
  public ProgressDialog progressDialog;
  /**
   * Stays false when the intent carries no ARG_IS_EDIT_MODE extra. When true, sending saves over
   * postId instead of adding a new reply.
   */
  public boolean isEditMode = false;
  /**
   * Holds the text of the last loaded quoted or edited post, after its trailing newline has been
   * trimmed.
   */
  public String draftContent = null;
  public String draftKey;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Any failure in setup, including a missing extras bundle, is reported and swallowed. The
    // activity then stays open and only partly set up.
    try {
      this.getSupportActionBar().setElevation(0f);
      setContentView(R.layout.forum_post_reply);
      appContext = (ApplicationContext) getApplicationContext();

      final ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setElevation(0f);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      // Light arrows when the action bar needs a white foreground
      if (ColorUtils.parseContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
        if (appContext.isRtl())
          actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
        else
          actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
      } else {
        if (appContext.isRtl())
          actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
        else
          actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
      }

      applyStatusBarColor(Color.parseColor(appContext.themeManager.getThemeConfig().ActionBarBgColor));

      // getExtras can return null, which would throw here; the surrounding catch handles it.
      Bundle bundle = getIntent().getExtras();
      moduleId = bundle.getLong("ARG_MODULE_ID");
      module = appContext.dataManager.getModule(moduleId);
      forumId = bundle.getString("ARG_FORUM_ID");
      topicId = bundle.getString("ARG_TOPIC_ID");
      postId = bundle.getString("ARG_POST_ID");
      if (bundle.containsKey("ARG_IS_EDIT_MODE")) {
        isEditMode = bundle.getBoolean("ARG_IS_EDIT_MODE");
      }
      forumRepository = appContext.forumManager.getForumRepository(moduleId);

      contentEditText = findViewById(R.id.editcontent);

      initBoldButton();
      initItalicButton();
      initUnderlineButton();
      initStrikethroughButton();
      initBulletButton();
      initQuoteButton();
      initLinkButton();
      initClearButton();
      setActionBarTitle();

      // Cache key under which an unsent reply is kept as a draft
      if (postId == null) {
        draftKey = "CACHE_REPLY_POST_DRAFT_" + moduleId + "_" + forumId + "_" + topicId;
      } else {
        draftKey = "CACHE_REPLY_POST_DRAFT_" + moduleId + "_" + forumId + "_" + topicId + "_" + postId;
      }
      final ReplyDraft draft = appContext.cacheManager.store.get(draftKey, ReplyDraft.class);
      // Declining leaves the stored draft in the cache, so it is offered again on the next visit
      // unless it is discarded or overwritten on exit.
      if (draft != null) {
        new MaterialAlertDialogBuilder(ForumReplyPostActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(getString(R.string.darft_prompt))
            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                contentEditText.setText(draft.content);
              }
            }).setNegativeButton(getString(R.string.start_new), null).show();
      }

      // Edit mode loads the post's raw text. Otherwise a postId means the reply quotes that post.
      // With no postId the editor starts empty, apart from any accepted draft. This runs after the
      // draft prompt is shown, so the loaded text and the draft overwrite each other depending on
      // which arrives last.
      if (isEditMode && !TextUtils.isEmpty(postId)) {
        // find the edit post by postId
        new EditPostLoadTask().execute();
      } else if (!TextUtils.isEmpty(postId)) {
        new QuotedPostLoadTask().execute();
      }
    } catch (Exception ex) {
      ErrorReporter.report(ex);
    }
  }

  /**
   * Colours the title with the contrast colour of the theme's action bar background, so it stays
   * readable on light or dark bars. Errors without a message are dropped silently.
   */
  public void setActionBarTitle() {
    try {
      SpannableString s;
      if (isEditMode) {
        s = new SpannableString(getString(R.string.edit_post));
      } else {
        s = new SpannableString(getString(R.string.reply));
      }
      s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getThemeConfig().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      getSupportActionBar().setTitle(s);
    } catch (Exception ex) {
      if (ex.getMessage() != null)
        ErrorReporter.report(ex);
    }
  }

  public final void initBoldButton() {
    ImageButton button = findViewById(R.id.bold);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each style button works as a toggle. It applies the style when contains reports it
        // absent for the current selection, and removes it otherwise. The numeric argument is
        // passed to KnifeText as it stands.
        contentEditText.bold(!contentEditText.contains(1));
      }
    });
  }

  public final void initItalicButton() {
    ImageButton button = findViewById(R.id.italic);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        contentEditText.italic(!contentEditText.contains(2));
      }
    });
  }

  public final void initUnderlineButton() {
    ImageButton button = findViewById(R.id.underline);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        contentEditText.underline(!contentEditText.contains(3));
      }
    });
  }

  public final void initStrikethroughButton() {
    ImageButton button = findViewById(R.id.strikethrough);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        contentEditText.strikethrough(!contentEditText.contains(4));
      }
    });
  }

  public final void initBulletButton() {
    ImageButton button = findViewById(R.id.bullet);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        contentEditText.bullet(!contentEditText.contains(5));
      }
    });
  }

  public final void initQuoteButton() {
    ImageButton button = findViewById(R.id.quote);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        contentEditText.quote(!contentEditText.contains(6));
      }
    });
  }

  public final void initLinkButton() {
    ImageButton button = findViewById(R.id.link);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        showLinkDialog();
      }
    });
  }

  public final void initClearButton() {
    ImageButton button = findViewById(R.id.clear);
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Removes the formatting spans from the editor's text; the characters themselves are kept.
        contentEditText.clearFormats();
      }
    });
  }

  /**
   * The selection is captured before the dialog opens, so the link is applied to the range
   * selected at that moment, even if focus changes while the dialog is up.
   */
  public final void showLinkDialog() {
    final int selectionStart = contentEditText.getSelectionStart();
    final int selectionEnd = contentEditText.getSelectionEnd();

    View view = getLayoutInflater().inflate(R.layout.dialog_link, null, false);
    final EditText linkEditText = view.findViewById(R.id.edit);
    new MaterialAlertDialogBuilder(ForumReplyPostActivity.this)
       .setCancelable(false)
       .setView(view)
       .setTitle(R.string.insert_url)
       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              String linkString = linkEditText.getText().toString().trim();
              // An empty or whitespace-only URL is ignored, and the text is left unchanged.
              if (TextUtils.isEmpty(linkString))
                return;
              contentEditText.link(linkString, selectionStart, selectionEnd);
            }
          })
       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
              }
          })
       .show();
  }

  /**
   * The send control is a custom action view, not a normal menu item. Its clicks are handled by
   * the listener set here, not by onOptionsItemSelected.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.forum_reply_post_option_menu, menu);

    //Get button and its click event
    MenuItem submitMenuItem = menu.findItem(R.id.menu_submit);
    MenuItem undoMenuItem = menu.findItem(R.id.undo);
    MenuItem redoMenuItem = menu.findItem(R.id.redo);

    final FButton sendButton = submitMenuItem.getActionView().findViewById(R.id.menu_send_button);
    sendButton.setButtonColor(appContext.themeManager.getButtonColor());
    sendButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // Text that is blank after trimming gets the required-field error and stops the send.
        // Valid text clears any error left by an earlier attempt.
        if (contentEditText.getText().toString().trim().equals("")) {
          contentEditText.setError(getString(R.string.required));
        } else {
          contentEditText.setError(null);
        }

        if (contentEditText.getText().toString().trim().equals("")) {
          return;
        }
        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        contentEditText.clearFocus();

        if (isEditMode) {
          // The task starts 100 ms later, posted through the editor view instead of being run at
          // once. Each press posts its own task, so repeated presses can send more than once.
          contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
              new EditPostSaveTask().execute();
            }
          }, 100);
        } else {
          contentEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
              new ReplyPostSubmitTask().execute();
            }
          }, 100);
        }
      }
    });

    // Undo and redo icons are tinted white when the action bar needs a white foreground, and
    // grey600 otherwise. This matches the choice of arrow drawable in onCreate.
    if (ColorUtils.parseContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
      undoMenuItem.setIcon(R.drawable.undo_variant);
      MenuIconTintUtils.tint(appContext, undoMenuItem, R.color.white);
      redoMenuItem.setIcon(R.drawable.redo_variant);
      MenuIconTintUtils.tint(appContext, redoMenuItem, R.color.white);

    } else {
      undoMenuItem.setIcon(R.drawable.undo_variant);
      MenuIconTintUtils.tint(appContext, undoMenuItem, R.color.grey600);
      redoMenuItem.setIcon(R.drawable.redo_variant);
      MenuIconTintUtils.tint(appContext, redoMenuItem, R.color.grey600);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Handle item selection
    switch (item.getItemId()) {

    case R.id.undo:
      contentEditText.undo();
      break;

    case R.id.redo:
      contentEditText.redo();
      break;

    case android.R.id.home:
      // With an empty back stack the activity finishes directly, so the leave prompt in
      // onBackPressed is not shown.
      if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        finish();
      else
        onBackPressed();
      break;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * The prompt appears only when the editor holds text. With an empty editor the screen closes
   * without touching any stored draft. Cancel keeps the screen open.
   */
  @Override
  public void onBackPressed() {
    if (contentEditText != null && contentEditText.getText().length() > 0) {
      new MaterialAlertDialogBuilder(ForumReplyPostActivity.this)
         .setIcon(android.R.drawable.ic_dialog_alert)
         .setMessage(getString(R.string.leave_prompt))
         .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface arg0, int arg1) {
            // Discard deletes the cached draft for this key, so it will not be offered again.
            appContext.cacheManager.store.remove(draftKey);
            finish();
          }
        }).setNegativeButton(getString(R.string.cancel), null)
         .setNeutralButton(getString(R.string.save), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface arg0, int arg1) {
            // Save stores the plain string from getText, so formatting spans are not kept in the
            // draft. The draft expires after the cache's one-month duration.
            final ReplyDraft draft = new ReplyDraft(contentEditText.getText().toString());
            appContext.cacheManager.store.put(draftKey, draft, CacheOptions.Expiry.ONE_MONTH.getDuration(), true, false);
            finish();
          }
        }).show();
    } else {
      finish();
    }
  }

  /**
   * Builds a new dialog on each call and replaces the field. Back can cancel it, but touching
   * outside cannot. Every task calls this in onPreExecute and dismisses it at the end of
   * onPostExecute.
   */
  private void showProgressDialog() {
    try {
      progressDialog = new ProgressDialog(this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setCancelable(true);
      progressDialog.setIndeterminate(true);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setMessage(getString(R.string.progress_title));
      progressDialog.show();
    } catch (Exception ex) {
      ErrorReporter.report(ex);
    }
  }

  /**
   * The null check covers a dismiss before any dialog was shown. Failures during dismiss, for
   * example after the window is gone, are reported rather than thrown.
   */
  private void dismissProgressDialog() {
    try {
      if (progressDialog != null)
        progressDialog.dismiss();
    } catch (Exception ex) {
      ErrorReporter.report(ex);
    }
  }

  /**
   * Fetches the text of the post being quoted, using moduleId and postId, and puts it into the
   * editor as the start of the reply.
   */
  public class QuotedPostLoadTask extends BackgroundTask<Void, Void, ForumService.ContentResult> {

    @Override
    public ForumService.ContentResult doInBackground(final Void... params) {
      return appContext.forumManager.getQuotedPost(moduleId, postId);
    }

    @Override
    public void onPreExecute() {
      showProgressDialog();
    }

    @Override
    public void onPostExecute(ForumService.ContentResult result) {
      // result.data is cast to String, so a successful result must carry text. A success with
      // empty text is treated as an error.
      if (result != null && result.success) {
        draftContent = (String) result.data;
        if (TextUtils.isEmpty(draftContent)) {
          String message = getString(R.string.standard_error_message);
          // Here the server message is appended to the standard error text, while the submit tasks
          // replace the standard text with it.
          if (result != null && result.message != null && result.message.length() > 0) {
            message += (" " + result.message);
          }
          Toast.makeText(ForumReplyPostActivity.this, message, Toast.LENGTH_LONG).show();
        } else {
          // Exactly one trailing newline is trimmed and one is added back, so the cursor lands on
          // a fresh line. Example: "abc" and "abc\n" both become "abc\n", while "abc\n\n" stays
          // "abc\n\n".
          if (draftContent.endsWith("\n")) {
            draftContent = draftContent.substring(0, draftContent.length() - 1);
          }
          contentEditText.setText(draftContent + "\n");
          // Moves the cursor to the end so typing continues after the loaded text.
          contentEditText.setSelection(contentEditText.getText().length());
        }
      } else {
        String message = getString(R.string.standard_error_message);
        if (result != null && result.message != null && result.message.length() > 0) {
          message += (" " + result.message);
        }
        Toast.makeText(ForumReplyPostActivity.this, message, Toast.LENGTH_LONG).show();
      }
      dismissProgressDialog();
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }
  }

  /**
   * Same flow as QuotedPostLoadTask, but it loads the raw text of the post being edited through
   * getRawPost. The editor then holds the post's own text for EditPostSaveTask to send back.
   */
  public class EditPostLoadTask extends BackgroundTask<Void, Void, ForumService.ContentResult> {

    @Override
    public ForumService.ContentResult doInBackground(final Void... params) {
      return appContext.forumManager.getRawPost(moduleId, postId);
    }

    @Override
    public void onPreExecute() {
      showProgressDialog();
    }

    /**
     * Trims and restores one trailing newline exactly as in the quoted-post task. On failure it
     * shows the standard error with any server message appended.
     */
    @Override
    public void onPostExecute(ForumService.ContentResult result) {
      if (result != null && result.success) {
        draftContent = (String) result.data;
        if (TextUtils.isEmpty(draftContent)) {
          String message = getString(R.string.standard_error_message);
          if (result != null && result.message != null && result.message.length() > 0) {
            message += (" " + result.message);
          }
          Toast.makeText(ForumReplyPostActivity.this, message, Toast.LENGTH_LONG).show();
        } else {
          if (draftContent.endsWith("\n")) {
            draftContent = draftContent.substring(0, draftContent.length() - 1);
          }
          contentEditText.setText(draftContent + "\n");
          contentEditText.setSelection(contentEditText.getText().length());
        }
      } else {
        String message = getString(R.string.standard_error_message);
        if (result != null && result.message != null && result.message.length() > 0) {
          message += (" " + result.message);
        }
        Toast.makeText(ForumReplyPostActivity.this, message, Toast.LENGTH_LONG).show();
      }
      dismissProgressDialog();
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }

  }

  /**
   * Sends a new reply to topicId. The outcome is kept in the result field and handled in
   * onPostExecute, because the task's own return value is Void.
   */
  public class ReplyPostSubmitTask extends BackgroundTask<Void, Void, Void> {
    public ForumService.ActionResult result;

    @Override
    public Void doInBackground(Void... params) {
      String postContent = "";
      try {
        // Example: NONE, or any value not matched below, leaves the signature empty. The body is
        // then the HTML followed by "\n\n ". SIGN2 and SIGN3 fill string resources with the device
        // model, and CUSTOMIZE uses the user's own text.
        String signatureOption = appContext.preferences.getForumSignatureOption();
        String customSignature = "";
        if (!signatureOption.equals("NONE")) {
          if (signatureOption.equals("SIGN2")) {
            try {
              customSignature = String.format(getString(R.string.forum_signature_2), Build.MODEL,
                  getString(R.string.app_name));
            } catch (Exception ex) {
              ErrorReporter.report(ex);
            }
          } else if (signatureOption.equals("SIGN3")) {
            customSignature = String.format(getString(R.string.forum_signature_3), Build.MODEL);
          } else if (signatureOption.equals("CUSTOMIZE")) {
            customSignature = appContext.preferences.getForumCustomSignature();
          }
        }
        // If building the HTML or a signature throws, the reply falls back to the editor's plain
        // text with no signature. A SIGN3 format failure reaches this fallback; a SIGN2 failure is
        // caught and leaves the signature empty.
        postContent = contentEditText.toHtmlForum() + "\n\n " + customSignature;
      } catch (Exception ex) {
        postContent = contentEditText.getText().toString();
      }

      result = appContext.forumManager.replyTopic(moduleId, forumId, topicId, postContent);
      return null;
    }

    @Override
    public void onPreExecute() {
      showProgressDialog();
    }

    @Override
    public void onPostExecute(Void unused) {
      // On success the caller receives result code 1 and the screen closes. The cached draft is
      // left as it is on this path.
      if (result != null && result.success) {
        ForumReplyPostActivity.this.setResult(1);
        ForumReplyPostActivity.this.finish();
      } else {

        String message = getString(R.string.standard_error_message);
        // A non-empty server message replaces the standard error text entirely, and the screen
        // stays open so the user can retry.
        if (result != null && result.message != null && result.message.length() > 0) {
          message = result.message;
        }
        Toast.makeText(ForumReplyPostActivity.this, message, Toast.LENGTH_LONG).show();
      }
      dismissProgressDialog();
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }
  }

  /**
   * Sends the editor's plain text, not HTML, as the new content of postId, so any formatting spans
   * are not sent.
   */
  public class EditPostSaveTask extends BackgroundTask<Void, Void, Void> {
    public ForumService.ActionResult result;

    @Override
    public Void doInBackground(Void... params) {
      String postContent = "";
      try {
        postContent = contentEditText.getText().toString();
      } catch (Exception ex) {
        postContent = contentEditText.getText().toString();
      }
      result = appContext.forumManager.editPost(moduleId, postId, postContent);
      return null;
    }

    @Override
    public void onPreExecute() {
      showProgressDialog();
    }

    @Override
    public void onPostExecute(Void unused) {
      // Same outcome handling as ReplyPostSubmitTask: result code 1 and finish on success,
      // otherwise a toast with the server message or the standard one.
      if (result != null && result.success) {
        ForumReplyPostActivity.this.setResult(1);
        ForumReplyPostActivity.this.finish();
      } else {
        String message = getString(R.string.standard_error_message);
        if (result != null && result.message != null && result.message.length() > 0) {
          message = result.message;
        }
        Toast.makeText(ForumReplyPostActivity.this, message, Toast.LENGTH_LONG).show();
      }
      dismissProgressDialog();
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }
  }

  /**
   * Cache value for a saved draft. It is stored by onBackPressed and read back in onCreate through
   * store.get(draftKey, ReplyDraft.class).
   */
  public class ReplyDraft {
    public String content;

    public ReplyDraft(String content) {
      this.content = content;
    }
  }

}
