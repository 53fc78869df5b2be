/*
 * Lets the user compose a message and returns it to the caller. The keyboard opens at start, and a
 * counter shows how many characters remain under Constants.CHARACTERS_LIMITATION, turning red when
 * the text goes over. Post returns the text in the "message" extra with RESULT_OK only when the
 * text passes General.isEmptySpace and is within the limit; close just finishes, which leaves the
 * default cancelled result. An optional "members" int extra fills the member-count label.
 */
package net.calroren.tennisbook.clubs;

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

public class AddMessageActivity extends AppCompatActivity {
    private static final String TAG = "addCompactActivity";

    private TextView txtRemChar, txtBtnPost, txtCharacters, txtMembNumb;
    private EditText editTxtMessage;
    /**
     * Updated only in afterTextChanged, so it stays false until the user first edits the text.
     */
    private boolean canPost = false;
    private ImageView imgClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);


        // setViews must run before setListeners and getDataFromIntent, because both of those use
        // the view fields it assigns. If setViews fails partway, the later null dereferences are
        // caught and reported by their own handlers.
        try {
            General.openKeyboard(AddMessageActivity.this);
            setViews();
            setListeners();
            getDataFromIntent();
        }
        catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onCreate: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void getDataFromIntent() {
        try {
            if (getIntent()!=null) {
                Intent intent = getIntent();
                if (intent.hasExtra("members")) {
                    // Runs only when the "members" extra is present; the 0 default is used only if
                    // the extra has another type. For example, members=4 shows "Confirmed Members:
                    // 4".
                    String memberNumber = "Confirmed Members: " + intent.getIntExtra("members", 0);
                    txtMembNumb.setText(memberNumber);
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "getDataFromIntent: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setViews() {
        try {
            txtRemChar = (TextView) findViewById(R.id.txt_message_characters);
            txtBtnPost = (TextView) findViewById(R.id.btn_message_post);
            txtCharacters = (TextView) findViewById(R.id.txt_remaining_characters);
            txtMembNumb = (TextView) findViewById(R.id.txt_members_num);

            txtRemChar.setTypeface(General.getMediumTypeface());
            txtCharacters.setTypeface(General.getMediumTypeface());
            txtMembNumb.setTypeface(General.getMediumTypeface());

            editTxtMessage = (EditText) findViewById(R.id.edit_message_add);
            editTxtMessage.setTypeface(General.getLightTypeface());
            imgClose = (ImageView) findViewById(R.id.btn_close);

            // Before any typing, the counter shows the full limit.
            txtRemChar.setText(String.valueOf(Constants.CHARACTERS_LIMITATION));
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setViews: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

    private void setListeners() {
        try {
            editTxtMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        int length = editTxtMessage.getText().length();
                        // Becomes negative once the text is too long. For example, 5 characters
                        // over the limit shows -5.
                        int remaining_char = Constants.CHARACTERS_LIMITATION - length;

                        // Text of exactly the limit is still allowed: the counter shows 0 in black
                        // and posting is enabled.
                        if (editTxtMessage.getText().length() <= Constants.CHARACTERS_LIMITATION) {
                            txtRemChar.setTextColor(Color.BLACK);
                            txtRemChar.setText(String.valueOf(remaining_char));
                            canPost = true;
                        } else {
                            txtRemChar.setTextColor(Color.RED);
                            txtRemChar.setText(String.valueOf(remaining_char));
                            canPost = false;
                        }
                    } catch (Exception e) {
                        if (Constants.DEBUG_MODE) {
                            Log.e(TAG, "afterTextChanged: ", e);
                        }
                        Analytics.sendCrashReport(e);
                    }

                }
            });

            txtBtnPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMessage();
                }
            });

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        catch (Exception e){
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setListeners: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    private void setMessage() {
        try {
            // The empty-text check runs before canPost. An untouched field therefore gets "Please
            // Write Something." instead of the length error.
            if(!General.isEmptySpace(editTxtMessage.getText().toString())) {

                if (canPost) {
                    // The keyboard is closed before finish so it does not stay open over the
                    // calling screen.
                    General.closeKeyboard(AddMessageActivity.this);
                    Intent intent = new Intent();
                    intent.putExtra("message", editTxtMessage.getText().toString());
                    // The caller receives the text in the "message" extra with RESULT_OK. The
                    // close button skips this call, so that path returns no result data.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    MyMessage.showStatusMessages(getString(R.string.comments_characters_error), MyMessage.MSG_LENGTH, 0);
                }
            }
            else {
                MyMessage.showStatusMessages("Please Write Something.",MyMessage.MSG_LENGTH,0);
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "setMessage: ", e);
            }
            Analytics.sendCrashReport(e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Sets the soft input mode back to adjust-nothing as the screen is destroyed, then
            // drops the view references.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (editTxtMessage != null) {
                editTxtMessage = null;
            }
            if (txtBtnPost != null) {
                txtBtnPost = null;
            }
            if (txtRemChar != null) {
                txtRemChar = null;
            }
            if (txtCharacters != null) {
                txtCharacters = null;
            }
            if (txtMembNumb != null) {
                txtMembNumb = null;
            }

        } catch (Exception e) {
            if (Constants.DEBUG_MODE) {
                Log.e(TAG, "onDestroy: ", e);
            }
            Analytics.sendCrashReport(e);
        }
    }

}
