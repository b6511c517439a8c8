/*
 * Opens a ForumServer on the port of the chosen module's forum address, so the activity's requests
 * reach it without changing the settings. It then opens the reply screen from system properties
 * and runs the paused background work and the main looper once. Finally it stops the server and
 * writes out the title, the editor text and a picture.
 */
package com.wellaren.activity.forum;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import java.io.FileOutputStream;
import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (see README): opens the reply screen under Robolectric, with the forum stand-in at the
 * address that the settings give, prints its title and text, and draws it to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenStart {
  @Test
  public void start() throws Exception {
    ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    // System properties pick module, forum, topic and post. A missing post gives a null extra, and
    // edit is on only when its property reads true.
    long module = Long.getLong("module", 1);
    ForumServer server = new ForumServer(URI.create(app.dataManager.getModule(module).forumUrl).getPort());
    PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    Intent intent = new Intent(app, ForumReplyPostActivity.class).putExtra("ARG_MODULE_ID", module)
        .putExtra("ARG_FORUM_ID", System.getProperty("forum", "3")).putExtra("ARG_TOPIC_ID", System.getProperty("topic", "42"))
        .putExtra("ARG_POST_ID", System.getProperty("post")).putExtra("ARG_IS_EDIT_MODE", Boolean.getBoolean("edit"));
    ForumReplyPostActivity activity = Robolectric.buildActivity(ForumReplyPostActivity.class, intent).setup().get();
    background.runAll();
    // Only work started by opening is run here, so the screen shows loaded content but nothing
    // delayed.
    shadowOf(Looper.getMainLooper()).idle();
    server.stop();
    System.out.println("Title: " + activity.getActionBar().getTitle() + "\nEditor:\n" + activity.contentEditText.getText());
    View root = activity.getWindow().getDecorView();
    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    // NATIVE graphics mode makes this draw real pixels at the decor view's laid-out size.
    root.draw(new Canvas(picture));
    // The target folder must exist, or FileOutputStream throws.
    picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
  }
}
