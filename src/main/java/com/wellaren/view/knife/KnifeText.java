package com.wellaren.view.knife;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The rich-text editor. Formats by number: 1 bold, 2 italic, 3 underline, 4 strikethrough on the
 * selected text; 5 bullet, 6 quote on the lines that the selection touches.
 */
public class KnifeText extends EditText {
  private final List<CharSequence> history = new ArrayList<>();
  private int historyIndex = 0;
  private boolean restoring = false;

  public KnifeText(Context context, AttributeSet attrs) {
    super(context, attrs);
    history.add(new SpannableStringBuilder(getText()));
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    // Also called while the view is built, before the history exists
    if (history == null || restoring)
      return;
    history.subList(historyIndex + 1, history.size()).clear();
    history.add(new SpannableStringBuilder(text));
    historyIndex = history.size() - 1;
  }

  public void bold(boolean valid) {
    format(1, valid);
  }

  public void italic(boolean valid) {
    format(2, valid);
  }

  public void underline(boolean valid) {
    format(3, valid);
  }

  public void strikethrough(boolean valid) {
    format(4, valid);
  }

  public void bullet(boolean valid) {
    format(5, valid);
  }

  public void quote(boolean valid) {
    format(6, valid);
  }

  /** Whether all of the selected text (or lines) carries that format. */
  public boolean contains(int format) {
    int[] range = range(format);
    if (range[0] >= range[1])
      return false;
    for (int i = range[0]; i < range[1]; i++) {
      if (spans(format, i, i + 1).isEmpty())
        return false;
    }
    return true;
  }

  /** Links the range to url; an empty range gets the url inserted there as a link. */
  public void link(String url, int start, int end) {
    Editable text = getEditableText();
    if (start == end)
      text.insert(start, url);
    int from = Math.min(start, end);
    int to = start == end ? start + url.length() : Math.max(start, end);
    for (URLSpan span : text.getSpans(from, to, URLSpan.class))
      text.removeSpan(span);
    text.setSpan(new URLSpan(url), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  public void clearFormats() {
    Editable text = getEditableText();
    for (int format = 1; format <= 6; format++) {
      for (Object span : spans(format, 0, text.length()))
        text.removeSpan(span);
    }
    for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class))
      text.removeSpan(span);
  }

  public void undo() {
    if (historyIndex > 0)
      restore(--historyIndex);
  }

  public void redo() {
    if (historyIndex < history.size() - 1)
      restore(++historyIndex);
  }

  /** The text with its formatting as HTML. */
  public String toHtmlForum() {
    return Html.toHtml(getText(), Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
  }

  private void restore(int index) {
    restoring = true;
    setText(new SpannableStringBuilder(history.get(index)));
    setSelection(length());
    restoring = false;
  }

  /** Applies (valid) or removes the format on the selection, or on its lines for 5 and 6. */
  private void format(int format, boolean valid) {
    int[] range = range(format);
    if (range[0] >= range[1])
      return;
    Editable text = getEditableText();
    for (Object span : spans(format, range[0], range[1])) {
      int start = text.getSpanStart(span);
      int end = text.getSpanEnd(span);
      text.removeSpan(span);
      if (start < range[0])
        setSpan(format, start, range[0]);
      if (end > range[1])
        setSpan(format, range[1], end);
    }
    // Line formats get a span a line, so that each line is drawn and converted as its own item.
    for (int start = range[0]; valid && start < range[1]; ) {
      int end = format < 5 ? range[1] : lineEnd(start);
      setSpan(format, start, end);
      start = end;
    }
  }

  private void setSpan(int format, int start, int end) {
    getEditableText().setSpan(newSpan(format), start, end, format < 5 ? Spanned.SPAN_EXCLUSIVE_EXCLUSIVE : Spanned.SPAN_PARAGRAPH);
  }

  /** The selection, or for line formats the whole lines that it touches. */
  private int[] range(int format) {
    int start = Math.min(getSelectionStart(), getSelectionEnd());
    int end = Math.max(getSelectionStart(), getSelectionEnd());
    if (format < 5)
      return new int[] {start, end};
    return new int[] {getText().toString().lastIndexOf('\n', start - 1) + 1, lineEnd(end)};
  }

  /** Where the line holding index ends, past its newline. */
  private int lineEnd(int index) {
    int newline = getText().toString().indexOf('\n', index);
    return newline < 0 ? length() : newline + 1;
  }

  private static Object newSpan(int format) {
    switch (format) {
    case 1:
      return new StyleSpan(Typeface.BOLD);
    case 2:
      return new StyleSpan(Typeface.ITALIC);
    case 3:
      return new UnderlineSpan();
    case 4:
      return new StrikethroughSpan();
    case 5:
      return new BulletSpan();
    default:
      return new QuoteSpan();
    }
  }

  private List<Object> spans(int format, int start, int end) {
    Object kind = newSpan(format);
    List<Object> found = new ArrayList<>();
    for (Object span : getEditableText().getSpans(start, end, kind.getClass())) {
      if (!(kind instanceof StyleSpan) || ((StyleSpan) span).getStyle() == ((StyleSpan) kind).getStyle())
        found.add(span);
    }
    return found;
  }
}
