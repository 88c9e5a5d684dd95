/*
 * A dialog assembled from a Builder. The Builder collects title, content, list items, button
 * texts, colours, fonts and callbacks, and build hands itself to the constructor. The constructor
 * inflates pw_md_dialog and shows or hides each part by whether its value is set. The dialog keeps
 * the Builder and reads it again on clicks, so selectedIndex, written by list taps, is state
 * shared by the item listener, sendSingleChoice and onClick. A single-choice list reports on tap
 * when there is no positive button, otherwise on the positive button; a false answer from the list
 * callback keeps the dialog open.
 */
package com.eldero.android.platform.thirdgit.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.platform.R;

/**
 * Material 风格对话框：标题、内容（可带进度圈）、单选列表、确定/取消按钮
 */
public class MaterialDialog extends Dialog implements View.OnClickListener {

    private final Builder builder;
    private ListView listView;

    protected MaterialDialog(Builder builder) {
        // Only Theme.DARK selects the dark device-default dialog theme; LIGHT or null get the
        // light one.
        super(builder.context, builder.theme == Theme.DARK
                ? android.R.style.Theme_DeviceDefault_Dialog
                : android.R.style.Theme_DeviceDefault_Light_Dialog);
        this.builder = builder;
        // Must come before setContentView, as Dialog requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pw_md_dialog);
        setCancelable(builder.cancelable);

        TextView title = (TextView) findViewById(R.id.pw_md_title);
        // A null title hides the view; titleColor 0 means unset, so no colour is applied.
        setText(title, builder.title, builder.mediumFont);
        if (builder.titleColor != 0) {
            title.setTextColor(builder.titleColor);
        }
        setText((TextView) findViewById(R.id.pw_md_content), builder.content, builder.regularFont);
        // The content frame stays visible for the spinner even when there is no text.
        findViewById(R.id.pw_md_progress).setVisibility(builder.progress ? View.VISIBLE : View.GONE);
        findViewById(R.id.pw_md_content_frame).setVisibility(
                builder.progress || builder.content != null ? View.VISIBLE : View.GONE);

        listView = (ListView) findViewById(R.id.pw_md_list);
        if (builder.items != null) {
            listView.setAdapter(new ArrayAdapter<CharSequence>(builder.context,
                    android.R.layout.simple_list_item_single_choice, builder.items));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // An out-of-range preselection is not checked in the list; the default -1 leaves every
            // row unchecked.
            if (builder.selectedIndex >= 0 && builder.selectedIndex < builder.items.length) {
                listView.setItemChecked(builder.selectedIndex, true);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Kept on the Builder so a later positive click sends the latest pick.
                    builder.selectedIndex = position;
                    // 没有确定按钮时，点选即回调
                    if (builder.positiveText == null) {
                        // Closes only when the list callback accepts the choice or no list
                        // callback is set.
                        if (sendSingleChoice(view)) {
                            dismiss();
                        }
                    }
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }

        TextView positive = (TextView) findViewById(R.id.pw_md_positive);
        setText(positive, builder.positiveText, builder.mediumFont);
        if (builder.positiveColor != 0) {
            positive.setTextColor(builder.positiveColor);
        }
        positive.setOnClickListener(this);
        TextView negative = (TextView) findViewById(R.id.pw_md_negative);
        setText(negative, builder.negativeText, builder.mediumFont);
        negative.setOnClickListener(this);
        findViewById(R.id.pw_md_buttons).setVisibility(
                builder.positiveText != null || builder.negativeText != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Null text hides the view instead of leaving it empty; a null font keeps the layout's
     * typeface.
     */
    private static void setText(TextView view, CharSequence text, Typeface font) {
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        if (font != null) {
            view.setTypeface(font);
        }
    }

    /**
     * Returns true when there is nothing to confirm, either no list callback or no selection (-1);
     * otherwise the callback's answer decides whether the dialog may close.
     */
    private boolean sendSingleChoice(View itemView) {
        int which = builder.selectedIndex;
        if (builder.listCallback != null && which >= 0) {
            return builder.listCallback.onSelection(this, itemView, which, builder.items[which]);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pw_md_positive) {
            if (builder.callback != null) {
                // onPositive runs first, even if the list callback then rejects the choice and the
                // dialog stays open.
                builder.callback.onPositive(this);
            }
            if (builder.items != null) {
                int which = builder.selectedIndex;
                // getChildAt counts only visible rows, so the adapter position is shifted:
                // selection 7 with row 5 first visible gives child 2. A row scrolled out of view
                // gives a null itemView.
                if (!sendSingleChoice(which >= 0 ? listView.getChildAt(which - listView.getFirstVisiblePosition()) : null)) {
                    return;
                }
            }
        } else if (v.getId() == R.id.pw_md_negative) {
            if (builder.callback != null) {
                builder.callback.onNegative(this);
            }
        }
        // Reached for either button unless the list callback rejected the choice.
        dismiss();
    }

    /** 按钮回调 */
    public abstract static class ButtonCallback {
        /**
         * Empty defaults, so a subclass overrides only the button it handles.
         */
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    /** 单选列表回调：返回 true 表示接受这一选择 */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /**
     * Mutable settings holder whose fields the dialog reads directly; selectedIndex keeps changing
     * after build.
     */
    public static class Builder {
        protected final Context context;
        protected Theme theme = Theme.LIGHT;
        protected CharSequence title;
        protected int titleColor;
        protected CharSequence content;
        protected CharSequence[] items;
        /**
         * -1 means no item chosen.
         */
        protected int selectedIndex = -1;
        protected ListCallbackSingleChoice listCallback;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected int positiveColor;
        protected Typeface mediumFont;
        protected Typeface regularFont;
        protected boolean progress;
        protected boolean cancelable = true;
        protected ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            // The colour is resolved at once, through the Builder's context.
            this.titleColor = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(int itemsRes) {
            this.items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        /**
         * selectedIndex is the row checked at first, or -1 for none.
         */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.listCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder typeface(Typeface medium, Typeface regular) {
            this.mediumFont = medium;
            this.regularFont = regular;
            return this;
        }

        /** 显示转动的进度圈（调用方只用不定进度） */
        public Builder progress(boolean indeterminate, int max) {
            // Only the indeterminate flag is stored, and it alone decides whether the spinner
            // shows.
            this.progress = indeterminate;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call makes a new dialog over the same Builder, so dialogs built from one Builder
         * share its selectedIndex.
         */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /**
         * Builds and shows in one step and returns the shown dialog.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
