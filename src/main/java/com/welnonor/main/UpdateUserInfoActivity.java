/*
 * Lets the user change nickname and gender. Starting values come from preferences, with gender
 * defaulting to "MALE". Tapping either gender row sets the gender field and swaps the selected and
 * unselected icons. Commit checks that the nickname is not empty, then POSTs sid, nickname and
 * gender. Only when the server answers code 1 are the new values written back to preferences and
 * the screen closed, so the stored profile changes only after the server accepts it.
 */
package com.welnonor.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnonor.basehttp.HTBaseJsonObjectHttpRequest;
import com.welnonor.basehttp.HttpUrl;
import com.welnonor.baseui.BaseActivity;
import com.welnonor.utils.Constants;
import com.welnonor.utils.SharedPreferencesUtils;
import com.welnonor.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout man_layout;
    private LinearLayout woman_layout;
    private ImageView man_item;
    private ImageView woman_item;
    private LinearLayout commit_btn;

    private EditText nickname_edit;
    private String nickname;
    /**
     * Holds "MALE" or "FEMALE" once a row is tapped; before that it keeps whatever string
     * preferences held.
     */
    private String gender = "MALE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContent(R.layout.activity_updateuserinfo);
        init();
    }

    private void init(){
        hideFooter();
        setTitleStr("修改个人信息");
        getLeftBtn().setOnClickListener(this);

        nickname = SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.nickName, "");
        gender = SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.gender, "MALE");

        nickname_edit = (EditText) findViewById(R.id.nickname_edit);
        nickname_edit.setText(nickname);

        man_item = (ImageView) findViewById(R.id.man_item);
        woman_item = (ImageView) findViewById(R.id.woman_item);

        // Any stored value other than "MALE" shows the female icon as selected, but gender keeps
        // that stored value until a row is tapped.
        if("MALE".equals(gender)){
            man_item.setImageResource(R.drawable.btn_male_sel);
            woman_item.setImageResource(R.drawable.btn_woman_nor);
        }else{
            man_item.setImageResource(R.drawable.btn_male_nor);
            woman_item.setImageResource(R.drawable.btn_woman_sel);
        }

        man_layout = (LinearLayout) findViewById(R.id.man_layout);
        man_layout.setOnClickListener(this);
        woman_layout = (LinearLayout) findViewById(R.id.woman_layout);
        woman_layout.setOnClickListener(this);

        commit_btn = (LinearLayout) findViewById(R.id.commit_btn);
        commit_btn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.commit_btn:

                // Read again from the edit box at commit time; only an exactly empty string is
                // rejected, so a nickname made only of spaces is still sent.
                nickname = nickname_edit.getText().toString();
                if(nickname==null||"".equals(nickname)){
                    ToastUtil.toast(this, "请输入昵称");
                }else {
                    updateUserInfo();
                }

                break;

            case R.id.man_layout:

                gender = "MALE";

                man_item.setImageResource(R.drawable.btn_male_sel);
                woman_item.setImageResource(R.drawable.btn_woman_nor);

                break;

            case R.id.woman_layout:

                gender = "FEMALE";

                man_item.setImageResource(R.drawable.btn_male_nor);
                woman_item.setImageResource(R.drawable.btn_woman_sel);

                break;

            default:
                break;
        }
    }


    private void updateUserInfo() {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("sid", SharedPreferencesUtils.getUserInfos(SharedPreferencesUtils.sessionId, ""));
        // The request takes the field values as they are at commit time; the success callback
        // later saves those same fields.
        map.put("nickname", nickname);
        map.put("gender", gender);

        HTBaseJsonObjectHttpRequest jHttpRequest = new HTBaseJsonObjectHttpRequest(this) {

            @Override
            public void onHttpSuccess(JSONObject jsonObject) {
                // Prints the raw response; a null jsonObject would throw here before the code
                // check.
                System.out.println(jsonObject.toString());
                try {

                    // Any code other than 1 shows the failure toast and keeps the screen open; a
                    // missing code throws JSONException, which is printed with no toast.
                    if (jsonObject.getInt("code") == 1) {
                        ToastUtil.toast(UpdateUserInfoActivity.this, "修改成功");

                        // Preferences are written only after the server confirms, so a refused
                        // change leaves the stored nickname and gender as they were.
                        SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.nickName, nickname);
                        SharedPreferencesUtils.addUserInfos(SharedPreferencesUtils.gender, gender);

                        finish();
                    } else {
                        ToastUtil.toast(UpdateUserInfoActivity.this, "修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onHttpFailed(Exception error) {
            }
        };
        jHttpRequest.execute(Constants.METHOD_RESPONSE_POST, HttpUrl.getUpdateUserInfoUrl(), map, true);
    }
}
