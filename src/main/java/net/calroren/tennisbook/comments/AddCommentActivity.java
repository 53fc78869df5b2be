/*
 * Editor screen for writing a comment under a character limit, which returns the text to the
 * caller as a "comment" extra with RESULT_OK. A TextWatcher recomputes the remaining count after
 * each edit and sets canPost, and the post button's handler reads that flag. The close button
 * finishes without a result. onDestroy detaches the watcher and stops the window resizing for the
 * keyboard.
 */
package net.calroren.tennisbook.comments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.MyMessage;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;

public class AddCommentActivity extends AppCompatActivity {

    private static final String TAG = "addCommentActivity";

    private TextView txtRemChar, txtBtnPost;
    private EditText edittxtComment;
    private ImageView imgClose;
    private TextWatcher commentWatcher;

    /**
     * Only afterTextChanged changes this flag, so until the first edit it stays false and posting
     * falls to the limit message unless the empty-text check catches it first.
     */
    private boolean canPost = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        try {
            // Opening the keyboard before setting up the views lets the comment field take input
            // straight away.
            General.openKeyboard(this);
            setViews();
            setListeners();
            Analytics.sendScreen("WRITE COMMENT");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreate: ", e);
        }
    }

    private void setViews() {
        try {
            txtRemChar = (TextView) findViewById(R.id.txt_comment_characters);
            txtBtnPost = (TextView) findViewById(R.id.btn_comment_post);
            TextView txtTitleCharacters = (TextView) findViewById(R.id.txt_remaining_characters);
            edittxtComment = (EditText) findViewById(R.id.edit_comment_add);
            imgClose = (ImageView) findViewById(R.id.btn_close);

            txtRemChar.setTypeface(General.getMediumTypeface());
            edittxtComment.setTypeface(General.getLightTypeface());
            txtTitleCharacters.setTypeface(General.getMediumTypeface());

            // The counter starts at the full limit, matching an empty field before any edit fires
            // the watcher.
            txtRemChar.setText(String.valueOf(Constants.CHARACTERS_LIMITATION));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setViews: ", e);
        }
    }

    private void setListeners() {

        try {
            commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Reads the field rather than the editable argument, which hold the same
                        // text.
                        int length = edittxtComment.getText().length();
                        // With a limit of 200, for example, 205 typed characters give -5, which is
                        // shown in red and blocks posting, while exactly 200 gives 0 in black and
                        // is allowed.
                        int remaining_ch = Constants.CHARACTERS_LIMITATION.intValue() - length;
                        if (edittxtComment.getText().length() <= Constants.CHARACTERS_LIMITATION.intValue()) {
                            txtRemChar.setTextColor(Color.BLACK);
                            txtRemChar.setText(String.valueOf(remaining_ch));
                            canPost = true;
                        } else {
                            txtRemChar.setTextColor(Color.RED);
                            txtRemChar.setText(String.valueOf(remaining_ch));
                            canPost = false;
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) Log.e(TAG, "afterTextChanged: ", e);
                    }
                }
            };
            edittxtComment.addTextChangedListener(commentWatcher);

            txtBtnPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setComment();
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddCommentActivity.this.finish();
                }
            });
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setListeners: ", e);
        }
    }

    private void setComment() {
        try {

            // The checks run in order: empty text, or text that General.isEmptySpace flags, gets a
            // prompt first; only then does canPost decide between returning the text and showing
            // the over-limit message.
            if (edittxtComment.getText().toString().length() == 0 || General.isEmptySpace(edittxtComment.getText().toString())) {
                MyMessage.showStatusMessages("Please type a comment", MyMessage.MSG_LENGTH, 0);
            } else if (canPost) {

                // The keyboard is closed before finishing so it does not stay up over the calling
                // screen.
                General.closeKeyboard(this);
                Intent intent = new Intent();
                intent.putExtra("comment", edittxtComment.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();

            } else {
                MyMessage.showStatusMessages(getString(R.string.comments_characters_error), MyMessage.MSG_LENGTH, 0);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "setComment: ", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keep the window from adjusting to the soft keyboard once the comment page closes
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        try {

            // Removing the watcher and dropping the field means no further text callbacks reach
            // this destroyed activity.
            if (this.edittxtComment != null) {
                this.edittxtComment.removeTextChangedListener(commentWatcher);
                this.edittxtComment = null;
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onDestroy: ", e);
        }

    }

}
