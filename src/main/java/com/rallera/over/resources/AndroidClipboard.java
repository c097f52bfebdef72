/*
 * Wraps the system clipboard service so that the shared code can read and write plain text. The
 * ClipboardManager is looked up once, in the constructor. getText relies on hasText and returns an
 * empty string when there is no plain text.
 */
package com.rallera.over.resources;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.rallera.share.resources.OverClipboard;

import javax.inject.Inject;

public class AndroidClipboard implements OverClipboard {
    private ClipboardManager clipboard;
    private Activity activity;

    @Inject
    public AndroidClipboard(Activity activity) {
        this.activity = activity;
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public boolean hasText() {
        ClipDescription description = clipboard.getPrimaryClipDescription();
        // The description is null when the clipboard is empty, so the null check comes first.
        return description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
    }

    @Override
    public String getText() {
        if (hasText()) {
            // Only the first item of the primary clip is read, and its text is converted to a
            // String.
            return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }
        return "";
    }

    @Override
    public void putText(String text) {
        ClipData clip = ClipData.newPlainText("Over Text", text);
        clipboard.setPrimaryClip(clip);
    }
}
