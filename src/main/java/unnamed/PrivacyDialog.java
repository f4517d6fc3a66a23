/*
 * Builds a first-start dialog from a builder's title, HTML message and two button labels, and
 * reports every choice through one listener. The builder only collects values. build() passes it
 * to the dialog's constructor, which reads them once, so setters called after build() don't change
 * that dialog. Links in the message are rewritten so that a tap reaches the listener with its URL
 * before Browser opens it. The negative button reports closeApp and the positive button reports
 * goon.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.galletro.liangyou.Browser;

/**
 * The first-start privacy dialog: an HTML message whose links open through Browser, a negative
 * and a positive button, each reported to the listener.
 */
public class PrivacyDialog {

    /**
     * Exactly one kind of event is carried per call: a link tap passes false, false and the URL,
     * and either button passes null as url.
     */
    public interface PrivacyDialogListener {
        /**
         * closeApp for the negative button, goon for the positive one, url for a tapped link.
         */
        void onClick(boolean closeApp, boolean goon, String url);
    }

    public static class PrivacyDialogBuilder {
        Context context;
        PrivacyDialogListener listener;
        String title;
        String negativeText;
        String positiveText;
        String message;

        /**
         * Sets the context and listener that the dialog's constructor and every click read, so
         * both must be in place before build().
         */
        public static PrivacyDialogBuilder create(Context context, PrivacyDialogListener listener) {
            PrivacyDialogBuilder builder = new PrivacyDialogBuilder();
            builder.context = context;
            builder.listener = listener;
            return builder;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setNegativeText(String negativeText) {
            this.negativeText = negativeText;
        }

        public void setPositiveText(String positiveText) {
            this.positiveText = positiveText;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public PrivacyDialogView build() {
            return new PrivacyDialogView(this);
        }
    }

    public static class PrivacyDialogView extends AlertDialog {

        @SuppressWarnings("deprecation")
        PrivacyDialogView(final PrivacyDialogBuilder builder) {
            super(builder.context);
            setTitle(builder.title);

            // The links become ClickableSpans, so a tap is reported and opened through Browser.
            SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(builder.message));
            // All URLSpans are collected before the loop changes any spans, so the removals and
            // additions don't disturb the array being walked.
            URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
            for (final URLSpan span : spans) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                // Removing the URLSpan matters: left in place, LinkMovementMethod would also run
                // URLSpan's own onClick and open the link a second time.
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // The listener hears of the tap before Browser.open is called, with the
                        // same URL string.
                        builder.listener.onClick(false, false, span.getURL());
                        Browser.open(builder.context, span.getURL());
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            TextView messageView = new TextView(builder.context);
            // Converts 20 dp to pixels. At density 2.0 this gives 40 px; the cast truncates, so
            // density 1.33 gives 26.6, stored as 26.
            int padding = (int) (20 * builder.context.getResources().getDisplayMetrics().density);
            messageView.setPadding(padding, padding, padding, 0);
            messageView.setText(text);
            // Without this movement method the spans would draw as links, but taps on them would
            // never reach ClickableSpan.onClick.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            setView(messageView);

            // AlertDialog dismisses itself after either button's listener runs, so the listener
            // only has to act on the flags.
            setButton(BUTTON_NEGATIVE, builder.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.listener.onClick(true, false, null);
                }
            });
            setButton(BUTTON_POSITIVE, builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.listener.onClick(false, true, null);
                }
            });
        }
    }
}
